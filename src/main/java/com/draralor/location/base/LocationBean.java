/*
 * Holds one location result: coordinates, address parts, POI and AOI names, error details, type
 * codes and accuracy, plus integer constants for GPS types and location business types. Fields are
 * filled through one of the constructors or the setters, and whatever is not set keeps its Java
 * default of 0 or null. toRemoveJson serialises a bean through CSJSONParseUtil while dropping the
 * coordinate, error, type and accuracy fields.
 */
package com.draralor.location.base;

import com.draralor.utils.CSJSONParseUtil;

import java.util.ArrayList;

public class LocationBean {
    /**
     * None of these constants is read inside this class, and gpsType is a plain int that accepts
     * any value.
     */
    public final static int GPS_TYPE_WGS84 = 1;
    public static final int GPS_TYPE_GCJ02 = 2;
    public static final int GPS_TYPE_BD09 = 3;
    public static final int GPS_TYPE_CGCS2000 = 4;
    public static final int GPS_TYPE_ANDROID = 5;
    //当前的经度和纬度
    private double latitude;
    /**
     * Both coordinates are printed by toString but are listed for removal in toRemoveJson.
     */
    private double longitude;
    //省
    private String province;
    //市
    private String city;
    //区
    private String district;
    //城市编码
    private String cityCode;
    //区域编码
    private int adCode;
    //地址
    private String address;
    //国家信息
    private String country;
    //道路信息
    private String road;
    //Poi名称
    private String poiName;
    //街道信息
    private String street;
    //街道门牌号信息
    private String streetNum;
    //兴趣面名称
    private String aoiName;
    //Poi的ID
    private int poiid;
    //楼层信息
    private int floor;
    //定位错误编码
    private int errorCode;
    //定位错误详情
    private String errorInfo;
    //定位的方式
    private String locationDetail;
    //定位类型
    private int locationType;
    //返回的结果的类型
    private int gpsType;
    //精度
    private float accuracy;

    /**
     * Leaves every field at its default, for beans filled through setters.
     */
    public LocationBean() {
    }

    //去除不需要返回的字段
    public static String toRemoveJson(LocationBean locationBean) {

        // Entries name this class's fields. The ones left off are province, city, district,
        // cityCode, adCode, address, country, road, poiName, street, streetNum and aoiName. The
        // list and the bean go together to CSJSONParseUtil.toJsonRemoveStringArray.
        ArrayList<String> removeString = new ArrayList<>();
        removeString.add("poiid");
        removeString.add("floor");
        removeString.add("errorCode");
        removeString.add("errorInfo");
        removeString.add("locationType");
        removeString.add("gpsType");
        removeString.add("accuracy");
        removeString.add("locationDetail");
        removeString.add("latitude");
        removeString.add("longitude");
        removeString.add("locationType");



        return com.draralor.utils.CSJSONParseUtil.toJsonRemoveStringArray(locationBean, removeString);
    }

    /**
     * Accuracy is set only by the seven- and seventeen-argument constructors or by its setter, and
     * toString does not print it.
     */
    public float getAccuracy() {

        return accuracy;
    }

    public int getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCountry() {
        return country;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * No constructor sets errorCode or errorInfo, so both stay 0 and null unless their setters are
     * called.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * Floor and poiid have no constructor argument either and default to 0.
     */
    public int getFloor() {
        return floor;
    }

    /**
     * gpsType is carried by the bean but left out of toString.
     */
    public int getGpsType() {
        return gpsType;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * locationDetail is filled only through its setter; no constructor takes it.
     */
    public String getLocationDetail() {
        return locationDetail;
    }

    public int getLocationType() {
        return locationType;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPoiName() {
        return poiName;
    }

    public int getPoiid() {
        return poiid;
    }

    public String getProvince() {
        return province;
    }

    /**
     * road is not among the seventeen constructor arguments, so only setRoad fills it.
     */
    public String getRoad() {
        return road;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAdCode(int adCode) {
        this.adCode = adCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setGpsType(int gpsType) {
        this.gpsType = gpsType;
    }

    /**
     * Setters store the value as given, with no range check on latitude or longitude.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationDetail(String locationDetail) {
        this.locationDetail = locationDetail;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPoiid(int poiid) {
        this.poiid = poiid;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    @Override
    public String toString() {
        // Omits gpsType and accuracy, and prints cityCode and streetNum without the quotes used
        // for the other strings.
        return "LocationBean{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", cityCode=" + cityCode +
                ", adCode=" + adCode +
                ", address='" + address + '\'' +
                ", country='" + country + '\'' +
                ", road='" + road + '\'' +
                ", poiName='" + poiName + '\'' +
                ", street='" + street + '\'' +
                ", streetNum=" + streetNum +
                ", aoiName='" + aoiName + '\'' +
                ", poiid=" + poiid +
                ", floor=" + floor +
                ", errorCode=" + errorCode +
                ", errorInfo='" + errorInfo + '\'' +
                ", locationDetail='" + locationDetail + '\'' +
                ", locationType=" + locationType +
                '}';
    }


    /**
     * Sets only the coordinates, city and cityCode; everything else keeps its default.
     */
    public LocationBean(double latitude, double longitude, String city, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
    }

    /**
     * Adds locationType, gpsType and accuracy to the fields of the four-argument form.
     */
    public LocationBean(double latitude, double longitude, String city, String cityCode, int locationType, int gpsType, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
        this.locationType = locationType;
        this.gpsType = gpsType;
        this.accuracy = accuracy;
    }


    // reserved is not stored
    public LocationBean(double latitude, double longitude, String province, String city, String district, String cityCode
            , int adCode, String address, String country, String street, String streetNum, String aoiName, String poiName, String reserved,
                        int locationType, int gpsType, float accuracy) {
        // Road, poiid, floor, the error fields and locationDetail are not parameters here and stay
        // at their defaults.
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.adCode = adCode;
        this.district = district;
        this.cityCode = cityCode;
        this.address = address;
        this.country = country;
        this.poiName = poiName;
        this.street = street;
        this.streetNum = streetNum;
        this.aoiName = aoiName;
        this.locationType = locationType;
        this.gpsType = gpsType;
        this.accuracy = accuracy;
    }

    /**
     * Values are 0 and 3 to 8, with 1 and 2 absent, and no field of this class holds them.
     */
    public final static int LOCATION_BUSINESS_TYPE_NORMAL = 0;
    public final static int LOCATION_BUSINESS_TYPE_USER_UPLOAD = 3;
    public final static int LOCATION_BUSINESS_TYPE_SOS = 4;
    public final static int LOCATION_BUSINESS_TYPE_LOW_POWER = 5;
    public final static int LOCATION_BUSINESS_TYPE_POWER_OFF = 6;/* 关机*/
    public final static int LOCATION_BUSINESS_TYPE_POWER_ON = 7;/* 开机*/
    public final static int LOCATION_BUSINESS_TYPE_SERVER_REQUEST = 8;



}
