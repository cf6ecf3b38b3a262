/*
 * Asks the user to rate the app. Rate marks the app as rated and opens the store page for this
 * package; Later adds one to the deny count. Both buttons dismiss the dialog.
 */
package com.pellara.ss.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.prefs.StatsPrefs;

import com.pellara.ss.R;

public class RateUsFragment extends DialogFragment {

    public RateUsFragment() {
        super(R.layout.fragment_rate_us);
    }

    public static RateUsFragment newInstance() {
        return new RateUsFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.rate_us_rate).setOnClickListener(v -> rate());
        view.findViewById(R.id.rate_us_later).setOnClickListener(v -> {
            StatsPrefs.incrementDenyRateTime(requireContext());
            dismiss();
        });
    }

    private void rate() {
        // The app is marked as rated before the store is opened, so the mark is kept even when no
        // store app is present.
        StatsPrefs.markHasRated(requireContext());
        // The market scheme is handled by an installed store app. If none exists,
        // ActivityNotFoundException is swallowed and the dialog still closes.
        Uri uri = Uri.parse("market://details?id=" + requireContext().getPackageName());
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // no store app on this device
        }
        dismiss();
    }
}
