// Stand-in for AMap location's com.amap.api.location.AMapLocationClient (AMap location SDK, not
// served by Maven Central): locating is handed on to the platform's
// android.location.LocationManager (GPS and network providers, as the mode asks), addresses to
// android.location.Geocoder. Listeners are called on the main thread. As in AMap, a client can be
// built only after the privacy notice was shown and agreed to.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * startLocation chooses providers by mode: Battery_Saving drops GPS and Device_Sensors drops
 * network. It keeps only the enabled ones and reports error 13 when none is left. With
 * onceLocationLatest set, the most accurate last-known fix at most 3000 ms old answers at once as
 * a cached fix, and started stays false; otherwise started is set and the platform listener is
 * registered on each provider at the option's interval. A SecurityException clears started and
 * reports error 12. Each fix stops the client in once mode, gets its type, is geocoded on one
 * background thread, gets adCode "0" if still unknown, and is posted on the main thread to a copy
 * of the listener list.
 */
public class AMapLocationClient {

    private static boolean privacyShown;
    private static boolean privacyAgreed;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService geocodeExecutor = Executors.newSingleThreadExecutor();
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location, false);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("Please call updatePrivacyShow and updatePrivacyAgree before creating AMapLocationClient");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        if (started) {
            return;
        }
        List<String> providers = new ArrayList<>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        List<String> enabled = new ArrayList<>();
        for (String p : providers) {
            try {
                if (locationManager != null && locationManager.isProviderEnabled(p)) enabled.add(p);
            } catch (Exception ignored) {
            }
        }
        if (enabled.isEmpty()) {
            deliverError(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location provider is enabled");
            return;
        }
        try {
            if (option.isOnceLocationLatest()) {
                // The best fix of the last 3 s, if the platform has one, answers at once.
                Location best = null;
                for (String p : enabled) {
                    Location l = locationManager.getLastKnownLocation(p);
                    if (l != null && System.currentTimeMillis() - l.getTime() <= 3000
                            && (best == null || l.getAccuracy() < best.getAccuracy())) {
                        best = l;
                    }
                }
                if (best != null) {
                    onFix(best, true);
                    return;
                }
            }
            started = true;
            for (String p : enabled) {
                locationManager.requestLocationUpdates(p, option.getInterval(), 0f, platformListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            started = false;
            deliverError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "location permission missing");
        }
    }

    public void stopLocation() {
        started = false;
        if (locationManager != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    private void onFix(Location location, boolean cached) {
        if (option.isOnceLocation()) {
            stopLocation();
        }
        final AMapLocation fix = new AMapLocation(location);
        if (cached) {
            fix.setLocationType(AMapLocation.LOCATION_TYPE_FIX_CACHE);
        } else if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            fix.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        } else {
            // The network provider (Wi-Fi and cell) is reported as a Wi-Fi fix.
            fix.setLocationType(AMapLocation.LOCATION_TYPE_WIFI);
        }
        fix.setLocationDetail("provider:" + location.getProvider());
        geocodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (Geocoder.isPresent()) {
                    try {
                        List<Address> found = new Geocoder(context, Locale.getDefault())
                                .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                        if (found != null && !found.isEmpty()) {
                            fix.setAddress(found.get(0));
                        }
                    } catch (Exception ignored) {
                        // No address: the fix is still delivered.
                    }
                }
                // "0": no district code is known for this fix.
                fix.setAdCodeIfUnknown("0");
                deliver(fix);
            }
        });
    }

    private void deliverError(int code, String info) {
        AMapLocation error = new AMapLocation("lbs");
        error.setError(code, info);
        deliver(error);
    }

    private void deliver(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapLocationListener l : new ArrayList<>(listeners)) {
                    l.onLocationChanged(location);
                }
            }
        });
    }
}
