/*
 * Wraps the "pengiriman" SharedPreferences file. Getters read each field with "" or 0 as the
 * default, and only the two dropship fields can be written from here. Each setter commits at once
 * through the one editor created in the constructor.
 */
package com.obbedor.onlineshop.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The member's saved shipping address and dropship sender, in their own SharedPreferences file.
 * The region ids are 0 when no address was saved.
 */
public class PengirimanPref {

    private static final String PREF_NAME = "pengiriman";

    SharedPreferences.Editor editor;
    SharedPreferences pref;

    /**
     * These are instance fields, not constants, holding the preference keys; changing a value
     * orphans any data already saved under the old key.
     */
    String
            NAMA = "nama",
            TELEPON = "telepon",
            ALAMAT = "alamat",
            KODEPOS = "kodepos",
            KETERANGAN = "keterangan",
            PROVINSI = "provinsi",
            KOTA = "kota",
            KECAMATAN = "kecamatan",
            DROPSHIP_NAMA = "dropship_nama",
            DROPSHIP_KETERANGAN = "dropship_keterangan"
    ;

    public PengirimanPref(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor is reused for every write; each setter puts one value and commits it.
        editor = pref.edit();
    }

    public String getNama() {
        return pref.getString(NAMA, "");
    }

    public String getTelepon() {
        return pref.getString(TELEPON, "");
    }

    public String getAlamat() {
        return pref.getString(ALAMAT, "");
    }

    public String getKodepos() {
        return pref.getString(KODEPOS, "");
    }

    public String getKeterangan() {
        return pref.getString(KETERANGAN, "");
    }

    public int getProvinsi() {
        // Region ids are read with getInt, so the values stored under these keys must be ints.
        return pref.getInt(PROVINSI, 0);
    }

    public int getKota() {
        return pref.getInt(KOTA, 0);
    }

    public int getKecamatan() {
        return pref.getInt(KECAMATAN, 0);
    }

    public void setDropshipNama(String value) {
        editor.putString(DROPSHIP_NAMA, value);
        // commit writes synchronously and its boolean result is ignored.
        editor.commit();
    }

    public String getDropshipNama() {
        return pref.getString(DROPSHIP_NAMA, "");
    }

    public void setDropshipKeterangan(String value) {
        editor.putString(DROPSHIP_KETERANGAN, value);
        editor.commit();
    }

    public String getDropshipKeterangan() {
        return pref.getString(DROPSHIP_KETERANGAN, "");
    }
}
