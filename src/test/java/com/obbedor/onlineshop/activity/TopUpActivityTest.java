/*
 * Tests the top-up screen, started with a saldo of 25000. A suggested amount is sent and opens the
 * order detail, an amount under five digits is stopped on the device, and the server refuses a
 * signed-out member.
 */
package com.obbedor.onlineshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obbedor.onlineshop.AppTest;
import com.obbedor.onlineshop.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TopUpActivityTest extends AppTest {

    TopUpActivity start() {
        return Robolectric.buildActivity(TopUpActivity.class,
                new Intent(app(), TopUpActivity.class).putExtra("saldo", "25000")).setup().get();
    }

    @Test
    public void suggestedAmountTopsUpAndOpensTheOrder() throws Exception {
        shop();
        TopUpActivity activity = start();
        assertEquals("Rp 25.000", activity.textViewSaldo.getText().toString());
        // Suggestion button 3 puts 50000 into the amount field.
        activity.buttonSuggestionSaldo3.performClick();
        assertEquals("50000", activity.editTextSaldo.getText().toString());

        // A top-up that succeeds starts PesananDetailActivity with konfirmasi true and a
        // kodepesanan starting with TOPUP, then finishes this screen.
        activity.buttonTambah.performClick();
        waitForRequest();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(PesananDetailActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getBooleanExtra("konfirmasi", false));
        assertTrue(activity.isFinishing());

        // The detail screen is built from that intent to check that it shows the same kodepesanan.
        PesananDetailActivity detail = Robolectric.buildActivity(PesananDetailActivity.class, order).setup().get();
        assertEquals("Kode pesanan: " + order.getStringExtra("kodepesanan"),
                ((TextView) detail.findViewById(R.id.textViewKodePesanan)).getText().toString());
        assertTrue(order.getStringExtra("kodepesanan").startsWith("TOPUP"));
    }

    @Test
    public void amountUnderFiveDigitsShowsTheSnackbarAndSendsNothing() throws Exception {
        shop();
        TopUpActivity activity = start();
        // 9999 has four digits, so a snackbar appears with no progress dialog, meaning no request
        // was sent.
        activity.editTextSaldo.setText("9999");
        activity.buttonTambah.performClick();
        waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("Masukkan nominal dengan benar", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedTopUpToastsAndStays() throws Exception {
        // Empty values with false sign the member out; the server answers with its sign-in
        // message, which is toasted while the screen stays open.
        shop().setMember("", "", "", "", false);
        TopUpActivity activity = start();
        activity.editTextSaldo.setText("20000");
        activity.buttonTambah.performClick();
        waitForRequest();
        assertEquals("Silakan masuk terlebih dahulu", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
