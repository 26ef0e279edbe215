/*
 * Lists the member's vouchers fetched from the get_all_voucher endpoint, in one of two modes
 * picked by the "voucher_select" Intent extra. In browse mode the list uses VoucherAdapter and no
 * item click listener is set. In select mode it uses VoucherSelectAdapter, and a tap returns that
 * voucher's kodevoucher to the caller with RESULT_OK and closes the screen. GetVoucher loads on
 * start and again on each pull-to-refresh, appending parsed items to voucherItems, which the click
 * handler indexes by position. For that reason a refresh replaces the list before it starts a new
 * load.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.VoucherAdapter;
import com.obbedor.onlineshop.adapter.VoucherSelectAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.VoucherItem;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherActivity extends AppCompatActivity {

    // adapter
    VoucherAdapter voucherAdapter;

    /**
     * Only one of the two adapters is ever set on the list, chosen by voucherSelect.
     */
    VoucherSelectAdapter voucherSelectAdapter;

    // custom data
    DataPref dataPref;

    // arraylist
    ArrayList<VoucherItem> voucherItems = new ArrayList<>();

    // list view
    ListView listViewVoucher;

    // layout
    LinearLayout layoutVoucherStatus;

    // swipe refresh layout
    SwipeRefreshLayout swipeRefreshLayoutListViewVoucher;

    // boolean
    boolean voucherSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump must be initialized before setContentView so the inflated views get the default
        // font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.font_default))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_voucher);

        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Voucher");

        CustomActionBar customActionBar = new CustomActionBar(this);

        getSupportActionBar().setTitle(customActionBar.setActionBar("Voucher"));

        // status bar uses the theme color darkened to 70%
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // For example, #3366CC gives 51 → 35, 102 → 71 and 204 → 142 after the 0.7 factor and
            // int truncation.
            int color = Color.parseColor(dataPref.getColor());
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);
            red = (int) (red * 0.7);
            green = (int) (green * 0.7);
            blue = (int) (blue * 0.7);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(red, green, blue));
        }

        listViewVoucher = findViewById(R.id.listViewVoucher);
        layoutVoucherStatus = findViewById(R.id.layoutVoucherStatus);
        // Hidden until a load finishes with success other than 1, so it does not flash during the
        // first fetch.
        layoutVoucherStatus.setVisibility(View.GONE);
        swipeRefreshLayoutListViewVoucher = findViewById(R.id.swipeRefreshLayoutListViewVoucher);

        RelativeLayout layoutBackground = findViewById(R.id.layoutBackground);
        layoutBackground.setBackgroundColor(Color.parseColor(dataPref.getBackgroundColor()));

        // Defaults to false, so a launch without the extra shows the browse list.
        voucherSelect = getIntent().getBooleanExtra("voucher_select", false);

        if (voucherSelect) {
            listViewVoucher.setDrawSelectorOnTop(true);

            listViewVoucher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes voucherItems directly; this works because the adapter was
                    // built from this same list when the load finished.
                    VoucherItem voucherItem = voucherItems.get(i);

                    String kodevoucher = voucherItem.getKodevoucher();

                    Intent intent = new Intent();

                    intent.putExtra("kodevoucher", kodevoucher);

                    // The caller gets kodevoucher with RESULT_OK; leaving by Up or Back instead
                    // gives the default RESULT_CANCELED with no data.
                    setResult(RESULT_OK, intent);

                    finish();
                }
            });
        }

        // First load; onPreExecute starts the spinner because no swipe is in progress.
        new GetVoucher().execute();

        swipeRefreshLayoutListViewVoucher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fresh list and a cleared adapter are needed because onPostExecute appends to
                // voucherItems; reusing the old list would list every voucher twice after a
                // refresh.
                voucherItems = new ArrayList<>();
                voucherAdapter = null;
                voucherSelectAdapter = null;
                listViewVoucher.setAdapter(null);

                new GetVoucher().execute();
            }
        });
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

    class GetVoucher extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // A swipe already shows the spinner; this covers the first load.
            if (!swipeRefreshLayoutListViewVoucher.isRefreshing())
                swipeRefreshLayoutListViewVoucher.setRefreshing(true);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {

                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());

                // A null reply from the parser and any exception both reach onPostExecute as null.
                return jsonParser.makeHttpRequest("https://api.onlineshop.example/api/client_api_v2/get_all_voucher", "POST", params);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Stopping the spinner first ensures it ends in every branch below, including the
            // JSONException path.
            if (swipeRefreshLayoutListViewVoucher.isRefreshing())
                swipeRefreshLayoutListViewVoucher.setRefreshing(false);

            if (jsonObject != null) {

                try {

                    int success = jsonObject.getInt("success");
                    jsonObject.getString("message");

                    if (success == 1) {

                        layoutVoucherStatus.setVisibility(View.GONE);

                        JSONArray jsonArray = jsonObject.getJSONArray("voucher");

                        // Each element needs all four keys. A missing key throws and stops the
                        // loop, leaving the items added so far in voucherItems with no adapter
                        // set.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject voucher = jsonArray.getJSONObject(i);

                            VoucherItem voucherItem = new VoucherItem();
                            voucherItem.setIdvoucher(voucher.getString("idvoucher"));
                            voucherItem.setJenisvoucher(voucher.getString("jenisvoucher"));
                            voucherItem.setKeterangan(voucher.getString("keterangan"));
                            voucherItem.setKodevoucher(voucher.getString("kodevoucher"));
                            voucherItems.add(voucherItem);
                        }

                        // voucherSelect picks the adapter that matches the click behaviour set up
                        // in onCreate.
                        if (!voucherSelect) {
                            voucherAdapter = new VoucherAdapter(VoucherActivity.this, voucherItems);
                            listViewVoucher.setAdapter(voucherAdapter);
                        } else {
                            voucherSelectAdapter = new VoucherSelectAdapter(VoucherActivity.this, voucherItems);
                            listViewVoucher.setAdapter(voucherSelectAdapter);
                        }

                    } else {
                        // Any success value other than 1 shows the status layout and leaves the
                        // list as it was, which is empty after a refresh.
                        layoutVoucherStatus.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // ShowToast shows its error toast, and the screen stays open so the user can pull
                // to refresh, unlike TopUpActivity, which closes on the same case.
                new ShowToast(VoucherActivity.this).ToastError();
            }
        }
    }
}
