/*
 * Holds one hour of weather as four public ints: temperature, hum, uv and weatherCode, each with a
 * getter and setter. The no-argument constructor sets every field to NO_DATA, while the
 * four-argument constructor stores the values as given, with no range check. Because the fields
 * are public, direct writes skip the setters.
 */
package com.yc.utesdk.bean;

/**
 * 天气每小时天气类.
 */
public class WeatherHourInfo {

    /**
     * 255 is the largest unsigned byte value. A field holding 255 reads the same as one that was
     * never set.
     */
    public static final int NO_DATA = 255;

    public int temperature;
    public int hum;
    public int uv;
    public int weatherCode;

    public WeatherHourInfo(){
        this.temperature = NO_DATA;
        this.hum = NO_DATA;
        this.uv = NO_DATA;
        this.weatherCode = NO_DATA;
    }

    public WeatherHourInfo(int temperature, int hum, int uv, int weatherCode){
        this.temperature = temperature;
        this.hum = hum;
        this.uv = uv;
        this.weatherCode = weatherCode;
    }

    /**
     * 获取湿度
     * @return
     */
    public int getHum() {
        return hum;
    }

    /**
     * 获取温度
     * @return
     */
    public int getTemperature() {
        return temperature;
    }

    /**
     * 获取紫外线
     * @return
     */
    public int getUv() {
        return uv;
    }

    /**
     * 获取天气代码
     * @return
     */
    public int getWeatherCode() {
        return weatherCode;
    }

    /**
     * 设置湿度
     * @param hum
     */
    public void setHum(int hum) {
        this.hum = hum;
    }

    /**
     * 设置温度
     * @param temperature
     */
    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    /**
     * 设置紫外线
     * @param uv
     */
    public void setUv(int uv) {
        this.uv = uv;
    }

    /**
     * 设置天气代码
     * @param weatherCode
     */
    public void setWeatherCode(int weatherCode) {
        this.weatherCode = weatherCode;
    }
}
