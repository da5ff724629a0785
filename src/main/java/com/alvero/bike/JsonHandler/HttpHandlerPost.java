/*
 * Every call encodes the params, rewrites the URL through Utils.serverUrl and opens a fresh
 * connection, so nothing is shared between calls. Callers must run it off the main thread, since
 * it blocks up to the timeouts for connect and again for read. Any method other than 2 is sent as
 * GET, but only method 1 carries the params in the query.
 */
package com.alvero.bike.JsonHandler;

import android.util.Log;

import com.alvero.bike.Other.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the blocking HTTP calls of the AsyncTasks: method 1 is a GET with the params in the query,
 * 2 a form-encoded POST. Returns the response body, or on failure a text that is not JSON.
 */
public class HttpHandlerPost {

    private static final String TAG = HttpHandlerPost.class.getSimpleName();

    public String makeWebServiceCall(String url, int method, HashMap<String, String> params) {
        try {
            // Parameters are encoded before anything else, so a null map throws here and ends in
            // the catch as an error text.
            String data = encode(params);
            url = Utils.serverUrl(url);
            if (method == 1 && data.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + data;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // For a POST the body must be written before getResponseCode, which sends the request.
            if (method == 2) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(data.getBytes("UTF-8"));
                os.close();
            } else {
                conn.setRequestMethod("GET");
            }
            // Status 400 and above reads the error stream, so a server error page comes back as
            // the body like any other text. getErrorStream may be null, e.g. when the reply has no
            // body.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return "error: HTTP " + conn.getResponseCode();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so the returned text always ends with '\n'
                // when anything was read.
                response.append(line).append('\n');
            }
            reader.close();
            conn.disconnect();
            return response.toString();
        } catch (Exception e) {
            Log.e(TAG, "request failed: " + e);
            return "error: " + e;
        }
    }

    /**
     * HashMap has no set order, so pairs come out in any order. Keys and values are form-encoded,
     * e.g. a space becomes "+" and "&" becomes "%26".
     */
    private String encode(HashMap<String, String> params) throws Exception {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append('=');
            // A null value is sent as an empty value, e.g. "name=".
            result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
