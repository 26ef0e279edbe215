/*
 * Checks that the main screen, started with TWO_STORES stored, lists each cart line with its
 * shipping city shown once per group. It also checks that a total row ends the list and that the
 * badge shows the line count.
 */
package com.obbedor.onlineshop.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedor.onlineshop.AppTest;
import com.obbedor.onlineshop.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainFragmentActivityTest extends AppTest {

    /**
     * Returns null for a hidden TextView, so an assert can tell a hidden label from an empty one.
     */
    static String text(View view, int id) {
        TextView textView = view.findViewById(id);
        return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : null;
    }

    @Test
    public void startShowsTheStoredCartWithItsTotalAndBadge() throws Exception {
        cart(TWO_STORES);
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        waitForRequest();

        ListView list = activity.findViewById(R.id.listViewKeranjang);
        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount());
        View first = adapter.getView(0, null, list), second = adapter.getView(1, null, list), third = adapter.getView(2, null, list);
        assertEquals("Jakarta", text(first, R.id.textViewKota));
        assertEquals("Kaos Polos", text(first, R.id.textViewNama));
        assertEquals("2 x Rp 50.000", text(first, R.id.textViewHarga));
        // Row 1 ships from the same origin in the same store as row 0, so its city is hidden; row
        // 2 opens store 2 and shows Bandung.
        assertEquals(null, text(second, R.id.textViewKota));
        assertEquals("Bandung", text(third, R.id.textViewKota));

        View footer = adapter.getView(3, null, list);
        assertEquals("Rp 190.000", text(footer, R.id.textViewTotal));
        // Weight is unit weight times qty, summed: 200 x 2 + 100 + 200 = 700.
        assertEquals("Berat 700 gram", text(footer, R.id.textViewBerat));
        // The badge counts lines, 3, not units, which would be 4.
        assertEquals("3", text(activity.findViewById(android.R.id.content), R.id.textViewJumlahKeranjang));
    }
}
