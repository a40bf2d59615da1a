/*
 * Runs each GET on a new thread and hands the result back on the main looper. A 200 answer is read
 * in full, decoded as UTF-8 and given to the success listener. Any other status goes to the error
 * listener as "HTTP <code>", and an exception goes to it as the exception's text. Either listener
 * may be null, in which case that result is dropped.
 */
package com.zenbefen.android.factory.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Asynchronous GET: the body or the error goes to the listener on the main thread. */
public class DataRequestUtil {
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface SuccessResponseListener {
        void successResponse(String response);
    }

    public interface ErrorResponseListener {
        void errorResponse(String error);
    }

    public void request(final String url, final SuccessResponseListener success, final ErrorResponseListener error) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String failure;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Ten seconds to connect and fifteen to wait on a read. Running out of either
                    // ends as an error message.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    // Only status 200 produces a body, so 204 or 304 are reported as errors.
                    if (conn.getResponseCode() == 200) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        // read returns -1 at the end of the stream; the loop also stops if it
                        // returns 0.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        body = out.toString("UTF-8");
                    }
                    // failure is set after a success too, but it is only used when body is null.
                    failure = "HTTP " + conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    failure = String.valueOf(e);
                }
                final String result = body;
                final String message = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            if (success != null) {
                                success.successResponse(result);
                            }
                        } else if (error != null) {
                            error.errorResponse(message);
                        }
                    }
                });
            }
        }).start();
    }
}
