/*
 * On create, the activity queries launcher activities once, keeps one entry per package (leaving
 * out this app) and sorts them by label. An inner adapter shows them and reads each tick live from
 * AppProxyManager. A tap toggles the package in AppProxyManager and, when adding, also records it
 * in CommonAppCache. The list is not reloaded while the screen is open, so apps installed in the
 * meantime appear only after the activity is recreated.
 */
package com.pellara.ss.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pellara.ss.R;
import com.pellara.ss.cache.CommonAppCache;
import com.pellara.ss.shadowsocks.core.AppProxyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launchable apps; a tick marks those that go through the VPN, and a tap switches it.
 */
public class AppManageActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled once in loadApps; its indices are the adapter positions that onItemClick receives.
     */
    private final List<ResolveInfo> apps = new ArrayList<>();
    private AppProxyManager proxyManager;
    private AppAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manage);

        // Must be set before the adapter is attached, because getView reads it for every row.
        proxyManager = AppProxyManager.getInstance(this);
        loadApps();

        ListView listView = findViewById(R.id.app_manage_list);
        adapter = new AppAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        findViewById(R.id.app_manage_back).setOnClickListener(v -> finish());
    }

    private void loadApps() {
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Seeding the set with this app's own package hides it. Set.add returning false drops
        // later activities from a package already seen, so an app with two launcher icons appears
        // once.
        Set<String> seen = new HashSet<>();
        seen.add(getPackageName());
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            if (seen.add(info.activityInfo.packageName)) {
                apps.add(info);
            }
        }
        // Labels are loaded on every comparison, so sorting n apps loads roughly n log n labels.
        Collections.sort(apps, (a, b) -> String.valueOf(a.loadLabel(pm)).compareToIgnoreCase(String.valueOf(b.loadLabel(pm))));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String packageName = apps.get(position).activityInfo.packageName;
        // Removing does not touch CommonAppCache, so an app stays in the main screen's row after
        // it stops using the VPN.
        if (proxyManager.isAppProxy(packageName)) {
            proxyManager.removeProxyApp(packageName);
        } else {
            proxyManager.addProxyApp(packageName);
            CommonAppCache.addApp(this, packageName);
        }
        // Rebinds the visible rows so the ticks show the new state.
        adapter.notifyDataSetChanged();
    }

    private class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public ResolveInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the list never changes after loading, so ids stay
            // stable.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; icon, label and tick are all reset below,
            // so no state carries over between rows.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_app_manage, parent, false);
            ResolveInfo info = apps.get(position);
            // Icon and label are loaded again on every bind rather than cached.
            PackageManager pm = getPackageManager();
            ((ImageView) view.findViewById(R.id.app_manage_icon)).setImageDrawable(info.loadIcon(pm));
            ((TextView) view.findViewById(R.id.app_manage_label)).setText(info.loadLabel(pm));
            ((CheckBox) view.findViewById(R.id.app_manage_check)).setChecked(proxyManager.isAppProxy(info.activityInfo.packageName));
            return view;
        }
    }
}
