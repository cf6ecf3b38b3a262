/*
 * Shows a list of CommonApp entries as rows of app icon and label in a RecyclerView, and reports
 * row taps to one optional listener. onCreateViewHolder inflates a row and installs its click
 * handler once per holder. onBindViewHolder resolves each entry's package through PackageManager
 * on every bind. The list is held by reference, so a caller that changes it must also call the
 * adapter's notify methods for the rows to update.
 */
package com.pellara.ss.ui.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pellara.ss.R;
import com.pellara.ss.ui.bean.CommonApp;

import java.util.List;

public class CommonAppAdapter extends RecyclerView.Adapter<CommonAppAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<CommonApp> apps;
    /**
     * Null until setOnItemClickListener is called; taps made while it is null are dropped.
     */
    private OnItemClickListener listener;

    public CommonAppAdapter(Context context, List<CommonApp> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_common_app, parent, false);
        Holder holder = new Holder(view);
        view.setOnClickListener(v -> {
            // The position is read at tap time, not captured when the holder is created, because a
            // recycled holder later shows a different row. NO_POSITION means the row is being
            // removed or the data changed before layout, so that tap is skipped.
            int position = holder.getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The icon and label are looked up again on every bind rather than cached, so a
        // reinstalled or relabelled app shows its current values.
        PackageManager pm = context.getPackageManager();
        String pkg = apps.get(position).getPackageName();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            holder.icon.setImageDrawable(pm.getApplicationIcon(info));
            holder.label.setText(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            holder.icon.setImageDrawable(null);
            holder.label.setText(pkg);
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.common_app_icon);
            label = itemView.findViewById(R.id.common_app_label);
        }
    }
}
