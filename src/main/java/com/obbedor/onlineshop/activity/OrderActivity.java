/*
 * Lists every extra of the starting intent as "key: value" lines in one text view, sorted by key
 * so that the output order is stable.
 */
package com.obbedor.onlineshop.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obbedor.onlineshop.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the order data it is given: every extra that the cart screens and PengirimanActivity
 * send, under its own name. It calls no server.
 */
public class OrderActivity extends BaseActivity {

    TextView textViewOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order, "Pesanan");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textViewOrder = findViewById(R.id.textViewOrder);
        Bundle extras = getIntent().getExtras();
        ArrayList<String> keys = new ArrayList<>(extras.keySet());
        // Example: extras total=5000 and alamat=X give "alamat: X\ntotal: 5000\n".
        Collections.sort(keys);
        StringBuilder order = new StringBuilder();
        for (String key : keys) {
            // Values of any type are appended through String.valueOf, so a null value prints
            // "null".
            order.append(key).append(": ").append(extras.get(key)).append('\n');
        }
        textViewOrder.setText(order.toString());
    }
}
