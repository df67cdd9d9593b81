/*
 * Holds one city name, filled by fastjson through the setter.
 */
package com.draralor.bean.user;

/**
 * 城市, one entry of a province's city list (parsed with fastjson).
 */
public class CityInfoBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
