package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.fragment.CartFragment;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.CustomActionBar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The app's start: writes the shop's settings into DataPref and shows the cart tab
 * (CartFragment), with the number of cart lines in a badge.
 */
public class MainFragmentActivity extends AppCompatActivity {

    DataPref dataPref;
    Cart cart;
    TextView textViewJumlahKeranjang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.font_default))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_main_fragment);

        // The shop's settings, shipped in res/values.
        dataPref = new DataPref(this);
        dataPref.setUsername(getString(R.string.shop_username));
        dataPref.setNamaToko(getString(R.string.shop_nama_toko));
        dataPref.setWa(getString(R.string.shop_wa));
        dataPref.setViaWa(getResources().getInteger(R.integer.shop_via_wa));
        dataPref.setViaWaOnly(getResources().getInteger(R.integer.shop_via_wa_only));
        dataPref.setDropship(getResources().getInteger(R.integer.shop_dropship));
        dataPref.setLokasiLat(getString(R.string.shop_lokasi_lat));
        dataPref.setLokasiLon(getString(R.string.shop_lokasi_lon));

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar(dataPref.getNamaToko()));

        cart = new Cart(this);
        textViewJumlahKeranjang = findViewById(R.id.textViewJumlahKeranjang);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContent, new CartFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCartNotification();
    }

    /**
     * Shows the number of cart lines in the badge, and hides it when the cart is empty.
     */
    public void showCartNotification() {
        int jumlah = cart.getJumlahBarang();
        textViewJumlahKeranjang.setText(String.valueOf(jumlah));
        textViewJumlahKeranjang.setVisibility(jumlah > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
