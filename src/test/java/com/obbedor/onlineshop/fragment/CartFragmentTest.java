/*
 * Tests CartFragment as MainFragmentActivity hosts it in frameLayoutContent. Coverage includes the
 * empty state, grouping by shipping origin and the totals, the stock check that prunes lines,
 * confirmed removal and editing qty in BarangActivity. It also covers voucher picking and
 * checking, checkout through sign-in to shipping or straight to OrderActivity, the WhatsApp text
 * and the continue-shopping restart. start() sets controller, activity and fragment for the
 * helpers, so it runs first in each test.
 */
package com.obbedor.onlineshop.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obbedor.onlineshop.AppTest;
import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.OrderActivity;
import com.obbedor.onlineshop.activity.PengirimanActivity;
import com.obbedor.onlineshop.activity.VoucherActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CartFragmentTest extends AppTest {

    ActivityController<MainFragmentActivity> controller;
    MainFragmentActivity activity;
    CartFragment fragment;

    void start() throws Exception {
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        activity = controller.get();
        fragment = (CartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent);
        waitForRequest();
    }

    /**
     * Builds a fresh row view from the adapter, so each call reflects the current data rather than
     * a view on screen.
     */
    View row(int position) {
        ListView list = activity.findViewById(R.id.listViewKeranjang);
        return list.getAdapter().getView(position, null, list);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    /**
     * Takes the next started intent off the queue and asserts its target, so each call consumes
     * one start.
     */
    Intent started(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Consumes the next start, checks it opens the WhatsApp send link to the shop's wa number
     * without its plus sign and that the hint toast shows, then returns the decoded message.
     */
    String whatsAppText() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("https://api.whatsapp.com/send?phone=6281234567890&text="));
        assertEquals("Tap tombol kirim di aplikasi WhatsApp", ShadowToast.getTextOfLatestToast());
        return Uri.parse(intent.getDataString()).getQueryParameter("text");
    }

    @Test
    public void emptyCartShowsItsNoticeAndHidesTheBadge() throws Exception {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCartEmpty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutNavigasi).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textViewJumlahKeranjang).getVisibility());
    }

    @Test
    public void linesOfOneShippingOriginShareOneCityLineAndAddUp() throws Exception {
        // Six lines: store 1 ships from origins A, A and B, and store 2 from A, B and A.
        cart("{\"1\":{" + line("101", "0", "A", "Jakarta", "a", "1000", "10", "1") + "," + line("101", "1", "A", "Jakarta", "b", "2000", "20", "2") + ","
                + line("102", "0", "B", "Bandung", "c", "3000", "30", "3") + "},\"2\":{" + line("101", "0", "A", "Jakarta", "d", "1000", "0", "1") + ","
                + line("102", "0", "B", "Bandung", "e", "1000", "0", "1") + "," + line("101", "1", "A", "Jakarta", "f", "1000", "0", "1") + "}}");
        shop().setJenis(0);
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        activity = controller.get();
        fragment = (CartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent);

        boolean[] expected = {true, false, true, true, true, true};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("line " + i, expected[i], fragment.barangItems.get(i).isTotal());
        }
        // Price x qty summed: 1000 + 4000 + 9000 + 1000 + 1000 + 1000 = 17000; weight 10 + 40 + 90
        // + 0 = 140.
        assertEquals(17000, fragment.subtotal);
        assertEquals(140, fragment.weight);
    }

    @Test
    public void stockCheckRemovesLinesTheServerListsAndExplains() throws Exception {
        cart("{\"1\":{" + line("101", "0", "1", "Jakarta", "Kaos Polos", "50000", "200", "2") + ","
                + line("201", "0", "1", "Jakarta", "Madu Hutan", "80000", "500", "1") + "}}");
        start();
        // After the stock check, 201v0 is gone, an Informasi dialog names Madu Hutan, and one line
        // plus the total row remain.
        JSONObject stored = new JSONObject(new Cart(app()).getCartJsonMulti()).getJSONObject("1");
        assertTrue(stored.has("101v0"));
        assertFalse(stored.has("201v0"));
        assertEquals("Informasi", title(dialog()));
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("Madu Hutan"));
        assertEquals(2, ((ListView) activity.findViewById(R.id.listViewKeranjang)).getAdapter().getCount());
    }

    @Test
    public void confirmRemovesOnlyTheLineWithBothIdsAndDropsAnEmptyStore() throws Exception {
        cart(TWO_STORES);
        start();
        // Row 2 is store 2's only line; the negative button keeps it, so three lines remain.
        row(2).findViewById(R.id.buttonHapus).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, new Cart(app()).getJumlahBarang());

        row(2).findViewById(R.id.buttonHapus).performClick();
        assertEquals("Hapus Produk", title(dialog()));
        // Confirming removes only 101v1 and keeps 101v0 in store 1, which shares idbarang 101;
        // store 2 is dropped once empty.
        press(DialogInterface.BUTTON_POSITIVE);
        JSONObject stored = new JSONObject(new Cart(app()).getCartJsonMulti());
        assertFalse(stored.has("2"));
        assertTrue(stored.getJSONObject("1").has("101v0"));
        assertTrue(stored.getJSONObject("1").has("102v0"));
        assertEquals(3, ((ListView) activity.findViewById(R.id.listViewKeranjang)).getAdapter().getCount());
    }

    @Test
    public void editOpensTheProductWhoseNewQtyShowsInTheCart() throws Exception {
        cart(TWO_STORES);
        start();
        row(0).performClick();
        assertEquals("Rp 50.000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewHarga)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonEdit).performClick();
        Intent edit = started(BarangActivity.class);
        assertEquals("101", edit.getStringExtra("idbarang"));
        assertEquals("0", edit.getStringExtra("variasi_id"));

        // Saving qty 5 in BarangActivity writes the stored cart and finishes that screen.
        BarangActivity barang = Robolectric.buildActivity(BarangActivity.class, edit).setup().get();
        ((TextView) barang.findViewById(R.id.editTextQty)).setText("5");
        barang.findViewById(R.id.buttonSimpan).performClick();
        assertTrue(barang.isFinishing());

        // The host goes through pause, stop, restart and resume, as when returning from
        // BarangActivity. Row 0 then shows 5 and the subtotal is 5 x 50000 + 35000 + 55000 =
        // 340000.
        controller.pause().stop().restart().start().resume();
        assertEquals("5 x Rp 50.000", ((TextView) row(0).findViewById(R.id.textViewHarga)).getText().toString());
        assertEquals(340000, fragment.subtotal);
    }

    @Test
    public void pickedVoucherFillsTheCodeField() throws Exception {
        cart(TWO_STORES);
        start();
        click(R.id.buttonSelectVoucher);
        Intent pick = started(VoucherActivity.class);
        assertTrue(pick.getBooleanExtra("voucher_select", false));
        // The picker result is fed back without running VoucherActivity.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("kodevoucher", "HEMAT10"));
        assertEquals("HEMAT10", fragment.editTextVoucher.getText().toString());
    }

    @Test
    public void checkoutSendsAGuestToSignInThenGoesOnToShipping() throws Exception {
        cart(TWO_STORES);
        // A signed-out member's checkout opens LoginActivity with the extra to = 2 instead of
        // shipping.
        shop().setMember("", "", "", "", false);
        start();
        click(R.id.buttonSelesai);
        Intent login = started(LoginActivity.class);
        assertEquals(2, login.getIntExtra("to", 0));

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) loginActivity.findViewById(R.id.editTextNama)).setText("Budi");
        ((TextView) loginActivity.findViewById(R.id.editTextEmail)).setText("budi@example.com");
        loginActivity.findViewById(R.id.buttonLogin).performClick();
        assertTrue(loginActivity.isFinishing());

        // Once signed in, checkout opens PengirimanActivity with berat 700 and harga 190000 from
        // TWO_STORES and an empty voucher code.
        click(R.id.buttonSelesai);
        Intent shipping = started(PengirimanActivity.class);
        assertEquals(700, shipping.getIntExtra("berat", 0));
        assertEquals(190000, shipping.getIntExtra("harga", 0));
        assertEquals("", shipping.getStringExtra("kodevoucher"));
    }

    @Test
    public void checkoutWithoutWeightOpensTheOrderWithPlaceholders() throws Exception {
        // The only line weighs 0, so checkout skips shipping and opens OrderActivity with e for
        // address and courier and 0 for weight and cost.
        cart("{\"1\":{" + line("101", "0", "1", "Jakarta", "Kaos Polos", "50000", "0", "2") + "}}");
        shop();
        start();
        click(R.id.buttonSelesai);
        Intent order = started(OrderActivity.class);
        assertEquals("e", order.getStringExtra("alamat"));
        assertEquals("0", order.getStringExtra("weight"));

        OrderActivity orderActivity = Robolectric.buildActivity(OrderActivity.class, order).setup().get();
        String shown = ((TextView) orderActivity.findViewById(R.id.textViewOrder)).getText().toString();
        assertTrue(shown.contains("nama: Budi\n"));
        assertTrue(shown.contains("kurir: e\n"));
        assertTrue(shown.contains("ongkir: 0\n"));
    }

    @Test
    public void voucherCodeIsCheckedAndCarriedToShipping() throws Exception {
        cart(TWO_STORES);
        shop();
        start();
        fragment.editTextVoucher.setText("HEMAT10");
        // With no route the check toasts; NOPE is refused and starts nothing; HEMAT10 shows a
        // Voucher dialog whose positive button opens shipping.
        offline(() -> {
            click(R.id.buttonSelesai);
            waitForRequest();
        });
        assertEquals("Tidak terhubung ke server. Coba lagi nanti.", ShadowToast.getTextOfLatestToast());

        fragment.editTextVoucher.setText("NOPE");
        click(R.id.buttonSelesai);
        waitForRequest();
        assertEquals("Voucher tidak ditemukan", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        fragment.editTextVoucher.setText("HEMAT10");
        click(R.id.buttonSelesai);
        waitForRequest();
        assertEquals("Voucher", title(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent shipping = started(PengirimanActivity.class);
        assertEquals("HEMAT10", shipping.getStringExtra("kodevoucher"));
        // The server's voucher values travel as string extras next to the int berat.
        assertEquals("1", shipping.getStringExtra("idvoucher"));
        assertEquals("10", shipping.getStringExtra("besarvoucher"));
        assertEquals("20000", shipping.getStringExtra("maksimal"));
        assertEquals(700, shipping.getIntExtra("berat", 0));
    }

    @Test
    public void whatsAppOrderCarriesTheCartAndAVoucherLineOnlyWithACode() throws Exception {
        cart(TWO_STORES);
        shop().setJenis(1);
        start();
        click(R.id.buttonOrderWA);
        String text = whatsAppText();
        // Lines group under each origin city in backticks, with product names in asterisks and qty
        // x price; the total and the shop name follow, and there is no voucher line without a
        // code.
        assertTrue(text.startsWith("Hai, saya mau pesan:\n\n\n```Jakarta```\n*Kaos Polos*\n2 x 50.000\n*Topi Rajut*\n1 x 35.000\n\n```Bandung```"));
        assertTrue(text.contains("\n*Rp 190.000*"));
        assertFalse(text.contains("Kode Voucher"));
        assertTrue(text.endsWith("_Dipesan melalui aplikasi *Toko Online*_"));

        // With a code, the WhatsApp order first runs the voucher check and its dialog, then the
        // text gains the Kode Voucher line.
        fragment.editTextVoucher.setText("HEMAT10");
        click(R.id.buttonOrderWA);
        waitForRequest();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(whatsAppText().contains("\n\nKode Voucher: *HEMAT10*"));
    }

    @Test
    public void continueShoppingRestartsTheMainScreenInANewTask() throws Exception {
        cart(TWO_STORES);
        start();
        click(R.id.buttonBelanja);
        Intent main = started(MainFragmentActivity.class);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Only the two task flags are masked, so other flags on the intent do not affect the
        // check.
        assertEquals(flags, main.getFlags() & flags);
    }
}
