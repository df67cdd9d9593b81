/*
 * Plain mutable holder for one weather report tied to an area code: city, data time, humidity,
 * current, high and low temperature, a text description and wind details. Values come in through
 * one of two constructors or the setters and go out through the getters or toString. Nothing is
 * derived, converted or validated, so any field that was not supplied is null for Strings and 0
 * for ints.
 */
package com.draralor.three.bean;

public class CSWeatherBean  {
    /**
     * 行政区域代码
     */
    private int adCode ;
    /**
     * 城市名称
     */
    private String city ;
    /**
     * 数据时间
     */
    private String datatime ;
    /**
     * 空气湿度
     */
    private String humidity ;
    /**
     * 温度
     */
    private int temp ;
    /**
     * 最高气温
     */
    private int tempHigh ;
    /**
     * 最低气温
     */
    private int tempLow ;
    /**
     * 天气情况文字描述
     */
    private String weather ;

    /**
     * 风向及风力文字描述
     */
    private String windInfo ;
    /**
     * 风力等级
     */
    private String windPower ;

    /**
     * Leaves every String null and every int 0 until the setters run.
     */
    public CSWeatherBean() {

    }

    /**
     * Builds a report without a weather description: weather stays null and humidity is filled in
     * here.
     */
    public CSWeatherBean(int adCode, String city, String datatime, int temp, int tempHigh, int tempLow, String windInfo, String windPower) {
        this.adCode = adCode;
        this.city = city;
        this.datatime = datatime;
        // This constructor takes no humidity argument, so it stores the text "0". getHumidity
        // therefore returns "0" rather than null for objects made here until setHumidity changes
        // it.
        humidity = "0";
        this.temp = temp;
        this.tempHigh = tempHigh;
        this.tempLow = tempLow;
        this.windInfo = windInfo;
        this.windPower = windPower;
    }

    /**
     * Builds a report without place and time: city and datatime stay null, and humidity and
     * weather come from the caller.
     */
    public CSWeatherBean(int adCode, String humidity, int temp, int tempHigh, int tempLow, String weather, String windInfo, String windPower) {
        this.adCode = adCode;
        this.humidity = humidity;
        this.temp = temp;
        this.tempHigh = tempHigh;
        this.tempLow = tempLow;
        this.weather = weather;
        this.windInfo = windInfo;
        this.windPower = windPower;
    }

    /**
     * 行政区域代码
     *
     * @return
     */
    public int getAdCode() {
        return adCode;
    }

    /**
     * 城市名称
     *
     * @return
     */
    public String getCity() {
        return city;
    }

    /**
     * 数据时间
     *
     * @return
     */
    public String getDatatime() {
        return datatime;
    }

    /**
     * 空气湿度
     *
     * @return
     */
    public String getHumidity() {
        // Humidity is kept as text, not as a number, so callers that need arithmetic must parse it
        // themselves.
        return humidity;
    }

    /**
     * 温度
     *
     * @return
     */
    public int getTemp() {
        return temp;
    }

    /**
     * 最高气温
     *
     * @return
     */
    public int getTempHigh() {
        return tempHigh;
    }

    /**
     * 最低气温
     *
     * @return
     */
    public int getTempLow() {
        return tempLow;
    }

    /**
     * 天气情况文字描述
     *
     * @return
     */
    public String getWeather() {
        return weather;
    }

    /**
     * 风向及风力文字描述
     *
     * @return
     */
    public String getWindInfo() {
        return windInfo;
    }

    /**
     * 风力等级
     *
     * @return
     */
    public String getWindPower() {
        return windPower;
    }

    /**
     * 行政区域代码
     *
     * @param adCode
     */
    public void setAdCode(int adCode) {
        this.adCode = adCode;
    }

    /**
     * 城市名称
     *
     * @param city
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * 数据时间
     *
     * @param datatime
     */
    public void setDatatime(String datatime) {
        this.datatime = datatime;
    }

    /**
     * 空气湿度
     *
     * @param humidity
     */
    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    /**
     * 温度
     *
     * @param temp
     */
    public void setTemp(int temp) {
        this.temp = temp;
    }

    /**
     * 最高气温
     *
     * @param tempHigh
     */
    public void setTempHigh(int tempHigh) {
        this.tempHigh = tempHigh;
    }

    /**
     * 最低气温
     *
     * @param tempLow
     */
    public void setTempLow(int tempLow) {
        this.tempLow = tempLow;
    }

    /**
     * 天气情况文字描述
     *
     * @param weather
     */
    public void setWeather(String weather) {
        this.weather = weather;
    }

    /**
     * 风向及风力文字描述
     *
     * @param windInfo
     */
    public void setWindInfo(String windInfo) {
        this.windInfo = windInfo;
    }

    /**
     * 风力等级
     *
     * @param windPower
     */
    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    @Override
    public String toString() {
        // The output is labelled WeatherBean, not with this class's name. adCode is printed inside
        // quotes even though it is an int, so adCode 100 appears as adCode='100', and null Strings
        // print as null.
        return "WeatherBean{" +
                "adCode='" + adCode + '\'' +
                ", city='" + city + '\'' +
                ", datatime='" + datatime + '\'' +
                ", humidity='" + humidity + '\'' +
                ", temp=" + temp +
                ", tempHigh=" + tempHigh +
                ", tempLow=" + tempLow +
                ", weather='" + weather + '\'' +
                ", windInfo='" + windInfo + '\'' +
                ", windPower='" + windPower + '\'' +
                '}';
    }


}
