/*
 * Tests the shipping screen, which starts from a one-store cart and the checkout extras. It shows
 * or hides layoutDelivery and buttonLokasi by the cart's shipping origin, and fills province, city
 * and subdistrict lists from the server one after another. The tests cover a saved address
 * preselected and passed to OrderActivity, the list cascade, an unknown origin, field validation
 * and the WhatsApp order text.
 */
package com.obbedor.onlineshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.obbedor.onlineshop.AppTest;
import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.PengirimanPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PengirimanActivityTest extends AppTest {

    /** A cart of one store whose lines ship from idpengiriman, and the checkout's extras. */
    PengirimanActivity start(String idpengiriman) throws Exception {
        cart("{\"1\":{" + line("101", "0", idpengiriman, "Jakarta", "Kaos Polos", "50000", "200", "2") + "}}");
        // berat 400 and harga 100000 match the seeded line (200 g and 50000, times qty 2). The
        // voucher extras carry an empty id and code with zero amounts.
        Intent intent = new Intent(app(), PengirimanActivity.class).putExtra("berat", 400).putExtra("harga", 100000)
                .putExtra("idvoucher", "").putExtra("jenisvoucher", "0").putExtra("besarvoucher", "0")
                .putExtra("minimal", "0").putExtra("kodevoucher", "");
        PengirimanActivity activity = Robolectric.buildActivity(PengirimanActivity.class, intent).setup().get();
        // Waits for the opening request, whose answer about the origin decides the layout or
        // closes the screen.
        waitForRequest();
        return activity;
    }

    static void type(View view, String text) {
        ((TextView) view).setText(text);
    }

    @Test
    public void savedAddressIsPreselectedAndCarriedToTheOrder() throws Exception {
        shop();
        // Seeds the saved address straight into the pengiriman preferences, with province, city
        // and subdistrict as int ids. The screen has to match each id against the list the server
        // returns to preselect it.
        app().getSharedPreferences("pengiriman", 0).edit().putString("nama", "Sari").putString("telepon", "081299887766")
                .putString("alamat", "Jl. Dago No. 12").putString("kodepos", "40135")
                .putInt("provinsi", 9).putInt("kota", 23).putInt("kecamatan", 318).commit();
        PengirimanActivity activity = start("1");
        // Each list loads by its own request after the one above it is selected, so the spinners
        // are read only once newSelection holds.
        waitFor(() -> activity.newSelection);
        assertEquals(View.VISIBLE, activity.layoutDelivery.getVisibility());
        assertEquals("Jawa Barat", activity.spinnerProvince.getSelectedItem());
        assertEquals("Bandung (Kota)", activity.spinnerCity.getSelectedItem());
        assertEquals("Coblong", activity.spinnerKecamatan.getSelectedItem());

        activity.buttonNext.performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("Sari", order.getStringExtra("nama"));
        assertEquals("Jl. Dago No. 12", order.getStringExtra("alamat"));
        assertEquals("Jawa Barat", order.getStringExtra("provinsi"));
        // The spinner shows Bandung (Kota), but the extra carries only the name; destination
        // carries the saved subdistrict id as a string.
        assertEquals("Bandung", order.getStringExtra("kota"));
        assertEquals("Coblong", order.getStringExtra("kecamatan"));
        assertEquals("318", order.getStringExtra("destination"));
        // The int berat extra travels on as the string 400, and dropship is 0 because the box was
        // left unchecked.
        assertEquals("400", order.getStringExtra("weight"));
        assertEquals("0", order.getStringExtra("dropship"));
    }

    @Test
    public void choosingAProvinceLoadsOnlyItsCities() throws Exception {
        shop();
        PengirimanActivity activity = start("2");
        // Origin 2 hides the delivery layout, yet the province list still loads.
        assertEquals(View.GONE, activity.layoutDelivery.getVisibility());
        waitFor(() -> activity.provinceItems.size() == 3);
        offline(() -> {
            // Selecting a province with no route makes the city request fail; the toast shows and
            // buttonNext stays enabled.
            activity.spinnerProvince.setSelection(2);
            waitFor(() -> "Gagal terhubung ke server. Coba lagi nanti.".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertTrue(activity.buttonNext.isEnabled());
        // Spinner positions index the item lists directly. Position 1 loads three cities, and city
        // position 2, Jakarta Selatan, loads two subdistricts.
        activity.spinnerProvince.setSelection(1);
        waitFor(() -> activity.cityItems.size() == 3);
        assertEquals("Jakarta Selatan", activity.cityItems.get(2).getCity_name());
        activity.spinnerCity.setSelection(2);
        waitFor(() -> activity.subdistrictItems.size() == 2);
        assertEquals("Tebet", activity.subdistrictItems.get(1).getSubdistrict_name());
    }

    @Test
    public void unknownShippingOriginToastsAndCloses() throws Exception {
        shop();
        // The server does not know origin 9, so the screen toasts and finishes right after start.
        PengirimanActivity activity = start("9");
        assertEquals("Asal pengiriman tidak ditemukan", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingFieldsAreMarkedAndNothingOpens() throws Exception {
        shop();
        PengirimanActivity activity = start("2");
        waitFor(() -> activity.provinceItems.size() > 0);
        // The name is left empty and the other fields get values the screen rejects, so all four
        // are marked. Dropship checked with empty sender fields adds the toast, and no screen
        // opens.
        type(activity.editTextTelepon, "0812");
        type(activity.editTextAlamat, "Jl. A");
        type(activity.editTextKodepos, "401");
        activity.checkBoxDropship.setChecked(true);
        activity.buttonNext.performClick();
        assertNotNull(activity.editTextNama.getError());
        assertNotNull(activity.editTextTelepon.getError());
        assertNotNull(activity.editTextAlamat.getError());
        assertNotNull(activity.editTextKodepos.getError());
        assertEquals("Isikan nama dan keterangan jika menggunakan dropship.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deliveryOrderByWhatsAppCarriesRecipientLocationAndDropship() throws Exception {
        // setDropship(1) allows dropship and the saved sender name prefills its field; origin 3
        // shows buttonLokasi.
        shop().setDropship(1);
        new PengirimanPref(app()).setDropshipNama("Toko Budi");
        PengirimanActivity activity = start("3");
        assertEquals(View.VISIBLE, activity.buttonLokasi.getVisibility());
        assertEquals("Toko Budi", activity.editTextDropshipNama.getText().toString());
        type(activity.editTextNama, "Sari");
        type(activity.editTextTelepon, "081299887766");
        // A name and a phone are not enough; isReady also needs a picked location.
        assertFalse(activity.isReady());

        activity.buttonLokasi.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The test runs LokasiActivity itself from the request-102 intent and hands its result
        // intent back.
        assertEquals(102, pick.requestCode);
        LokasiActivity lokasi = Robolectric.buildActivity(LokasiActivity.class, pick.intent).setup().get();
        type(lokasi.editTextAlamat, "Jl. Merdeka 1");
        type(lokasi.editTextLatitude, "-6.2");
        type(lokasi.editTextLongitude, "106.8");
        lokasi.findViewById(R.id.buttonSimpan).performClick();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(lokasi).getResultIntent());
        assertEquals("Jl. Merdeka 1", activity.buttonLokasi.getText().toString());
        assertTrue(activity.isReady());
        // A blank name or a short phone turns isReady false again, so readiness is re-evaluated on
        // every call.
        type(activity.editTextNama, " ");
        assertFalse(activity.isReady());
        type(activity.editTextNama, "Sari");
        type(activity.editTextTelepon, "081299");
        assertFalse(activity.isReady());
        type(activity.editTextTelepon, "081299887766");

        activity.checkBoxDropship.setChecked(true);
        type(activity.editTextDropshipKeterangan, "Kado");
        activity.buttonOrderWA.performClick();
        Intent whatsApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        String text = Uri.parse(whatsApp.getDataString()).getQueryParameter("text");
        // Line prices appear without Rp as 2 x 50.000, and the weight comes from the berat extra.
        assertTrue(text.contains("\n*Kaos Polos*\n2 x 50.000\n"));
        assertTrue(text.contains("\nBerat 400 gram"));
        // The recipient block carries the picked address and a maps link built from the typed
        // latitude and longitude.
        assertTrue(text.contains("\n\n*Penerima*\nNama: Sari\nTelepon: 081299887766\n*Alamat*\nJl. Merdeka 1\nhttps://maps.google.com/maps?q=loc:-6.2,106.8\n"));
        assertTrue(text.contains("\n*Pengirim (Dropship)*\nNama: Toko Budi\nKeterangan: Kado\n"));
        // Sending the order also stores the dropship note in PengirimanPref.
        assertEquals("Kado", new PengirimanPref(app()).getDropshipKeterangan());
    }
}
