/*
 * Tests the sport screen's route, timer and steps. GPS fixes are fed through ShadowLocationManager
 * and step-counter events through the sensor shadow, with the virtual clock and looper advanced
 * between them. The route is read from the map's private polylines list. The test expects one line
 * with three points and a shown time. It expects a distance computed from the 120 steps counted
 * since the first reading, and a route that stops growing once the screen is paused.
 */
package com.draralor.activity.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.PolylineOptions;
import com.draralor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** The sport screen draws the walked route from location fixes and keeps the time and steps. */
@RunWith(RobolectricTestRunner.class)
public class SportTrackTest {

    /**
     * Each fix has 5 m accuracy; its elapsed-realtime time is set after the clock advances, so it
     * carries the advanced time.
     */
    static void fix(ShadowLocationManager lm, double lat, double lon) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        // fixes come one locating interval apart
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lm.simulateLocation(l);
        // Ten rounds of 20 ms real sleep and 50 ms of looper time give the locator's thread time
        // to hand the fix to the main thread.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @SuppressWarnings("unchecked")
    static List<PolylineOptions> lines(AMap map) throws Exception {
        // The polylines field is read by reflection to see what the screen gave the map; renaming
        // or retyping that field breaks this helper.
        java.lang.reflect.Field f = AMap.class.getDeclaredField("polylines");
        f.setAccessible(true);
        return (List<PolylineOptions>) f.get(map);
    }

    /**
     * Sends the counter's running total, not a step delta, stamped with the current elapsed time.
     */
    static void counter(SensorManager sm, Sensor counter, float total) {
        shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(counter).setValues(new float[]{total}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    @Test
    public void routeIsDrawnFromFixesAndStepsAndTimeAreKept() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, location mode, the enabled GPS provider and the step sensor are all set
        // before the activity is built, so the screen finds them from its first setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sm).addSensor(stepCounter);

        SportMapActivity a = Robolectric.buildActivity(SportMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        counter(sm, stepCounter, 5000);      // the counter's reading at the start: the baseline
        fix(lm, 22.5400, 114.0600);
        fix(lm, 22.5410, 114.0610);
        fix(lm, 22.5420, 114.0625);
        // the locator hands each fix on from its own thread: wait until all three reached the route
        com.draralor.testing.SignedIn.await("three fixes drawn", 20_000,
                () -> lines(a.aMap).size() == 1 && lines(a.aMap).get(0).getPoints().size() == 3);
        counter(sm, stepCounter, 5120);      // 120 steps walked
        // Three seconds of looper time let the screen apply the new count and move its timer on
        // before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<PolylineOptions> drawn = lines(a.aMap);
        assertEquals(1, drawn.size());
        assertEquals(3, drawn.get(0).getPoints().size());
        assertEquals(22.5420, drawn.get(0).getPoints().get(2).latitude, 1e-9);
        TextView time = a.findViewById(R.id.sport_map_tv_time);
        // The time text must be non-empty and must contain more than zeros and colons, so the
        // timer has advanced.
        assertTrue(time.getText().toString(), !time.getText().toString().isEmpty() && !time.getText().toString().matches("[0:]*"));
        // the walked distance follows the steps counted since the start (120)
        assertEquals(com.draralor.utils.StepArithmetic.getDistanceString(120),
                ((TextView) a.findViewById(R.id.sport_map_tv_km)).getText().toString());
        // pause: fixes no longer reach the route
        a.findViewById(R.id.sport_map_tv_pause).performClick();
        fix(lm, 22.5430, 114.0640);
        // Read right after the paused fix, which fix() has already idled through, so the route
        // must still hold its three points.
        assertEquals(3, lines(a.aMap).get(0).getPoints().size());
    }
}
