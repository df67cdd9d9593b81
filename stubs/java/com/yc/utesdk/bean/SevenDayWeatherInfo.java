// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): seven days of weather the
// app sends to the device. The no-argument constructor and the setters let fastjson read a stored copy
// back (CSPreferenceSettingUtils.getUTEWeatherInfo).
package com.yc.utesdk.bean;

public class SevenDayWeatherInfo {
    /** Weather code a day carries when it has no forecast (the app's own filler value). */
    public static final int NO_WEATHER_CODE = 999;

    private String cityName;
    private int todayWeatherCode;
    private int todayTmpCurrent;
    private int todayTmpMax;
    private int todayTmpMin;
    private int todayPm25;
    private int todayAqi;
    private int secondDayWeatherCode;
    private int secondDayTmpMax;
    private int secondDayTmpMin;
    private int thirdDayWeatherCode;
    private int thirdDayTmpMax;
    private int thirdDayTmpMin;
    private int fourthDayWeatherCode;
    private int fourthDayTmpMax;
    private int fourthDayTmpMin;
    private int fifthDayWeatherCode;
    private int fifthDayTmpMax;
    private int fifthDayTmpMin;
    private int sixthDayWeatherCode;
    private int sixthDayTmpMax;
    private int sixthDayTmpMin;
    private int seventhDayWeatherCode;
    private int seventhDayTmpMax;
    private int seventhDayTmpMin;

    public SevenDayWeatherInfo() {
    }

    public SevenDayWeatherInfo(String cityName, int todayWeatherCode, int todayTmpCurrent, int todayTmpMax, int todayTmpMin, int todayPm25, int todayAqi, int secondDayWeatherCode, int secondDayTmpMax, int secondDayTmpMin, int thirdDayWeatherCode, int thirdDayTmpMax, int thirdDayTmpMin, int fourthDayWeatherCode, int fourthDayTmpMax, int fourthDayTmpMin, int fifthDayWeatherCode, int fifthDayTmpMax, int fifthDayTmpMin, int sixthDayWeatherCode, int sixthDayTmpMax, int sixthDayTmpMin, int seventhDayWeatherCode, int seventhDayTmpMax, int seventhDayTmpMin) {
        this.cityName = cityName;
        this.todayWeatherCode = todayWeatherCode;
        this.todayTmpCurrent = todayTmpCurrent;
        this.todayTmpMax = todayTmpMax;
        this.todayTmpMin = todayTmpMin;
        this.todayPm25 = todayPm25;
        this.todayAqi = todayAqi;
        this.secondDayWeatherCode = secondDayWeatherCode;
        this.secondDayTmpMax = secondDayTmpMax;
        this.secondDayTmpMin = secondDayTmpMin;
        this.thirdDayWeatherCode = thirdDayWeatherCode;
        this.thirdDayTmpMax = thirdDayTmpMax;
        this.thirdDayTmpMin = thirdDayTmpMin;
        this.fourthDayWeatherCode = fourthDayWeatherCode;
        this.fourthDayTmpMax = fourthDayTmpMax;
        this.fourthDayTmpMin = fourthDayTmpMin;
        this.fifthDayWeatherCode = fifthDayWeatherCode;
        this.fifthDayTmpMax = fifthDayTmpMax;
        this.fifthDayTmpMin = fifthDayTmpMin;
        this.sixthDayWeatherCode = sixthDayWeatherCode;
        this.sixthDayTmpMax = sixthDayTmpMax;
        this.sixthDayTmpMin = sixthDayTmpMin;
        this.seventhDayWeatherCode = seventhDayWeatherCode;
        this.seventhDayTmpMax = seventhDayTmpMax;
        this.seventhDayTmpMin = seventhDayTmpMin;
    }

