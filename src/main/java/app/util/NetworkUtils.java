/*
 * Reports whether the device has a connected active network, treating a missing connectivity
 * service the same as having no network.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.BaseApplication;

public final class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo() {

        final ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return null;
        }

        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {

        final NetworkInfo networkInfo = getActiveNetworkInfo();
        // False when there is no active network, or when one exists but is not yet connected.
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        return isConnected;
    }
}
