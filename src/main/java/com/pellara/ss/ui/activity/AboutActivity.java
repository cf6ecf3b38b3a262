/*
 * Shows the about layout with this app's version name formatted into the main_version string.
 */
package com.pellara.ss.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pellara.ss.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String versionName = "";
        // If the lookup throws, versionName stays "" and the text is formatted with an empty
        // version.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        TextView version = findViewById(R.id.about_version);
        // getString formats main_version with versionName as its argument, so the resource needs a
        // matching placeholder.
        version.setText(getString(R.string.main_version, versionName));
    }
}
