/*
 * Lets the member add to their saldo. onCreate themes the screen from the color stored in DataPref
 * and shows the current saldo passed in the launching Intent. The user types an amount or fills it
 * from five preset buttons. Tapping buttonTambah copies the field into the saldo field and, if it
 * passes a length check, runs TopUp, which posts it with the member's username, email and kode on
 * a background thread. On success the screen opens PesananDetailActivity for the returned order
 * code and closes; a server refusal only shows the message, and no reply shows an error and
 * closes.
 */
package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.google.android.material.snackbar.Snackbar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpActivity extends AppCompatActivity {

    // top-up amount entered by the user
    String saldo;

    // custom
    DataPref dataPref;

    // text view
    TextView textViewSaldo;

    // edit text
    EditText editTextSaldo;

    // layout
    LinearLayout layoutButton;

    // button
    Button buttonTambah;
    Button buttonSuggestionSaldo1;
    Button buttonSuggestionSaldo2;
    Button buttonSuggestionSaldo3;
    Button buttonSuggestionSaldo4;
    Button buttonSuggestionSaldo5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump.init sets the inflation interceptor before setContentView, so the views
        // inflated from activity_top_up get the default font from R.string.font_default.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.font_default))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_top_up);

        dataPref = new DataPref(this);

        // dataPref.getColor() must be a string Color.parseColor accepts, such as #RRGGBB; anything
        // else throws IllegalArgumentException and onCreate fails.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tambah Saldo");

        CustomActionBar customActionBar = new CustomActionBar(this);

        // The plain title set above is replaced by whatever CustomActionBar.setActionBar returns
        // for the same text.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Tambah Saldo"));

        // status bar uses the theme color darkened to 70%
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = Color.parseColor(dataPref.getColor());
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);
            // Each channel is multiplied and then truncated by the int cast: 255 becomes 178 (from
            // 178.5) and 100 becomes 70. Color.rgb builds an opaque color, so any alpha in the
            // stored color is dropped.
            red = (int) (red * 0.7);
            green = (int) (green * 0.7);
            blue = (int) (blue * 0.7);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(red, green, blue));
        }

        layoutButton = findViewById(R.id.layoutButton);
        // The cast assumes the background of layoutButton is a GradientDrawable; any other
        // drawable type throws ClassCastException here.
        GradientDrawable gradientDrawable = (GradientDrawable) layoutButton.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        textViewSaldo = findViewById(R.id.textViewSaldo);

        editTextSaldo = findViewById(R.id.editTextSaldo);

        buttonTambah = findViewById(R.id.buttonTambah);
        buttonSuggestionSaldo1 = findViewById(R.id.buttonSuggestionSaldo1);
        buttonSuggestionSaldo2 = findViewById(R.id.buttonSuggestionSaldo2);
        buttonSuggestionSaldo3 = findViewById(R.id.buttonSuggestionSaldo3);
        buttonSuggestionSaldo4 = findViewById(R.id.buttonSuggestionSaldo4);
        buttonSuggestionSaldo5 = findViewById(R.id.buttonSuggestionSaldo5);

        // Each preset only overwrites editTextSaldo through setNominal; nothing is sent until
        // buttonTambah is pressed.
        buttonSuggestionSaldo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNominal("20000");
            }
        });

        buttonSuggestionSaldo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNominal("25000");
            }
        });

        buttonSuggestionSaldo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNominal("50000");
            }
        });

        buttonSuggestionSaldo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNominal("100000");
            }
        });

        buttonSuggestionSaldo5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNominal("150000");
            }
        });

        Intent intent = getIntent();

        Rupiah rupiah = new Rupiah();

        // The saldo shown comes only from the launching Intent's "saldo" extra, formatted by
        // Rupiah; this screen never reloads it.
        textViewSaldo.setText(rupiah.toRupiah(intent.getStringExtra("saldo")));

        buttonTambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the snackbar or progress dialog appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Kept in the field rather than passed to execute(), because doInBackground reads
                // saldo from the outer activity.
                saldo = editTextSaldo.getText().toString();

                // amount must have at least five digits
                if (saldo.length() > 4) {
                    // For example, "20000" has length 5 and is sent, while "9999" has length 4 and
                    // shows the snackbar instead.
                    new TopUp().execute();
                } else {
                    Snackbar.make(layoutButton, "Masukkan nominal dengan benar", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

    }

    /**
     * The value set here is read again from the field when buttonTambah is pressed.
     */
    public void setNominal(String n) {
        editTextSaldo.setText(n);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the interceptor set up in onCreate handle the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen; true is returned for every item, so no other menu handling runs.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Runs one top-up request: a modal dialog covers the UI, the HTTP call runs off the main
     * thread, and the reply is handled back on the main thread.
     */
    class TopUp extends AsyncTask<String, String, JSONObject> {

        // progress dialog
        ProgressDialog progressDialog;

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TopUpActivity.this);
            progressDialog.setMessage("Mohon tunggu.");
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the user can't dismiss it while the request is pending;
            // onPostExecute is the only place that closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {

                // The four values go out as POST parameters; saldo is the raw text taken from
                // editTextSaldo.
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                params.put("saldo", saldo);

                // The parser's reply is returned as is; a null reply or any exception reaches
                // onPostExecute as null, which it treats as a connection failure.
                JSONObject jsonObject = jsonParser.makeHttpRequest("https://api.onlineshop.example/api/client_api_v2/topup", "POST", params);

                if (jsonObject != null) {

                    return jsonObject;

                } else {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Dismissed first, so it is gone whichever branch runs below.
            if (progressDialog.isShowing()) progressDialog.dismiss();

            if (jsonObject != null) {

                try {

                    // A missing success or message key throws JSONException, which is only logged:
                    // the dialog is already closed and the user stays on the form with no message.
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");

                    if (success == 1) {
                        Toast.makeText(TopUpActivity.this, message, Toast.LENGTH_LONG).show();

                        String kodepesanan = jsonObject.getString("kodepesanan");

                        boolean konfirmasi;

                        // Only the exact string "1" counts as confirmed; any other value gives
                        // false.
                        if (jsonObject.getString("konfirmasi").equals("1")) {
                            konfirmasi = true;
                        } else {
                            konfirmasi = false;
                        }

                        // Passes the new order code and the konfirmasi flag to
                        // PesananDetailActivity, then finishes so Back does not return to the
                        // top-up form.
                        Intent intent = new Intent(TopUpActivity.this, PesananDetailActivity.class);
                        intent.putExtra("konfirmasi", konfirmasi);
                        intent.putExtra("kodepesanan", kodepesanan);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(TopUpActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A null result closes the screen. A refusal from the server, by contrast, keeps
                // the form open for another try.
                Toast.makeText(TopUpActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
