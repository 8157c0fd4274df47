/*
 * Handles each broadcast by querying the activity's ConnectivityManager for the active network. It
 * logs an "internet_dropped" analytics event with an empty bundle when there is no active network,
 * or when that network is neither connected nor connecting; a working connection logs nothing.
 */
package app.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zaldevo.simplistic.activities.MainActivity;

public class ConnectivityReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public ConnectivityReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is read from the system service, not from the intent's extras.
        NetworkInfo activeNetwork = ((ConnectivityManager) this.activity.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (!isConnected) {
            this.activity.analytics.logEvent("internet_dropped", new Bundle());
        }
    }
}
