/*
 * Drives LocationVitaManager through Robolectric's shadow LocationManager. locate() grants
 * location permissions, enables GPS, starts a manager of the given type and feeds fixes one at a
 * time, collecting the beans reported with success before it stops the manager. Each fix moves the
 * clock six seconds ahead and is stamped with the new elapsed-realtime, after which the helper
 * polls the main looper until the expected bean arrives. The single-shot type must report only the
 * first of two fixes and the continuous type must report both in order. With every provider off,
 * the system type must fail at once through its callback.
 */
package com.draralor.location.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/** The phone's location, once and continuously, through the AMap stand-in to the listeners. */
@RunWith(RobolectricTestRunner.class)
public class LocationVitaManagerTest {

    /**
     * Builds a GPS fix at the given point with 5 m accuracy and the current wall time; the
     * elapsed-realtime stamp is set later, in locate(), just before the fix is fed.
     */
    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Returns the beans reported with success, in arrival order; expected caps how many it waits
     * for, so fixes past that count are fed without any wait for a result.
     */
    private static List<LocationBean> locate(int type, int expected, Location... fixes) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<LocationBean> got = new ArrayList<>();
        LocationVitaManager manager = new LocationVitaManager(type);
        manager.init(app);
        manager.startLocation((success, errorCode, bean) -> {
            if (success) {
                got.add(bean);
            }
        });
        for (Location f : fixes) {
            // fixes come one locating interval (5 s for the continuous locator) apart
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
            // The stamp is taken after the clock advance so the fix reads as fresh when it is
            // delivered.
            f.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // With expected 1 and two fixes, want is min(1, 1) = 1 for the first and min(1, 2) = 1
            // for the second, so the second fix is fed and no wait follows; with expected 2, want
            // goes 1 then 2.
            int want = Math.min(expected, got.size() + 1);   // this fix, unless all expected ones are in
            lm.simulateLocation(f);
            // the stand-in looks the address up off the main thread, then hands the fix on
            long end = System.currentTimeMillis() + 20_000;
            // Polls at least 50 times at 20 ms and keeps going until 20 s of wall time from this
            // fix have passed, stopping as soon as want beans are in; idling the main looper each
            // round runs the work posted back to it.
            for (int i = 0; got.size() < want && (i < 50 || System.currentTimeMillis() < end); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        manager.stopLocation();
        return got;
    }

    @Test
    public void onceLocatorHandsOnTheFirstFixOnly() throws Exception {
        List<LocationBean> got = locate(LocationVitaManager.LOCATION_TYPE_GD, 1, fix(22.54, 114.06), fix(22.55, 114.07));
        assertEquals(1, got.size());
        assertEquals(22.54, got.get(0).getLatitude(), 1e-9);
        assertEquals(114.06, got.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void systemLocatorWithLocationOffFailsAndCanBeStopped() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            lm.setProviderEnabled(provider, false);
        }
        LocationVitaManager manager = new LocationVitaManager(LocationVitaManager.LOCATION_TYPE_ANDROID);
        manager.init(app);
        List<Integer> codes = new ArrayList<>();
        // as the main screen does: the locator is stopped in its own callback
        manager.startLocation((success, errorCode, bean) -> {
            manager.stopLocation();
            codes.add(errorCode);
        });
        // Exactly one callback is expected, and the stopLocation made inside it must not lead to a
        // second report; the list therefore prints as a single code.
        assertEquals("[3708]", codes.toString());
    }

    @Test
    public void continuousLocatorHandsOnEveryFix() throws Exception {
        List<LocationBean> got = locate(LocationVitaManager.LOCATION_TYPE_CONTINUE_GD, 2, fix(22.54, 114.06), fix(22.55, 114.07));
        assertEquals(2, got.size());
        assertEquals(22.55, got.get(1).getLatitude(), 1e-9);
        assertTrue(got.get(1).getLongitude() > got.get(0).getLongitude());
    }
}
