/*
 * Plain holder for one weather reading: city code and name, a time string, humidity, the
 * temperature with its high and low, a weather description, and wind direction and strength.
 * Humidity and the time are kept as text, while the temperatures are ints. It has only
 * constructors, getters, setters and toString.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common.data;

public class WeatherBean {


    /**
     * adCode 城市编码
     */
    private int adCode;
    /**
     * datatime : 2018-09-04 16:44
     * humidity : 36
     * temp : 28
     * tempHigh : 28
     * tempLow : 28
     * weather : 晴
     * windInfo : 西北风
     * windPower : <16
     */

    private String city;
    /**
     * The time is kept as text in the format shown above; nothing here parses or checks it.
     */
    private String datatime;
    /**
     * Humidity is a String here, while ZFWeatherCmd takes humidity as an int, so a caller moving a
     * value across must convert it.
     */
    private String humidity;
    private int temp;
    private int tempHigh;
    private int tempLow;
    private String weather;
    private String windInfo;
    private String windPower;


    /**
     * Leaves every String null and every int 0; toString then prints the strings as null.
     */
    public WeatherBean () {

    }



    public int getAdCode ()
    {
        return adCode;
    }

    public String getCity ()
    {
        return city;
    }

    public String getDatatime ()
    {
        return datatime;
    }

    public String getHumidity ()
    {
        return humidity;
    }

    public int getTemp ()
    {
        return temp;
    }

    public int getTempHigh ()
    {
        return tempHigh;
    }

    public int getTempLow ()
    {
        return tempLow;
    }

    public String getWeather ()
    {
        return weather;
    }

    public String getWindInfo ()
    {
        return windInfo;
    }

    public String getWindPower ()
    {
        return windPower;
    }

    public void setAdCode ( int adCode )
    {
        this.adCode = adCode;
    }

    public void setCity ( String city )
    {
        this.city = city;
    }

    public void setDatatime ( String datatime )
    {
        this.datatime = datatime;
    }

    public void setHumidity ( String humidity )
    {
        this.humidity = humidity;
    }

    public void setTemp ( int temp )
    {
        this.temp = temp;
    }

    public void setTempHigh ( int tempHigh )
    {
        this.tempHigh = tempHigh;
    }

    public void setTempLow ( int tempLow )
    {
        this.tempLow = tempLow;
    }

    public void setWeather ( String weather )
    {
        this.weather = weather;
    }

    public void setWindInfo ( String windInfo )
    {
        this.windInfo = windInfo;
    }

    public void setWindPower ( String windPower )
    {
        this.windPower = windPower;
    }

    /**
     * This constructor does not set city or datatime, so both stay null until their setters are
     * called.
     */
    public WeatherBean ( int adCode, String humidity, int temp, int tempHigh, int tempLow, String weather, String windInfo, String windPower ) {
        this.adCode = adCode;
        this.humidity = humidity;
        this.temp = temp;
        this.tempHigh = tempHigh;
        this.tempLow = tempLow;
        this.weather = weather;
        this.windInfo = windInfo;
        this.windPower = windPower;
    }

    @Override
    public String toString() {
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
