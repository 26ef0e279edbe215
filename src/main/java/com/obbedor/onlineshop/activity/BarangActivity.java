/*
 * Lets the member change the quantity of one cart line. onCreate parses the whole cart JSON from
 * Cart and walks every store and every line to find the entry whose idbarang and variasi_id match
 * the extras. It then fills the name, rupiah price and quantity fields from that entry; if none
 * matches, the screen closes at once. simpan validates the typed quantity, writes it into that
 * same entry and saves the whole cart string back, so the parsed cart and the found entry are
 * state shared by both methods.
 */
package com.obbedor.onlineshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.Rupiah;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The product of the cart line given by the extras idbarang and variasi_id: shows its name and
 * price, and saves a changed qty back into the Cart.
 */
public class BarangActivity extends BaseActivity {

    Cart cart;
    JSONObject cartJsonMulti, barang;
    EditText editTextQty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barang, "Produk");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cart = new Cart(this);
        String idbarang = getIntent().getStringExtra("idbarang");
        String idvariasi = getIntent().getStringExtra("variasi_id");
        TextView textViewNama = findViewById(R.id.textViewNama);
        TextView textViewHarga = findViewById(R.id.textViewHarga);
        editTextQty = findViewById(R.id.editTextQty);
        Button buttonSimpan = findViewById(R.id.buttonSimpan);
        try {
            // barang is the line inside cartJsonMulti, so a change to it is saved with the cart.
            cartJsonMulti = new JSONObject(cart.getCartJsonMulti());
            Iterator<String> tokoKey = cartJsonMulti.keys();
            while (tokoKey.hasNext()) {
                JSONObject cartJsonPerToko = cartJsonMulti.getJSONObject(tokoKey.next());
                Iterator<String> keys = cartJsonPerToko.keys();
                while (keys.hasNext()) {
                    JSONObject jsonObject = cartJsonPerToko.getJSONObject(keys.next());
                    // There is no break, so if more than one line matches, the last one in
                    // iteration order is kept.
                    if (jsonObject.getString("idbarang").equals(idbarang) && jsonObject.getString("variasi_id").equals(idvariasi)) {
                        barang = jsonObject;
                    }
                }
            }
            // Returning here also skips attaching the save listener, so simpan never runs without
            // an entry.
            if (barang == null) {
                finish();
                return;
            }
            textViewNama.setText(barang.getString("nama"));
            // harga must be a whole-number string, because Rupiah parses it with Long.parseLong.
            textViewHarga.setText(new Rupiah().toRupiah(barang.getString("harga")));
            editTextQty.setText(barang.getString("qty"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        buttonSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpan();
            }
        });
    }

    public void simpan() {
        String qty = editTextQty.getText().toString();
        // The regex allows 1 to 6 digits, so parseInt can never overflow (at most 999999); "0" and
        // "000" pass the regex but fail the < 1 test.
        if (!qty.matches("[0-9]{1,6}") || Integer.parseInt(qty) < 1) {
            editTextQty.setError("Mohon isi jumlah yang valid.");
            return;
        }
        try {
            // Parsing and re-formatting drops leading zeros: "007" is stored as "7".
            barang.put("qty", String.valueOf(Integer.parseInt(qty)));
            // The whole cart is serialised and committed, not just this line.
            cart.setCartJsonMulti(cartJsonMulti.toString());
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
