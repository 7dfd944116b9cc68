/*
 * Helpers shared by the screens. NewAlert shows a one-button dialog and runs an optional callback
 * from its OK handler. isConnected asks ConnectivityManager whether the active network is
 * connected.
 */
package com.dravovo.englishspeaking.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helpers shared by the screens: a message alert and the network check.
 */
public class PublicMethods {

    /**
     * Called when the alert's OK button is tapped.
     */
    public interface alertinterface {
        void callback();
    }

    /**
     * Shows the message with an OK button. The callback, when given, runs after OK.
     */
    public static void NewAlert(Context context, String message, final alertinterface callback) {
        // Must run on the UI thread with an Activity context. DetailsActivity posts its calls
        // through runOnUiThread for this reason.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs only here. Closing the dialog with Back or an outside
                        // tap skips it.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.callback();
                        }
                    }
                })
                .show();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetworkInfo gives null; that case, and a missing
        // manager, both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
