/*
 * Checks three helpers by their results: Cart's counts and shipping origin before and after
 * AppTest fills the cart, Rupiah's thousand grouping, and JSONParser's reply for an endpoint that
 * doesn't exist.
 */
package com.obbedor.onlineshop.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obbedor.onlineshop.AppTest;

import java.util.HashMap;

import org.junit.Test;

public class HelperTest extends AppTest {

    @Test
    public void cartCountsLinesStoresAndTheFirstShippingOrigin() {
        // This Cart is built before cart(TWO_STORES) runs, yet the later assertions expect the new
        // contents, so Cart must read the stored cart on each call.
        Cart cart = new Cart(app());
        assertEquals(0, cart.getJumlahBarang());
        assertEquals(0, cart.getJumlahKeranjang());
        assertEquals("", cart.getIdPengirimanDelivery());

        cart(TWO_STORES);
        assertEquals(3, cart.getJumlahBarang());
        assertEquals(2, cart.getJumlahKeranjang());
        assertEquals("1", cart.getIdPengirimanDelivery());
    }

    @Test
    public void rupiahGroupsThousandsWithDots() {
        Rupiah rupiah = new Rupiah();
        assertEquals("1.500.000", rupiah.toRibuan("1500000"));
        // Values under a thousand come back unchanged, with no leading dot.
        assertEquals("999", rupiah.toRibuan("999"));
        assertEquals("0", rupiah.toRibuan("0"));
        assertEquals("Rp 15.000", rupiah.toRupiah("15000"));
    }

    @Test
    public void requestWithoutAJsonReplyGivesNull() {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", "tokodemo");
        assertNull(new JSONParser().makeHttpRequest("https://api.shop.example/api/client_api_v2/no_such_endpoint", "POST", params));
    }
}
