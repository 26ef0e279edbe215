/*
 * Collects the recipient's name, phone, address and shipping choice for a checkout, then either
 * opens OrderActivity with everything as extras or sends the order as a prefilled WhatsApp chat.
 * onCreate reads weight, subtotal and voucher data from the launching intent, prefills fields from
 * PengirimanPref, and decides which shipping modes apply, either straight from DataPref or after
 * the CheckPengiriman request. setPengiriman then shows the courier form or the map-based delivery
 * button. For the courier form it wires a province, city and subdistrict cascade in which each
 * spinner selection starts an AsyncTask that refills the next spinner's list. Delivery mode
 * instead gets its address, coordinates and fee back from LokasiActivity in onActivityResult. next
 * validates through isReady and builds the outgoing intent or message from the shared fields.
 */
package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.SpinnerShipmentAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.PengirimanPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.CityItem;
import com.obbedor.onlineshop.model.ProvinceItem;
import com.obbedor.onlineshop.model.ShipmentItem;
import com.obbedor.onlineshop.model.SubdistrictItem;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PengirimanActivity extends AppCompatActivity {
    Cart cart;
    DataPref dataPref;
    ProgressBar progressBarProvince, progressBarCity, progressBarKecamatan, progressBarShipment;
    Spinner spinnerProvince, spinnerCity, spinnerKecamatan, spinnerShipment;
    Button buttonNext, buttonLokasi, buttonOrderWA;
    /**
     * These lists back the spinners index for index, so a spinner position is used directly as a
     * list index. Each loader replaces its list with a new one whose first entry is a placeholder
     * with id "0", or with price "0" for shipments.
     */
    ArrayList<ProvinceItem> provinceItems = new ArrayList<>();
    ArrayList<CityItem> cityItems = new ArrayList<>();
    ArrayList<ShipmentItem> shipmentItems = new ArrayList<>();
    ArrayList<SubdistrictItem> subdistrictItems = new ArrayList<>();
    /**
     * The positions are written by the spinner listeners and refreshed by isReady; next resets the
     * three region positions to 0 in delivery mode.
     */
    int provincePosition = 0;
    int cityPosition = 0;
    int subdistrictPosition = 0;
    int shipmentPosition = 0;
    /**
     * Total weight and price start from the intent extras, but getBarangWA overwrites both with
     * totals recomputed from the cart JSON.
     */
    int weight;
    int subtotal;
    EditText editTextNama, editTextTelepon, editTextKeterangan, editTextKodepos, editTextAlamat, editTextDropshipNama, editTextDropshipKeterangan;
    LinearLayout layoutDropship, layoutDropshipDetail, layoutPengiriman, layoutDelivery, layoutDeliveryInfo, layoutButton;
    CheckBox checkBoxDropship, checkBoxDelivery;
    /**
     * alamat starts as an empty string, and so do latitude, longitude and jarak on the next line,
     * because isReady compares them with "" to decide whether a delivery location was picked. They
     * are filled by onActivityResult and cleared whenever the delivery checkbox toggles.
     */
    String destination, idvoucher, jenisvoucher, besarvoucher, maksimalvoucher, minimalvoucher, kodevoucher, alamat = "", provinsi, kota, kecamatan, keterangan;
    String dropshipNama, dropshipKeterangan, dropship, ongkir_price, ongkir_name, keteranganvoucher, latitude = "", longitude = "", jarak = "";
    PengirimanPref pengirimanPref;
    Rupiah rupiah;
    JSONObject cartJson, cartJsonMulti;

    //Pengiriman
    String idpengiriman;
    /**
     * Both flags are compared with 1: usePengiriman enables the courier form and useDelivery the
     * map-based delivery. They come from DataPref and may be overwritten by CheckPengiriman.
     */
    int usePengiriman, useDelivery;

    //Data User Sebelumnya
    String prefNama, prefTelepon, prefAlamat, prefKodepos, prefKeterangan;
    /**
     * Saved region ids are matched against the numeric ids returned by the loaders to preselect
     * each spinner; a saved 0 matches the placeholder entry.
     */
    int prefProvinsi, prefKota, prefKecamatan;

    /**
     * newSelection becomes true after the first subdistrict list loads, so saved selections are
     * applied only during the first cascade and later lists start on their placeholder. isDelivery
     * picks between delivery and courier validation, and orderWA tells next whether to open
     * WhatsApp instead of OrderActivity.
     */
    boolean onProgress = false, newSelection = false, isDelivery = false, orderWA = false;

    ShowToast showToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump must be initialised before setContentView so that the layout inflated next
        // picks up the default font from the Calligraphy interceptor; attachBaseContext supplies
        // the wrapped context it works through.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getString(R.string.font_default))
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                ))
                .build());
        setContentView(R.layout.activity_pengiriman);

        dataPref = new DataPref(this);
        cart = new Cart(this);
        showToast = new ShowToast(this);

        // Color.parseColor throws IllegalArgumentException on a malformed string, so the stored
        // theme color must be a valid color string such as a #RRGGBB value.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Data Penerima");
        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Data Penerima"));

        //Status bar memakai warna tema yang digelapkan
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int warna = Color.parseColor(dataPref.getColor());
            int red = Color.red(warna);
            int blue = Color.blue(warna);
            int green = Color.green(warna);

            // Each channel is scaled to 70 percent and truncated, giving a darker shade of the
            // same hue. For example, a channel of 200 becomes 140 and 255 becomes 178.
            red = (int) (red * 0.7);
            green = (int) (green * 0.7);
            blue = (int) (blue * 0.7);

            Window window = getWindow();
            // Without this flag the window does not draw the system bar background, and
            // setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(red, green, blue));
        }

        layoutButton = findViewById(R.id.layoutButton);
        // The cast requires the layout's background to be a GradientDrawable shape; any other
        // drawable type throws ClassCastException here. Recoloring it tints the button bar to the
        // theme color.
        GradientDrawable gradientDrawable = (GradientDrawable) layoutButton.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        layoutPengiriman = findViewById(R.id.layoutPengiriman);
        layoutDelivery = findViewById(R.id.layoutDelivery);
        layoutDeliveryInfo = findViewById(R.id.layoutDeliveryInfo);
        layoutDeliveryInfo.setVisibility(View.GONE);

        buttonOrderWA = findViewById(R.id.buttonOrderWA);
        buttonOrderWA.setTextColor(Color.parseColor(dataPref.getColor()));
        buttonOrderWA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons go through next; this flag is what makes next compose a WhatsApp
                // message instead of starting OrderActivity.
                orderWA = true;
                next();
            }
        });
        // In the multi-cart path these stored flags are used directly; in the single path
        // CheckPengiriman replaces them before setPengiriman runs.
        usePengiriman = dataPref.getPengiriman();
        useDelivery = dataPref.getDelivery();

        Intent intent = getIntent();
        // A missing weight extra defaults to 1 and a missing price extra to 0.
        weight = intent.getIntExtra("berat",1);
        subtotal = intent.getIntExtra("harga",0);

        // idvoucher, jenisvoucher, besarvoucher, minimal and maksimal are forwarded to
        // OrderActivity as received, while kodevoucher appears only in the WhatsApp message;
        // absent extras stay null.
        idvoucher = intent.getStringExtra("idvoucher");
        jenisvoucher = intent.getStringExtra("jenisvoucher");
        besarvoucher = intent.getStringExtra("besarvoucher");
        minimalvoucher = intent.getStringExtra("minimal");
        maksimalvoucher = intent.getStringExtra("maksimal");
        kodevoucher = intent.getStringExtra("kodevoucher");

        // Saved recipient data prefill the text fields here; the saved region ids are applied
        // later, when each region list arrives.
        pengirimanPref = new PengirimanPref(this);
        prefNama = pengirimanPref.getNama();
        prefTelepon = pengirimanPref.getTelepon();
        prefAlamat = pengirimanPref.getAlamat();
        prefKodepos = pengirimanPref.getKodepos();
        prefKecamatan = pengirimanPref.getKecamatan();
        prefKota = pengirimanPref.getKota();
        prefProvinsi = pengirimanPref.getProvinsi();
        prefKeterangan = pengirimanPref.getKeterangan();

        rupiah = new Rupiah();
        spinnerProvince = findViewById(R.id.spinnerProvince);
        spinnerCity = findViewById(R.id.spinnerCity);
        spinnerKecamatan = findViewById(R.id.spinnerKecamatan);
        spinnerShipment = findViewById(R.id.spinnerShipment);

        progressBarProvince = findViewById(R.id.progressBarProvince);
        progressBarCity = findViewById(R.id.progressBarCity);
        progressBarKecamatan = findViewById(R.id.progressBarKecamatan);
        progressBarShipment = findViewById(R.id.progressBarShipment);

        buttonNext = findViewById(R.id.buttonNext);
        buttonLokasi = findViewById(R.id.buttonLokasi);

        editTextNama = findViewById(R.id.editTextNama);
        editTextNama.setText(prefNama);

        editTextAlamat = findViewById(R.id.editTextAlamat);
        editTextAlamat.setText(prefAlamat);

        editTextTelepon = findViewById(R.id.editTextTelepon);
        editTextTelepon.setText(prefTelepon);

        editTextKeterangan = findViewById(R.id.editTextKeterangan);
        editTextKeterangan.setText(prefKeterangan);

        editTextKodepos = findViewById(R.id.editTextKodePos);
        editTextKodepos.setText(prefKodepos);

        layoutDropship = findViewById(R.id.layoutDropship);
        layoutDropshipDetail = findViewById(R.id.layoutDropshipDetail);

        checkBoxDropship = findViewById(R.id.checkBoxDropship);
        checkBoxDelivery = findViewById(R.id.checkBoxDelivery);
        editTextDropshipNama = findViewById(R.id.editTextDropshipNama);
        editTextDropshipKeterangan = findViewById(R.id.editTextDropshipKeterangan);

        // Dropship details start hidden and then follow the checkbox state.
        layoutDropshipDetail.setVisibility(View.GONE);

        checkBoxDropship.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    layoutDropshipDetail.setVisibility(View.VISIBLE);
                }else{
                    layoutDropshipDetail.setVisibility(View.GONE);
                }
            }
        });

        buttonLokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 102 must match the check in onActivityResult, which reads the
                // chosen location and fee from the result. The subtotal and the value of
                // cart.getIdPengirimanDelivery are sent along with the request.
                Intent mapIntent = new Intent(PengirimanActivity.this, LokasiActivity.class);
                mapIntent.putExtra("harga", subtotal);
                mapIntent.putExtra("idpengiriman", cart.getIdPengirimanDelivery());
                startActivityForResult(mapIntent, 102);
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderWA = false;
                next();
            }
        });

        // When cart.getJumlahKeranjang is above 1, the shipping modes from DataPref are used as
        // they are. Otherwise the server is first asked which modes apply to that shipping id, and
        // setPengiriman runs only after the answer arrives.
        if(cart.getJumlahKeranjang() > 1){
            setPengiriman();
        }else{
            idpengiriman = cart.getIdPengirimanDelivery();
            new CheckPengiriman().execute();
        }

        // The dropship section appears only when DataPref enables it. The fields are then
        // prefilled with the last dropship sender saved by next; otherwise they are emptied.
        if(dataPref.getDropship() == 1){
            layoutDropship.setVisibility(View.VISIBLE);
            editTextDropshipNama.setText(pengirimanPref.getDropshipNama());
            editTextDropshipKeterangan.setText(pengirimanPref.getDropshipKeterangan());
        }else{
            layoutDropship.setVisibility(View.GONE);
            editTextDropshipNama.setText("");
            editTextDropshipKeterangan.setText("");
        }

        checkBoxDelivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Toggling in either direction clears any picked location, so in delivery mode
                // isReady fails until a location is chosen again after the switch.
                if(b){
                    buttonLokasi.setVisibility(View.VISIBLE);
                    layoutPengiriman.setVisibility(View.GONE);
                    isDelivery = true;
                }else{
                    buttonLokasi.setVisibility(View.GONE);
                    layoutPengiriman.setVisibility(View.VISIBLE);
                    isDelivery = false;
                }
                buttonLokasi.setText("Pilih lokasi tujuan");
                latitude = "";
                longitude = "";
                jarak = "";
                alamat = "";
            }
        });

        // Login decides the next button first, and the WhatsApp settings below may override it.
        // For example, a visitor who is not logged in, with getViaWa 1 and getViaWaOnly 0, still
        // sees the next button, while getViaWaOnly 1 hides it even for a logged-in user.
        if(dataPref.isLoggedIn()){
            buttonNext.setVisibility(View.VISIBLE);
        }else{
            buttonNext.setVisibility(View.GONE);
        }

        if(dataPref.getViaWa() == 1){
            buttonOrderWA.setVisibility(View.VISIBLE);
            if(dataPref.getViaWaOnly() == 1){
                buttonNext.setVisibility(View.GONE);
            }else{
                buttonNext.setVisibility(View.VISIBLE);
            }
        }else{
            buttonOrderWA.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a cart-only WhatsApp message with no recipient section, using the given voucher code.
     * The message layout and encoding match the WhatsApp branch of next.
     */
    public void setOrderWA(String kodeVoucher){
        String nomorTujuan, pesan = "Hai, saya mau pesan:\n", voucher = "\n\nKode Voucher: *" + kodeVoucher + "*";

        // An empty code drops the voucher line entirely rather than showing an empty code between
        // asterisks.
        if("".equals(kodeVoucher)) voucher = "";

        //Tambahkan data barang ke dalam pesan
        pesan += getBarangWA();
        //Tambahkan kode voucher ke dalam pesan
        pesan += voucher;

        String footer = "\n\n\n_Dipesan melalui aplikasi *" + dataPref.getNamaToko() + "*_";
        pesan += footer;

        // Uri.encode percent-encodes everything except letters, digits and the listed characters.
        // The asterisks, underscores and punctuation therefore stay readable, while newlines and
        // spaces are encoded for the text query parameter.
        String pesanEncode = Uri.encode(pesan, "@#=*+-_.,:!?()/~'%");
        // Plus signs are removed from the stored number before it is placed in the phone query
        // parameter.
        nomorTujuan = dataPref.getWa().replace("+","");

        Intent i = new Intent(Intent.ACTION_VIEW);
        // Opening the link with ACTION_VIEW hands the prefilled chat to whichever app handles it.
        // The message is only drafted, which is why the toast tells the user to tap send.
        i.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + nomorTujuan + "&text=" + pesanEncode));
        startActivity(i);

        showToast.Toast("Tap tombol kirim di aplikasi WhatsApp");
    }

    /**
     * Walks the nested cart JSON, stores first and then their items, and appends one bold name
     * line and a "qty x price" line per item. It returns that text followed by a separator, the
     * formatted total and the weight. It also resets subtotal and weight and recomputes them from
     * the items, so callers see these fields change. A JSONException stops the walk and returns
     * the text built so far, without the totals.
     */
    public String getBarangWA(){
        String pesan = "";

        subtotal = 0;
        weight = 0;
        Rupiah rp = new Rupiah();

        try{
            // An empty cart returns an empty string, and subtotal and weight stay at 0.
            if(cart.getJumlahBarang() > 0){
                cartJsonMulti = new JSONObject(cart.getCartJsonMulti());

                Iterator<String> tokoKey = cartJsonMulti.keys();

                while (tokoKey.hasNext()){
                    String idToko = tokoKey.next();
                    String idpengiriman_last = "";

                    JSONObject cartJson = cartJsonMulti.getJSONObject(idToko);
                    Iterator<String> keys = cartJson.keys();

                    while (keys.hasNext()){
                        JSONObject eachJson = cartJson.getJSONObject(keys.next());

                        // idpengiriman_last resets for each store. The city header is printed at
                        // the start of every group, and again whenever idpengiriman changes
                        // between consecutive items.
                        if(!idpengiriman_last.equals(eachJson.getString("idpengiriman"))){
                            pesan += "\n\n```" + eachJson.getString("kota") + "```";
                        }

                        String itemnama = eachJson.getString("nama");
                        // A name ending in a space gets a trailing dot, so the closing asterisk of
                        // the bold marker does not directly follow whitespace.
                        if(itemnama.substring (itemnama.length() - 1).equals (" ")){
                            itemnama += ".";
                        }

                        pesan += "\n*" + itemnama + "*";
                        pesan += "\n" + eachJson.getString("qty") + " x " + rp.toRibuan(eachJson.getString("harga"));

                        idpengiriman_last = eachJson.getString("idpengiriman");

                        // Each line item adds price times quantity and quantity times weight. For
                        // example, an item with harga "15000", qty "2" and berat "250" adds 30000
                        // to subtotal and 500 grams to weight.
                        subtotal += Integer.parseInt(eachJson.getString("harga")) * Integer.parseInt(eachJson.getString("qty"));
                        weight += Integer.parseInt(eachJson.getString("qty")) * Integer.parseInt(eachJson.getString("berat"));
                    }
                }

                pesan += "\n\n*---------------*";
                // toRupiah and toRibuan receive the integer totals converted back to strings.
                pesan += "\n*" + rp.toRupiah(String.valueOf(subtotal)) + "*";
                pesan += "\nBerat " + rp.toRibuan(String.valueOf(weight)) + " gram";
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return pesan;
    }

    /**
     * Configures the screen for the current usePengiriman and useDelivery flags. Delivery only
     * shows the location button and hides the courier form, and skips courier loading because
     * runCode stays false. Both modes show the courier form and the delivery checkbox. Anything
     * else shows the courier form only. In the first two cases, when cart.getJumlahKeranjang is
     * above 1, the delivery controls give way to the info layout.
     */
    public void setPengiriman(){
        boolean runCode = false;

        if(useDelivery == 1 && usePengiriman == 0){
            buttonLokasi.setVisibility(View.VISIBLE);
            layoutPengiriman.setVisibility(View.GONE);
            layoutDelivery.setVisibility(View.GONE);
            isDelivery = true;

            if(cart.getJumlahKeranjang() > 1){
                buttonLokasi.setVisibility(View.GONE);
                layoutDelivery.setVisibility(View.GONE);
                layoutDeliveryInfo.setVisibility(View.VISIBLE);
            }
        }else{
            // When both modes are enabled, isDelivery is left unchanged here; it follows the
            // checkbox listener and is recomputed by isReady.
            if(useDelivery == 1 && usePengiriman == 1){
                layoutDelivery.setVisibility(View.VISIBLE);
                layoutPengiriman.setVisibility(View.VISIBLE);
                buttonLokasi.setVisibility(View.GONE);

                if(cart.getJumlahKeranjang() > 1){
                    buttonLokasi.setVisibility(View.GONE);
                    layoutDelivery.setVisibility(View.GONE);
                    layoutDeliveryInfo.setVisibility(View.VISIBLE);
                }
            }else{
                buttonLokasi.setVisibility(View.GONE);
                layoutDelivery.setVisibility(View.GONE);
                layoutPengiriman.setVisibility(View.VISIBLE);
                isDelivery = false;
            }

            // Only the courier-capable branches set runCode, so in delivery-only mode the region
            // loaders and spinner listeners below are never set up.
            runCode = true;
        }

        if(runCode){
            // All three saved ids at 0 means no address was saved, so the user gets a hint to save
            // one in the account menu.
            if(pengirimanPref.getProvinsi() == 0 &&
                    pengirimanPref.getKota() == 0 &&
                    pengirimanPref.getKecamatan() == 0){
                Toast.makeText(PengirimanActivity.this,"Simpan alamat pengiriman di menu Akun terlebih dahulu agar tidak perlu mengisikan kembali",Toast.LENGTH_LONG).show();
            }

            //Get Province
            new GetProvince().execute();

            // These listeners form the cascade: a real province loads its cities, a real city
            // loads its subdistricts, and a placeholder (id "0") clears the adapters of every
            // spinner below it. They are registered after GetProvince starts, but its
            // onPostExecute runs later on this same main thread, so they are in place before its
            // adapter is set.
            spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    provincePosition = i;
                    provinsi = provinceItems.get(i).getProvince();
                    if(!provinceItems.get(i).getProvince_id().equals("0")){
                        new GetCity().execute(provinceItems.get(i).getProvince_id());
                    }else{
                        spinnerCity.setAdapter(null);
                        spinnerKecamatan.setAdapter(null);
                        spinnerShipment.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    cityPosition = i;
                    kota = cityItems.get(i).getCity_name();
                    if(!cityItems.get(i).getCity_id().equals("0")){
                        new GetKecamatan().execute(cityItems.get(i).getCity_id());
                    }else{
                        spinnerKecamatan.setAdapter(null);
                        spinnerShipment.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spinnerKecamatan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    subdistrictPosition = i;

                    // The subdistrict id becomes the destination sent onward. No further request
                    // starts from this spinner; only the placeholder clears the shipment spinner.
                    destination = subdistrictItems.get(i).getSubdistrict_id();
                    kecamatan = subdistrictItems.get(i).getSubdistrict_name();

                    if(subdistrictItems.get(i).getSubdistrict_id().equals("0")){
                        spinnerShipment.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spinnerShipment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The shipment choice is recorded here, but next later overwrites ongkir_name
                    // in both modes and ongkir_price in courier mode.
                    ongkir_price = shipmentItems.get(i).getShipment_price();
                    ongkir_name = shipmentItems.get(i).getShipment_name();
                    shipmentPosition = i;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Wrapping the base context routes view inflation through ViewPump, so the font interceptor
     * set up in onCreate applies to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Only the next button is toggled; the WhatsApp button stays enabled while loaders run.
     */
    public void setProgress(boolean b){
        buttonNext.setEnabled(!b);
    }

    /**
     * Returns whether the form can be submitted. As side effects it refreshes the three region
     * positions from the spinners and sets isDelivery from the checkbox, forced to true when only
     * delivery is enabled. Delivery needs a name, a phone and a picked location with an address.
     * Courier needs loaded lists, idle region progress bars, address and postcode lengths,
     * non-placeholder selections and, when dropship is checked, both dropship fields.
     */
    public boolean isReady(){
        provincePosition = spinnerProvince.getSelectedItemPosition();
        cityPosition = spinnerCity.getSelectedItemPosition();
        subdistrictPosition = spinnerKecamatan.getSelectedItemPosition();

        if(checkBoxDelivery.isChecked()){
            isDelivery = true;
        }else{
            isDelivery = false;
        }

        if(useDelivery == 1 && usePengiriman == 0){
            isDelivery = true;
        }

        boolean ready;

        if(isDelivery){
            // A name that is empty or exactly one space fails, and the phone needs at least 7
            // characters. Both coordinates must be neither empty nor "0", and the picked address
            // must not be empty.
            ready = !editTextNama.getText().toString().equals("") &&
                    !editTextNama.getText().toString().equals(" ") &&
                    editTextTelepon.getText().toString().length() > 6 &&
                    !latitude.equals("") && !latitude.equals("0") &&
                    !longitude.equals("") && !longitude.equals("0") && !alamat.equals("");
        }else{
            // The phone needs 7 or more characters, the address 11 or more and the postcode 4 or
            // more. The size checks come first and && stops at the first false one, so an empty
            // list never reaches the get calls. A visible progress bar means that list is still
            // being replaced.
            ready = provinceItems.size() > 0 &&
                    cityItems.size() > 0 &&
                    subdistrictItems.size() > 0 &&
                    progressBarProvince.getVisibility() != View.VISIBLE &&
                    progressBarCity.getVisibility() != View.VISIBLE &&
                    progressBarKecamatan.getVisibility() != View.VISIBLE &&
                    !editTextNama.getText().toString().equals("") &&
                    !editTextNama.getText().toString().equals(" ") &&
                    editTextTelepon.getText().toString().length() > 6 &&
                    editTextAlamat.getText().toString().length() > 10 &&
                    editTextKodepos.getText().toString().length() > 3 &&
                    !provinceItems.get(provincePosition).getProvince_id().equals("0") &&
                    !cityItems.get(cityPosition).getCity_id().equals("0") &&
                    !subdistrictItems.get(subdistrictPosition).getSubdistrict_id().equals("0");

            // Dropship fields are checked only after everything else passed, and only when the
            // dropship box is ticked.
            if(ready){
                if(checkBoxDropship.isChecked()){
                    ready = editTextDropshipNama.getText().toString().length() >= 1 &&
                            editTextDropshipKeterangan.getText().toString().length() >= 1;
                }
            }
        }

        return ready;
    }

    /**
     * Submits the form, or marks the failing text fields with errors when isReady fails. On
     * success it fixes the destination and region labels, settles and saves dropship data, and
     * then either starts OrderActivity or composes a WhatsApp message, depending on orderWA.
     */
    public void next(){
        if(isReady()){
            if(isDelivery){
                // Delivery orders carry fixed region data: destination "0", and "Delivery" for
                // every region label and the courier name. ongkir_price keeps the fee returned by
                // LokasiActivity.
                destination = "0";
                provinsi = "Delivery";
                kota = "Delivery";
                kecamatan = "Delivery";

                provincePosition = 0;
                cityPosition = 0;
                subdistrictPosition = 0;
                ongkir_name = "Delivery";
            }else{
                // Courier orders read the region data straight from the current spinner positions,
                // then reset the shipment name to empty and the price to "0".
                destination = subdistrictItems.get(spinnerKecamatan.getSelectedItemPosition()).getSubdistrict_id();
                kecamatan = subdistrictItems.get(spinnerKecamatan.getSelectedItemPosition()).getSubdistrict_name();
                provinsi = provinceItems.get(spinnerProvince.getSelectedItemPosition()).getProvince();
                kota = cityItems.get(spinnerCity.getSelectedItemPosition()).getCity_name();

                ongkir_name = "";
                ongkir_price = "0";
            }

            // A checked dropship box stores the sender in PengirimanPref, which is what onCreate
            // prefills the next time this screen opens.
            if(checkBoxDropship.isChecked()){
                dropship = "1";
                dropshipNama = editTextDropshipNama.getText().toString();
                dropshipKeterangan = editTextDropshipKeterangan.getText().toString();

                pengirimanPref.setDropshipNama(dropshipNama);
                pengirimanPref.setDropshipKeterangan(dropshipKeterangan);
            }else{
                dropship = "0";
                dropshipNama = "";
                dropshipKeterangan = "";
            }

            // Weight is converted with String.valueOf so that every extra here is a string. The
            // shipment name and price are sent twice, as ongkir_name and ongkir_price and again as
            // kurir and ongkir.
            if(!orderWA){
                Intent next = new Intent(PengirimanActivity.this, OrderActivity.class);

                next.putExtra("ongkir_name", ongkir_name);
                next.putExtra("ongkir_price", ongkir_price);
                next.putExtra("nama", editTextNama.getText().toString());
                next.putExtra("telepon", editTextTelepon.getText().toString());

                // Delivery orders send the literal "Delivery" as address and postcode; the picked
                // address travels in the lokasi extra together with its coordinates and distance.
                if(isDelivery){
                    next.putExtra("alamat", "Delivery");
                    next.putExtra("kodepos", "Delivery");
                }else{
                    next.putExtra("alamat", editTextAlamat.getText().toString());
                    next.putExtra("kodepos", editTextKodepos.getText().toString());
                }

                next.putExtra("keterangan", editTextKeterangan.getText().toString());
                next.putExtra("kecamatan", kecamatan);
                next.putExtra("kota", kota);
                next.putExtra("provinsi", provinsi);
                next.putExtra("destination", destination);
                next.putExtra("weight", String.valueOf(weight));
                next.putExtra("kurir", ongkir_name);
                next.putExtra("ongkir", ongkir_price);

                //Data delivery
                next.putExtra("latitude", latitude);
                next.putExtra("longitude", longitude);
                next.putExtra("jarak", jarak);
                next.putExtra("lokasi", alamat);

                //Data voucher
                next.putExtra("idvoucher", idvoucher);
                next.putExtra("jenisvoucher", jenisvoucher);
                next.putExtra("besarvoucher", besarvoucher);
                next.putExtra("minimal", minimalvoucher);
                next.putExtra("maksimal", maksimalvoucher);

                //Data dropship
                next.putExtra("dropship", dropship);
                next.putExtra("dropship_nama", dropshipNama);
                next.putExtra("dropship_keterangan", dropshipKeterangan);

                startActivity(next);
            }else{
                // The message is assembled in a fixed order: greeting, items and totals from
                // getBarangWA, voucher code, recipient, address, optional note, optional dropship
                // sender, and the shop footer. In WhatsApp, asterisks mark bold text, underscores
                // italic and triple backticks monospace.
                String nomorTujuan, pesan = "Hai, saya mau pesan:\n", voucher = "\n\nKode Voucher: *" + kodevoucher + "*";

                // An empty voucher code omits the voucher line.
                if(kodevoucher.equals("")) voucher = "";

                //Tambahkan data barang ke dalam pesan
                pesan += getBarangWA();
                //Tambahkan kode voucher ke dalam pesan
                pesan += voucher;

                pesan += "\n\n*Penerima*";
                pesan += "\nNama: " + editTextNama.getText().toString();
                pesan += "\nTelepon: " + editTextTelepon.getText().toString();

                // Delivery addresses add a map link built from the picked coordinates. Courier
                // addresses list the typed address, subdistrict, city, province and postcode on
                // separate lines.
                if(isDelivery){
                    pesan += "\n*Alamat*\n" + alamat;
                    pesan += "\nhttps://maps.google.com/maps?q=loc:" + latitude + "," + longitude;
                }else{
                    pesan += "\n*Alamat*\n" + editTextAlamat.getText().toString();
                    pesan += "\n" + kecamatan;
                    pesan += "\n" + kota;
                    pesan += "\n" + provinsi;
                    pesan += "\n" + editTextKodepos.getText().toString();
                }
                pesan += "\n";

                // The note block appears only when the note field is not empty, and it is shown in
                // monospace.
                if(editTextKeterangan.getText().toString().length() > 0){
                    pesan += "\n*Catatan*";
                    pesan += "\n```" + editTextKeterangan.getText().toString() + "```";
                    pesan += "\n";
                }

                if(dropship.equals("1")){
                    pesan += "\n*Pengirim (Dropship)*";
                    pesan += "\nNama: " + dropshipNama;
                    pesan += "\nKeterangan: " + dropshipKeterangan;
                    pesan += "\n";
                }
                pesan += "\n";

                String footer = "\n\n\n_Dipesan melalui aplikasi *" + dataPref.getNamaToko() + "*_";
                pesan += footer;

                String pesanEncode = Uri.encode(pesan, "@#=*+-_.,:!?()/~'%");
                nomorTujuan = dataPref.getWa().replace("+","");

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + nomorTujuan + "&text=" + pesanEncode));
                startActivity(i);

                showToast.Toast("Tap tombol kirim di aplikasi WhatsApp");
            }
        }else{
            // Each message here matches one of the isReady length rules: an empty name, a phone of
            // up to 6 characters, an address of up to 10 and a postcode of up to 3. Every failing
            // field is marked at once rather than stopping at the first.
            if(editTextNama.getText().toString().equals("")){
                editTextNama.setError("Mohon isi nama penerima.");
            }
            if(editTextTelepon.getText().toString().length() <= 6){
                editTextTelepon.setError("Mohon isi nomor telepon yang valid.");
            }
            if(editTextAlamat.getText().toString().length() <= 10){
                editTextAlamat.setError("Mohon isi alamat yang valid.");
            }
            if(editTextKodepos.getText().toString().length() <= 3){
                editTextKodepos.setError("Mohon isi kode pos yang valid.");
            }
            if(checkBoxDropship.isChecked()){
                if(editTextDropshipNama.getText().toString().length() < 1 || editTextDropshipKeterangan.getText().toString().length() < 1){
                    Toast.makeText(PengirimanActivity.this,"Isikan nama dan keterangan jika menggunakan dropship.",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled by returning true; only the up arrow finishes the
        // activity and returns to the previous screen.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }

    /**
     * Loads the province list with a parameterless POST and fills spinnerProvince. The resulting
     * selection fires the province listener, which continues the cascade to GetCity.
     */
    class GetProvince extends AsyncTask<String, String, JSONObject>{
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // While loading, the next button is disabled, and isReady also rejects the form
            // because this progress bar is visible.
            progressBarProvince.setVisibility(View.VISIBLE);
            setProgress(true);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jsonObject;
            String url = "https://shop-backend.example/api/client_api_v2/get_province";
            HashMap<String, String> params = new HashMap<>();

            try {
                jsonObject = jsonParser.makeHttpRequest(url,"POST",params);
                return jsonObject;
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // INVISIBLE rather than GONE keeps the bar's space in the layout; isReady only checks
            // that the bar is not VISIBLE.
            progressBarProvince.setVisibility(View.INVISIBLE);
            setProgress(false);

            // A null result means the request failed; only the error toast is shown, and the old
            // list and adapter stay.
            if (jsonObject != null){
                try {
                    // The list is replaced, not cleared, and the placeholder goes in first so that
                    // spinner index 0 always means nothing chosen.
                    provinceItems = new ArrayList<>();
                    JSONObject rajaongkir = jsonObject.getJSONObject("rajaongkir");

                    ProvinceItem noItem = new ProvinceItem();
                    noItem.setProvince_id("0");
                    noItem.setProvince("- Pilih Provinsi -");
                    provinceItems.add(noItem);

                    // Results are read from a results array nested under the wrapper object. A
                    // missing key throws JSONException, which is caught below and leaves the
                    // spinner's adapter as it was.
                    JSONArray array = rajaongkir.getJSONArray("results");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ProvinceItem provinceItem = new ProvinceItem();
                        provinceItem.setProvince_id(object.getString("province_id"));
                        provinceItem.setProvince(object.getString("province"));

                        provinceItems.add(provinceItem);
                    }

                    List<String> listProvince = new ArrayList<String>();
                    int position = 0;
                    for (int i = 0; i < provinceItems.size();i++){
                        listProvince.add(provinceItems.get(i).getProvince());

                        // The last entry whose numeric id equals the saved province id wins. With
                        // no match, or with nothing saved (0 matches the placeholder), position
                        // stays at the placeholder. For example, a saved id of 5 selects the entry
                        // whose province_id is "5".
                        if(Integer.parseInt(provinceItems.get(i).getProvince_id()) == prefProvinsi){
                            position = i;
                        }
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PengirimanActivity.this, android.R.layout.simple_spinner_item, listProvince);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerProvince.setAdapter(dataAdapter);

                    // Saved selections apply only before the first subdistrict list has loaded, as
                    // tracked by newSelection.
                    if(!newSelection){
                        spinnerProvince.setSelection(position);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else{
                showToast.ToastError();
            }
        }
    }

    /**
     * Loads the cities of one province, passed as the first execute argument, with a GET request.
     * It restores the saved city the same way GetProvince restores the province.
     */
    class GetCity extends AsyncTask<String, String, JSONObject>{
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarCity.setVisibility(View.VISIBLE);
            setProgress(true);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jsonObject;
            String url = "https://shop-backend.example/api/client_api_v2/get_city";
            HashMap<String, String> params = new HashMap<>();

            params.put("province", strings[0]);

            try {
                jsonObject = jsonParser.makeHttpRequest(url,"GET",params);
                return jsonObject;
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            progressBarCity.setVisibility(View.INVISIBLE);
            setProgress(false);

            if (jsonObject != null){
                try {
                    cityItems = new ArrayList<>();
                    JSONObject rajaongkir = jsonObject.getJSONObject("rajaongkir");

                    CityItem noItem = new CityItem();
                    noItem.setCity_id("0");
                    noItem.setCity_name("- Pilih Kota/Kabupaten -");
                    cityItems.add(noItem);

                    JSONArray array = rajaongkir.getJSONArray("results");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        CityItem cityItem = new CityItem();
                        cityItem.setCity_id(object.getString("city_id"));
                        cityItem.setCity_name(object.getString("city_name"));
                        cityItem.setType(object.getString("type"));

                        cityItems.add(cityItem);
                    }

                    List<String> listCity = new ArrayList<String>();
                    int position = 0;
                    for (int i = 0; i < cityItems.size();i++){
                        // Real cities are labelled with their type in parentheses, so a name
                        // "Bandung" with type "Kota" shows as "Bandung (Kota)"; the placeholder
                        // keeps its plain label.
                        if(cityItems.get(i).getCity_id().equals("0")){
                            listCity.add(cityItems.get(i).getCity_name());
                        }else{
                            listCity.add(cityItems.get(i).getCity_name() + " (" + cityItems.get(i).getType() + ")");
                        }

                        if(Integer.parseInt(cityItems.get(i).getCity_id()) == prefKota){
                            position = i;
                        }
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PengirimanActivity.this, android.R.layout.simple_spinner_item, listCity);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCity.setAdapter(dataAdapter);

                    if(!newSelection){
                        spinnerCity.setSelection(position);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else{
                showToast.ToastError();
            }
        }
    }

    /**
     * Loads the subdistricts of one city with a GET request. Unlike the province and city loaders,
     * it shows no error toast when the result is null.
     */
    class GetKecamatan extends AsyncTask<String, String, JSONObject>{
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarKecamatan.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jsonObject;
            String url = "https://shop-backend.example/api/client_api_v2/get_subdistrict";
            HashMap<String, String> params = new HashMap<>();

            params.put("city", strings[0]);

            try {
                jsonObject = jsonParser.makeHttpRequest(url,"GET",params);
                return jsonObject;
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // This loader does not call setProgress. isReady instead blocks while this
            // progress bar is visible.
            progressBarKecamatan.setVisibility(View.INVISIBLE);

            if (jsonObject != null){
                try {
                    subdistrictItems = new ArrayList<>();
                    JSONObject rajaongkir = jsonObject.getJSONObject("rajaongkir");

                    SubdistrictItem noItem = new SubdistrictItem();
                    noItem.setSubdistrict_id("0");
                    noItem.setSubdistrict_name("- Pilih Kecamatan -");
                    subdistrictItems.add(noItem);

                    JSONArray array = rajaongkir.getJSONArray("results");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        SubdistrictItem districtItem = new SubdistrictItem();
                        districtItem.setSubdistrict_id(object.getString("subdistrict_id"));
                        districtItem.setSubdistrict_name(object.getString("subdistrict_name"));
                        districtItem.setType(object.getString("type"));

                        subdistrictItems.add(districtItem);
                    }

                    List<String> listDistrict = new ArrayList<String>();
                    int position = 0;
                    for (int i = 0; i < subdistrictItems.size();i++){
                        listDistrict.add(subdistrictItems.get(i).getSubdistrict_name());

                        if(Integer.parseInt(subdistrictItems.get(i).getSubdistrict_id()) == prefKecamatan){
                            position = i;
                        }
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PengirimanActivity.this, android.R.layout.simple_spinner_item, listDistrict);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerKecamatan.setAdapter(dataAdapter);

                    if(!newSelection){
                        spinnerKecamatan.setSelection(position);
                    }
                    // This is set after the first successful subdistrict load, whether or not a
                    // saved id matched. From then on, later province or city changes start every
                    // lower list on its placeholder.
                    newSelection = true;
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests shipping options for a username, subdistrict id and weight, passed as the three
     * execute arguments in that order. It fills spinnerShipment through SpinnerShipmentAdapter
     * with a placeholder first, and the response counts only when its success field is 1.
     */
    class GetShipment extends AsyncTask<String, String, JSONObject>{
        JSONParser jsonParser = new JSONParser();
        String message;
        int success = 0;

        @Override
        protected void onPreExecute() {
            progressBarShipment.setVisibility(View.VISIBLE);
            setProgress(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            new GetShipment().execute(
                    dataPref.getUsername(),
                    subdistrictItems.get(subdistrictPosition).getSubdistrict_id(),
                    String.valueOf(weight)
            );
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jsonObject;
            String url = "https://shop-backend.example/api/client_api_v2/get_shipment_v2";
            HashMap<String, String> params = new HashMap<>();

            params.put("username",strings[0]);
            params.put("subdistrict_id",strings[1]);
            params.put("weight",strings[2]);

            try {
                jsonObject = jsonParser.makeHttpRequest(url,"POST",params);
                if(jsonObject != null) return jsonObject;
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            progressBarShipment.setVisibility(View.INVISIBLE);
            setProgress(false);

            if (jsonObject != null){
                try {
                    // A success value other than 1 leaves the spinner unchanged and shows no
                    // message.
                    success = jsonObject.getInt("success");
                    if(success == 1){
                        shipmentItems = new ArrayList<>();

                        // The placeholder uses "0" for its description and price, so selecting
                        // index 0 records a price of "0".
                        ShipmentItem noItem = new ShipmentItem();
                        noItem.setShipment_name("- Pilih Pengiriman -");
                        noItem.setShipment_description("0");
                        noItem.setShipment_price("0");
                        shipmentItems.add(noItem);

                        JSONArray array = jsonObject.getJSONArray("shipment");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            ShipmentItem item = new ShipmentItem();
                            item.setShipment_name(object.getString("shipment_name"));
                            item.setShipment_description(object.getString("shipment_description"));
                            item.setShipment_price(object.getString("shipment_price"));

                            shipmentItems.add(item);
                        }

                        List<String> listShipment = new ArrayList<String>();
                        for (int i = 0; i < shipmentItems.size();i++){
                            String harga = "", description = "";

                            if(!shipmentItems.get(i).getShipment_price().equals("0")){
                                harga = " - " + rupiah.toRupiah(shipmentItems.get(i).getShipment_price());
                            }

                            if(shipmentItems.get(i).getShipment_description() == null || shipmentItems.get(i).getShipment_description().equals("")){

                            }else{
                                description = " (" + shipmentItems.get(i).getShipment_description() + ")";
                            }

                            if(shipmentItems.get(i).getShipment_name().equals("- Pilih Pengiriman -") || shipmentItems.get(i).getShipment_description().equals("0")){
                                listShipment.add(shipmentItems.get(i).getShipment_name());
                            }else{
                                listShipment.add(shipmentItems.get(i).getShipment_name() + harga + description);
                            }
                        }

                        // The adapter receives the item list itself, so its rows line up with
                        // shipmentItems indexes used by the listener.
                        SpinnerShipmentAdapter dataAdapter = new SpinnerShipmentAdapter(PengirimanActivity.this, shipmentItems);
                        spinnerShipment.setAdapter(dataAdapter);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else{
                showToast.ToastError();
            }
        }
    }

    /**
     * Asks the server which shipping modes apply to idpengiriman, sending the stored username,
     * member email and member code. Its answer replaces usePengiriman and useDelivery before
     * setPengiriman runs, and the non-cancelable dialog blocks input until then.
     */
    class CheckPengiriman extends AsyncTask<String, String, JSONObject>{
        JSONParser jsonParser = new JSONParser();
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(PengirimanActivity.this);
            progressDialog.setMessage("Mengambil data.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jsonObject;
            String url = "https://shop-backend.example/api/client_api_v2/check_shipment";
            HashMap<String, String> params = new HashMap<>();

            params.put("username", dataPref.getUsername());
            params.put("email", dataPref.getMemberEmail());
            params.put("kode", dataPref.getMemberKode());
            params.put("idpengiriman", idpengiriman);

            try {
                jsonObject = jsonParser.makeHttpRequest(url,"POST",params);
                return jsonObject;
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // The dialog is closed first, so it is removed whatever the outcome, including a parse
            // error.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            String message;
            int success;

            if (jsonObject != null){
                try {
                    success = jsonObject.getInt("success");
                    message = jsonObject.getString("message");

                    // A success value other than 1, or a failed request, closes the screen: the
                    // server's message or a generic error is shown, and finish returns to the
                    // previous activity.
                    if(success == 1){
                        int pengiriman = jsonObject.getInt("pengiriman");
                        int delivery = jsonObject.getInt("delivery");

                        usePengiriman = pengiriman;
                        useDelivery = delivery;

                        setPengiriman();
                    }else{
                        showToast.Toast(message);
                        finish();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else{
                showToast.ToastError();
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code used by the location button. Only RESULT_OK is handled, so a
        // cancelled pick keeps any earlier location.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // The picked address, coordinates, distance and delivery fee fill the fields that
                // isReady and next read in delivery mode, and the address becomes the button's
                // label.
                alamat = data.getStringExtra("alamat");
                latitude = data.getStringExtra("latitude");
                longitude = data.getStringExtra("longitude");
                ongkir_name = data.getStringExtra("ongkir_name");
                ongkir_price = data.getStringExtra("ongkir_price");
                jarak = data.getStringExtra("jarak");

                buttonLokasi.setText(alamat);
            }
        }
    }
}
