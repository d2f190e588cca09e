/*
 * Watches connectivity broadcasts and reacts only when no connected network remains. In that case
 * it starts DownloadService with its disconnect action, so that the service cancels its pending
 * downloads. Broadcasts that arrive while a network is still connected are ignored.
 */
package com.soltara.photocollage.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soltara.photocollage.service.DownloadService;

public class NetworkReceiver extends BroadcastReceiver {

    public NetworkReceiver() {
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conManager.getActiveNetworkInfo();
        // A null active network, for example with no network at all, counts as disconnected, the
        // same as one that exists but is not connected.
        return ni != null && ni.isConnected();
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context != null && !isNetworkConnected(context)) {
                Intent serviceIntent = new Intent(context, DownloadService.class);
                serviceIntent.setAction(DownloadService.ACTION_NETWORK_DISCONNECTED);
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
