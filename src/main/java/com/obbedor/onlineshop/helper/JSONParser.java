/*
 * Builds a form-encoded query from a string map, sends it with HttpURLConnection and parses the
 * whole reply body as a JSON object; every failure is caught and reported as null.
 */
package com.obbedor.onlineshop.helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends one request to the shop backend and parses its reply.
 */
public class JSONParser {

    /**
     * POST sends the params form-encoded in the body; GET appends them to the url as the query.
     * Returns the reply as a JSONObject, or null when nothing could be read or parsed.
     */
    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder();
            // Example: {kode: "a b"} becomes kode=a+b, since URLEncoder encodes spaces as "+";
            // HashMap gives no fixed parameter order.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) query.append('&');
                // A null value is sent as an empty one, "key=".
                String value = param.getValue() == null ? "" : param.getValue();
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }

            // Any method other than exactly "GET" is sent as POST.
            boolean get = method.equals("GET");
            connection = (HttpURLConnection) new URL(get && query.length() > 0 ? url + "?" + query : url).openConnection();
            // Connecting and reading each get 15 s, so a stalled request fails after at most that
            // wait per phase.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (!get) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = connection.getOutputStream();
                os.write(query.toString().getBytes("UTF-8"));
                os.close();
            }

            // getInputStream throws for HTTP error statuses, so error replies also end in null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder reply = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends; adding "\n" back keeps the text valid JSON.
                reply.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(reply.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            if (connection != null) connection.disconnect();
        }
    }
}
