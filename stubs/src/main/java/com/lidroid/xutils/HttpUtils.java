/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: sends a request on a worker
 * thread (the files of the RequestParams as a multipart/form-data body) and reports start, upload
 * progress and the String answer or the failure to the callback on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {
    private final Handler main = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        main.post(callBack::onStart);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod(method.name());
                    if (method == HttpRequest.HttpMethod.POST) {
                        upload(conn, files(params), callBack);
                    }
                    status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    final String body = in == null ? "" : new String(readAll(in), "UTF-8");
                    conn.disconnect();
                    // The failure carries only the body text as its message, with no status code
                    // kept, whereas xUtils' HttpException also carries the code, which
                    // getExceptionCode returns.
                    if (status >= 300) {
                        throw new HttpException(body, null);
                    }
                    final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
                    main.post(() -> callBack.onSuccess(info));
                } catch (final Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e
                            : new HttpException(e.toString(), e);
                    main.post(() -> callBack.onFailure(error, error.getMessage()));
                }
            }
        }).start();
    }

    private static Map<String, File> files(RequestParams params) throws Exception {
        Field files = RequestParams.class.getDeclaredField("files");
        files.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, File> map = (Map<String, File>) files.get(params);
        return map;
    }

    private void upload(HttpURLConnection conn, Map<String, File> files, final RequestCallBack<?> callBack)
            throws Exception {
        String boundary = "----xutils" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, File> file : files.entrySet()) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + file.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            try (InputStream in = new FileInputStream(file.getValue())) {
                body.write(readAll(in));
            }
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        final byte[] bytes = body.toByteArray();
        conn.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = conn.getOutputStream();
        for (int off = 0; off < bytes.length; off += 8192) {
            out.write(bytes, off, Math.min(8192, bytes.length - off));
            final long current = Math.min(off + 8192, bytes.length);
            main.post(() -> callBack.onLoading(bytes.length, current, true));
        }
        out.close();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
