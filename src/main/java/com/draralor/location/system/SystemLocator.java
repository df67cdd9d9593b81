/*
 * Gets one position from Android's LocationManager, turns it into an address with Geocoder and
 * sends it to a LocationMessageListener. startLocation checks which of the GPS, network and
 * passive providers are enabled and whether a location permission is held. It then registers a
 * listener on each enabled provider and starts a 20-second timer. The first listener to get a fix
 * cancels the timer, removes all three registrations and calls reportLocation. If no fix arrives,
 * LocationTimeoutTask falls back to the newest last-known fix. reportLocation clears the listener
 * after its first successful report.
 */
package com.draralor.location.system;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.draralor.VitaPhoneApplication;
import com.draralor.connect.three.ute.CityIdUtil;
import com.draralor.location.base.LocationBean;
import com.draralor.location.base.LocationMessageListener;
import com.draralor.location.base.LocationVitaInitManagerInterface;
import com.draralor.utils.CSLOG;
import com.draralor.utils.StringUtil;

import app.BaseApplication;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SystemLocator implements LocationVitaInitManagerInterface {
    private static final String TAG = "a";
    /**
     * Set only by init and passed to CityIdUtil in reportLocation, so init is expected before a
     * fix is reported.
     */
    Context context;
    /**
     * The pending caller. reportLocation sets it to null after one successful report, which keeps
     * the result single.
     */
    LocationMessageListener listener;
    /**
     * Created anew on each startLocation; cancelling it stops the timeout fallback.
     */
    Timer timer;
    LocationManager locationManager;
    /**
     * startLocation refreshes these three flags. The timeout task reads them again to decide which
     * last-known fixes to query.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    boolean passiveEnabled = false;

    public SystemLocator() {
    }

    /**
     * Does nothing for parts that startLocation has not created yet.
     */
    public void cancelUpdates() {
        if (timer != null) {
            // Only cancels the timer; the object is kept until the next start replaces it.
            timer.cancel();
        }
        if (locationManager == null) {
            return;
        }
        // All three listeners are removed whichever ones were registered, so the enabled flags are
        // not consulted here.
        locationManager.removeUpdates(gpsListener);
        locationManager.removeUpdates(networkListener);
        locationManager.removeUpdates(passiveListener);
    }


    /**
     * Reacts to the first GPS fix. It cancels the timeout, reports the fix and unregisters all
     * three listeners, so no second provider triggers another report.
     */
    LocationListener gpsListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            timer.cancel();
            CSLOG.d(TAG, "gps_loc onLocationChanged=");
            reportLocation(location);
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
            locationManager.removeUpdates(passiveListener);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    /**
     * Handles a network fix the same way as the GPS listener; the first provider to respond wins.
     */
    LocationListener networkListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            timer.cancel();
            CSLOG.d(TAG, "net_loc onLocationChanged=");
            reportLocation(location);
            locationManager.removeUpdates(networkListener);
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(passiveListener);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    /**
     * Handles the passive provider, which relays fixes obtained for other requesters, the same
     * way.
     */
    LocationListener passiveListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            timer.cancel();
            CSLOG.d(TAG, "passive_loc onLocationChanged=");
            reportLocation(location);
            locationManager.removeUpdates(passiveListener);
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    /**
     * Runs on the Timer thread 20 seconds after startLocation when no listener got a fix in time.
     * It unregisters all listeners, then reports a cached fix instead of waiting longer.
     */
    class LocationTimeoutTask extends TimerTask {//位置搜索回调
        @Override
        public void run() {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
            locationManager.removeUpdates(passiveListener);

            // Without either location permission the task ends silently; no failure reaches the
            // listener on this path.
            if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Only providers found enabled at start are queried; the others count as null.
            Location gpsLocation = gpsEnabled ? locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    : null;
            Location netGpsLocation = networkEnabled ? locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
            Location passiveLocation = passiveEnabled ? locationManager
                    .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) : null;

            // With all three fixes present, the newest by getTime wins, and a tie falls through to
            // the passive fix. For example, times 300, 200, 100 report GPS, and 200, 300, 100
            // report network.
            if (gpsLocation != null && netGpsLocation != null && passiveLocation != null) {
                if (gpsLocation.getTime() > netGpsLocation.getTime()
                        && gpsLocation.getTime() > passiveLocation.getTime()) {
                    CSLOG.d(TAG, "gps_loc last=");
                    reportLocation(gpsLocation);
                } else if (netGpsLocation.getTime() > gpsLocation.getTime()
                        && netGpsLocation.getTime() > passiveLocation.getTime()) {
                    CSLOG.d(TAG, "net_loc last=");
                    reportLocation(netGpsLocation);
                } else {
                    CSLOG.d(TAG, "passive_loc last=");
                    reportLocation(passiveLocation);
                }
            } else {
                // Otherwise the first non-null fix in the order GPS, network, passive is reported,
                // without comparing times.
                if (gpsLocation != null) {
                    CSLOG.d(TAG, "gps_loc=");
                    reportLocation(gpsLocation);
                } else if (netGpsLocation != null) {
                    CSLOG.d(TAG, "net_loc=");
                    reportLocation(netGpsLocation);
                } else if (passiveLocation != null) {
                    CSLOG.d(TAG, "passive_loc=");
                    reportLocation(passiveLocation);
                } else {
                    // No cached fix at all yields failure code 4100 with no bean.
                    if (listener != null) {
                        listener.onSendMessageStatus(false, 4100, null);
                    }
                }
            }
        }

    }

    /**
     * Geocodes a fix into a LocationBean and hands it to the listener once. If the geocoder throws
     * or finds nothing, failure code 4100 is sent with no bean. Nothing is reported if the city code
     * fails to parse or the address line is empty.
     */
    public void reportLocation(Location location) {//向用户上报当前定位情况
        // A null location is dropped without any report.
        if (location != null) {
            List<Address> mAddressList = null;
            Geocoder geocoder = new Geocoder(BaseApplication.getInstance());// geocoder 地址编码器
            try {
                // Asks for at most one address for the coordinates. An IOException leaves the list
                // null, which leads to the failure branch.
                mAddressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(),
                        1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mAddressList != null && mAddressList.size() > 0) {
                CSLOG.d(TAG, "getCityName=" + mAddressList.toString());
                // Each address is tried in turn. An exception for one is printed and the loop
                // moves on. The loop also continues when no listener is set.
                for (int n = 0; n < mAddressList.size(); n++) {
                    Address add = mAddressList.get(n);
                    try {
                        String CVCode = CityIdUtil.getCityCode(context,
                                add.getLocality(), add.getLocality(), true,
                                add.getCountryCode());
                        int code = 0;
                        // The city code is cut to the characters after the first two before
                        // parsing, so "ab123" gives 123. Codes that StringUtil.num accepts, or
                        // that have two characters or fewer, give 0.
                        if (!StringUtil.num(CVCode) && CVCode.length() > 2) {
                            try {
                                code = Integer.parseInt(CVCode.substring(2));
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse failure ends reporting altogether, not just for this
                                // address.
                                return;
                            }

                        } else {
                            code = 0;
                        }
                        String address = "";
                        try {
                            address = add.getAddressLine(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An empty address line also ends the method without reporting.
                        if (TextUtils.isEmpty(address)) {
                            return;
                        }
                        // Empty strings and fixed values fill the slots the AMap path takes from
                        // the SDK, and the bean is tagged GPS_TYPE_ANDROID.
                        LocationBean locationBean = new LocationBean(add.getLatitude(),add.getLongitude(),add.getAdminArea(),add.getLocality(),add.getSubAdminArea(),"",code,address,add.getCountryName(),add.getThoroughfare(),"",add.getSubThoroughfare(),"",address,0,LocationBean.GPS_TYPE_ANDROID,500f);

                        if (listener != null) {
                            listener.onSendMessageStatus(true, 0, locationBean);
                            // The listener is cleared before stopLocation, so any fix or timeout
                            // that arrives afterwards cannot report again.
                            listener = null;
                            stopLocation();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (listener != null) {
                listener.onSendMessageStatus(false, 4100, null);
            }
        }
    }

    @Override
    public void init(Context context) {
        // Only stores the context; the location manager and providers are set up in startLocation.
        this.context = context;

    }

    @Override
    public void startLocation(LocationMessageListener listener) {//开启系统定位
        this.listener = listener;
        // The system LocationManager is fetched once and reused across calls.
        if (locationManager == null) {
            locationManager = (LocationManager) VitaPhoneApplication.getInstance()
                    .getSystemService(Context.LOCATION_SERVICE);
        }
        // A provider check that throws leaves that flag at its value from the previous call.
        try {
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {

        }
        try {
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {

        }
        try {
            passiveEnabled = locationManager
                    .isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception ex) {
        }

        // Provider state is checked before permission, so with every provider disabled, code 3708
        // is sent even when permission is missing.
        if (!gpsEnabled && !networkEnabled && !passiveEnabled) {
            listener.onSendMessageStatus(false, 3708, null);
            return;
        }
        // Either the fine or the coarse permission is enough. Without both, code 3500 is sent and
        // nothing is registered.
        if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onSendMessageStatus(false, 3500, null);
            return;
        }
        // Minimum time 0 and distance 0 ask for updates as often as the provider can give them.
        // These overloads deliver callbacks on the calling thread's Looper, so startLocation needs
        // a thread that has one.
        if (gpsEnabled)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                    gpsListener);
        if (networkEnabled)
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                    networkListener);
        if (passiveEnabled)
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0,
                    passiveListener);
        timer = new Timer();
        // 20 * 1000 = 20000 ms before LocationTimeoutTask falls back to last-known fixes.
        int period = 20 * 1000;
        timer.schedule(new LocationTimeoutTask(), period);
    }

    @Override
    public void stopLocation() {//停止系统定位
        // Stopping cancels the timer and removes all listener registrations; the pending listener
        // field is left as is.
        cancelUpdates();
    }
}
