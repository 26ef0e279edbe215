/*
 * Builds spinner rows for shipping options from ShipmentItem: each row shows the option's name,
 * its price formatted by Rupiah and its description, and the dropdown list uses the very same
 * rows.
 */
package com.obbedor.onlineshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.model.ShipmentItem;

import java.util.ArrayList;

/**
 * Shipping options in a spinner: name, price in rupiah and description.
 */
public class SpinnerShipmentAdapter extends ArrayAdapter<ShipmentItem> {

    public SpinnerShipmentAdapter(Context context, ArrayList<ShipmentItem> shipmentItems) {
        // Resource 0 is unused, since getView inflates row_shipment itself.
        super(context, 0, shipmentItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_shipment, parent, false);
        }
        ShipmentItem shipmentItem = getItem(position);
        ((TextView) convertView.findViewById(R.id.textViewNama)).setText(shipmentItem.getShipment_name());
        ((TextView) convertView.findViewById(R.id.textViewHarga)).setText(new Rupiah().toRupiah(shipmentItem.getShipment_price()));
        ((TextView) convertView.findViewById(R.id.textViewKeterangan)).setText(shipmentItem.getShipment_description());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Delegating makes the closed spinner and the open dropdown look identical.
        return getView(position, convertView, parent);
    }
}
