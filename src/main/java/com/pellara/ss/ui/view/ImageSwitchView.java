/*
 * Draws the connect switch image for the current status and, once a TextView is bound, mirrors the
 * matching status text into it. Both lookup arrays are indexed by status + 2, so their order must
 * follow the status range from -2 upward.
 */
package com.pellara.ss.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.pellara.ss.R;

/**
 * The connect switch. Status -2..3: uninitialized, initializing, standby, connecting, connected,
 * disconnected (tap to reconnect).
 */
public class ImageSwitchView extends AppCompatImageView {

    private static final int[] IMAGES = {
            R.drawable.switch_uninitialized, R.drawable.switch_initializing, R.drawable.switch_standby,
            R.drawable.switch_connecting, R.drawable.switch_connected, R.drawable.switch_reconnect};

    private static final int[] TEXTS = {
            R.string.vpn_status_uninitialized, R.string.vpn_status_initializing, R.string.vpn_status_standby,
            R.string.vpn_status_connecting, R.string.vpn_status_connected, R.string.vpn_status_reconnect};

    private TextView statusView;
    /**
     * Starts at -1, so a newly inflated switch shows the second image until setStatus is called.
     */
    private int status = -1;

    public ImageSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStatus(status);
    }

    public void bindStatusView(TextView statusView) {
        this.statusView = statusView;
        // Reapplies the current status, so the bound text is filled in at once rather than on the
        // next change.
        setStatus(status);
    }

    public void setStatus(int status) {
        // Values outside -2..3 are ignored, and the previous image and text stay as they were. For
        // example, status 1 maps to index 3, which is switch_connecting.
        if (status < -2 || status > 3) {
            return;
        }
        this.status = status;
        setImageResource(IMAGES[status + 2]);
        if (statusView != null) {
            statusView.setText(TEXTS[status + 2]);
        }
    }
}
