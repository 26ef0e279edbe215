package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

/**
 * Map-picker stand-in: no map library can be had here, so the delivery address and its latitude
 * and longitude are typed in. "Simpan" returns them with the great-circle distance in km from the
 * shop's location (DataPref), the way PengirimanActivity reads the picker's result.
 */
public class LokasiActivity extends AppCompatActivity {

    DataPref dataPref;
    EditText editTextAlamat, editTextLatitude, editTextLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.font_default))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_lokasi);

        dataPref = new DataPref(this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Lokasi Tujuan"));

        editTextAlamat = findViewById(R.id.editTextAlamat);
        editTextLatitude = findViewById(R.id.editTextLatitude);
        editTextLongitude = findViewById(R.id.editTextLongitude);
        Button buttonSimpan = findViewById(R.id.buttonSimpan);
        buttonSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpan();
            }
        });
    }

    public void simpan() {
        String alamat = editTextAlamat.getText().toString();
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(editTextLatitude.getText().toString());
            longitude = Double.parseDouble(editTextLongitude.getText().toString());
        } catch (NumberFormatException e) {
            editTextLatitude.setError("Mohon isi lokasi yang valid.");
            return;
        }
        if (alamat.equals("")) {
            editTextAlamat.setError("Mohon isi alamat.");
            return;
        }
        double jarak = jarak(Double.parseDouble(dataPref.getLokasiLat()), Double.parseDouble(dataPref.getLokasiLon()), latitude, longitude);

        Intent intent = new Intent();
        intent.putExtra("alamat", alamat);
        intent.putExtra("latitude", String.valueOf(latitude));
        intent.putExtra("longitude", String.valueOf(longitude));
        intent.putExtra("jarak", String.format(Locale.US, "%.1f", jarak));
        intent.putExtra("ongkir_name", "Delivery");
        intent.putExtra("ongkir_price", "0");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Great-circle distance in km (haversine, earth radius 6371 km).
     */
    static double jarak(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
