/*
 * Wraps a connectivity broadcast receiver: registerReceiver starts listening on the stored
 * context, each broadcast maps the active network to one of three codes for the listener, and
 * unregisterReceiver stops it. Register and unregister go in pairs on the same instance, since
 * both use its single receiver.
 */
package com.belvilin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports connectivity changes: 1 = no network, 2 = mobile network, 3 = Wi-Fi (or other).
 */
public class NetworkStatusListenerUtil {

    public static final int NETWORK_NONE = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_WIFI = 3;

    private Context mContext;
    private NetworkStatusListener mListener;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener is read when a broadcast arrives, so it can be set before or after
            // registering. With none set, the broadcast is dropped.
            if (mListener != null) {
                mListener.networkStatus(getStatus(context));
            }
        }
    };

    public NetworkStatusListenerUtil(Context context) {
        mContext = context;
    }

    public void registerReceiver() {
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(mReceiver);
    }

    public void setOnNetworkStatusListener(NetworkStatusListener listener) {
        mListener = listener;
    }

    private static int getStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // No active network, or one not yet connected, counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        // Any connected type other than mobile, such as Wi-Fi or Ethernet, reports 3.
        return NETWORK_WIFI;
    }

    public interface NetworkStatusListener {
        void networkStatus(int status);
    }
}
