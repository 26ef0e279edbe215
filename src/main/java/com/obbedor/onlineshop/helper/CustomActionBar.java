/*
 * Turns a title string into a SpannableString whose whole text carries a Calligraphy typeface
 * span, loaded from the font_default asset path, for use as an action bar title.
 */
package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import com.obbedor.onlineshop.R;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

/**
 * Action bar titles in the app's default font.
 */
public class CustomActionBar {

    Context context;

    public CustomActionBar(Context context) {
        this.context = context;
    }

    public CharSequence setActionBar(String judul) {
        SpannableString title = new SpannableString(judul);
        // The span covers 0 to length, so every character uses the font; EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge from taking it.
        title.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), context.getString(R.string.font_default))),
                0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return title;
    }
}
