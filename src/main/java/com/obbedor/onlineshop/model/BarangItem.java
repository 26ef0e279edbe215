/*
 * Plain holder for one cart line as shown by KeranjangAdapter. All values are strings, as in the
 * cart JSON, and the two flags default to false.
 */
package com.obbedor.onlineshop.model;

/**
 * One cart line. total marks the first line of a run with the same idpengiriman, which shows the city.
 */
public class BarangItem {
    String idbarang;
    String idvariasi;
    /**
     * This field has a setter but no getter; the same holds for berat.
     */
    String idpengiriman;
    String kota;
    String nama;
    String harga;
    String gambar;
    String berat;
    /**
     * Kept as a string and shown as stored, e.g. "2" in "2 x Rp 15.000".
     */
    String qty;
    /**
     * When false, KeranjangAdapter hides the edit and delete buttons for this line.
     */
    boolean editable;
    /**
     * When false, KeranjangAdapter hides the row's city text.
     */
    boolean total;

    public void setIdbarang(String idbarang) {
        this.idbarang = idbarang;
    }

    public String getIdbarang() {
        return idbarang;
    }

    public void setIdvariasi(String idvariasi) {
        this.idvariasi = idvariasi;
    }

    public String getIdvariasi() {
        return idvariasi;
    }

    public void setIdpengiriman(String idpengiriman) {
        this.idpengiriman = idpengiriman;
    }

    public void setKota(String kota) {
        this.kota = kota;
    }

    public String getKota() {
        return kota;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getNama() {
        return nama;
    }

    public void setHarga(String harga) {
        this.harga = harga;
    }

    public String getHarga() {
        return harga;
    }

    public void setGambar(String gambar) {
        this.gambar = gambar;
    }

    public String getGambar() {
        return gambar;
    }

    public void setBerat(String berat) {
        this.berat = berat;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getQty() {
        return qty;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setTotal(boolean total) {
        this.total = total;
    }

    public boolean isTotal() {
        return total;
    }
}
