/*
 * Shows the shopping cart stored by Cart, checks it against the server's stock, and starts
 * checkout. getBarang parses the stored multi-group cart JSON into the list and a footer total,
 * and recomputes the subtotal and weight fields that the checkout routing forwards. removeBarang
 * rewrites the stored JSON without one item and then calls getBarang, so both the stock check and
 * the delete dialogs refresh the screen through it. Checkout runs through processOrder, which
 * either routes at once or first validates a typed voucher with GetVoucher, whose confirm button
 * repeats the same routing with the voucher values. The orderWA flag, set by the button pressed,
 * decides whether the last step opens OrderActivity or a WhatsApp chat built by setOrderWA.
 */
package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.KeranjangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.BarangItem;
import com.obbedor.onlineshop.model.KeranjangItem;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeranjangActivity extends AppCompatActivity
{
    ListView listViewKeranjang;
    LinearLayout layoutButton;
    LinearLayout layoutVoucher;
    LinearLayout layoutInputVoucher;
    LinearLayout layoutSelectVoucher;
    LinearLayout layoutNavigasi;
    Button buttonSelectVoucher;
    Button buttonBelanja;
    Button buttonSelesai;
    Button buttonOrderWA;
    EditText editTextVoucher;
    CheckBox checkBoxVoucher;

    /**
     * Replaced with a new list on each getBarang pass and handed to the adapter, so it mirrors the
     * stored cart only as of the last rebuild.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<BarangItem>();
    ArrayList<KeranjangItem> keranjangItems = new ArrayList<KeranjangItem>();
    KeranjangAdapter keranjangAdapter;
    DataPref dataPref;
    Cart cart;
    ShowToast showToast;
    JSONObject cartJson;
    /**
     * Holds the last parsed copy of the stored cart; getBarang, getBarangWA and removeBarang each
     * reparse it from Cart before use rather than trusting an earlier value.
     */
    JSONObject cartJsonMulti;
    /**
     * Inflated once in onCreate and reused as the list footer; getBarang removes it before adding
     * it again, so it is not stacked twice.
     */
    View viewTotal;

    /**
     * Set by processOrder from the voucher field and read later in GetVoucher's confirm handler,
     * so it holds the code the server just validated.
     */
    String kodevoucher;

    /**
     * Sums over every cart item, reset and recomputed by getBarang and getBarangWA. For example,
     * items with harga 15000, qty 2, berat 250 and harga 5000, qty 1, berat 0 give subtotal 35000
     * and weight 500.
     */
    int weight = 0;
    int subtotal = 0;
    /**
     * Set by the two checkout buttons right before processOrder; only the final routing step reads
     * it.
     */
    boolean orderWA = false;

    /**
     * Builds the screen from the stored theme color, wires the voucher and checkout controls, then
     * loads the cart and, when it has items, starts the stock check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump must be initialised before setContentView so the views inflated from the layout
        // get the default font; attachBaseContext supplies the wrapping context.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder().setDefaultFontPath(this.getString(R.string.font_default)).setFontAttrId(R.attr.fontPath).build()
        )).build());
        setContentView(R.layout.activity_keranjang);

        dataPref = new DataPref(this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Keranjang Belanja");
        CustomActionBar customActionBar = new CustomActionBar(this);
        // This second setTitle replaces the plain title set just above with the value built by
        // CustomActionBar.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Keranjang Belanja"));

        // Status bar uses a darker shade of the theme color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each channel is scaled to 70% and truncated to an int; a channel of 255 becomes 178
            // and one of 200 becomes 140.
            int color = Color.parseColor(dataPref.getColor());
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);
            red = (int) (red * 0.7);
            green = (int) (green * 0.7);
            blue = (int) (blue * 0.7);
            Window window = this.getWindow();
            // The status bar color set next only takes effect while the window draws the system
            // bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(red, green, blue));
        }

        cart = new Cart(this);
        showToast = new ShowToast(this);
        listViewKeranjang = findViewById(R.id.listViewKeranjang);

        layoutNavigasi = findViewById(R.id.layoutNavigasi);
        layoutButton = findViewById(R.id.layoutButton);
        layoutVoucher = findViewById(R.id.layoutVoucher);


        // The cast requires the layout to give layoutButton a GradientDrawable background; it is
        // then tinted to the theme color.
        GradientDrawable gradientDrawable = (GradientDrawable) layoutButton.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));
        viewTotal = getLayoutInflater().inflate(R.layout.layout_total, null);

        buttonBelanja = findViewById(R.id.buttonBelanja);
        buttonSelesai = findViewById(R.id.buttonSelesai);
        editTextVoucher = findViewById(R.id.editTextVoucher);
        checkBoxVoucher = findViewById(R.id.checkBoxVoucher);

        layoutInputVoucher  = findViewById(R.id.layoutInputVoucher);
        layoutSelectVoucher = findViewById(R.id.layoutSelectVoucher);

        buttonSelectVoucher = findViewById(R.id.buttonSelectVoucher);
        // Request code 105 is the one onActivityResult checks to copy the chosen voucher code into
        // the voucher field.
        buttonSelectVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent voucherActivity = new Intent(KeranjangActivity.this, VoucherActivity.class);
                voucherActivity.putExtra("voucher_select", true);
                startActivityForResult(voucherActivity, 105);
            }
        });

        buttonOrderWA = findViewById(R.id.buttonOrderWA);
        buttonOrderWA.setTextColor(Color.parseColor(dataPref.getColor()));

        // Checking shows the voucher input and opens the keyboard on it; unchecking hides it and
        // clears the text, so processOrder then treats the order as having no voucher.
        checkBoxVoucher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    editTextVoucher.setVisibility(View.VISIBLE);
                    layoutInputVoucher.setVisibility(View.VISIBLE);

                    editTextVoucher.setFocusableInTouchMode(true);
                    editTextVoucher.requestFocus();
                    InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(editTextVoucher, 0);
                }
                else
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(buttonView.getWindowToken(), 0);
                    editTextVoucher.setVisibility(View.GONE);
                    layoutInputVoucher.setVisibility(View.GONE);
                    editTextVoucher.setText("");
                }
            }
        });

        // getBarang runs first so the list appears from local data; on an empty cart it finishes
        // the activity, and the stock request is only sent when items exist.
        getBarang();
        if(cart.getJumlahBarang() > 0)
        {
            new GetStock().execute();
        }

        buttonOrderWA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the finish button, this path calls processOrder without the login or
                // item-count check.
                orderWA = true;
                processOrder();
            }
        });

        // A getViaWa value of 1 shows the chat-order button, and getViaWaOnly of 1 then also hides
        // the normal finish button.
        if(dataPref.getViaWa() == 1)
        {
            buttonOrderWA.setVisibility(View.VISIBLE);
            if(dataPref.getViaWaOnly() == 1)
            {
                buttonSelesai.setVisibility(View.GONE);
            }
        }
        else
        {
            buttonOrderWA.setVisibility(View.GONE);
        }

        buttonSelesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cleared here because an earlier tap on the chat-order button may have left it
                // true.
                orderWA = false;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if(cart.getJumlahBarang() > 0)
                {
                    // A logged-out user is sent to LoginActivity instead, and this activity stays
                    // on the back stack.
                    if(dataPref.isLoggedIn())
                    {
                        processOrder();
                    }
                    else
                    {
                        Intent loginIntent = new Intent(KeranjangActivity.this, LoginActivity.class);
                        loginIntent.putExtra("to", 2);
                        startActivity(loginIntent);
                    }
                }
            }
        });

        buttonBelanja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent  mainActivity = new Intent(KeranjangActivity.this, MainFragmentActivity.class);
                // These flags clear the task, so the main screen becomes the only activity and
                // pressing back does not return to the cart.
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivity);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Sends the username, the whole stored cart and order_version to the stock endpoint; on
     * success each item the server lists is removed from the cart, and an optional message is
     * shown.
     */
    class GetStock extends AsyncTask<String, String, JSONObject>
    {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute()
        {
            progressDialog = new ProgressDialog(KeranjangActivity.this);
            // Not cancelable, so the user cannot act on the cart while the request is pending.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Memuat keranjang");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try
            {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("data", cart.getCartJsonMulti());
                params.put("order_version","2");
                // Any exception from the request is caught and yields null, which onPostExecute
                // reports as a connection failure.
                JSONObject jsonObject = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/check_stock","POST", params);

                if(jsonObject != null)
                {
                    return jsonObject;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            if(jsonObject != null)
            {
                try
                {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    if(success == 1)
                    {

                        // removeBarang rewrites the stored cart and rebuilds the list for every
                        // entry; if this removes the last item, getBarang finishes the activity.
                        JSONArray barangArray = jsonObject.getJSONArray("barang");
                        for(int i = 0; i < barangArray.length(); i++)
                        {
                            JSONObject barangObject = barangArray.getJSONObject(i);
                            removeBarang(barangObject.getString("idbarang"), barangObject.getString("variasi_id"));
                        }
                        // The updated flag is compared as the string "1", and only then is the
                        // server's explanation shown.
                        if(jsonObject.getString("updated").equals("1"))
                        {
                            // Cancelling this dialog, for example with back, closes the cart
                            // screen.
                            showDialogStock(jsonObject.getString("updated_message"));
                        }
                    }
                    else
                    {
                        Toast.makeText(KeranjangActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(KeranjangActivity.this, "Tidak terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Routes checkout from the voucher field and the cart totals: with no code it goes straight to
     * shipping, order or chat, and with a code it first runs GetVoucher, which repeats this
     * routing after confirmation.
     */
    public void processOrder()
    {
        kodevoucher = editTextVoucher.getText().toString();
        if(kodevoucher.equals("") || kodevoucher.equals(" ") || kodevoucher.equals(null))
        {
            // A getJenis of 0 with weighted items goes to PengirimanActivity with the weight and
            // subtotal, and the voucher extras are filled with empty or "0" values.
            if(dataPref.getJenis() == 0 && weight > 0)
            {
                Intent pengirimanActivity = new Intent(KeranjangActivity.this, PengirimanActivity.class);
                pengirimanActivity.putExtra("berat", weight);
                pengirimanActivity.putExtra("harga", subtotal);
                pengirimanActivity.putExtra("idvoucher", "");
                pengirimanActivity.putExtra("jenisvoucher", "0");
                pengirimanActivity.putExtra("besarvoucher", "0");
                pengirimanActivity.putExtra("minimal", "0");
                pengirimanActivity.putExtra("kodevoucher", "");
                startActivity(pengirimanActivity);
            }
            else if ((dataPref.getJenis() == 0 && weight == 0) || dataPref.getJenis() == 1)
            {
                if(!orderWA)
                {
                    // The shipping fields OrderActivity receives are fixed placeholders ("e", "0"
                    // or empty); only the member name, phone and weight are real values.
                    Intent order = new Intent(KeranjangActivity.this, OrderActivity.class);
                    order.putExtra("ongkir_name", "e");
                    order.putExtra("ongkir_price", "0");
                    order.putExtra("nama", dataPref.getMemberNama());
                    order.putExtra("telepon", dataPref.getMemberTelepon());
                    order.putExtra("alamat", "e");
                    order.putExtra("kodepos", "e");
                    order.putExtra("keterangan", "");
                    order.putExtra("kecamatan", "e");
                    order.putExtra("kota", "e");
                    order.putExtra("provinsi", "e");
                    order.putExtra("destination", "e");
                    // Weight is passed here as a string, while PengirimanActivity receives it as
                    // an int under the key berat.
                    order.putExtra("weight", String.valueOf(weight));
                    order.putExtra("kurir", "e");
                    order.putExtra("ongkir", "0");
                    order.putExtra("latitude","");
                    order.putExtra("longitude","");
                    order.putExtra("jarak","");
                    order.putExtra("lokasi","");
                    order.putExtra("idvoucher", "");
                    order.putExtra("jenisvoucher", "0");
                    order.putExtra("besarvoucher", "0");
                    order.putExtra("minimal", "0");
                    order.putExtra("kodevoucher", "");
                    order.putExtra("dropship", "0");
                    order.putExtra("dropship_nama", "");
                    order.putExtra("dropship_keterangan", "");
                    startActivity(order);
                }
                else
                {
                    // Chat order with no voucher; the empty code makes setOrderWA leave out the
                    // voucher line.
                    setOrderWA("");
                }
            }
        }
        else
        {
            // The username and code arrive in doInBackground as strings[0] and strings[1].
            new GetVoucher().execute(dataPref.getUsername(), kodevoucher);
        }
    }

    /**
     * Validates a voucher code with the server and, on success, asks the user to confirm before
     * routing checkout with the voucher's id, type, amount, minimum and maximum.
     */
    class GetVoucher extends AsyncTask<String, String, JSONObject>
    {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute()
        {
            progressDialog = new ProgressDialog(KeranjangActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Validasi voucher.");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try
            {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", strings[0]);
                params.put("kodevoucher", strings[1]);
                JSONObject jsonObject = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/get_voucher","POST", params);

                if(jsonObject != null)
                {
                    return jsonObject;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            if(jsonObject != null)
            {
                try
                {
                    final int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    if(success == 1)
                    {
                        // A missing key throws JSONException, which the catch below only logs, so
                        // no dialog or toast appears in that case.
                        String keterangan = jsonObject.getString("keterangan");
                        final String idvoucher = jsonObject.getString("idvoucher");
                        final String jenisvoucher = jsonObject.getString("jenisvoucher");
                        final String besarvoucher = jsonObject.getString("besarvoucher");
                        final String minimalvoucher = jsonObject.getString("minimal");
                        final String maksimalvoucher = jsonObject.getString("maksimal");
                        // Oke dismisses the dialog and repeats processOrder's routing with the
                        // voucher values; Batal only dismisses it. The dialog cannot be cancelled
                        // with back.
                        final AlertDialog alertDialog = new AlertDialog.Builder(KeranjangActivity.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Voucher");
                        alertDialog.setMessage("Anda akan menggunakan voucher : \n"+keterangan);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Oke", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                alertDialog.dismiss();
                                if(dataPref.getJenis() == 0 && weight > 0)
                                {
                                    Intent pengirimanActivity = new Intent(KeranjangActivity.this, PengirimanActivity.class);
                                    pengirimanActivity.putExtra("berat", weight);
                                    pengirimanActivity.putExtra("harga", subtotal);
                                    pengirimanActivity.putExtra("idvoucher", idvoucher);
                                    pengirimanActivity.putExtra("jenisvoucher", jenisvoucher);
                                    pengirimanActivity.putExtra("besarvoucher", besarvoucher);
                                    pengirimanActivity.putExtra("minimal", minimalvoucher);
                                    // Only the voucher path adds the maksimal extra, alongside the
                                    // voucher id, type, amount and minimum.
                                    pengirimanActivity.putExtra("maksimal", maksimalvoucher);
                                    pengirimanActivity.putExtra("kodevoucher", kodevoucher);
                                    startActivity(pengirimanActivity);
                                }
                                else if ((dataPref.getJenis() == 0 && weight == 0) || dataPref.getJenis() == 1)
                                {
                                    if(!orderWA)
                                    {
                                        Intent order = new Intent(KeranjangActivity.this, OrderActivity.class);
                                        order.putExtra("ongkir_name", "e");
                                        order.putExtra("ongkir_price", "0");
                                        order.putExtra("nama", dataPref.getMemberNama());
                                        order.putExtra("telepon", dataPref.getMemberTelepon());
                                        order.putExtra("alamat", "e");
                                        order.putExtra("kodepos", "e");
                                        order.putExtra("keterangan", "");
                                        order.putExtra("kecamatan", "e");
                                        order.putExtra("kota", "e");
                                        order.putExtra("provinsi", "e");
                                        order.putExtra("destination", "e");
                                        order.putExtra("weight", String.valueOf(weight));
                                        order.putExtra("kurir", "e");
                                        order.putExtra("ongkir", "0");
                                        order.putExtra("latitude","");
                                        order.putExtra("longitude","");
                                        order.putExtra("jarak","");
                                        order.putExtra("lokasi","");
                                        order.putExtra("idvoucher", idvoucher);
                                        order.putExtra("jenisvoucher", jenisvoucher);
                                        order.putExtra("besarvoucher", besarvoucher);
                                        order.putExtra("minimal", minimalvoucher);
                                        order.putExtra("maksimal", maksimalvoucher);
                                        order.putExtra("kodevoucher", kodevoucher);
                                        order.putExtra("dropship", "0");
                                        order.putExtra("dropship_nama", "");
                                        order.putExtra("dropship_keterangan", "");
                                        startActivity(order);
                                    }
                                    else
                                    {
                                        // Chat order with the validated code, which setOrderWA
                                        // adds as its own line in the message.
                                        setOrderWA(kodevoucher);
                                    }
                                }
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                    else
                    {
                        Toast.makeText(KeranjangActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(KeranjangActivity.this, "Tidak terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rebuilds the list, footer and totals from the stored cart; an empty cart shows a toast,
     * reports RESULT_OK and closes the screen.
     */
    public void getBarang()
    {
        // Clearing the adapter first lets the footer be added again before the new adapter is set.
        listViewKeranjang.removeFooterView(viewTotal);
        listViewKeranjang.setAdapter(null);
        subtotal = 0;
        weight = 0;

        try
        {
            if(cart.getJumlahBarang() > 0)
            {
                // The stored JSON is an object of groups, and each group maps item keys to item
                // objects with idbarang, variasi_id, idpengiriman, kota, nama, harga, gambar,
                // berat and qty.
                cartJsonMulti = new JSONObject(cart.getCartJsonMulti());
                Iterator<String> multiKeys = cartJsonMulti.keys();

                barangItems = new ArrayList<BarangItem>();
                while(multiKeys.hasNext())
                {
                    String eachKey = multiKeys.next();
                    JSONObject cartJson = cartJsonMulti.getJSONObject(eachKey);
                    Iterator<String> keys = cartJson.keys();

                    // Reset per group, so setTotal marks the first item of each run sharing an
                    // idpengiriman inside a group. For a group with idpengiriman A, A, B this
                    // gives true, false, true.
                    String idpengiriman_last = "";
                    while(keys.hasNext())
                    {
                        JSONObject eachJson = cartJson.getJSONObject(keys.next());
                        BarangItem barangItem = new BarangItem();
                        barangItem.setIdbarang(eachJson.getString("idbarang"));
                        barangItem.setIdvariasi(eachJson.getString("variasi_id"));
                        barangItem.setIdpengiriman(eachJson.getString("idpengiriman"));
                        barangItem.setKota(eachJson.getString("kota"));
                        barangItem.setNama(eachJson.getString("nama"));
                        barangItem.setHarga(eachJson.getString("harga"));
                        barangItem.setGambar(eachJson.getString("gambar"));
                        barangItem.setBerat(eachJson.getString("berat"));
                        barangItem.setQty(eachJson.getString("qty"));
                        barangItem.setEditable(true);

                        if(!idpengiriman_last.equals(eachJson.getString("idpengiriman")))
                        {
                            barangItem.setTotal(true);
                        }
                        else
                        {
                            barangItem.setTotal(false);
                        }
                        idpengiriman_last = eachJson.getString("idpengiriman");

                        barangItems.add(barangItem);

                        // The subtotal adds harga times qty, and the weight adds qty times berat,
                        // which the footer shows in grams.
                        subtotal += Integer.parseInt(eachJson.getString("harga")) * Integer.parseInt(eachJson.getString("qty"));
                        weight += Integer.parseInt(eachJson.getString("qty")) * Integer.parseInt(eachJson.getString("berat"));
                    }

                }

                Rupiah rupiah = new Rupiah();
                LinearLayout layoutShipment = viewTotal.findViewById(R.id.layoutShipment);
                TextView textViewTotal = viewTotal.findViewById(R.id.textViewTotal);
                TextView textViewBerat = viewTotal.findViewById(R.id.textViewBerat);
                TextView textViewShipment = viewTotal.findViewById(R.id.textViewShipment);

                // The shipment row is hidden in the cart footer; only the weight and total are
                // shown.
                textViewShipment.setVisibility(View.GONE);
                layoutShipment.setVisibility(View.GONE);
                textViewBerat.setText("Berat "+weight+" gram");

                // The weight line appears only when getJenis is 0 and the cart weighs more than 0.
                if(dataPref.getJenis() == 0)
                {
                    textViewBerat.setVisibility(View.VISIBLE);
                }
                else
                {
                    textViewBerat.setVisibility(View.GONE);
                }

                if(weight == 0)
                {
                    textViewBerat.setVisibility(View.GONE);
                }
                textViewTotal.setText(rupiah.toRupiah(String.valueOf(subtotal)));
                // Passing false makes the footer non-selectable, so tapping the total does not act
                // as a list item.
                listViewKeranjang.addFooterView(viewTotal, null, false);

                keranjangAdapter = new KeranjangAdapter(this, barangItems, 1);
                listViewKeranjang.setAdapter(keranjangAdapter);
            }
            else
            {
                // An empty cart shows a toast, reports RESULT_OK to the caller and closes the
                // screen.
                listViewKeranjang.setAdapter(null);
                Toast.makeText(this, "Keranjang belanja kosong", Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                KeranjangActivity.this.finish();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the order text, URL-encodes it and opens a WhatsApp send link with ACTION_VIEW to the
     * shop's stored number, then shows a toast reminding the user to press send there.
     */
    public void setOrderWA(String kodeVoucher)
    {
        // The code is shown in bold between asterisks; the empty code passed from processOrder
        // drops the line entirely.
        String orderVoucher = "\n\nKode Voucher: *"+kodeVoucher+"*";
        if(kodeVoucher == "")
        {
            orderVoucher = "";
        }

        // The second argument to Uri.encode lists characters left unescaped, so the asterisks,
        // underscores and punctuation stay readable in the message.
        String order = Uri.encode("Hai, saya mau pesan:\n"+getBarangWA()+orderVoucher+"\n\n\n_Dipesan melalui aplikasi *"+dataPref.getNamaToko()+"*_", "@#=*+-_.,:!?()/~'%");

        // The plus sign is stripped from the stored number before it goes into the phone
        // parameter.
        String no = dataPref.getWa().replace("+","");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://api.whatsapp.com/send?phone="+no+"&text="+order));
        startActivity(intent);

        showToast.Toast("Tap tombol kirim di aplikasi WhatsApp");
    }

    /**
     * Formats the cart as chat text: a kota heading wherever idpengiriman changes within a group,
     * each item's bold name and a "qty x price" line, then a separator and the bold total. It also
     * resets and recomputes subtotal and weight as a side effect.
     */
    public String getBarangWA()
    {
        String pesanan = "";
        subtotal = 0;
        weight = 0;
        Rupiah rupiah = new Rupiah();
        try
        {
            if(cart.getJumlahBarang() > 0)
            {
                cartJsonMulti = new JSONObject(cart.getCartJsonMulti());
                Iterator<String> multiKeys = cartJsonMulti.keys();

                while(multiKeys.hasNext())
                {
                    String eachKey = multiKeys.next();
                    JSONObject cartJson = cartJsonMulti.getJSONObject(eachKey);
                    Iterator<String> keys = cartJson.keys();
                    String idpengiriman_last = "";
                    while(keys.hasNext())
                    {
                        JSONObject eachJson = cartJson.getJSONObject(keys.next());
                        if(!idpengiriman_last.equals(eachJson.getString("idpengiriman")))
                        {
                            pesanan += "\n\n```"+eachJson.getString("kota")+"```";
                        }

                        String nama = eachJson.getString("nama");
                        // A name ending in a space gets a trailing period, so the closing asterisk
                        // does not follow a space.
                        if(nama.substring(nama.length() - 1).equals(" "))
                        {
                            nama = nama+".";
                        }
                        pesanan += "\n*"+nama+"*";
                        pesanan += "\n"+eachJson.getString("qty")+" x "+rupiah.toRibuan(eachJson.getString("harga"));
                        idpengiriman_last = eachJson.getString("idpengiriman");

                        subtotal += Integer.parseInt(eachJson.getString("harga")) * Integer.parseInt(eachJson.getString("qty"));
                        weight += Integer.parseInt(eachJson.getString("qty")) * Integer.parseInt(eachJson.getString("berat"));
                    }

                }

                pesanan += "\n\n*---------------*";
                pesanan += "\n*"+rupiah.toRupiah(String.valueOf(subtotal))+"*";
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return pesanan;
    }

    /**
     * Shows an item's name and price in a small dialog. Delete removes that product and variation
     * from the cart; edit opens BarangActivity for it and closes the cart screen.
     */
    public void showPopUp(final String idbarang, final String idvariasi, String nama, String harga, String gambar)
    {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.layout_edit_keranjang, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();

        TextView textViewNama = dialogView.findViewById(R.id.textViewNama);
        TextView textViewHarga = dialogView.findViewById(R.id.textViewHarga);
        Button buttonHapus = dialogView.findViewById(R.id.buttonHapus);
        Button buttonEdit = dialogView.findViewById(R.id.buttonEdit);
        ImageView imageViewGambar = dialogView.findViewById(R.id.imageViewGambar);

        buttonHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                removeBarang(idbarang, idvariasi);
                dialog.dismiss();
            }
        });

        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                Intent barangActivity = new Intent(KeranjangActivity.this, BarangActivity.class);
                barangActivity.putExtra("idbarang", idbarang);
                barangActivity.putExtra("variasi_id", idvariasi);
                startActivity(barangActivity);
                KeranjangActivity.this.finish();
            }
        });

        textViewNama.setText(nama);
        textViewHarga.setText(new Rupiah().toRupiah(harga));
        dialog.show();
    }

    /**
     * Opens BarangActivity for one product and variation and, unlike the edit button in showPopUp,
     * keeps the cart screen open.
     */
    public void editBarang(String idbarang, String idvariasi)
    {
        Intent barangActivity = new Intent(KeranjangActivity.this, BarangActivity.class);
        barangActivity.putExtra("idbarang", idbarang);
        barangActivity.putExtra("variasi_id", idvariasi);
        startActivity(barangActivity);
    }

    /**
     * Asks for confirmation before calling removeBarang; back or an outside tap just cancels.
     */
    public void removeBarangPopUp(final String idbarang, final String idvariasi, String namabarang)
    {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        alertDialog.setTitle("Hapus Produk");
        alertDialog.setMessage("Apakah kamu yakin akan menghapus " + namabarang + " dari keranjang belanja?");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                removeBarang(idbarang, idvariasi);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Rebuilds the stored cart without the item whose idbarang and variasi_id both match.
     * Surviving items are keyed again as idbarang + "v" + variasi_id, and groups left empty are
     * dropped; removing product 7 variation 2 keeps 7v3.
     */
    public void removeBarang(String idbarang, String idvariasi)
    {
        try
        {
            if(cart.getJumlahBarang() > 0)
            {
                cartJsonMulti = new JSONObject(cart.getCartJsonMulti());

                JSONObject newCart = new JSONObject();

                Iterator<String> multiKeys = cartJsonMulti.keys();
                while(multiKeys.hasNext())
                {
                    JSONObject newCartJson = new JSONObject();
                    String eachKey = multiKeys.next();
                    JSONObject cartJson = cartJsonMulti.getJSONObject(eachKey);
                    Iterator<String> keys = cartJson.keys();

                    while (keys.hasNext())
                    {
                        JSONObject eachJson = cartJson.getJSONObject(keys.next());
                        if(!eachJson.getString("idbarang").equals(idbarang) || !eachJson.getString("variasi_id").equals(idvariasi))
                        {
                            newCartJson.put(eachJson.getString("idbarang")+"v"+eachJson.getString("variasi_id"), eachJson);
                        }
                    }
                    if(newCartJson.length() > 0)
                    {
                        newCart.put(eachKey,newCartJson);
                    }
                }

                // After saving, getBarang redraws the list or closes the screen if nothing is
                // left, and RESULT_OK tells the caller the cart changed.
                cart.setCartJsonMulti(newCart.toString());
                getBarang();
                setResult(RESULT_OK);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows a stock message. The Mengerti button only dismisses it, which does not fire the cancel
     * listener, while back cancels it and closes the cart screen; outside taps are ignored.
     */
    public void showDialogStock(String message)
    {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        alertDialog.setTitle("Informasi");
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Mengerti", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                KeranjangActivity.this.finish();
            }
        });
    }

    /**
     * The up arrow closes the cart screen; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                KeranjangActivity.this.finish();
                break;
        }
        return true;
    }

    /**
     * Copies the code chosen in VoucherActivity into the voucher field with the cursor at its end.
     * The checkbox is not changed, and processOrder reads the field whether or not it is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 105) {
            if (resultCode == RESULT_OK) {
                String selectedOption = data.getStringExtra("kodevoucher");
                editTextVoucher.setText(selectedOption);
                editTextVoucher.setSelection(editTextVoucher.getText().length());
            }
        }
    }

}
