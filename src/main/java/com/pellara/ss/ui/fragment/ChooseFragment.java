/*
 * Asks the user to choose between watching an ad and opening the subscription screen. Each button
 * dismisses the dialog first and then calls the matching Listener method.
 */
package com.pellara.ss.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pellara.ss.R;

public class ChooseFragment extends DialogFragment {

    public interface Listener {

        void onWatchAd();

        void onOpenSubscription();
    }

    private Listener listener;

    public ChooseFragment() {
        super(R.layout.fragment_choose);
    }

    public static ChooseFragment newInstance(Listener listener) {
        ChooseFragment fragment = new ChooseFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // After a recreation the listener set in newInstance is gone, so the host activity itself
        // must implement Listener, or this cast fails.
        if (listener == null) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.choose_watch_ad).setOnClickListener(v -> {
            dismiss();
            listener.onWatchAd();
        });
        view.findViewById(R.id.choose_subscribe).setOnClickListener(v -> {
            dismiss();
            listener.onOpenSubscription();
        });
    }
}
