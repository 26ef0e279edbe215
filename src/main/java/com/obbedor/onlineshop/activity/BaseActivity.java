/*
 * Shared base for the screens. Its two-argument setContentView installs the default font through
 * ViewPump, inflates the layout, creates dataPref, and colours and titles the action bar, so
 * subclasses must call it before touching dataPref. attachBaseContext wraps every screen's context
 * so that ViewPump can intercept inflation at all.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The set-up that the screens below share, as the cart, voucher, top-up and shipping screens do
 * it: the default font through ViewPump before the layout is inflated, the action bar in the
 * shop colour with its title in that font, and home closing the screen.
 */
abstract class BaseActivity extends AppCompatActivity {

    DataPref dataPref;

    /**
     * ViewPump.init must run before the one-argument setContentView, or the layout's views are
     * inflated without the font.
     */
    void setContentView(int layout, String judul) {
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.font_default))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(layout);

        dataPref = new DataPref(this);
        // The stored colour must be a string that Color.parseColor accepts, such as "#FF5722";
        // otherwise it throws IllegalArgumentException.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar(judul));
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
        // Returns true for every item, so no menu item falls through to the default handling.
        return true;
    }
}
