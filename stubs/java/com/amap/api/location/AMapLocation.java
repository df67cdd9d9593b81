// Stand-in for AMap location's com.amap.api.location.AMapLocation (AMap location SDK, not served by
// Maven Central): a fix from the platform's LocationManager (AMapLocation is an
// android.location.Location), with the address the platform's Geocoder found for it, or an AMap
// error code.
package com.amap.api.location;

import android.location.Location;

/**
 * Holds a platform Location together with an error code and message, a location type, a detail
 * string and address strings, which the client fills through package-private setters; every
 * address field starts empty and stays empty when geocoding finds nothing. Unlike AMap, which
 * reports a city code for a fix, getCityCode here always returns an empty string, because nothing
 * ever sets cityCode.
 */
public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    /** AMap: the app lacks the location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** AMap: no GPS and no Wi-Fi/cell information to locate with. */
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_FIX_CACHE = 4;
    public static final int LOCATION_TYPE_WIFI = 5;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private int locationType;
    private String locationDetail = "";
    private String country = "";
    private String province = "";
    private String city = "";
    private String cityCode = "";
    private String adCode = "";
    private String district = "";
    private String street = "";
    private String streetNum = "";
    private String poiName = "";
    private String aoiName = "";
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location l) {
        super(l);
    }

    public int getErrorCode() {
        return errorCode;
    }

    void setError(int code, String info) {
        this.errorCode = code;
        this.errorInfo = info;
    }

    public int getLocationType() {
        return locationType;
    }

    void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    void setLocationDetail(String detail) {
        this.locationDetail = detail;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getAddress() {
        return address;
    }

    /** Fills the address fields from the platform's reverse geocoding result. */
    void setAddress(android.location.Address a) {
        country = nz(a.getCountryName());
        province = nz(a.getAdminArea());
        city = nz(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
        district = nz(a.getSubLocality());
        street = nz(a.getThoroughfare());
        streetNum = nz(a.getSubThoroughfare());
        poiName = nz(a.getFeatureName());
        aoiName = nz(a.getPremises());
        // The platform has no AMap city/district codes; the postal code stands for the district
        // code when it is numeric.
        String postal = nz(a.getPostalCode()).replaceAll("\\s", "");
        if (postal.matches("\\d+")) {
            adCode = postal;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            if (a.getAddressLine(i) != null) line.append(a.getAddressLine(i));
        }
        address = line.toString();
    }

    void setAdCodeIfUnknown(String code) {
        if (adCode.isEmpty()) adCode = code;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    @Override
    public String toString() {
        return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#province=" + province
                + "#city=" + city + "#district=" + district + "#cityCode=" + cityCode + "#adCode=" + adCode
                + "#address=" + address + "#country=" + country + "#road=" + street + "#poiName=" + poiName
                + "#street=" + street + "#streetNum=" + streetNum + "#aoiName=" + aoiName
                + "#errorCode=" + errorCode + "#errorInfo=" + errorInfo + "#locationDetail=" + locationDetail
                + "#locationType=" + locationType + "#accuracy=" + getAccuracy() + "#provider=" + getProvider();
    }
}
