/*
 * Holds one province's id and name, which fastjson fills through the no-argument constructor and
 * setters.
 */
package com.draralor.bean.user;

/**
 * 省份: id (sent as "stateid" when the cities are loaded) and name. Parsed from the province list
 * with fastjson.
 */
public class ProvinceInfoBean {
    /**
     * 0 is the Java default, so a province parsed without an id sends 0.
     */
    private int    id;
    private String name;

    public ProvinceInfoBean() {
    }

    public ProvinceInfoBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
