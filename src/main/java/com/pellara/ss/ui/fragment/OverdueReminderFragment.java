/*
 * Reminds the user of the membership due date, read from MemberPrefs, and offers to renew. Renew
 * dismisses the dialog and calls Listener.onOpenSubscription; Later only dismisses it. Creating
 * the dialog marks the reminder as shown today in StatsPrefs.
 */
package com.pellara.ss.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.prefs.MemberPrefs;
import app.prefs.StatsPrefs;
import app.util.DateUtils;

import com.pellara.ss.R;

public class OverdueReminderFragment extends DialogFragment {

    public interface Listener {

        void onOpenSubscription();
    }

    private Listener listener;

    public OverdueReminderFragment() {
        super(R.layout.fragment_overdue_reminder);
    }

    public static OverdueReminderFragment newInstance(Listener listener) {
        OverdueReminderFragment fragment = new OverdueReminderFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener from newInstance does not survive a recreation, so in that case the host
        // activity must implement Listener.
        if (listener == null) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when restoring from saved state, so a rotation does not mark the reminder again;
        // only a newly shown reminder records today.
        if (savedInstanceState == null) {
            StatsPrefs.markPopOverdueToday(requireContext());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Read each time the view is built, so the text reflects the due time at that moment,
        // including after a rotation.
        String dueDate = DateUtils.formatDateMillis(MemberPrefs.getDueTime(requireContext()));
        ((TextView) view.findViewById(R.id.overdue_desc)).setText(getString(R.string.dlg_overdue_desc, dueDate));
        view.findViewById(R.id.overdue_renew).setOnClickListener(v -> {
            dismiss();
            listener.onOpenSubscription();
        });
        view.findViewById(R.id.overdue_later).setOnClickListener(v -> dismiss());
    }
}
