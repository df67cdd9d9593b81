/*
 * Holds one weather report as a mutable, serializable bean. It stores a timestamp, the current
 * weather type and temperature with its high and low, humidity, air index, wind conditions and
 * level, and a city name. It also stores two further sets of weather type plus high and low,
 * numbered 2 and 3. Each getter and setter touches a single package-private field with no
 * conversion or range check, and toString prints all sixteen values for logging.
 */
package com.draralor.bean.device;

import java.io.Serializable;

public class CSDeviceSettingWeatherData implements Serializable {

    /**
     * The only long field; the class attaches no unit or epoch to it, so whoever sets it and
     * whoever reads it must agree on one.
     */
    long time;
    int weatherType;
    /**
     * Temperatures are plain ints, so negative values are stored as given, and any fractional part
     * must be dropped or scaled by the caller before setting.
     */
    int temperature;
    int highTemperature;
    int lowTemperature;
    int humidity;
    int airIndex;
    int windConditions;
    int windLevel;
    /**
     * The only reference field; it stays null until setCity is called, and toString then prints
     * city='null'.
     */
    String city;
    /**
     * The second and third sets repeat weatherType, highTemperature and lowTemperature without
     * current temperature, humidity or wind. A set that is never filled reads as 0, which can't be
     * told apart from a real 0 reading.
     */
    int weatherType2;
    int highTemperature2;
    int lowTemperature2;
    int weatherType3;
    int highTemperature3;
    int lowTemperature3;

    public int getAirIndex() {
        return airIndex;
    }

    public String getCity() {
        return city;
    }

    public int getHighTemperature() {
        return highTemperature;
    }

    public int getHighTemperature2() {
        return highTemperature2;
    }

    public int getHighTemperature3() {
        return highTemperature3;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getLowTemperature() {
        return lowTemperature;
    }

    public int getLowTemperature2() {
        return lowTemperature2;
    }

    public int getLowTemperature3() {
        return lowTemperature3;
    }

    public int getTemperature() {
        return temperature;
    }

    public long getTime() {
        return time;
    }

    public int getWeatherType() {
        return weatherType;
    }

    public int getWeatherType2() {
        return weatherType2;
    }

    public int getWeatherType3() {
        return weatherType3;
    }

    public int getWindConditions() {
        return windConditions;
    }

    public int getWindLevel() {
        return windLevel;
    }

    public void setAirIndex(int airIndex) {
        this.airIndex = airIndex;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setHighTemperature(int highTemperature) {
        this.highTemperature = highTemperature;
    }

    public void setHighTemperature2(int highTemperature2) {
        this.highTemperature2 = highTemperature2;
    }

    public void setHighTemperature3(int highTemperature3) {
        this.highTemperature3 = highTemperature3;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setLowTemperature(int lowTemperature) {
        this.lowTemperature = lowTemperature;
    }

    public void setLowTemperature2(int lowTemperature2) {
        this.lowTemperature2 = lowTemperature2;
    }

    public void setLowTemperature3(int lowTemperature3) {
        this.lowTemperature3 = lowTemperature3;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setWeatherType(int weatherType) {
        this.weatherType = weatherType;
    }

    public void setWeatherType2(int weatherType2) {
        this.weatherType2 = weatherType2;
    }

    public void setWeatherType3(int weatherType3) {
        this.weatherType3 = weatherType3;
    }

    public void setWindConditions(int windConditions) {
        this.windConditions = windConditions;
    }

    public void setWindLevel(int windLevel) {
        this.windLevel = windLevel;
    }

    @Override
    public String toString() {
        // Fields appear in declaration order, so the numbered sets come after city.
        return "CSDeviceSettingWeatherData{" +
            "time=" + time +
            ", weatherType=" + weatherType +
            ", temperature=" + temperature +
            ", highTemperature=" + highTemperature +
            ", lowTemperature=" + lowTemperature +
            ", humidity=" + humidity +
            ", airIndex=" + airIndex +
            ", windConditions=" + windConditions +
            ", windLevel=" + windLevel +
            ", city='" + city + '\'' +
            ", weatherType2=" + weatherType2 +
            ", highTemperature2=" + highTemperature2 +
            ", lowTemperature2=" + lowTemperature2 +
            ", weatherType3=" + weatherType3 +
            ", highTemperature3=" + highTemperature3 +
            ", lowTemperature3=" + lowTemperature3 +
            '}';
    }
}
