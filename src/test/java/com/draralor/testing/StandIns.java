/*
 * Holds the single test server and the phone-state helpers tests run the app against. server()
 * starts the server once per JVM and publishes its URL in the "vita.server" system property, so
 * repeated @BeforeClass calls are harmless. freshPrefs clears a static preferences cache by
 * reflection. readyToScan grants permissions, turns GPS on and pauses frames.
 */
package com.draralor.testing;

import com.draralor.stub.server.StandInServer;

/**
 * The stand-ins that tests run the app against. Call {@link #server()} in a static initializer or
 * {@code @BeforeClass}, before Robolectric creates the Application: the app reads the server's
 * address from the system property "vita.server" when it starts.
 */
public final class StandIns {

    /**
     * Created on first use and kept for the rest of the JVM.
     */
    private static StandInServer server;

    private StandIns() {
    }

    /**
     * Forgets the values app.util.SharedPrefs keeps in its static cache: Robolectric gives each
     * test fresh preferences, but that cache outlives the test.
     */
    public static void freshPrefs() {
        try {
            // Reflection finds the private static field "cache"; if the field is renamed or
            // removed, this fails with IllegalStateException rather than silently keeping old
            // values.
            java.lang.reflect.Field cache = app.util.SharedPrefs.class.getDeclaredField("cache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A phone ready to scan: the Bluetooth and location permissions (and any more) granted, GPS on, and the
     * screens' endless loading animations paused (their frames run only as a test's idleFor moves the clock).
     */
    public static void readyToScan(String... more) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_ADVERTISE,
                android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN);
        // Extra permissions are granted in a second call; with no arguments it grants nothing
        // more.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(more);
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.location.LocationManager.class))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // Paused frames stop loading animations from running endlessly while a test idles the
        // looper.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    public static synchronized StandInServer server() {
        // synchronized plus this null check ensure that only one server is ever started, even if
        // several threads call this at once.
        if (server == null) {
            server = new StandInServer(0);
            try {
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The property is set only after start succeeds, so the URL describes a running
            // server.
            System.setProperty("vita.server", server.url());
        }
        return server;
    }
}
