/*
 * Plain holder for a city's id, name and type, all strings that stay null until their setters are
 * called.
 */
package com.obbedor.onlineshop.model;

public class CityItem {
    String city_id;
    String city_name;
    String type;

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
