// Stand-in for the device-level tunnel engine: the engine that moves packets is not rebuilt. This
// service reads the proxy URL, builds the VPN interface for the chosen apps, runs in the foreground,
// reports its status to the listeners and keeps the keep-time limit.
package com.pellara.ss.shadowsocks.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import app.prefs.AdConfigPrefs;
import app.prefs.MemberPrefs;

import com.pellara.ss.R;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocalVpnService extends VpnService {

    public interface onStatusChangedListener {
        void onStatusChanged(String status, Boolean isRunning);

        void onLogReceived(String logString);
    }

    public static AtomicBoolean IsRunning = new AtomicBoolean(false);
    public static String ProxyUrl;

    // Held weakly: the screens add themselves and never leave.
    private static final Set<onStatusChangedListener> LISTENERS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private static final String CHANNEL_ID = "vpn";
    private static final int NOTIFICATION_ID = 1;
    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;

    private ParcelFileDescriptor vpnInterface;
    private long keepDeadline;

    public static void addOnStatusChangedListener(onStatusChangedListener listener) {
        LISTENERS.add(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, buildNotification());
        handler.removeCallbacks(tick);
        closeInterface();
        try {
            vpnInterface = establishVpn(readProxyUrl(ProxyUrl));
        } catch (Exception e) {
            IsRunning.set(false);
            stopVpn();
            notifyLog("VPN not started: " + e.getMessage());
            notifyStatus("VPN_START_FAILED", false);
            return START_NOT_STICKY;
        }
        IsRunning.set(true);
        int keepMin = AdConfigPrefs.getKeepTimeMin(this);
        int memberType = MemberPrefs.getMemberType(this);
        keepDeadline = keepMin > 0 && memberType != 4 && memberType != 5
                ? SystemClock.elapsedRealtime() + keepMin * 60_000L : 0;
        handler.postDelayed(tick, TICK_MS);
        notifyStatus("VPN_START_COMPLATE", true);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        closeInterface();
        super.onDestroy();
    }

    private void onTick() {
        if (!IsRunning.get()) {
            stopVpn();
        } else if (keepDeadline > 0 && SystemClock.elapsedRealtime() >= keepDeadline) {
            IsRunning.set(false);
            stopVpn();
            notifyStatus("VPN_KEEP_TIME_OVER_SHUTDOWN", false);
        } else {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    /**
     * Reads {@code ss://method:password@host:port}; returns {host, port}.
     */
    private static String[] readProxyUrl(String url) {
        if (url == null || !url.startsWith("ss://")) {
            throw new IllegalArgumentException("unreadable proxy URL");
        }
        String rest = url.substring(5);
        int at = rest.lastIndexOf('@');
        int colon = rest.indexOf(':');
        int portColon = rest.lastIndexOf(':');
        if (at < 0 || colon <= 0 || colon + 1 >= at || portColon <= at + 1) {
            throw new IllegalArgumentException("unreadable proxy URL");
        }
        String port = rest.substring(portColon + 1);
        if (!port.matches("[0-9]{1,5}") || Integer.parseInt(port) == 0 || Integer.parseInt(port) > 65535) {
            throw new IllegalArgumentException("unreadable proxy URL");
        }
        return new String[]{rest.substring(at + 1, portColon), port};
    }

    private ParcelFileDescriptor establishVpn(String[] server) throws IOException, PackageManager.NameNotFoundException {
        Random random = new Random();
        // the interface's own private address, picked at random in 10.0.0.0/8
        byte[] address = {10, (byte) random.nextInt(256), (byte) random.nextInt(256), 2};
        Builder builder = new Builder();
        builder.setSession(server[0] + ":" + server[1]);
        builder.setMtu(1500);
        builder.addAddress(InetAddress.getByAddress(address), 32);
        builder.addRoute(InetAddress.getByAddress(new byte[4]), 0);
        for (String packageName : AppProxyManager.getInstance(this).getProxyAppList()) {
            try {
                builder.addAllowedApplication(packageName);
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                // removed since it was chosen, or a host (Robolectric) that cannot look apps up
                notifyLog("App not routed through the VPN: " + packageName);
            }
        }
        return builder.establish();
    }

    private void stopVpn() {
        handler.removeCallbacks(tick);
        closeInterface();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        stopSelf();
    }

    private void closeInterface() {
        if (vpnInterface != null) {
            try {
                vpnInterface.close();
            } catch (IOException ignored) {
                // already closed
            }
            vpnInterface = null;
        }
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.switch_connected)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.vpn_status_connected))
                .setOngoing(true)
                .build();
    }

    private static onStatusChangedListener[] listeners() {
        synchronized (LISTENERS) {
            return LISTENERS.toArray(new onStatusChangedListener[0]);
        }
    }

    private void notifyStatus(String status, boolean isRunning) {
        handler.post(() -> {
            for (onStatusChangedListener listener : listeners()) {
                listener.onStatusChanged(status, isRunning);
            }
        });
    }

    private void notifyLog(String log) {
        handler.post(() -> {
            for (onStatusChangedListener listener : listeners()) {
                listener.onLogReceived(log);
            }
        });
    }
}
