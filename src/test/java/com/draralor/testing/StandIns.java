package com.draralor.testing;

import com.draralor.stub.server.StandInServer;

/**
 * The stand-ins that tests run the app against. Call {@link #server()} in a static initializer or
 * {@code @BeforeClass}, before Robolectric creates the Application: the app reads the server's
 * address from the system property "vita.server" when it starts.
 */
public final class StandIns {

    private static StandInServer server;

    private StandIns() {
    }

    /**
     * Forgets the values app.util.SharedPrefs keeps in its static cache: Robolectric gives each
     * test fresh preferences, but that cache outlives the test.
     */
    public static void freshPrefs() {
        try {
            java.lang.reflect.Field cache = app.util.SharedPrefs.class.getDeclaredField("cache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            server = new StandInServer(0);
            try {
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("vita.server", server.url());
        }
        return server;
    }
}
