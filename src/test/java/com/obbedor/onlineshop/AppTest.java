/*
 * Sets up the Robolectric tests. It holds each test class until something accepts connections on
 * local port 443. Each test then gets helpers to seed the cart and the shop settings, to pump the
 * main looper until a condition or an open request settles, to cut off network routes for a block
 * of steps and to press dialog buttons. Tests seed through shop() and cart() before building a
 * screen, so the screen finds that data when it starts.
 */
package com.obbedor.onlineshop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared set-up of the app tests: the backend stand-in (stubs/Server.java) that Maven starts
 * answers at the app's host names; the cart and the shop's settings are seeded through the
 * app's own Cart and DataPref.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs once per class before any test. It tries up to 300 connections, 100 ms apart (about 30
     * seconds), and returns at the first that opens; if none opens, it returns without failing.
     */
    @BeforeClass
    public static void waitForBackend() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The shop's settings as MainFragmentActivity writes them, with a signed-in member. */
    protected DataPref shop() {
        // Every call writes through a fresh DataPref. Returning it lets a test override one value
        // afterwards, as setUsername("tokolain") does.
        DataPref dataPref = new DataPref(app());
        dataPref.setUsername("tokodemo");
        dataPref.setNamaToko("Toko Online");
        dataPref.setWa("+6281234567890");
        dataPref.setLokasiLat("-6.175392");
        dataPref.setLokasiLon("106.827153");
        dataPref.setMember("budi@example.com", "Budi", "", "081234567", true);
        return dataPref;
    }

    protected void cart(String json) {
        new Cart(app()).setCartJsonMulti(json);
    }

    /**
     * Builds one JSON member keyed idbarang + "v" + variasi, so line("101", "0", ...) gets the key
     * 101v0 that tests look up in the stored cart. Every value is a quoted string, gambar is
     * always empty, and no input is escaped.
     */
    protected static String line(String idbarang, String variasi, String idpengiriman, String kota, String nama, String harga, String berat, String qty) {
        return "\"" + idbarang + "v" + variasi + "\":{\"idbarang\":\"" + idbarang + "\",\"variasi_id\":\"" + variasi
                + "\",\"idpengiriman\":\"" + idpengiriman + "\",\"kota\":\"" + kota + "\",\"nama\":\"" + nama
                + "\",\"harga\":\"" + harga + "\",\"gambar\":\"\",\"berat\":\"" + berat + "\",\"qty\":\"" + qty + "\"}";
    }

    /** Two stores: store 1 with two lines shipped from Jakarta, store 2 with one from Bandung. */
    protected static final String TWO_STORES = "{\"1\":{" + line("101", "0", "1", "Jakarta", "Kaos Polos", "50000", "200", "2") + ","
            + line("102", "0", "1", "Jakarta", "Topi Rajut", "35000", "100", "1") + "},\"2\":{"
            + line("101", "1", "2", "Bandung", "Kaos Polos Merah", "55000", "200", "1") + "}}";

    /** Runs the main looper until done holds, while the app's background requests finish. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries up to 1000 times, sleeping 10 ms before each idle, so the wait is about 10 seconds
        // plus idle time. The final assert fails the test if done is still false.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Lets offline() take a block that throws checked exceptions, which Runnable cannot.
     */
    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs steps while no request gets through, as on a device that is offline. */
    protected static void offline(Steps steps) throws Exception {
        // Replaces the JVM-wide default ProxySelector with one whose select throws, so connections
        // that ask the default selector for a route fail.
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                throw new IllegalArgumentException("offline");
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            steps.run();
        } finally {
            ProxySelector.setDefault(saved);
        }
    }

    /** Presses a button of the dialog on top; its click reaches the app through the main looper. */
    protected static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the queued click message, so the listener and the dismiss have both happened
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no progress dialog shows, i.e. the screen's request has been answered. */
    protected static void waitForRequest() throws InterruptedException {
        // Idles first so a progress dialog posted by the step just taken is already showing;
        // otherwise the check could pass before the request begins. A screen that never shows one
        // passes at once.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) return false;
            }
            return true;
        });
    }
}
