/*
 * Stores shop settings, contact handles, member session data and screen flags in one app-private
 * SharedPreferences file, read and written as key/value pairs. Every setter except setMember
 * writes one key through the shared editor and commits at once; setMember writes five keys in a
 * single commit. Every getter reads its key with a fixed default, so callers get a value even
 * before anything has been saved. Every instance opens the same file name, so a value saved
 * through one instance can be read through another.
 */
package com.obbedor.onlineshop.app;

import android.content.Context;
import android.content.SharedPreferences;

public class DataPref {

    /**
     * Name of the preference file on the device. Changing it opens a different file, and values
     * saved under the old name would no longer be read.
     */
    private static final String PREF_NAME = "bmsdtprfsv";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    /**
     * The editor is created once in the constructor and reused by every setter. commit() writes to
     * storage synchronously before the setter returns.
     */
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    Context _context;

    /**
     * These values are the stored key names, so each one must stay byte-for-byte the same to keep
     * reading data already saved. Field names and key text differ in places: BANNER's key is upper
     * case, and `email` holds "contact_email", which is separate from MEMBER_EMAIL's "email".
     */
    String
            USERNAME = "username",
            NAMA_TOKO = "namatoko",
            TENTANG = "tentang",
            SMS = "sms",
            BBM = "bbm",
            WA = "wa",
            LINE = "line",
            COLOR = "color",
            KODE = "kodepesanan",
            INFO = "info",
            PEMBAYARAN = "pembayaran",
            BANNER = "BANNER",
            BANNER_DESC = "banner_description",
            LOKASI_LAT = "lokasi_lat",
            LOKASI_LON = "lokasi_lon",
            PENGIRIMAN = "pengiriman",
            DELIVERY = "delivery",
            SALDO = "saldo",
            WEBSITE = "website",
            MEMBER_EMAIL = "email",
            MEMBER_KODE = "qqq",
            MEMBER_TOKEN = "kkk",
            MEMBER_NAMA = "nama",
            MEMBER_TELEPON = "telepon",
            MEMBER_LOGGED_IN = "logged_in",
            LOGIN_SKIP = "login_skip",
            KODE_PEMBAYARAN = "kode_pembayaran",
            DROPSHIP = "dropship",
            Favorit = "produkfavorit",
            Jenis = "jenistoko",
            Pencarian = "riwayatpencarian",
            menuPembayaran = "menupembayaran",
            menuPengiriman = "menupengiriman",
            menuKonfirmasi = "menukonfirmasipembayaran",
            menuChat = "menuchat",
            menuTestimoni = "menuTestimoni",
            LAST_POPUP = "lastpopup",
            judulToko = "judultoko",
            backgroundColor = "backgroundcolor",
            colorSaved = "colorSaved",
            telegram = "telegram",
            facebook = "faecbook",
            email = "contact_email",
            instagram = "instagram",
            viewList = "view_list",
            viaWa = "via_wa",
            viaWaOnly = "via_wa_only",
            cod = "cod",
            codMin = "cod_min",
            codMax = "cod_max",
            codBiaya = "cod_biaya"
    ;

