/*
 * Robolectric test of the hourly weather push to a connected watch. A TIME_TICK broadcast followed
 * by a simulated GPS fix drives the main screen to geocode the phone's position. PhoneGeocoder
 * decides the city, and the server's weather table supplies that city's values. The test reads the
 * current temperature on the watch connection, and it controls the once-an-hour rule by setting
 * the stored last-push time.
 */
package com.draralor.activity.main;

import static com.draralor.activity.main.AppServicesTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.draralor.activity.ute.UteWatchTest;
import com.draralor.stub.server.WeatherStore;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.ble.open.UteBleConnection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLocationManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** While a watch is connected, the main screen's minute tick locates the phone and pushes
 * the weather of its city to the watch once an hour. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HourlyWeatherTest.PhoneGeocoder.class)
public class HourlyWeatherTest {

    /** The phone's geocoder: every fix lies in {@link #locality}. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Volatile because the test thread changes the city while geocoding may run on another
         * thread.
         */
        static volatile String locality = "北京市";

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Every coordinate is answered with one Chinese address in the current locality, so
            // only locality decides the city.
            Address address = new Address(Locale.CHINA);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setLocality(locality);
            address.setCountryCode("CN");
            address.setAddressLine(0, "中国" + locality);
            return Collections.singletonList(address);
        }
    }

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /** A minute passes (the system's TIME_TICK) and the phone gets a fix. */
    static void minuteTick(ShadowLocationManager lm) {
        // The 300 ms of looper time after the tick lets the screen react and ask for a location
        // before the fix is simulated.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.0);
        fix.setLongitude(118.0);
        // The fix carries the current time, so it counts as fresh when it is delivered.
        fix.setTime(System.currentTimeMillis());
        lm.simulateLocation(fix);
    }

    @Test
    public void minuteTickPushesTheWeatherOfThePhonesCityOncePerHour() throws Exception {
        ShadowChoreographer.setPaused(true);
        // The weather table is keyed by the date formatted as yyyyMMdd. The US locale keeps the
        // digits ASCII.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
        WeatherStore table = StandIns.server().weather();
        // The last argument is the current temperature the assertions read: 5 for Beijing, 15 for
        // Hangzhou.
        table.put("101010100", today, 100, "晴", 8, -2, 5);        // 北京
        table.put("101210101", today, 305, "小雨", 18, 12, 15);    // 杭州
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and only GPS is enabled, so the simulated GPS fix
        // is the one that reaches the app.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);

        SignedIn.user("13800000808");
        // The watch is connected before the main screen starts, so the screen's tick sees a
        // connected watch.
        UteWatchTest.connectWatch(471);
        UteBleConnection watch = UteBleClient.getUteBleClient().getUteBleConnection();
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();

        // no weather pushed yet: the tick locates the phone in Beijing and the watch shows Beijing's 5 °C
        minuteTick(lm);
        await("Beijing's weather on the watch", () -> watch.getDeviceWeather() != null && watch.getDeviceWeather().getTodayTmpCurrent() == 5);

        // the phone moves to Hangzhou; within the same hour the ticks leave the watch alone ...
        PhoneGeocoder.locality = "杭州市";
        // Storing the current time as the last push puts the next tick inside the same hour.
        CSPreferenceSettingUtils.setWeatherTime(System.currentTimeMillis());
        minuteTick(lm);
        // Nothing should change here, so a fixed wait (2 s of looper time, 1 s real) replaces
        // await before the temperature is checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(5, watch.getDeviceWeather().getTodayTmpCurrent());
        // ... and once the last push is an hour old, the next tick brings Hangzhou's 15 °C
        CSPreferenceSettingUtils.setWeatherTime(System.currentTimeMillis() - 3_600_000L);
        minuteTick(lm);
        await("Hangzhou's weather on the watch", () -> watch.getDeviceWeather().getTodayTmpCurrent() == 15);
    }
}
