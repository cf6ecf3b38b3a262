/*
 * Shows a dialog laid out entirely by its layout resource. Its close button only dismisses it, and
 * it takes no arguments and reports nothing back.
 */
package com.pellara.ss.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pellara.ss.R;

public class HowToUnsubscribeFragment extends DialogFragment {

    public HowToUnsubscribeFragment() {
        super(R.layout.fragment_how_to_unsubscribe);
    }

    public static HowToUnsubscribeFragment newInstance() {
        return new HowToUnsubscribeFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.unsubscribe_close).setOnClickListener(v -> dismiss());
    }
}