    /**
     * The context must be non-null. Android caches SharedPreferences by name within a process, so
     * every instance reads the same underlying store.
     */
    public DataPref(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setNamaToko(String value) {
        editor.putString(NAMA_TOKO, value);
        editor.commit();
    }

    public String getNamaToko() {
        // Returns null until a name is saved. Callers must handle null here and in the other
        // getters whose default is null.
        return pref.getString(NAMA_TOKO, null);
    }

    /**
     * An int code, separate from the string stored by setPembayaran.
     */
    public void setKodePembayaran(int value) {
        editor.putInt(KODE_PEMBAYARAN, value);
        editor.commit();
    }

    /**
     * Returns 0 when no payment code has been saved.
     */
    public int getKodePembayaran() {
        return pref.getInt(KODE_PEMBAYARAN, 0);
    }

    public void setDropship(int value) {
        editor.putInt(DROPSHIP, value);
        editor.commit();
    }

    public int getDropship() {
        return pref.getInt(DROPSHIP, 0);
    }

    public void setUsername(String value) {
        editor.putString(USERNAME, value);
        editor.commit();
    }

    public String getUsername() {
        return pref.getString(USERNAME, null);
    }

    public void setColor(String value) {
        editor.putString(COLOR, value);
        editor.commit();
    }

    public String getColor() {
        // Falls back to the hex colour text "#000000" when nothing is stored, so the result can be
        // parsed without a null check.
        return pref.getString(COLOR, "#000000");
    }

    public void setTentang(String value) {
        editor.putString(TENTANG, value);
        editor.commit();
    }

    public String getTentang() {
        return pref.getString(TENTANG, null);
    }

    public void setSms(String value) {
        editor.putString(SMS, value);
        editor.commit();
    }

    public String getSms() {
        return pref.getString(SMS, null);
    }

    public void setBbm(String value) {
        editor.putString(BBM, value);
        editor.commit();
    }

    public String getBbm() {
        return pref.getString(BBM, null);
    }

    public void setWa(String value) {
        editor.putString(WA, value);
        editor.commit();
    }

    public String getWa() {
        return pref.getString(WA, null);
    }

    public void setLine(String value) {
        editor.putString(LINE, value);
        editor.commit();
    }

    public String getLine() {
        return pref.getString(LINE, null);
    }

    public void setKode(String value) {
        editor.putString(KODE, value);
        editor.commit();
    }

    public String getKode() {
        return pref.getString(KODE, null);
    }

    public void setPembayaran(String value) {
        editor.putString(PEMBAYARAN, value);
        editor.commit();
    }

    public String getPembayaran() {
        return pref.getString(PEMBAYARAN, null);
    }

    public void setBanner(int value) {
        editor.putInt(BANNER, value);
        editor.commit();
    }

    public int getBanner() {
        return pref.getInt(BANNER, 0);
    }

    public void setBannerDesc(String value) {
        editor.putString(BANNER_DESC, value);
        editor.commit();
    }

    public String getBannerDesc() {
        return pref.getString(BANNER_DESC, null);
    }

    public void setInfo(boolean value) {
        editor.putBoolean(INFO, value);
        editor.commit();
    }

    public boolean getInfo() {
        // Unlike the other boolean flags, this one defaults to true. It reads as enabled until
        // setInfo(false) is called.
        return pref.getBoolean(INFO, true);
    }

    /**
     * All five member fields are written in one commit, so they are saved together. The member
     * token is not touched here; it is kept only through setMemberToken. Passing null for a string
     * removes that key, and its getter then returns "".
     */
    public void setMember(String email, String nama, String kode, String telepon, boolean isLoggedIn) {
        editor.putString(MEMBER_EMAIL, email);
        editor.putString(MEMBER_NAMA, nama);
        editor.putString(MEMBER_KODE, kode);
        editor.putString(MEMBER_TELEPON, telepon);
        editor.putBoolean(MEMBER_LOGGED_IN, isLoggedIn);
        editor.commit();
    }

    public String getMemberEmail() {
        // The member getters default to the empty string rather than null. An unset member reads
        // as blank fields.
        return pref.getString(MEMBER_EMAIL, "");
    }

    public String getMemberNama() {
        return pref.getString(MEMBER_NAMA, "");
    }

    public String getMemberTelepon() {
        return pref.getString(MEMBER_TELEPON, "");
    }

    /**
     * Reads the MEMBER_KODE key, which is set only through setMember.
     */
    public String getMemberKode() {
        return pref.getString(MEMBER_KODE, "");
    }

    public boolean isLoggedIn() {
        // Stays false until setMember is called with isLoggedIn true. Clearing it takes another
        // setMember call with false.
        return pref.getBoolean(MEMBER_LOGGED_IN, false);
    }

    public void setLoginSkip(boolean value) {
        editor.putBoolean(LOGIN_SKIP, value);
        editor.commit();
    }

    public boolean getLoginSkip() {
        return pref.getBoolean(LOGIN_SKIP, false);
    }

    /**
     * Replaces only the email key. Name, code, phone and the logged-in flag keep their stored
     * values.
     */
    public void setMemberEmail(String value) {
        editor.putString(MEMBER_EMAIL, value);
        editor.commit();
    }

    public void setMemberToken(String value) {
        editor.putString(MEMBER_TOKEN, value);
        editor.commit();
    }

    public String getMemberToken() {
        // Unlike the other member getters, the token defaults to null, so an empty string and
        // "never saved" can be told apart.
        return pref.getString(MEMBER_TOKEN, null);
    }

    /**
     * Latitude and longitude are stored as text, and any numeric parsing is left to the caller.
     * Each returns null until it is set.
     */
    public void setLokasiLat(String value) {
        editor.putString(LOKASI_LAT, value);
        editor.commit();
    }

    public String getLokasiLat() {
        return pref.getString(LOKASI_LAT, null);
    }

    public void setLokasiLon(String value) {
        editor.putString(LOKASI_LON, value);
        editor.commit();
    }

    public String getLokasiLon() {
        return pref.getString(LOKASI_LON, null);
    }

    public void setPengiriman(int value) {
        editor.putInt(PENGIRIMAN, value);
        editor.commit();
    }

    public int getPengiriman() {
        // Shipping defaults to 1, while most int settings here default to 0.
        return pref.getInt(PENGIRIMAN, 1);
    }

    public void setDelivery(int value) {
        editor.putInt(DELIVERY, value);
        editor.commit();
    }

    public int getDelivery() {
        return pref.getInt(DELIVERY, 0);
    }

    public void setSaldo(int value) {
        editor.putInt(SALDO, value);
        editor.commit();
    }

    public int getSaldo() {
        return pref.getInt(SALDO, 0);
    }

    public void setFavorit(String value) {
        editor.putString(Favorit, value);
        editor.commit();
    }

    public String getFavorit() {
        // Defaults to the text "{}" rather than null when no favourites are stored.
        return pref.getString(Favorit, "{}");
    }

    public void setJenis(int value) {
        editor.putInt(Jenis, value);
        editor.commit();
    }

    public int getJenis() {
        return pref.getInt(Jenis, 0);
    }

    public void setPencarian(String value) {
        editor.putString(Pencarian, value);
        editor.commit();
    }

    public String getPencarian() {
        // Null means no search history has been saved yet.
        return pref.getString(Pencarian, null);
    }

    public void setMenuPembayaran(int value) {
        editor.putInt(menuPembayaran, value);
        editor.commit();
    }

    public int getMenuPembayaran() {
        return pref.getInt(menuPembayaran, 0);
    }

    public void setMenuPengiriman(int value) {
        editor.putInt(menuPengiriman, value);
        editor.commit();
    }

    public int getMenuPengiriman() {
        return pref.getInt(menuPengiriman, 0);
    }

    public void setMenuKonfirmasi(int value) {
        editor.putInt(menuKonfirmasi, value);
        editor.commit();
    }

    public int getMenuKonfirmasi() {
        return pref.getInt(menuKonfirmasi, 0);
    }

    /**
     * Overwrites only the member name, the same key that setMember writes and getMemberNama reads.
     */
    public void setMemberNama(String data) {
        editor.putString(MEMBER_NAMA, data);
        editor.commit();
    }


    public void setWebsite(String data) {
        editor.putString(WEBSITE, data);
        editor.commit();
    }

    public String getWebsite() {
        return pref.getString(WEBSITE, null);
    }


    public void setLastPopUp(String data) {
        editor.putString(LAST_POPUP, data);
        editor.commit();
    }

    public String getLastPopUp() {
        // Until setLastPopUp stores a value, returns the Unix epoch written as year-month-day
        // hour:minute:second. Stored values need the same layout if they are parsed or compared
        // the same way.
        return pref.getString(LAST_POPUP, "1970-01-01 00:00:00");
    }

    public void setMenuChat(int value) {
        editor.putInt(menuChat, value);
        editor.commit();
    }

    public int getMenuChat() {
        return pref.getInt(menuChat, 0);
    }


    public void setJudulToko(String value) {
        editor.putString(judulToko, value);
        editor.commit();
    }

    public String getJudulToko() {
        return pref.getString(judulToko, null);
    }

    public void setMenuTestimoni(int value) {
        editor.putInt(menuTestimoni, value);
        editor.commit();
    }

    public int getMenuTestimoni() {
        return pref.getInt(menuTestimoni, 0);
    }

    public void setBackgroundColor(String value) {
        editor.putString(backgroundColor, value);
        editor.commit();
    }

    public String getBackgroundColor() {
        // Defaults to "#ffffff", the opposite of getColor's "#000000".
        return pref.getString(backgroundColor, "#ffffff");
    }

    public void setColorSaved(boolean value) {
        editor.putBoolean(colorSaved, value);
        editor.commit();
    }

    public boolean isColorSaved() {
        // False until setColorSaved(true) is called.
        return pref.getBoolean(colorSaved, false);
    }

    public void setContactEmail(String value) {
        // Uses the "contact_email" key, so the shop's contact address never overwrites the
        // member's email stored under "email".
        editor.putString(email, value);
        editor.commit();
    }

    public String getContactEmail() {
        return pref.getString(email, "");
    }

    public void setTelegram(String value) {
        editor.putString(telegram, value);
        editor.commit();
    }

    public String getTelegram() {
        // The contact handle getters (Telegram, Facebook, Instagram, contact email) default to "",
        // while SMS, BBM, WA and LINE default to null.
        return pref.getString(telegram, "");
    }

    public void setFacebook(String value) {
        editor.putString(facebook, value);
        editor.commit();
    }

    public String getFacebook() {
        return pref.getString(facebook, "");
    }

    public void setInstagram(String value) {
        editor.putString(instagram, value);
        editor.commit();
    }

    public String getInstagram() {
        return pref.getString(instagram, "");
    }

    public void setViewList(int value) {
        editor.putInt(viewList, value);
        editor.commit();
    }

    public int getViewList() {
        // The view mode defaults to 1 rather than 0.
        return pref.getInt(viewList, 1);
    }

    public void setViaWa(int value) {
        editor.putInt(viaWa, value);
        editor.commit();
    }

    public int getViaWa() {
        return pref.getInt(viaWa, 0);
    }

    public void setViaWaOnly(int value) {
        editor.putInt(viaWaOnly, value);
        editor.commit();
    }

    public int getViaWaOnly() {
        return pref.getInt(viaWaOnly, 0);
    }

    public void setCod(int value) {
        editor.putInt(cod, value);
        editor.commit();
    }

    public int getCod() {
        return pref.getInt(cod, 0);
    }

    public void setCodMin(int value) {
        editor.putInt(codMin, value);
        editor.commit();
    }

    public int getCodMin() {
        // Returns 50000 until a minimum is saved; getCodMax likewise falls back to 3000000.
        // Nothing here checks that the minimum stays at or below the maximum.
        return pref.getInt(codMin, 50000);
    }

    public void setCodMax(int value) {
        editor.putInt(codMax, value);
        editor.commit();
    }

    public int getCodMax() {
        return pref.getInt(codMax, 3000000);
    }

    public void setCodBiaya(int value) {
        editor.putInt(codBiaya, value);
        editor.commit();
    }

    public int getCodBiaya() {
        // The fee defaults to 0, as does the cod switch from getCod.
        return pref.getInt(codBiaya, 0);
    }

}
