/*
 * Shows an order code and a payment-confirmation status, both read from the starting intent's
 * extras.
 */
package com.obbedor.onlineshop.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obbedor.onlineshop.R;

/**
 * Shows an order by its kodepesanan, and whether a payment confirmation is awaited.
 */
public class PesananDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesanan_detail, "Detail Pesanan");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textViewKodePesanan = findViewById(R.id.textViewKodePesanan);
        TextView textViewKonfirmasi = findViewById(R.id.textViewKonfirmasi);
        // If the kodepesanan extra is absent, the text reads "Kode pesanan: null", because string
        // concatenation prints a null reference that way.
        textViewKodePesanan.setText("Kode pesanan: " + getIntent().getStringExtra("kodepesanan"));
        // An absent konfirmasi extra defaults to false, which gives the no-confirmation text.
        if (getIntent().getBooleanExtra("konfirmasi", false)) {
            textViewKonfirmasi.setText("Menunggu konfirmasi pembayaran");
        } else {
            textViewKonfirmasi.setText("Tidak perlu konfirmasi pembayaran");
        }
    }
}
