/*
 * Shows a dialog asking to allow ignoring battery optimizations. Allow dismisses the dialog and
 * then calls Listener.onRequestIgnoreBatteryOptimizations; Cancel only dismisses it.
 */
package com.pellara.ss.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pellara.ss.R;

public class BatteryOptimizeFragment extends DialogFragment {

    public interface Listener {

        void onRequestIgnoreBatteryOptimizations();
    }

    private Listener listener;

    public BatteryOptimizeFragment() {
        super(R.layout.fragment_battery_optimize);
    }

    public static BatteryOptimizeFragment newInstance(Listener listener) {
        BatteryOptimizeFragment fragment = new BatteryOptimizeFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // When the system recreates this fragment, for example after a rotation, it uses the
        // no-argument constructor, so the listener passed to newInstance is lost. The host context
        // must then implement Listener, or this cast throws ClassCastException.
        if (listener == null) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.battery_allow).setOnClickListener(v -> {
            dismiss();
            listener.onRequestIgnoreBatteryOptimizations();
        });
        view.findViewById(R.id.battery_cancel).setOnClickListener(v -> dismiss());
    }
}
