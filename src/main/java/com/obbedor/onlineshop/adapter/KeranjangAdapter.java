/*
 * Renders cart lines and routes each row's three actions (tap, edit and delete) to whichever
 * screen owns the list, chosen by the from value given at construction. With from 0, the adapter's
 * context must be MainFragmentActivity and the handler is the CartFragment currently in
 * frameLayoutContent; any other value casts the context to KeranjangActivity. The adapter holds no
 * cart state: the handlers receive the line's ids and details and do the work.
 */
package com.obbedor.onlineshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.fragment.CartFragment;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.model.BarangItem;

import java.util.ArrayList;

/**
 * Cart lines. from 0: the rows call back into the CartFragment that MainFragmentActivity shows;
 * from 1: into KeranjangActivity.
 */
public class KeranjangAdapter extends ArrayAdapter<BarangItem> {

    /**
     * 0 selects the CartFragment handlers; every other value selects KeranjangActivity.
     */
    int from;

    public KeranjangAdapter(Context context, ArrayList<BarangItem> barangItems, int from) {
        // ArrayAdapter never inflates resource 0, because getView inflates row_keranjang itself.
        super(context, 0, barangItems);
        this.from = from;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_keranjang, parent, false);
        }
        final BarangItem barangItem = getItem(position);
        TextView textViewKota = convertView.findViewById(R.id.textViewKota);
        TextView textViewNama = convertView.findViewById(R.id.textViewNama);
        TextView textViewHarga = convertView.findViewById(R.id.textViewHarga);
        Button buttonEdit = convertView.findViewById(R.id.buttonEdit);
        Button buttonHapus = convertView.findViewById(R.id.buttonHapus);

        textViewKota.setText(barangItem.getKota());
        // Visibility is set both ways on every call because a recycled row keeps the previous
        // line's state.
        textViewKota.setVisibility(barangItem.isTotal() ? View.VISIBLE : View.GONE);
        textViewNama.setText(barangItem.getNama());
        // Example: qty "2" and harga "15000" show "2 x Rp 15.000"; harga must be a whole-number
        // string.
        textViewHarga.setText(barangItem.getQty() + " x " + new Rupiah().toRupiah(barangItem.getHarga()));
        buttonEdit.setVisibility(barangItem.isEditable() ? View.VISIBLE : View.GONE);
        buttonHapus.setVisibility(barangItem.isEditable() ? View.VISIBLE : View.GONE);

        // Listeners are re-attached on each call so that a recycled row acts on its current line,
        // captured in the final barangItem.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from == 0) {
                    // Tapping the row passes the ids, name, price and image to showPopUp.
                    cartFragment().showPopUp(barangItem.getIdbarang(), barangItem.getIdvariasi(), barangItem.getNama(), barangItem.getHarga(), barangItem.getGambar());
                } else {
                    ((KeranjangActivity) getContext()).showPopUp(barangItem.getIdbarang(), barangItem.getIdvariasi(), barangItem.getNama(), barangItem.getHarga(), barangItem.getGambar());
                }
            }
        });
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from == 0) {
                    // Edit passes only the two ids.
                    cartFragment().editBarang(barangItem.getIdbarang(), barangItem.getIdvariasi());
                } else {
                    ((KeranjangActivity) getContext()).editBarang(barangItem.getIdbarang(), barangItem.getIdvariasi());
                }
            }
        });
        buttonHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from == 0) {
                    // Delete passes the name along with the ids.
                    cartFragment().removeBarangPopUp(barangItem.getIdbarang(), barangItem.getIdvariasi(), barangItem.getNama());
                } else {
                    ((KeranjangActivity) getContext()).removeBarangPopUp(barangItem.getIdbarang(), barangItem.getIdvariasi(), barangItem.getNama());
                }
            }
        });
        return convertView;
    }

    CartFragment cartFragment() {
        // Looks the fragment up at click time rather than holding a reference, so it finds
        // whatever the fragment manager currently has in frameLayoutContent; the cast fails if
        // anything other than a CartFragment is there.
        return (CartFragment) ((MainFragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent);
    }
}
