/*
 * Tests the voucher screen against the server. Without voucher_select it lists the shop's
 * vouchers. With voucher_select it switches to VoucherSelectAdapter and returns the tapped code. A
 * refused shop shows a status layout, and a request that gets no route ends in a toast.
 */
package com.obbedor.onlineshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obbedor.onlineshop.AppTest;
import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.VoucherSelectAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VoucherActivityTest extends AppTest {

    VoucherActivity start(Intent intent) throws Exception {
        VoucherActivity activity = Robolectric.buildActivity(VoucherActivity.class, intent).setup().get();
        // Waits until the list request ends, which the screen marks by stopping the swipe-refresh
        // indicator.
        waitFor(() -> !activity.swipeRefreshLayoutListViewVoucher.isRefreshing());
        return activity;
    }

    @Test
    public void listsTheShopsVouchers() throws Exception {
        shop();
        VoucherActivity activity = start(new Intent(app(), VoucherActivity.class));
        ListAdapter adapter = activity.listViewVoucher.getAdapter();
        // Without voucher_select the plain adapter is used; the server returns two vouchers, with
        // HEMAT10 first.
        assertFalse(adapter instanceof VoucherSelectAdapter);
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, activity.listViewVoucher);
        assertEquals("HEMAT10", ((TextView) row.findViewById(R.id.textViewKodeVoucher)).getText().toString());
        assertEquals("Potongan 10% hingga Rp 20.000", ((TextView) row.findViewById(R.id.textViewKeterangan)).getText().toString());
        assertEquals(View.GONE, activity.layoutVoucherStatus.getVisibility());
    }

    @Test
    public void selectModeReturnsTheTappedCode() throws Exception {
        shop();
        VoucherActivity activity = start(new Intent(app(), VoucherActivity.class).putExtra("voucher_select", true));
        assertTrue(activity.listViewVoucher.getAdapter() instanceof VoucherSelectAdapter);
        // Position 1 is the second voucher, ONGKIR, which returns as the kodevoucher extra with
        // RESULT_OK.
        activity.listViewVoucher.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ONGKIR", shadowOf(activity).getResultIntent().getStringExtra("kodevoucher"));
    }

    @Test
    public void refusedListShowsTheStatus() throws Exception {
        // The server refuses username tokolain, so the status layout shows and no adapter is set.
        shop().setUsername("tokolain");
        VoucherActivity activity = start(new Intent(app(), VoucherActivity.class));
        assertEquals(View.VISIBLE, activity.layoutVoucherStatus.getVisibility());
        assertEquals(null, activity.listViewVoucher.getAdapter());
    }

    @Test
    public void listWithoutAnAnswerToastsAndStopsLoading() throws Exception {
        shop();
        // start itself runs with no route, so the list request fails; the wait still ends because
        // refreshing stops after the failure toast.
        offline(() -> start(new Intent(app(), VoucherActivity.class)));
        assertEquals("Gagal terhubung ke server. Coba lagi nanti.", ShadowToast.getTextOfLatestToast());
    }
}
