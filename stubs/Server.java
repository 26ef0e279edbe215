/*
 * Stand-in for the shop backend (https://…/api/client_api_v2/…), which can't be had here.
 * It serves one shop whose data it reads from a JSON file (products with stock per variation,
 * vouchers, shipping origins, provinces, cities, subdistricts) and computes every answer from
 * that data and the request. Only the endpoints and fields the app uses are served.
 *
 *   java -cp <org.json on the class path> stubs/Server.java stubs/shop.json <PKCS12 key store>
 *
 * It listens on 127.0.0.1:443 with the key store's certificate (password "changeit"); the
 * app's host names point here through stubs/hosts. It exits when the process that started it ends.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {

    static final String PATH = "/api/client_api_v2/";
    static JSONObject shop;
    static final AtomicInteger nomorPesanan = new AtomicInteger(1000);

    public static void main(String[] args) throws Exception {
        shop = new JSONObject(Files.readString(Path.of(args[0])));

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PATH, Server::handle);
        server.start();
        ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
        System.out.println("shop backend stand-in on https://127.0.0.1:443" + PATH);
    }

    static void handle(HttpExchange exchange) {
        try {
            String query = exchange.getRequestMethod().equals("POST")
                    ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : exchange.getRequestURI().getRawQuery();
            JSONObject reply = answer(exchange.getRequestURI().getPath().substring(PATH.length()), form(query));
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(reply.has("rajaongkir") || reply.has("success") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> form(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static JSONObject answer(String endpoint, Map<String, String> params) throws JSONException {
        switch (endpoint) {
            case "get_province":
                return rajaongkir(shop.getJSONArray("province"), null, null);
            case "get_city":
                return rajaongkir(shop.getJSONArray("city"), "province_id", params.get("province"));
            case "get_subdistrict":
                return rajaongkir(shop.getJSONArray("subdistrict"), "city_id", params.get("city"));
        }
        if (!shop.getString("username").equals(params.get("username"))) {
            return result(0, "Toko tidak ditemukan");
        }
        switch (endpoint) {
            case "check_stock":
                return checkStock(new JSONObject(params.getOrDefault("data", "{}")));
            case "get_voucher":
                for (JSONObject voucher : vouchers()) {
                    if (voucher.getString("kodevoucher").equals(params.get("kodevoucher"))) {
                        JSONObject reply = result(1, "Voucher ditemukan");
                        for (String key : new String[]{"idvoucher", "keterangan", "jenisvoucher", "besarvoucher", "minimal", "maksimal"}) {
                            reply.put(key, voucher.getString(key));
                        }
                        return reply;
                    }
                }
                return result(0, "Voucher tidak ditemukan");
            case "get_all_voucher":
                JSONArray list = new JSONArray();
                for (JSONObject voucher : vouchers()) {
                    JSONObject item = new JSONObject();
                    for (String key : new String[]{"idvoucher", "jenisvoucher", "keterangan", "kodevoucher"}) {
                        item.put(key, voucher.getString(key));
                    }
                    list.put(item);
                }
                return list.length() == 0 ? result(0, "Belum ada voucher") : result(1, "Daftar voucher").put("voucher", list);
            case "topup":
                return topup(params.getOrDefault("email", ""), params.getOrDefault("saldo", ""));
            case "check_shipment":
                JSONObject origin = shop.getJSONObject("pengiriman").optJSONObject(params.getOrDefault("idpengiriman", ""));
                if (origin == null) return result(0, "Asal pengiriman tidak ditemukan");
                return result(1, "Pengiriman tersedia")
                        .put("pengiriman", origin.getInt("pengiriman"))
                        .put("delivery", origin.getInt("delivery"));
        }
        return new JSONObject().put("message", "Tidak ditemukan: " + endpoint);
    }

    static JSONObject result(int success, String message) throws JSONException {
        return new JSONObject().put("success", success).put("message", message);
    }

    static List<JSONObject> vouchers() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = shop.getJSONArray("voucher");
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    /** {"rajaongkir":{"results":[…]}}: the rows whose parent field equals parentId (all when null). */
    static JSONObject rajaongkir(JSONArray rows, String parentField, String parentId) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (parentField == null || row.getString(parentField).equals(parentId)) results.put(row);
        }
        return new JSONObject().put("rajaongkir", new JSONObject().put("results", results));
    }

    /** Lists every cart line whose product or variation is unknown or has less stock than its qty. */
    static JSONObject checkStock(JSONObject cart) throws JSONException {
        JSONArray barang = new JSONArray();
        List<String> nama = new ArrayList<>();
        Iterator<String> stores = cart.keys();
        while (stores.hasNext()) {
            JSONObject lines = cart.getJSONObject(stores.next());
            Iterator<String> keys = lines.keys();
            while (keys.hasNext()) {
                JSONObject line = lines.getJSONObject(keys.next());
                JSONObject product = shop.getJSONObject("barang").optJSONObject(line.getString("idbarang"));
                int stok = product == null ? 0 : product.getJSONObject("stok").optInt(line.getString("variasi_id"), 0);
                if (stok < Integer.parseInt(line.getString("qty"))) {
                    barang.put(new JSONObject().put("idbarang", line.getString("idbarang")).put("variasi_id", line.getString("variasi_id")));
                    nama.add(line.getString("nama"));
                }
            }
        }
        JSONObject reply = result(1, "Stok diperiksa").put("barang", barang);
        if (nama.isEmpty()) return reply.put("updated", "0");
        return reply.put("updated", "1")
                .put("updated_message", "Stok tidak mencukupi, dihapus dari keranjang: " + String.join(", ", nama));
    }

    static JSONObject topup(String email, String saldo) throws JSONException {
        if (email.isEmpty()) return result(0, "Silakan masuk terlebih dahulu");
        if (!saldo.matches("[1-9][0-9]{0,11}")) return result(0, "Nominal tidak valid");
        String kodepesanan = "TOPUP" + nomorPesanan.incrementAndGet();
        return result(1, "Permintaan tambah saldo Rp " + saldo + " dibuat")
                .put("kodepesanan", kodepesanan)
                .put("konfirmasi", "1");
    }
}
