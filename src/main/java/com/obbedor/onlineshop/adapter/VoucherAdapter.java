/*
 * Fills list rows with each voucher's code and keterangan, inflating row_voucher only when no
 * recycled view is given.
 */
package com.obbedor.onlineshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.model.VoucherItem;

import java.util.ArrayList;

/**
 * Vouchers: a row shows the code and its keterangan.
 */
public class VoucherAdapter extends ArrayAdapter<VoucherItem> {

    public VoucherAdapter(Context context, ArrayList<VoucherItem> voucherItems) {
        // Resource 0 is unused because getView inflates its own layout.
        super(context, 0, voucherItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_voucher, parent, false);
        }
        VoucherItem voucherItem = getItem(position);
        ((TextView) convertView.findViewById(R.id.textViewKodeVoucher)).setText(voucherItem.getKodevoucher());
        ((TextView) convertView.findViewById(R.id.textViewKeterangan)).setText(voucherItem.getKeterangan());
        return convertView;
    }
}
