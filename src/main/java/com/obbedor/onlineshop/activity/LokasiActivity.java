/*
 * Collects a delivery address and coordinates from three fields and hands them back to the calling
 * screen as a result. simpan validates the input, computes the distance from the shop coordinates
 * stored in DataPref with jarak, and returns everything as string extras with RESULT_OK. Pressing
 * home instead finishes without setting a result, which the caller receives as RESULT_CANCELED.
 */
package com.obbedor.onlineshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obbedor.onlineshop.R;

import java.util.Locale;

/**
 * Map-picker stand-in: no map library can be had here, so the delivery address and its latitude
 * and longitude are typed in. "Simpan" returns them with the great-circle distance in km from the
 * shop's location (DataPref), the way PengirimanActivity reads the picker's result.
 */
public class LokasiActivity extends BaseActivity {

    EditText editTextAlamat, editTextLatitude, editTextLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lokasi, "Lokasi Tujuan");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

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
        // This is checked after the coordinates, so a bad coordinate is reported first even when
        // the address is also empty.
        if (alamat.equals("")) {
            editTextAlamat.setError("Mohon isi alamat.");
            return;
        }
        // The shop's stored latitude and longitude must parse as doubles; Double.parseDouble
        // throws otherwise, and that exception is not caught here.
        double jarak = jarak(Double.parseDouble(dataPref.getLokasiLat()), Double.parseDouble(dataPref.getLokasiLon()), latitude, longitude);

        Intent intent = new Intent();
        intent.putExtra("alamat", alamat);
        intent.putExtra("latitude", String.valueOf(latitude));
        intent.putExtra("longitude", String.valueOf(longitude));
        // Locale.US keeps a dot as the decimal separator whatever the device locale; for example,
        // 111.19 km becomes "111.2".
        intent.putExtra("jarak", String.format(Locale.US, "%.1f", jarak));
        intent.putExtra("ongkir_name", "Delivery");
        // Every result carries the same fixed shipping name and a price of zero.
        intent.putExtra("ongkir_price", "0");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Great-circle distance in km (haversine, earth radius 6371 km).
     */
    static double jarak(double lat1, double lon1, double lat2, double lon2) {
        // Example: from (0, 0) to (1, 0), dLat is 0.017453 rad and dLon is 0, so a =
        // sin²(0.0087266) ≈ 7.615e-5, the central angle 2·atan2(√a, √(1−a)) ≈ 0.017453 rad, and
        // 6371 × 0.017453 ≈ 111.19 km.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
