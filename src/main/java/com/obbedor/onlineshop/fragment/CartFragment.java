/*
 * Shows the shopping cart, checks its stock with the server, and routes checkout. The cart is read
 * from Cart as nested JSON: store id, then item key, then the item's fields. getBarang parses it
 * into the list, sums subtotal and weight, and adds a total footer. GetStock posts the cart, and
 * removeBarang drops each item the server returns, rewrites the cart and calls getBarang again.
 * processOrder reads the voucher field and, when it is filled, has GetVoucher validate the code
 * first. Both then open the shipping screen or the order screen, or build a message through
 * setOrderWA, using the shared subtotal and weight fields.
 */
package com.obbedor.onlineshop.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.fragment.app.Fragment;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.OrderActivity;
import com.obbedor.onlineshop.activity.PengirimanActivity;
import com.obbedor.onlineshop.activity.VoucherActivity;
import com.obbedor.onlineshop.adapter.KeranjangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.BarangItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment whose host must be a MainFragmentActivity, because getBarang casts the attached
 * Activity to that type when the cart is empty.
 */
public class CartFragment extends Fragment {
    View v;
    private Activity mActivity;
    DataPref dataPref;
    ListView listViewKeranjang;
    View viewTotal;
    Cart cart;
    ArrayList<BarangItem> barangItems = new ArrayList<>();
    KeranjangAdapter keranjangAdapter;
    /**
     * cartJsonMulti holds the cart as last parsed by getBarang or removeBarang. getBarangWA
     * iterates this copy and does not reload it from Cart.
     */
    JSONObject cartJson, cartJsonMulti;
    /**
     * Sums rebuilt by getBarang and getBarangWA. subtotal is the sum of harga × qty, and weight is
     * the sum of qty × berat, shown as grams. Two units at 15000 with berat 250 give subtotal
     * 30000 and weight 500.
     */
    int weight = 0, subtotal = 0;
    EditText editTextVoucher;
    /**
     * Voucher text captured by processOrder. GetVoucher's confirmation dialog later forwards this
     * same field.
     */
    String kodevoucher;
    LinearLayout layoutNavigasi, layoutInputVoucher, layoutSelectVoucher, layoutCartEmpty, layoutHeaderCart, layoutVoucher, layoutButton;
    Button buttonBelanja, buttonSelesai, buttonSelectVoucher, buttonOrderWA;
    CheckBox checkBoxVoucher;
    ShowToast showToast;
    /**
     * Selects the message path over OrderActivity in processOrder and GetVoucher. The
     * order-by-message button sets it to true and buttonSelesai sets it to false, each just before
     * ordering.
     */
    boolean orderWA = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the context is an Activity. mActivity is used for every intent, dialog
        // and toast below.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_cart, container, false);
        dataPref = new DataPref(mActivity);
        cart = new Cart(mActivity);
        showToast = new ShowToast(mActivity);
        listViewKeranjang = v.findViewById(R.id.listViewKeranjang);
        layoutNavigasi = v.findViewById(R.id.layoutNavigasi);
        layoutButton = v.findViewById(R.id.layoutButton);
        layoutVoucher = v.findViewById(R.id.layoutVoucher);
        layoutCartEmpty = v.findViewById(R.id.layoutCartEmpty);
        // Colours come from DataPref as strings. Color.parseColor throws IllegalArgumentException
        // on a string it cannot parse, which would stop view creation.
        layoutCartEmpty.setBackgroundColor(Color.parseColor(dataPref.getBackgroundColor()));
        layoutCartEmpty.setVisibility(View.GONE);
        layoutHeaderCart = v.findViewById(R.id.layoutHeaderCart);
        layoutHeaderCart.setBackgroundColor(Color.parseColor(dataPref.getColor()));
        ((GradientDrawable) layoutButton.getBackground()).setColor(Color.parseColor(dataPref.getColor()));
        // Inflated once and reused as the list footer. getBarang removes it and adds it back on
        // every rebuild.
        viewTotal = getLayoutInflater().inflate(R.layout.layout_total, null);
        buttonBelanja = v.findViewById(R.id.buttonBelanja);
        buttonSelesai = v.findViewById(R.id.buttonSelesai);
        editTextVoucher = v.findViewById(R.id.editTextVoucher);
        checkBoxVoucher = v.findViewById(R.id.checkBoxVoucher);
        layoutInputVoucher = v.findViewById(R.id.layoutInputVoucher);
        layoutSelectVoucher = v.findViewById(R.id.layoutSelectVoucher);
        buttonSelectVoucher = v.findViewById(R.id.buttonSelectVoucher);
        buttonOrderWA = v.findViewById(R.id.buttonOrderWA);
        buttonOrderWA.setTextColor(Color.parseColor(dataPref.getColor()));
        buttonSelectVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, VoucherActivity.class);
                i.putExtra("voucher_select", true);
                // Request code 105 is the one onActivityResult matches to copy the chosen voucher
                // code into the field.
                startActivityForResult(i, 105);
            }
        });

        buttonOrderWA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderWA = true;
                processOrder();
            }
        });

        // getViaWa() == 1 shows the message-order button. getViaWaOnly() == 1 also hides
        // buttonSelesai, which leaves the message path as the only checkout.
        if (dataPref.getViaWa() == 1){
            buttonOrderWA.setVisibility(View.VISIBLE);
            if (dataPref.getViaWaOnly() == 1){
                buttonSelesai.setVisibility(View.GONE);
            }
        }else{
            buttonOrderWA.setVisibility(View.GONE);
        }

        checkBoxVoucher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box reveals the code field, focuses it and shows the keyboard.
                // Unchecking hides it and clears the text, so processOrder then sees an empty code
                // and skips voucher validation.
                if (isChecked) {
                    editTextVoucher.setVisibility(View.VISIBLE);
                    layoutInputVoucher.setVisibility(View.VISIBLE);
                    editTextVoucher.setFocusableInTouchMode(true);
                    editTextVoucher.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextVoucher, 0);
                } else {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(buttonView.getWindowToken(), 0);
                    editTextVoucher.setVisibility(View.GONE);
                    layoutInputVoucher.setVisibility(View.GONE);
                    editTextVoucher.setText("");
                }
            }
        });

        // The list is built from local data first so it appears at once. The stock check runs only
        // for a non-empty cart, and its result may remove items afterwards.
        getBarang();
        if (cart.getJumlahBarang() > 0) {
            new GetStock().execute();
        }
        buttonSelesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderWA = false;
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // An empty cart makes the button do nothing. A guest is sent to LoginActivity with
                // "to" set to 2 instead of ordering.
                if (cart.getJumlahBarang() > 0) {
                    if (dataPref.isLoggedIn()) {
                        processOrder();
                    } else {
                        Intent i = new Intent(mActivity, LoginActivity.class);
                        i.putExtra("to", 2);
                        startActivity(i);
                    }
                }
            }
        });
        // Reopens the main screen as a new task and clears the back stack, so Back does not return
        // to the cart.
        buttonBelanja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, MainFragmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Routes checkout. With a blank code it picks a destination here directly; otherwise it defers
     * the routing to GetVoucher's dialog.
     */
    public void processOrder(){
        kodevoucher = editTextVoucher.getText().toString();
        // Only an empty string or a single space counts as no voucher. A code with other
        // surrounding whitespace is sent to the server unchanged.
        if (kodevoucher.equals("") || kodevoucher.equals(" ") || kodevoucher.equals(null)) {
            // getJenis() == 0 with a positive weight needs shipping, so PengirimanActivity
            // receives the weight, the subtotal and neutral voucher extras ("" ids, "0" amounts).
            if (dataPref.getJenis() == 0 && weight > 0) {
                Intent i = new Intent(mActivity, PengirimanActivity.class);
                i.putExtra("berat", weight);
                i.putExtra("harga", subtotal);
                i.putExtra("idvoucher", "");
                i.putExtra("jenisvoucher", "0");
                i.putExtra("besarvoucher", "0");
                i.putExtra("minimal", "0");
                i.putExtra("kodevoucher", "");
                startActivity(i);
            } else if ((dataPref.getJenis() == 0 && weight == 0) || dataPref.getJenis() == 1) {
                if (!orderWA){
                    Intent intent = new Intent(mActivity, OrderActivity.class);
                    intent.putExtra("ongkir_name", "e");
                    intent.putExtra("ongkir_price", "0");
                    intent.putExtra("nama", dataPref.getMemberNama());
                    intent.putExtra("telepon", dataPref.getMemberTelepon());
                    intent.putExtra("alamat", "e");
                    intent.putExtra("kodepos", "e");
                    intent.putExtra("keterangan", "");
                    intent.putExtra("kecamatan", "e");
                    intent.putExtra("kota", "e");
                    intent.putExtra("provinsi", "e");
                    intent.putExtra("destination", "e");
                    intent.putExtra("weight", String.valueOf(weight));
                    intent.putExtra("kurir", "e");
                    intent.putExtra("ongkir", "0");
                    intent.putExtra("latitude", "");
                    intent.putExtra("longitude", "");
                    intent.putExtra("jarak", "");
                    intent.putExtra("lokasi", "");
                    intent.putExtra("idvoucher", "");
                    intent.putExtra("jenisvoucher", "0");
                    intent.putExtra("besarvoucher", "0");
                    intent.putExtra("minimal", "0");
                    intent.putExtra("kodevoucher", "");
                    intent.putExtra("dropship", "0");
                    intent.putExtra("dropship_nama", "");
                    intent.putExtra("dropship_keterangan", "");
                    startActivity(intent);
                }else{
                    setOrderWA("");
                }
            }
        } else {
            // The routing resumes in GetVoucher.onPostExecute, which receives the username and the
            // code as strings[0] and strings[1].
            new GetVoucher().execute(dataPref.getUsername(), kodevoucher);
        }
    }
    /**
     * Rebuilds the list, the footer and the totals from the Cart's current JSON. It runs from
     * onCreateView, from onResume and after each removeBarang.
     */
    public void getBarang() {
        // Removing the footer and adapter first keeps repeated calls from stacking footers on the
        // list.
        listViewKeranjang.removeFooterView(viewTotal);
        listViewKeranjang.setAdapter(null);
        // The totals restart at zero, so each call recomputes them from the cart and never adds to
        // the previous figures.
        subtotal = 0;
        weight = 0;
        try {
            if (cart.getJumlahBarang() > 0) {
                cartJsonMulti = new JSONObject(cart.getCartJsonMulti());
                layoutCartEmpty.setVisibility(View.GONE);
                layoutNavigasi.setVisibility(View.VISIBLE);
                layoutVoucher.setVisibility(View.VISIBLE);
                String idpengiriman = "";
                barangItems = new ArrayList<>();
                Iterator<String> tokoKey = cartJsonMulti.keys();
                while (tokoKey.hasNext()) {
                    String idToko = tokoKey.next();
                    JSONObject cartJsonPerToko = cartJsonMulti.getJSONObject(idToko);
                    // Reset per store, so the first item of every store always starts a new
                    // shipping group.
                    idpengiriman = "";
                    Iterator<String> keys = cartJsonPerToko.keys();
                    while (keys.hasNext()) {
                        String currentKey = keys.next();
                        JSONObject jsonObject = cartJsonPerToko.getJSONObject(currentKey);

                        BarangItem barangItem = new BarangItem();
                        barangItem.setIdbarang(jsonObject.getString("idbarang"));
                        barangItem.setIdvariasi(jsonObject.getString("variasi_id"));
                        barangItem.setIdpengiriman(jsonObject.getString("idpengiriman"));
                        barangItem.setKota(jsonObject.getString("kota"));
                        barangItem.setNama(jsonObject.getString("nama"));
                        barangItem.setHarga(jsonObject.getString("harga"));
                        barangItem.setGambar(jsonObject.getString("gambar"));
                        barangItem.setBerat(jsonObject.getString("berat"));
                        barangItem.setQty(jsonObject.getString("qty"));
                        barangItem.setEditable(true);

                        // Marks the first item of each run sharing an idpengiriman. Items with
                        // idpengiriman A, A, B get true, false, true.
                        if (!idpengiriman.equals(jsonObject.getString("idpengiriman"))) {
                            barangItem.setTotal(true);
                        } else {
                            barangItem.setTotal(false);
                        }
                        idpengiriman = jsonObject.getString("idpengiriman");

                        barangItems.add(barangItem);
                        // Every field is a string parsed as an int. A non-numeric harga, qty or
                        // berat throws NumberFormatException, which the JSONException handler
                        // below does not catch.
                        subtotal = subtotal + (Integer.parseInt(jsonObject.getString("harga")) * Integer.parseInt(jsonObject.getString("qty")));
                        weight = weight + (Integer.parseInt(jsonObject.getString("qty")) * Integer.parseInt(jsonObject.getString("berat")));
                    }
                }
                Rupiah rupiah = new Rupiah();
                LinearLayout layoutShipment = viewTotal.findViewById(R.id.layoutShipment);
                TextView textViewTotal = viewTotal.findViewById(R.id.textViewTotal);
                TextView textViewBerat = viewTotal.findViewById(R.id.textViewBerat);
                TextView textViewShipment = viewTotal.findViewById(R.id.textViewShipment);

                textViewShipment.setVisibility(View.GONE);
                layoutShipment.setVisibility(View.GONE);
                textViewBerat.setText("Berat " + weight + " gram");
                // The weight line appears only for jenis 0 with a non-zero weight. The shipment
                // views stay hidden either way.
                if (dataPref.getJenis() == 0) {
                    textViewBerat.setVisibility(View.VISIBLE);
                } else {
                    textViewBerat.setVisibility(View.GONE);
                }
                if (weight == 0) {
                    textViewBerat.setVisibility(View.GONE);
                }

                textViewTotal.setText(rupiah.toRupiah(String.valueOf(subtotal)));
                // Added as a non-selectable footer before the adapter is set, so it sits after the
                // last item.
                listViewKeranjang.addFooterView(viewTotal, null, false);

                keranjangAdapter = new KeranjangAdapter(mActivity, barangItems, 0);
                listViewKeranjang.setAdapter(keranjangAdapter);
            } else {
                // Empty cart: hide the list controls and voucher, show the empty layout, and let
                // the host refresh its cart badge.
                layoutCartEmpty.setVisibility(View.VISIBLE);
                layoutVoucher.setVisibility(View.GONE);
                layoutNavigasi.setVisibility(View.GONE);
                ((MainFragmentActivity) mActivity).showCartNotification();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the product screen for one product and variation, started from the host activity.
     */
    public void editBarang(String idbarang, String idvariasi) {
        Intent i = new Intent(mActivity, BarangActivity.class);
        i.putExtra("idbarang", idbarang);
        i.putExtra("variasi_id", idvariasi);
        mActivity.startActivity(i);
    }

    /**
     * Builds the order text, which holds the item list, an optional voucher line and the store
     * name, and opens it as a send link to the store's number. The literal "" passed from
     * processOrder drops the voucher line.
     */
    public void setOrderWA(String kodeVoucher){
        String prompt = "\n\nKode Voucher: *"+kodeVoucher+"*";
        if (kodeVoucher == ""){
            prompt = "";
        }
        String urlPesan = "Hai, saya mau pesan:\n"+getBarangWA()+prompt+"\n\n\n_Dipesan melalui aplikasi *"+dataPref.getNamaToko()+"*_";
        // Characters in the allow list, such as * _ and :, stay literal so the chat formatting
        // marks survive. Spaces and newlines are percent-encoded.
        String pesanWa = Uri.encode(urlPesan,"@#=*+-_.,:!?()/~'%");
        // Removes any plus sign so the phone parameter carries only the number's remaining
        // characters.
        String nomorWa = dataPref.getWa().replace("+","");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://api.whatsapp.com/send?phone="+nomorWa+"&text="+pesanWa));
        mActivity.startActivity(intent);
        showToast.Toast("Tap tombol kirim di aplikasi WhatsApp");
    }

    /**
     * Formats the cart as chat text. It adds a ```kota``` header whenever idpengiriman changes,
     * then a bold name and a "qty x price" line for each item, then a rule and the bold total. It
     * also recomputes subtotal and weight as a side effect.
     */
    public String getBarangWA() {
        String daftarBelanjaan = "";
        subtotal = 0;
        weight = 0;
        String idpengiriman = "";
        Rupiah rupiah = new Rupiah();
        try {
            if (cart.getJumlahBarang() > 0) {
                daftarBelanjaan = "";
                Iterator<String> tokoKey = cartJsonMulti.keys();
                while (tokoKey.hasNext()) {
                    String idToko = tokoKey.next();
                    JSONObject cartJsonPerToko = cartJsonMulti.getJSONObject(idToko);
                    idpengiriman = "";
                    Iterator<String> keys = cartJsonPerToko.keys();
                    while (keys.hasNext()) {
                        String currentKey = keys.next();
                        JSONObject jsonObject = cartJsonPerToko.getJSONObject(currentKey);

                        if (!idpengiriman.equals(jsonObject.getString("idpengiriman"))) {
                            daftarBelanjaan += "\n\n```" + jsonObject.getString("kota")+"```";
                        }
                        String nama = jsonObject.getString("nama");
                        // A name ending in a space gets a "." appended, so the closing * marker
                        // never directly follows a space.
                        String namaakhir = nama.substring(nama.length() - 1);
                        if (namaakhir.equals(" ")) {
                            nama = nama + ".";
                        }
                        daftarBelanjaan += "\n*"+nama+"*";
                        daftarBelanjaan += "\n"+jsonObject.getString("qty")+" x "+rupiah.toRibuan(jsonObject.getString("harga"));
                        idpengiriman = jsonObject.getString("idpengiriman");

                        subtotal = subtotal + (Integer.parseInt(jsonObject.getString("harga")) * Integer.parseInt(jsonObject.getString("qty")));
                        weight = weight + (Integer.parseInt(jsonObject.getString("qty")) * Integer.parseInt(jsonObject.getString("berat")));
                    }
                }
                daftarBelanjaan += "\n\n*---------------*";
                daftarBelanjaan += "\n*"+rupiah.toRupiah(String.valueOf(subtotal))+"*";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return daftarBelanjaan;
    }

    /**
     * Item action dialog. Hapus removes the item and then closes the dialog. Edit closes the
     * dialog first and then opens the product screen for the same product and variation.
     */
    public void showPopUp(final String idbarang, final String idvariasi, final String nama, String harga, String gambar) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View viewLayout = inflater.inflate(R.layout.layout_edit_keranjang, null);
        builder.setView(viewLayout);
        final AlertDialog dialog = builder.create();

        TextView textViewNama = viewLayout.findViewById(R.id.textViewNama);
        TextView textViewHarga = viewLayout.findViewById(R.id.textViewHarga);
        Button buttonHapus = viewLayout.findViewById(R.id.buttonHapus);
        Button buttonEdit = viewLayout.findViewById(R.id.buttonEdit);
        ImageView imageViewGambar = viewLayout.findViewById(R.id.imageViewGambar);

        buttonHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBarang(idbarang, idvariasi);
                dialog.dismiss();
            }
        });

        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(mActivity, BarangActivity.class);
                i.putExtra("idbarang", idbarang);
                i.putExtra("variasi_id", idvariasi);
                startActivity(i);
            }
        });

        Rupiah rupiah = new Rupiah();
        textViewNama.setText(nama);
        // The price arrives as a string and is shown through Rupiah formatting.
        textViewHarga.setText(rupiah.toRupiah(harga));

        dialog.show();
    }

    /**
     * Confirmation step before removeBarang. Tidak and outside taps just close the dialog.
     */
    public void removeBarangPopUp(final String idbarang, final String idvariasi, String nama) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.setCancelable(true);
        alertDialog.setTitle("Hapus Produk");
        alertDialog.setMessage("Apakah kamu yakin akan menghapus " + nama + " dari keranjang belanja?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
                removeBarang(idbarang, idvariasi);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Rebuilds the cart without the given product and variation. It re-parses from Cart rather
     * than trusting cartJsonMulti, saves the result, rebuilds the list and marks the host's result
     * RESULT_OK.
     */
    public void removeBarang(String idbarang, String variasiId) {
        try {
            if (cart.getJumlahBarang() > 0) {
                cartJsonMulti = new JSONObject(cart.getCartJsonMulti());
                JSONObject newCart = new JSONObject();
                Iterator<String> tokoKey = cartJsonMulti.keys();
                while (tokoKey.hasNext()) {
                    String idToko = tokoKey.next();
                    JSONObject jsonObjectPerToko = new JSONObject();
                    JSONObject dataPerToko = cartJsonMulti.getJSONObject(idToko);
                    Iterator<String> keys = dataPerToko.keys();
                    while (keys.hasNext()) {
                        String currentKey = keys.next();
                        JSONObject jsonObject = dataPerToko.getJSONObject(currentKey);
                        // An item is kept unless both ids match, so another variation of the same
                        // product stays. Kept items are re-keyed as idbarang + "v" + variasi_id.
                        if (!jsonObject.getString("idbarang").equals(idbarang) || !jsonObject.getString("variasi_id").equals(variasiId)) {
                            jsonObjectPerToko.put(jsonObject.getString("idbarang") + "v" + jsonObject.getString("variasi_id"), jsonObject);
                        }
                    }
                    // Stores left with no items are dropped, so removing the last item empties the
                    // cart and getBarang shows the empty layout.
                    if (jsonObjectPerToko.length() > 0){
                        newCart.put(idToko, jsonObjectPerToko);
                    }
                }
                cart.setCartJsonMulti(newCart.toString());

                getBarang();
                mActivity.setResult(Activity.RESULT_OK);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain information dialog with a single dismiss button. GetStock uses it for the server's
     * updated_message.
     */
    public void showDialogStock(String pesan) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.setCancelable(true);
        alertDialog.setTitle("Informasi");
        alertDialog.setMessage(pesan);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Mengerti", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every return to the fragment, so edits made in the product or order screens
        // show. On first display the list is built twice, once here and once in onCreateView.
        getBarang();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the voucher picker's code 105 with RESULT_OK is handled. The returned code fills
        // the field and the cursor moves to its end.
        if ((requestCode == 105) && (resultCode == Activity.RESULT_OK)) {
            editTextVoucher.setText(data.getStringExtra("kodevoucher"));
            editTextVoucher.setSelection(editTextVoucher.getText().length());
        }
    }

    /**
     * Posts the username, the whole cart JSON and order_version "2" to the stock-check endpoint.
     * It reconciles the cart with the server's reply.
     */
    class GetStock extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser;

        public GetStock() {
            jsonParser = new JSONParser();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mActivity);
            // Non-cancelable, so the cart stays blocked until the reply arrives or the request
            // fails.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Memuat keranjang");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("data", cart.getCartJsonMulti());
                params.put("order_version", "2");

                JSONObject jsonObject = jsonParser.makeHttpRequest("https://api.shopapp.example/api/client_api_v2/check_stock", "POST", params);
                if (jsonObject != null) {
                    return jsonObject;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null reply or any exception returns null, which onPostExecute shows as a
            // connection toast.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (jsonObject != null) {
                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");

                    // Success: every entry in "barang" is removed. Each removeBarang re-reads the
                    // cart and rebuilds the list, so n entries cause n rebuilds. An "updated"
                    // value of "1" then shows the server's explanation.
                    if (success == 1) {
                        JSONArray barangArray = jsonObject.getJSONArray("barang");
                        for (int i = 0; i < barangArray.length(); i++) {
                            JSONObject objectBarang = barangArray.getJSONObject(i);
                            String idbarang = objectBarang.getString("idbarang");
                            String variasiId = objectBarang.getString("variasi_id");
                            removeBarang(idbarang, variasiId);
                        }
                        if (jsonObject.getString("updated").equals("1")) {
                            showDialogStock(jsonObject.getString("updated_message"));
                        }
                    } else {
                        // A non-1 success shows the server's message and leaves the cart
                        // unchanged.
                        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mActivity, "Tidak terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Validates a voucher code. strings[0] is the username and strings[1] the code, in the order
     * processOrder passes them.
     */
    class GetVoucher extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser;

        public GetVoucher() {
            jsonParser = new JSONParser();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Validasi voucher");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", strings[0]);
                params.put("kodevoucher", strings[1]);

                JSONObject jsonObject = jsonParser.makeHttpRequest("https://api.shopapp.example/api/client_api_v2/get_voucher", "POST", params);
                if (jsonObject != null) {
                    return jsonObject;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (jsonObject != null) {
                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");

                    // Success shows a non-cancelable confirmation with the voucher's description.
                    // Oke continues checkout with the voucher's id, type, amount, minimum and
                    // maximum; Batal only closes.
                    if (success == 1) {
                        final String keterangan = jsonObject.getString("keterangan");
                        final String idvoucher = jsonObject.getString("idvoucher");
                        final String jenisvoucher = jsonObject.getString("jenisvoucher");
                        final String besarvoucher = jsonObject.getString("besarvoucher");
                        final String minimalvoucher = jsonObject.getString("minimal");
                        final String maksimalvoucher = jsonObject.getString("maksimal");

                        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Voucher");
                        alertDialog.setMessage("Anda akan menggunakan voucher : \n" + keterangan);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Oke", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                alertDialog.dismiss();
                                // The same routing as processOrder, but it reads weight and
                                // subtotal as they stand when Oke is tapped and sends the voucher
                                // fields plus "maksimal".
                                if (dataPref.getJenis() == 0 && weight > 0) {
                                    Intent intent = new Intent(mActivity, PengirimanActivity.class);
                                    intent.putExtra("berat", weight);
                                    intent.putExtra("harga", subtotal);
                                    intent.putExtra("idvoucher", idvoucher);
                                    intent.putExtra("jenisvoucher", jenisvoucher);
                                    intent.putExtra("besarvoucher", besarvoucher);
                                    intent.putExtra("minimal", minimalvoucher);
                                    intent.putExtra("maksimal", maksimalvoucher);
                                    intent.putExtra("kodevoucher", kodevoucher);
                                    startActivity(intent);
                                } else if ((dataPref.getJenis() == 0 && weight == 0) || dataPref.getJenis() == 1) {
                                    if (!orderWA){
                                        Intent intent = new Intent(mActivity, OrderActivity.class);
                                        intent.putExtra("ongkir_name", "e");
                                        intent.putExtra("ongkir_price", "0");
                                        intent.putExtra("nama", dataPref.getMemberNama());
                                        intent.putExtra("telepon", dataPref.getMemberTelepon());
                                        intent.putExtra("alamat", "e");
                                        intent.putExtra("kodepos", "e");
                                        intent.putExtra("keterangan", "");
                                        intent.putExtra("kecamatan", "e");
                                        intent.putExtra("kota", "e");
                                        intent.putExtra("provinsi", "e");
                                        intent.putExtra("destination", "e");
                                        intent.putExtra("weight", String.valueOf(weight));
                                        intent.putExtra("kurir", "e");
                                        intent.putExtra("ongkir", "0");
                                        intent.putExtra("latitude", "");
                                        intent.putExtra("longitude", "");
                                        intent.putExtra("jarak", "");
                                        intent.putExtra("lokasi", "");
                                        intent.putExtra("idvoucher", idvoucher);
                                        intent.putExtra("jenisvoucher", jenisvoucher);
                                        intent.putExtra("besarvoucher", besarvoucher);
                                        intent.putExtra("minimal", minimalvoucher);
                                        intent.putExtra("maksimal", maksimalvoucher);
                                        intent.putExtra("kodevoucher", kodevoucher);
                                        intent.putExtra("dropship", "0");
                                        intent.putExtra("dropship_nama", "");
                                        intent.putExtra("dropship_keterangan", "");
                                        startActivity(intent);
                                    }else{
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
                    } else {
                        // Rejected codes show the server's message, and the checkout does not
                        // continue.
                        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mActivity, "Tidak terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
