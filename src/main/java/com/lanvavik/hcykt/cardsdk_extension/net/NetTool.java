/*
 * Sends a JSON body by HTTP POST on a new thread per call and reports the outcome to a NetResult
 * on that same thread, never on the caller's. The address is read from the system property on
 * every call, so it can change between requests. The body is written as UTF-8, and the answer body
 * is read through read from the normal or error stream, chosen by status. Only status 200 reaches
 * onSuccess; any other status, or any exception, goes to onError.
 */
package com.lanvavik.hcykt.cardsdk_extension.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON to the card centre. Its address is the system property {@value #URL_PROPERTY}; post
 * returns at once and the answer comes later on a thread of its own.
 */
public final class NetTool {
    public static final String URL_PROPERTY = "cardsdk.netUrl";

    public static void post(final String json, final NetResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the exception comes before a status is read, so onError then gets
                // "-1" as its code.
                int httpCode = -1;
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty(URL_PROPERTY)).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                    httpCode = conn.getResponseCode();
                    // Statuses of 400 and above carry their body on the error stream;
                    // getErrorStream can return null, which read turns into an empty string.
                    InputStream in = httpCode < 400 ? conn.getInputStream() : conn.getErrorStream();
                    body = read(in);
                } catch (Exception e) {
                    result.onError(String.valueOf(httpCode), String.valueOf(e.getMessage()), httpCode);
                    return;
                }
                // Any other 2xx, such as 204, goes to onError together with its body.
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    result.onSuccess(body, httpCode);
                } else {
                    result.onError(String.valueOf(httpCode), body, httpCode);
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Stops at end of stream, when read returns -1; the try-with-resources then closes the
            // stream.
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
