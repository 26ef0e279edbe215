/*
 * Signs a member in on the device from three typed fields: the click handler requires a non-blank
 * email, stores it with the name and phone through dataPref and closes the screen.
 */
package com.obbedor.onlineshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obbedor.onlineshop.R;

/**
 * Sign-in stand-in: the shop's sign-in service is not rebuilt here. The member types a name, an
 * email and a phone number and is signed in on this device with them; without an email nobody
 * is signed in. Finishing returns to the screen that sent the member here (the cart, with "to" 2).
 */
public class LoginActivity extends BaseActivity {

    EditText editTextNama, editTextEmail, editTextTelepon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login, "Masuk");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editTextNama = findViewById(R.id.editTextNama);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextTelepon = findViewById(R.id.editTextTelepon);
        Button buttonLogin = findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed, so one made only of spaces counts as empty; the name and
                // phone are stored exactly as typed.
                String email = editTextEmail.getText().toString().trim();
                if (email.equals("")) {
                    editTextEmail.setError("Mohon isi email.");
                } else {
                    // dataPref is usable here only because setContentView(layout, title) ran first
                    // in onCreate and created it.
                    dataPref.setMember(email, editTextNama.getText().toString(), "", editTextTelepon.getText().toString(), true);
                    finish();
                }
            }
        });
    }
}
