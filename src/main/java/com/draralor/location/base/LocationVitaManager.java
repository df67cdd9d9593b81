/*
 * Picks a locator implementation from an integer type and forwards init, startLocation and
 * stopLocation to it. getInstance keeps at most one manager per type in a four-slot static array,
 * so callers share one locator per type. It also checks whether the GPS and network providers are
 * enabled and can open the system location settings screen.
 */
package com.draralor.location.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.draralor.R;
import com.draralor.location.amap.AMapContinuousLocator;
import com.draralor.location.amap.AMapOnceLocator;
import com.draralor.location.system.SystemLocator;

public class LocationVitaManager {

    private LocationVitaInitManagerInterface locationVitaInitManager;
    private static LocationVitaManager[] instance = new LocationVitaManager[4];

    /**
     * Type 1 gets AMapContinuousLocator and type 3 gets SystemLocator, while 0 (LOCATION_TYPE_GD)
     * and any other value fall to AMapOnceLocator. For type 2 the locator stays null, so init,
     * startLocation and stopLocation would throw NullPointerException.
     */
    public LocationVitaManager(int locationGetType) {
        switch (locationGetType){
            case LOCATION_TYPE_CONTINUE_GD:
                locationVitaInitManager = new AMapContinuousLocator();
                break;
            case 2:
                // type 2 has no locator
                break;
            case LOCATION_TYPE_ANDROID:
                locationVitaInitManager = new SystemLocator();
                break;
            default:
                locationVitaInitManager = new AMapOnceLocator();
                break;
        }
    }

    public static LocationVitaManager getInstance(int locationGetType) {
        if (instance == null) {
            instance = new LocationVitaManager[4];
        }
        // Valid indexes are 0 to 3. Any other type throws ArrayIndexOutOfBoundsException here,
        // before the constructor's default branch is reached.
        if (instance[locationGetType] == null) {
            instance[locationGetType] = new LocationVitaManager(locationGetType);
        }
        return instance[locationGetType];
    }

    public void init(Context context) {
        locationVitaInitManager.init(context);
    }

    /**
     * Checks only the GPS provider; validLocService also considers the network provider.
     */
    public boolean isLocServiceEnable(Context context) {
        LocationManager locationManager;
        String str = android.content.Context.LOCATION_SERVICE;
        locationManager = (LocationManager) context.getSystemService(str);
        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    public void openGPSSettings(Activity context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result of the settings screen returns to the activity's onActivityResult with
        // request code GPS_REQUEST_CODE, which is 1900.
        context.startActivityForResult(intent,GPS_REQUEST_CODE);
    }
    public void startLocation(LocationMessageListener mLocationMessageListener) {
        locationVitaInitManager.startLocation(mLocationMessageListener);
    }

    public void stopLocation() {
        locationVitaInitManager.stopLocation();
    }

    /**
     * Returns -1 when either GPS or network is enabled. Otherwise both are off, so the first check
     * inside the else holds and the id of location_enable_gps_network_disenable is returned.
     */
    public int validLocService(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        boolean gpsIsOpen = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean netIsOpen = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        int res;
        if (gpsIsOpen || netIsOpen)
        {
            return -1;
        }else {
            if (!gpsIsOpen&&!netIsOpen){
                res = R.string.location_enable_gps_network_disenable;
                return res;
            }else if (!gpsIsOpen){
                res = R.string.location_enable_gps_disenable;
                return res;
            }else if (!netIsOpen){
                res = R.string.location_enable_network_disenable;
                return res;
            } else{
                res = R.string.net_error_unknow;
                return res;
            }
        }
    }

    public final static int LOCATION_TYPE_GD = 0;
    public final static int LOCATION_TYPE_CONTINUE_GD = 1;
    public final static int LOCATION_TYPE_ANDROID = 3;

    public final static int GPS_REQUEST_CODE = 1900;

}
