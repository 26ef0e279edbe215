package com.obbedor.onlineshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.model.VoucherItem;

import java.util.ArrayList;

/**
 * Vouchers: a row shows the code and its keterangan.
 */
public class VoucherAdapter extends BaseAdapter {

    Context context;
    ArrayList<VoucherItem> voucherItems;

    public VoucherAdapter(Context context, ArrayList<VoucherItem> voucherItems) {
        this.context = context;
        this.voucherItems = voucherItems;
    }

    @Override
    public int getCount() {
        return voucherItems.size();
    }

    @Override
    public Object getItem(int position) {
        return voucherItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_voucher, parent, false);
        }
        VoucherItem voucherItem = voucherItems.get(position);
        ((TextView) convertView.findViewById(R.id.textViewKodeVoucher)).setText(voucherItem.getKodevoucher());
        ((TextView) convertView.findViewById(R.id.textViewKeterangan)).setText(voucherItem.getKeterangan());
        return convertView;
    }
}
