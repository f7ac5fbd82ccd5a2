package com.talritix.zhaowoyou.youapplication.model.response;

/** A city the service is open in. */
public class CityModel {
    private String cityName;
    private String province;

    public String getCityName() {
        return cityName;
    }

    public String getProvince() {
        return province;
    }
}
