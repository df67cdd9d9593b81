/*
 * Drives the weather push end to end under Robolectric: PhoneGeocoder replaces Geocoder so any
 * location fix resolves to the city held in its static locality, each test fills the UTE weather
 * table on StandIns.server(), and connectBand links a band through CSConnectDeviceManager before
 * the sync screen opens. A sync runs tapSync (a click, a simulated GPS fix, then the outcome
 * toast), after which sync waits for command 87 on the band and returns its payload for byte
 * checks. fresh and tearDown reset prefs, singletons, listeners and locality so no test depends on
 * the one before. Two tests call WeatherManager directly, with no band.
 */
package com.draralor.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;

import com.draralor.R;
import com.draralor.activity.device.WeatherSyncDeviceSettingActivity;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.location.base.LocationVitaManager;
import com.draralor.stub.device.StandInDevice;
import com.draralor.stub.server.WeatherStore;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.weather.api.WeatherManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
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
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Weather push: the phone's city, its forecast from the UTE weather service's table, sent to the band in the picked unit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherPushTest.PhoneGeocoder.class)
public class WeatherPushTest {

    /** The phone's geocoder: every fix lies in {@link #locality} (Shenzhen unless a test moves the phone; null: no network). */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        static String locality = "深圳市";

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws java.io.IOException {
            // A null locality makes every lookup throw IOException, the same way a lookup fails on
            // a phone with no network; the default-city test relies on this.
            if (locality == null) {
                throw new java.io.IOException("no network");
            }
            Address address = new Address(Locale.CHINA);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setLocality(locality);
            address.setCountryCode("CN");
            // The address line is the country name followed by the locality, so for the default
            // value the full line reads 中国深圳市.
            address.setAddressLine(0, "中国" + locality);
            return Collections.singletonList(address);
        }
    }

    static final String SHENZHEN = "101280601";   // the city table's id for 深圳
    /**
     * Volatile because onEvent may be delivered on a thread other than the test thread, and await
     * must still see the write. JUnit builds a new test instance for each test, so the flag always
     * starts false.
     */
    volatile boolean connected;

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Subscribe
    public void onEvent(CSConnectEventBean e) {
        // Only state 2 sets the flag. Other states leave it unchanged, so a later state within the
        // same test never clears it.
        if (e.getConnectState() == 2) {
            connected = true;
        }
    }

    /** no weather or unit kept from another test, and locators bound to this test's LocationManager */
    @Before
    public void fresh() throws ReflectiveOperationException {
        StandIns.freshPrefs();
        // LocationVitaManager keeps its singleton in a static field. Nulling it forces the next
        // use to build a fresh one on this test's Application, rather than one still tied to a
        // previous test's LocationManager.
        java.lang.reflect.Field locators = LocationVitaManager.class.getDeclaredField("instance");
        locators.setAccessible(true);
        locators.set(null, null);
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Restores the default city so a test that moved the phone, or cut its network, does not
        // leak that into the next test.
        PhoneGeocoder.locality = "深圳市";
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
        // Tests that never connect a band never register, so this unregisters a subscriber that
        // was not registered. Greenrobot EventBus only logs a warning in that case.
        EventBus.getDefault().unregister(this);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // at least 300 steps, and at least 20 s of real time (a loaded machine answers late)
        long end = System.currentTimeMillis() + 20_000;
        // The loop ends as soon as the condition holds. Otherwise it keeps going until both limits
        // run out: at least 300 steps of 100 ms on the looper clock (30 s of looper time, at least
        // 4.5 s of real sleep) and at least 20 s of wall time. Each step runs due main-thread
        // work, then sleeps so background threads can deliver.
        for (int i = 0; !condition.getAsBoolean() && (i < 300 || System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
        // The condition is checked once more here, so a timeout fails the test with this message
        // instead of passing silently.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static ShadowLocationManager phoneWithLocation(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Only GPS is left on, so the GPS fix that tapSync simulates is the one the app's location
        // request receives.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        return lm;
    }

    StandInDevice connectBand() throws Exception {
        SignedIn.user("13800000090");
        StandInDevice band = StandInDevice.ble("vitaarm A1", "C0:4D:00:00:00:90");
        // The test registers before starting the connection so that the state-2 event cannot be
        // missed.
        EventBus.getDefault().register(this);
        // The address matches the band created above, so the scan finds and connects to that band.
        CSDeviceInfo info = new CSDeviceInfo(11001, "vitaarm A1", "C0:4D:00:00:00:90");
        info.setDataSource(421);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        await(() -> connected);
        return band;
    }

    /** Taps sync and the phone gets a fix; waits for the screen's outcome message. */
    static void tapSync(WeatherSyncDeviceSettingActivity screen, ShadowLocationManager lm, int message) throws Exception {
        // Clears old toasts so that the await below matches only this sync's outcome.
        ShadowToast.reset();
        screen.findViewById(R.id.mSyncTv).performClick();
        // Lets the click's handling start a location request before the fix arrives. A fix sent
        // earlier would find no request to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates lie in Shenzhen, but PhoneGeocoder ignores them and always answers
        // with its locality field.
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        lm.simulateLocation(fix);
        // The match uses startsWith because a failure toast carries a suffix after the message
        // (for example "[101]" in the last test). String.valueOf turns a missing toast into "null"
        // so the check does not throw.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(screen.getString(message)));
    }

    /** Syncs and returns the weather command (87) the band received. */
    static byte[] sync(WeatherSyncDeviceSettingActivity screen, StandInDevice band, ShadowLocationManager lm) throws Exception {
        // received() is searched for the boxed value 87, so each entry counts once per command of
        // that type the band has seen.
        int before = Collections.frequency(band.received(), 87);
        tapSync(screen, lm, R.string.sync_weather_success);
        await(() -> Collections.frequency(band.received(), 87) > before); // the band's copy of the frame, not the screen's message
        // Checks that one sync sends exactly one weather frame, not several.
        assertEquals(before + 1, Collections.frequency(band.received(), 87));
        return band.lastPayload(87);
    }

    @Test
    public void forecastOfThePhonesCityReachesTheBandInThePickedUnit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the forecast table of the UTE weather service: today and the next two days in Shenzhen (°C)
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Advancing the same Calendar by one day keys the three rows as today, tomorrow and the
        // day after, in yyyyMMdd form. Locale.US keeps the digits ASCII.
        Calendar c = Calendar.getInstance();
        WeatherStore table = StandIns.server().weather();
        // The last three numbers are high, low and now, as the asserts below show: 30, 24, 27 come
        // out as now 27, high 30, low 24.
        table.put(SHENZHEN, day.format(c.getTime()), 101, "多云", 30, 24, 27);
        c.add(Calendar.DAY_OF_MONTH, 1);
        table.put(SHENZHEN, day.format(c.getTime()), 305, "小雨", 28, 22, 25);
        c.add(Calendar.DAY_OF_MONTH, 1);
        table.put(SHENZHEN, day.format(c.getTime()), 100, "晴", 33, 26, 29);
        ShadowLocationManager lm = phoneWithLocation(app);
        StandInDevice band = connectBand();
        WeatherSyncDeviceSettingActivity screen = Robolectric.buildActivity(WeatherSyncDeviceSettingActivity.class).setup().get();
        byte[] p = sync(screen, band, lm);
        // the weather command: date (today), today's icon/now/high/low, city, then the next two days
        Calendar today = Calendar.getInstance();
        // The year goes out big-endian in two bytes, taking the high byte first and the low 8 bits
        // next. Calendar.MONTH is 0-based, hence the +1.
        assertArrayEquals(new byte[]{(byte) (today.get(Calendar.YEAR) >> 8), (byte) today.get(Calendar.YEAR),
                (byte) (today.get(Calendar.MONTH) + 1), (byte) today.get(Calendar.DAY_OF_MONTH)}, Arrays.copyOfRange(p, 0, 4));
        byte[] city = "深圳市".getBytes(StandardCharsets.UTF_8);
        // 深圳市 is three characters of three UTF-8 bytes each, so the city occupies bytes 14 to 22.
        assertArrayEquals(city, Arrays.copyOfRange(p, 14, 14 + city.length));
        // today: icon of code 101 (2), now 27, high 30, low 24; then the next two days' icon, high and low
        assertArrayEquals(new byte[]{2, 27, 30, 24}, Arrays.copyOfRange(p, 6, 10));
        // The expected codes map 305 to 7 and 100 to 1. Each following day contributes icon, high
        // and low, and no "now" value.
        assertArrayEquals(new byte[]{7, 28, 22, 1, 33, 26}, Arrays.copyOfRange(p, 44, 50));

        // Fahrenheit picked on the screen: the same forecast goes out as 81/86/75 °F ...
        screen.findViewById(R.id.llF).performClick();
        // Idles the main looper so that the unit click is fully handled before the next sync reads
        // the unit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        p = sync(screen, band, lm);
        // Celsius is converted with F = C × 9/5 + 32 and rounded to the nearest degree: 27 gives
        // 80.6, which becomes 81, and 24 gives 75.2, which becomes 75. Truncation would turn 27
        // into 80 instead.
        assertArrayEquals(new byte[]{2, 81, 86, 75}, Arrays.copyOfRange(p, 6, 10));
        assertArrayEquals(new byte[]{7, 82, 72, 1, 91, 79}, Arrays.copyOfRange(p, 44, 50));
        // ... and the screen shows the picked unit when opened again
        WeatherSyncDeviceSettingActivity again = Robolectric.buildActivity(WeatherSyncDeviceSettingActivity.class).setup().get();
        assertEquals(R.drawable.icon_button_radio_checked,
                shadowOf(((ImageView) again.findViewById(R.id.ivF)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void forecastReachesItsCallerOnTheMainThread() throws Exception {
        StandIns.server().weather().put(SHENZHEN, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date()), 101, "多云", 30, 24, 27);
        AtomicReference<Thread> caller = new AtomicReference<>();
        // Only the thread is recorded. await idles the main looper, which lets a callback posted
        // there run.
        WeatherManager.getInstance().requestWeather("深圳市", (success, status, weathers) -> caller.set(Thread.currentThread()));
        await(() -> caller.get() != null);
        assertEquals(Looper.getMainLooper().getThread(), caller.get());
    }

    @Test
    public void forecastWithADayItCannotReadIsReportedAsFailed() throws Exception {
        // a weather service that names today "2024", not yyyyMMdd
        com.sun.net.httpserver.HttpServer service = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/", exchange -> {
            byte[] body = "{\"code\":0,\"data\":{\"status\":0,\"todayDate\":\"2024\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        service.start();
        String server = System.getProperty("vita.server");
        // The weather request is pointed at this local server through the vita.server property,
        // and the finally block restores the old value.
        System.setProperty("vita.server", "http://127.0.0.1:" + service.getAddress().getPort());
        try {
            AtomicReference<String> result = new AtomicReference<>();
            WeatherManager.getInstance().requestWeather("深圳市", (success, status, weathers) -> result.set(success + " " + status + " " + weathers));
            await(() -> result.get() != null);
            // An unreadable todayDate must yield success false, status 0 and no weather list,
            // rather than an exception or partial data.
            assertEquals("false 0 null", result.get());
        } finally {
            System.setProperty("vita.server", server);
            service.stop(0);
        }
    }

    @Test
    public void phoneWhoseAddressLookupFailsSyncsTheDefaultCitysForecast() throws Exception {
        StandIns.server().weather().put(SHENZHEN, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date()), 101, "多云", 30, 24, 27);
        PhoneGeocoder.locality = null;
        ShadowLocationManager lm = phoneWithLocation(RuntimeEnvironment.getApplication());
        StandInDevice band = connectBand();
        byte[] p = sync(Robolectric.buildActivity(WeatherSyncDeviceSettingActivity.class).setup().get(), band, lm);
        byte[] city = "深圳市".getBytes(StandardCharsets.UTF_8);
        // The lookup failed, yet the frame still names Shenzhen and carries its forecast.
        assertArrayEquals(city, Arrays.copyOfRange(p, 14, 14 + city.length));
    }

    @Test
    public void noForecastForThePhonesCityFailsTheSyncAndSendsNothing() throws Exception {
        PhoneGeocoder.locality = "杭州市";   // the table holds nothing for Hangzhou
        ShadowLocationManager lm = phoneWithLocation(RuntimeEnvironment.getApplication());
        StandInDevice band = connectBand();
        WeatherSyncDeviceSettingActivity screen = Robolectric.buildActivity(WeatherSyncDeviceSettingActivity.class).setup().get();
        tapSync(screen, lm, R.string.sync_weather_error);
        // The exact text is checked here, including the "[101]" suffix that the screen appends to
        // the error message.
        assertEquals(screen.getString(R.string.sync_weather_error) + "[101]", ShadowToast.getTextOfLatestToast());
        // Nothing with command 87 may reach the band when there is no forecast to send.
        assertFalse(band.received().contains(87));
    }
}
