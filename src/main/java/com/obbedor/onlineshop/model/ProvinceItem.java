/*
 * Holds one province as a string id and a display name, each set and read through its own plain
 * accessor.
 */
package com.obbedor.onlineshop.model;

public class ProvinceItem {
    String province_id;
    String province;

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }
}
