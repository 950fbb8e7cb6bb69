/*
 * Weather row fields, such as city names, temperature and wind, with a nullable refresh flag.
 */
package com.lanlarex.tiyatir.model;

public class SPWeatherInfo extends SPViewModel {
    public String city_ug;
    public String city_zh;
    public String temperature;
    public String weather_pic;
    public String image;
    public String time;
    public String sunUp;
    public String wind;
    public String wind_pow;
    public String weather;
    public Boolean requireRefresh;

    /**
     * Treats a null flag as false, so callers never get null.
     */
    public Boolean getRequireRefresh(){
        return requireRefresh == null ? false :  requireRefresh;
    }
}
