/*
 * Formats integer amounts with a dot every three digits, optionally prefixed with "Rp ".
 */
package com.obbedor.onlineshop.helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Formats whole rupiah amounts: toRibuan("1500000") gives "1.500.000", toRupiah gives
 * "Rp 1.500.000".
 */
public class Rupiah {

    public String toRibuan(String angka) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        // Input must be a whole number within long range: "-2500" gives "-2.500", "999" stays
        // "999", and "1500.5" throws NumberFormatException.
        return new DecimalFormat("#,##0", symbols).format(Long.parseLong(angka));
    }

    public String toRupiah(String angka) {
        return "Rp " + toRibuan(angka);
    }
}