    /** Six days: the seventh day is left without a forecast. */
    public SevenDayWeatherInfo(String cityName, int todayWeatherCode, int todayTmpCurrent, int todayTmpMax, int todayTmpMin, int todayPm25, int todayAqi, int secondDayWeatherCode, int secondDayTmpMax, int secondDayTmpMin, int thirdDayWeatherCode, int thirdDayTmpMax, int thirdDayTmpMin, int fourthDayWeatherCode, int fourthDayTmpMax, int fourthDayTmpMin, int fifthDayWeatherCode, int fifthDayTmpMax, int fifthDayTmpMin, int sixthDayWeatherCode, int sixthDayTmpMax, int sixthDayTmpMin) {
        this(cityName, todayWeatherCode, todayTmpCurrent, todayTmpMax, todayTmpMin, todayPm25, todayAqi, secondDayWeatherCode, secondDayTmpMax, secondDayTmpMin, thirdDayWeatherCode, thirdDayTmpMax, thirdDayTmpMin, fourthDayWeatherCode, fourthDayTmpMax, fourthDayTmpMin, fifthDayWeatherCode, fifthDayTmpMax, fifthDayTmpMin, sixthDayWeatherCode, sixthDayTmpMax, sixthDayTmpMin, NO_WEATHER_CODE, 0, 0);
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getTodayWeatherCode() {
        return todayWeatherCode;
    }

    public void setTodayWeatherCode(int todayWeatherCode) {
        this.todayWeatherCode = todayWeatherCode;
    }

    public int getTodayTmpCurrent() {
        return todayTmpCurrent;
    }

    public void setTodayTmpCurrent(int todayTmpCurrent) {
        this.todayTmpCurrent = todayTmpCurrent;
    }

    public int getTodayTmpMax() {
        return todayTmpMax;
    }

    public void setTodayTmpMax(int todayTmpMax) {
        this.todayTmpMax = todayTmpMax;
    }

    public int getTodayTmpMin() {
        return todayTmpMin;
    }

    public void setTodayTmpMin(int todayTmpMin) {
        this.todayTmpMin = todayTmpMin;
    }

    public int getTodayPm25() {
        return todayPm25;
    }

    public void setTodayPm25(int todayPm25) {
        this.todayPm25 = todayPm25;
    }

    public int getTodayAqi() {
        return todayAqi;
    }

    public void setTodayAqi(int todayAqi) {
        this.todayAqi = todayAqi;
    }

    public int getSecondDayWeatherCode() {
        return secondDayWeatherCode;
    }

    public void setSecondDayWeatherCode(int secondDayWeatherCode) {
        this.secondDayWeatherCode = secondDayWeatherCode;
    }

    public int getSecondDayTmpMax() {
        return secondDayTmpMax;
    }

    public void setSecondDayTmpMax(int secondDayTmpMax) {
        this.secondDayTmpMax = secondDayTmpMax;
    }

    public int getSecondDayTmpMin() {
        return secondDayTmpMin;
    }

    public void setSecondDayTmpMin(int secondDayTmpMin) {
        this.secondDayTmpMin = secondDayTmpMin;
    }

    public int getThirdDayWeatherCode() {
        return thirdDayWeatherCode;
    }

    public void setThirdDayWeatherCode(int thirdDayWeatherCode) {
        this.thirdDayWeatherCode = thirdDayWeatherCode;
    }

    public int getThirdDayTmpMax() {
        return thirdDayTmpMax;
    }

    public void setThirdDayTmpMax(int thirdDayTmpMax) {
        this.thirdDayTmpMax = thirdDayTmpMax;
    }

    public int getThirdDayTmpMin() {
        return thirdDayTmpMin;
    }

    public void setThirdDayTmpMin(int thirdDayTmpMin) {
        this.thirdDayTmpMin = thirdDayTmpMin;
    }

    public int getFourthDayWeatherCode() {
        return fourthDayWeatherCode;
    }

    public void setFourthDayWeatherCode(int fourthDayWeatherCode) {
        this.fourthDayWeatherCode = fourthDayWeatherCode;
    }

    public int getFourthDayTmpMax() {
        return fourthDayTmpMax;
    }

    public void setFourthDayTmpMax(int fourthDayTmpMax) {
        this.fourthDayTmpMax = fourthDayTmpMax;
    }

    public int getFourthDayTmpMin() {
        return fourthDayTmpMin;
    }

    public void setFourthDayTmpMin(int fourthDayTmpMin) {
        this.fourthDayTmpMin = fourthDayTmpMin;
    }

    public int getFifthDayWeatherCode() {
        return fifthDayWeatherCode;
    }

    public void setFifthDayWeatherCode(int fifthDayWeatherCode) {
        this.fifthDayWeatherCode = fifthDayWeatherCode;
    }

    public int getFifthDayTmpMax() {
        return fifthDayTmpMax;
    }

    public void setFifthDayTmpMax(int fifthDayTmpMax) {
        this.fifthDayTmpMax = fifthDayTmpMax;
    }

    public int getFifthDayTmpMin() {
        return fifthDayTmpMin;
    }

    public void setFifthDayTmpMin(int fifthDayTmpMin) {
        this.fifthDayTmpMin = fifthDayTmpMin;
    }

    public int getSixthDayWeatherCode() {
        return sixthDayWeatherCode;
    }

    public void setSixthDayWeatherCode(int sixthDayWeatherCode) {
        this.sixthDayWeatherCode = sixthDayWeatherCode;
    }

    public int getSixthDayTmpMax() {
        return sixthDayTmpMax;
    }

    public void setSixthDayTmpMax(int sixthDayTmpMax) {
        this.sixthDayTmpMax = sixthDayTmpMax;
    }

    public int getSixthDayTmpMin() {
        return sixthDayTmpMin;
    }

    public void setSixthDayTmpMin(int sixthDayTmpMin) {
        this.sixthDayTmpMin = sixthDayTmpMin;
    }

    public int getSeventhDayWeatherCode() {
        return seventhDayWeatherCode;
    }

    public void setSeventhDayWeatherCode(int seventhDayWeatherCode) {
        this.seventhDayWeatherCode = seventhDayWeatherCode;
    }

    public int getSeventhDayTmpMax() {
        return seventhDayTmpMax;
    }

    public void setSeventhDayTmpMax(int seventhDayTmpMax) {
        this.seventhDayTmpMax = seventhDayTmpMax;
    }

    public int getSeventhDayTmpMin() {
        return seventhDayTmpMin;
    }

    public void setSeventhDayTmpMin(int seventhDayTmpMin) {
        this.seventhDayTmpMin = seventhDayTmpMin;
    }
}
