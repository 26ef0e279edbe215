/*
 * Drives KeranjangActivity against the local server. Each test seeds the cart and shop settings,
 * starts the screen and waits for its stock check to be answered. It then checks the list and
 * subtotal, the empty cart, a refused check, removal from the popup, the voucher picker, a voucher
 * check with no route and the WhatsApp-only layout.
 */
package com.obbedor.onlineshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedor.onlineshop.AppTest;
import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class KeranjangActivityTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume; the wait lets the stock check
     * finish before the test reads anything.
     */
    KeranjangActivity start() throws Exception {
        KeranjangActivity activity = Robolectric.buildActivity(KeranjangActivity.class).setup().get();
        waitForRequest();
        return activity;
    }

    @Test
    public void listsTheStoredCart() throws Exception {
        cart(TWO_STORES);
        shop();
        KeranjangActivity activity = start();
        ListView list = activity.findViewById(R.id.listViewKeranjang);
        // Three cart lines plus the total row give 4; barangItems index 1 is the second line of
        // store 1.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Topi Rajut", activity.barangItems.get(1).getNama());
        // 2 x 50000 + 35000 + 55000 = 190000, summed across both stores.
        assertEquals(190000, activity.subtotal);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyCartToastsAndFinishesWithResultOk() throws Exception {
        // With no cart seeded, the screen toasts, sets RESULT_OK and finishes during start.
        KeranjangActivity activity = start();
        assertEquals("Keranjang belanja kosong", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void stockCheckRefusedByTheServerToastsItsMessage() throws Exception {
        cart(TWO_STORES);
        // Only the username differs from shop(). The server refuses it, the screen toasts the
        // server's message, and the stored cart keeps all three lines.
        shop().setUsername("tokolain");
        start();
        assertEquals("Toko tidak ditemukan", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new Cart(app()).getJumlahBarang());
    }

    @Test
    public void popUpHapusRemovesTheLineAtOnce() throws Exception {
        cart(TWO_STORES);
        shop();
        KeranjangActivity activity = start();
        ListView list = activity.findViewById(R.id.listViewKeranjang);
        // Clicking row 1 opens the popup for Topi Rajut, with its price formatted as Rp 35.000.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("Rp 35.000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewHarga)).getText().toString());
        // buttonHapus removes the line with no confirm dialog. Key 102v0 leaves store 1, two lines
        // remain, and the list shrinks to two lines plus the total row.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonHapus).performClick();
        JSONObject stored = new JSONObject(new Cart(app()).getCartJsonMulti());
        assertFalse(stored.getJSONObject("1").has("102v0"));
        assertEquals(2, new Cart(app()).getJumlahBarang());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void pickedVoucherFillsTheCodeField() throws Exception {
        cart(TWO_STORES);
        shop();
        KeranjangActivity activity = start();
        activity.findViewById(R.id.buttonSelectVoucher).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // receiveResult hands the picked code to the screen without running VoucherActivity.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("kodevoucher", "ONGKIR"));
        assertEquals("ONGKIR", activity.editTextVoucher.getText().toString());
    }

    @Test
    public void voucherCheckWithoutAnAnswerToastsOnce() throws Exception {
        cart(TWO_STORES);
        shop();
        KeranjangActivity activity = start();
        activity.editTextVoucher.setText("HEMAT10");
        // With no route to the server, checkout's voucher check toasts and starts no next screen.
        offline(() -> {
            activity.buttonSelesai.performClick();
            waitForRequest();
        });
        assertEquals("Tidak terhubung ke server. Coba lagi nanti.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void whatsAppOnlyHidesTheCheckoutButton() throws Exception {
        cart(TWO_STORES);
        DataPref dataPref = shop();
        // With both WhatsApp flags set, only the WhatsApp order button stays visible.
        dataPref.setViaWa(1);
        dataPref.setViaWaOnly(1);
        KeranjangActivity activity = start();
        assertEquals(View.VISIBLE, activity.buttonOrderWA.getVisibility());
        assertEquals(View.GONE, activity.buttonSelesai.getVisibility());
    }
}
