/*
 * Entry screen. After BaseActivity's setContentView creates dataPref, it copies the shop settings
 * from resources into DataPref. It then places CartFragment in frameLayoutContent and keeps a
 * badge showing the cart's line count up to date each time the screen resumes.
 */
package com.obbedor.onlineshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.fragment.CartFragment;
import com.obbedor.onlineshop.helper.Cart;

/**
 * The app's start: writes the shop's settings into DataPref and shows the cart tab
 * (CartFragment), with the number of cart lines in a badge.
 */
public class MainFragmentActivity extends BaseActivity {

    Cart cart;
    TextView textViewJumlahKeranjang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment, getString(R.string.shop_nama_toko));

        // The shop's settings, shipped in res/values.
        dataPref.setUsername(getString(R.string.shop_username));
        dataPref.setNamaToko(getString(R.string.shop_nama_toko));
        dataPref.setWa(getString(R.string.shop_wa));
        dataPref.setViaWa(getResources().getInteger(R.integer.shop_via_wa));
        dataPref.setViaWaOnly(getResources().getInteger(R.integer.shop_via_wa_only));
        dataPref.setDropship(getResources().getInteger(R.integer.shop_dropship));
        dataPref.setLokasiLat(getString(R.string.shop_lokasi_lat));
        dataPref.setLokasiLon(getString(R.string.shop_lokasi_lon));

        cart = new Cart(this);
        textViewJumlahKeranjang = findViewById(R.id.textViewJumlahKeranjang);
        // On recreation the fragment manager restores the existing CartFragment itself; replacing
        // it again would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContent, new CartFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge after another screen, such as the quantity editor, has changed the
        // cart.
        showCartNotification();
    }

    /**
     * Shows the number of cart lines in the badge, and hides it when the cart is empty.
     */
    public void showCartNotification() {
        // Counts lines, not quantities: two lines with qty 3 each show 2.
        int jumlah = cart.getJumlahBarang();
        textViewJumlahKeranjang.setText(String.valueOf(jumlah));
        textViewJumlahKeranjang.setVisibility(jumlah > 0 ? View.VISIBLE : View.GONE);
    }
}
