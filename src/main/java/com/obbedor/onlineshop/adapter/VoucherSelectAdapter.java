/*
 * Adds no behaviour of its own: every row is built by VoucherAdapter.getView, so changes to
 * voucher rows belong there.
 */
package com.obbedor.onlineshop.adapter;

import android.content.Context;

import com.obbedor.onlineshop.model.VoucherItem;

import java.util.ArrayList;

/**
 * The voucher list in select mode, where VoucherActivity returns the tapped row's code.
 */
public class VoucherSelectAdapter extends VoucherAdapter {

    public VoucherSelectAdapter(Context context, ArrayList<VoucherItem> voucherItems) {
        super(context, voucherItems);
    }
}
