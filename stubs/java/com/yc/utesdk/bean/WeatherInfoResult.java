// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a weather forecast as
// the SDK's weather service returns it; status 0 means success. Temperatures and daily codes are
// those of SevenDayWeatherInfo.
package com.yc.utesdk.bean;

public class WeatherInfoResult extends SevenDayWeatherInfo {
    private int status;
    private int nowWeatherCode;
    private String todayDate;
    private String todayWeatherTxt;
    private String secondDayDate;
    private String secondDayWeatherTxt;
    private String thirdDayDate;
    private String thirdDayWeatherTxt;
    private String fourthDayDate;
    private String fourthDayWeatherTxt;
    private String fifthDayDate;
    private String fifthDayWeatherTxt;
    private String sixthDayDate;
    private String sixthDayWeatherTxt;
    private String seventhDayDate;
    private String seventhDayWeatherTxt;

    public int getStatus() {
        return status;
    }

    public int getNowWeatherCode() {
        return nowWeatherCode;
    }

    public String getTodayDate() {
        return todayDate;
    }

    public String getTodayWeatherTxt() {
        return todayWeatherTxt;
    }

    public String getSecondDayDate() {
        return secondDayDate;
    }

    public String getSecondDayWeatherTxt() {
        return secondDayWeatherTxt;
    }

    public String getThirdDayDate() {
        return thirdDayDate;
    }

    public String getThirdDayWeatherTxt() {
        return thirdDayWeatherTxt;
    }

    public String getFourthDayDate() {
        return fourthDayDate;
    }

    public String getFourthDayWeatherTxt() {
        return fourthDayWeatherTxt;
    }

    public String getFifthDayDate() {
        return fifthDayDate;
    }

    public String getFifthDayWeatherTxt() {
        return fifthDayWeatherTxt;
    }

    public String getSixDayDate() {
        return sixthDayDate;
    }

    public String getSixthDayWeatherTxt() {
        return sixthDayWeatherTxt;
    }

    public String getSeventhDayDate() {
        return seventhDayDate;
    }

    public String getSeventhDayWeatherTxt() {
        return seventhDayWeatherTxt;
    }
}
