/*
 * Stores the whole cart as one JSON string under a single key, and offers counts and lookups that
 * parse that string anew on every call. The cart screens read and rewrite the full string through
 * getCartJsonMulti and setCartJsonMulti, so each write replaces the previous cart entirely.
 */
package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart, kept in its own SharedPreferences file as the JSON that the cart screens read:
 * {storeId: {lineKey: {idbarang, variasi_id, idpengiriman, kota, nama, harga, gambar, berat,
 * qty}}}, every value a string, "{}" when empty.
 */
public class Cart {

    private static final String PREF_NAME = "keranjang";

    String CART_MULTI = "cart_multi";

    SharedPreferences.Editor editor;
    SharedPreferences pref;

    public Cart(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public String getCartJsonMulti() {
        // The default "{}" means a new or empty cart parses to an object with no stores.
        return pref.getString(CART_MULTI, "{}");
    }

    public void setCartJsonMulti(String value) {
        editor.putString(CART_MULTI, value);
        // commit writes before returning; its result is ignored.
        editor.commit();
    }

    /**
     * Number of stores in the cart.
     */
    public int getJumlahKeranjang() {
        try {
            // Example: {"1":{"a":{},"b":{}},"2":{"c":{}}} gives 2; text that does not parse gives
            // 0.
            return new JSONObject(getCartJsonMulti()).length();
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Number of cart lines over all stores.
     */
    public int getJumlahBarang() {
        int jumlah = 0;
        try {
            JSONObject cartJsonMulti = new JSONObject(getCartJsonMulti());
            Iterator<String> tokoKey = cartJsonMulti.keys();
            while (tokoKey.hasNext()) {
                // The same example gives 2 + 1 = 3; if parsing fails partway, the count reached so
                // far is returned.
                jumlah += cartJsonMulti.getJSONObject(tokoKey.next()).length();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jumlah;
    }

    /**
     * idpengiriman of the first cart line, "" when the cart is empty.
     */
    public String getIdPengirimanDelivery() {
        try {
            JSONObject cartJsonMulti = new JSONObject(getCartJsonMulti());
            Iterator<String> tokoKey = cartJsonMulti.keys();
            while (tokoKey.hasNext()) {
                JSONObject cartJsonPerToko = cartJsonMulti.getJSONObject(tokoKey.next());
                Iterator<String> keys = cartJsonPerToko.keys();
                // A store with no lines is skipped and the search moves on to the next store;
                // "first" follows the JSONObject's key iteration order.
                if (keys.hasNext()) {
                    return cartJsonPerToko.getJSONObject(keys.next()).getString("idpengiriman");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
