/*
 * Holds one voucher as four strings filled through setters. Only keterangan and kodevoucher have
 * getters, so idvoucher and jenisvoucher can be written here but not read back through this type.
 */
package com.obbedor.onlineshop.model;

public class VoucherItem {
    String idvoucher;
    String jenisvoucher;
    String keterangan;
    String kodevoucher;

    public void setIdvoucher(String idvoucher) {
        this.idvoucher = idvoucher;
    }

    public void setJenisvoucher(String jenisvoucher) {
        this.jenisvoucher = jenisvoucher;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public void setKodevoucher(String kodevoucher) {
        this.kodevoucher = kodevoucher;
    }

    public String getKodevoucher() {
        return kodevoucher;
    }
}
