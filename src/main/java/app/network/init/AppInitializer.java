/*
 * Reads one system property at startup and, when it holds a value, writes that same value into all
 * six host setters of CSVitaHttpHelper, so every host points at one server.
 */
package app.network.init;

import android.app.Application;

import com.draralor.network.utils.CSVitaHttpHelper;

/**
 * Runs before the application's component is built: points the HTTP hosts at the server that
 * the system property "vita.server" names (the start command and the tests set it to the
 * stand-in server). Unset, the hosts stay as CSVitaHttpHelper names them.
 */
public final class AppInitializer {

    public static final String SERVER_KEY = "vita.server";

    private AppInitializer() {
    }

    public static void init(Application application) {
        String server = System.getProperty(SERVER_KEY);
        // Null and empty both count as unset, and the helper's own hosts are then left untouched.
        if (server == null || server.isEmpty()) {
            return;
        }
        CSVitaHttpHelper.setHost(server);
        CSVitaHttpHelper.setHost1(server);
        CSVitaHttpHelper.setHost2(server);
        CSVitaHttpHelper.setHost3(server);
        CSVitaHttpHelper.setHost4(server);
        CSVitaHttpHelper.setHost5(server);
    }
}
