/*
 * Broadcast receiver that, on every intent it receives, asks NetworkTypeUtil for the current
 * network type and passes the result to the listener given at construction.
 */
package net.ixrino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

final class ConnectivityReceiver extends BroadcastReceiver {

    private final NetworkTypeListener callback;
    private final ConnectivityManager connectivityManager;
    private final Context context;

    public ConnectivityReceiver(NetworkTypeListener callback, ConnectivityManager connectivityManager, Context context) {
        this.callback = callback;
        this.connectivityManager = connectivityManager;
        this.context = context;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.print("change red");
        if (callback != null) {
            // The context stored at construction is used here, not the one the broadcast delivers.
            // With a null callback, nothing is reported.
            callback.onNetworkTypeChanged(NetworkTypeUtil.getNetworkType(connectivityManager, this.context));
        }
    }
}
