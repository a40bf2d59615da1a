/*
 * Stand-in for the app core's part of the backend (DataPost core calls, the uploads of
 * MyApplication.uploadHost and the downloads they name): login, topic settings, versions with the
 * HTML5 package built from data (a zip, or a bsdiff patch from the version the app holds), uploads,
 * user backgrounds, run-time reports and content pages. Data: core.json.
 */
package stubserver;

import io.sigpipe.jbsdiff.Diff;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CoreApi {

    public static void register(final BackendServer server) {
        final JSONObject data = server.data("core");
        final Map<String, byte[]> files = new HashMap<String, byte[]>();

        server.route("login", r -> {
            JSONArray users = data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.getString("mobile").equals(r.param("mobile"))
                        && user.getString("password").equals(r.param("password"))) {
                    JSONObject info = new JSONObject(user.toString());
                    info.remove("password");
                    return new JSONArray().put(new JSONObject().put("returnCode", "100").put("user", info));
                }
            }
            return new JSONArray().put(new JSONObject().put("returnCode", "101").put("msg", "手机号或密码错误"));
        });

        server.route("getTopicSetting", r -> new JSONArray().put(data.getJSONObject("topicSetting")));

        // The app's latest version and the latest HTML5 package: a patch when the app sends the md5
        // of a package it holds (wap_local.zip), else the whole zip.
        server.route("getVersion", r -> {
            JSONObject version = new JSONObject(data.getJSONObject("version").toString());
            version.put("downloadUrl", server.url() + "download/jsb_" + version.getString("code") + ".apk");
            JSONArray html5 = data.getJSONArray("html5");
            JSONObject latest = html5.getJSONObject(html5.length() - 1);
            String code = latest.getString("code");
            JSONObject html = new JSONObject().put("code", code);
            byte[] pkg = null;
            for (int i = 0; i < html5.length() - 1; i++) {
                String from = html5.getJSONObject(i).getString("code");
                if (md5(zip(server, from)).equals(r.param("wapMd5"))) {
                    pkg = patch(server, from, code);
                    html.put("isComplete", 0).put("downloadUrl", server.url() + "html5/wap_" + from + "_" + code + ".patch");
                }
            }
            if (pkg == null) {
                pkg = zip(server, code);
                html.put("isComplete", 1).put("downloadUrl", server.url() + "html5/wap_" + code + ".zip");
            }
            // the md5 recorded with the package, where the data gives one
            html.put("md5", latest.has("md5") ? latest.getString("md5") : md5(pkg));
            return new JSONArray().put(new JSONObject().put("version", version).put("HTMLVersion", html));
        });

        server.route("html5/", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            String[] codes = name.substring(4, name.lastIndexOf('.')).split("_");
            return name.endsWith(".patch") ? patch(server, codes[0], codes[1]) : zip(server, codes[0]);
        });

        // the app package of a version: a zip naming it
        server.route("download/", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            return zipFiles(new JSONObject().put("version.txt", name));
        });

        server.route("upload", r -> {
            byte[] file = multipartFile(r);
            JSONArray uploads = data.getJSONArray("uploads");
            String path = server.url() + "files/" + uploads.length() + ".jpg";
            uploads.put(new JSONObject().put("path", path).put("size", file.length));
            files.put(path.substring(path.indexOf("/files/") + 1), file);
            return new JSONObject().put("returnCode", "100").put("info", new JSONObject().put("path", path));
        });

        server.route("files/", r -> {
            byte[] file = files.get(r.path.substring(1));
            if (file == null) {
                throw new IllegalArgumentException("no file " + r.path);
            }
            return file;
        });

        server.route("upBgPic", r -> {
            JSONObject user = server.user(r);
            if (user == null) {
                return new JSONArray().put(new JSONObject().put("returnCode", "101").put("msg", "请先登录"));
            }
            user.put("bgPic", r.param("bgPic"));
            return new JSONArray().put(new JSONObject().put("returnCode", "100").put("bgPic", r.param("bgPic")));
        });

        server.route("apprunCount", r -> {
            JSONObject run = new JSONObject().put("uid", r.param("uid"))
                    .put("runTime", Long.parseLong(r.param("runTime")))
                    .put("startTime", Long.parseLong(r.param("startTime")));
            data.getJSONArray("appruns").put(run);
            long total = 0;
            JSONArray runs = data.getJSONArray("appruns");
            for (int i = 0; i < runs.length(); i++) {
                if (runs.getJSONObject(i).getString("uid").equals(r.param("uid"))) {
                    total += runs.getJSONObject(i).getLong("runTime");
                }
            }
            return new JSONArray().put(new JSONObject().put("returnCode", "100").put("total", total));
        });

        server.route("web/detail", r -> {
            JSONObject content = data.getJSONObject("contents").optJSONObject(r.param("id"));
            if (content == null) {
                return "<html><body><p>内容不存在</p></body></html>";
            }
            return "<html><head><title>" + content.getString("title") + "</title></head><body><h1>"
                    + content.getString("title") + "</h1><p>" + content.getString("body") + "</p></body></html>";
        });
    }

    private static byte[] zip(BackendServer server, String code) throws Exception {
        JSONArray html5 = server.data("core").getJSONArray("html5");
        for (int i = 0; i < html5.length(); i++) {
            if (html5.getJSONObject(i).getString("code").equals(code)) {
                return zipFiles(html5.getJSONObject(i).getJSONObject("files"));
            }
        }
        throw new IllegalArgumentException("no HTML5 version " + code);
    }

    /** The files as a zip, in name order with fixed times, so one version always gives the same bytes. */
    private static byte[] zipFiles(JSONObject files) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Iterator<String> it = files.keys(); it.hasNext();) {
            String name = it.next();
            sorted.put(name, files.getString(name));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : sorted.keySet()) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(sorted.get(name).getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] patch(BackendServer server, String from, String to) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Diff.diff(zip(server, from), zip(server, to), out);
        return out.toByteArray();
    }

    static String md5(byte[] bytes) throws Exception {
        String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)).toString(16);
        while (hex.length() < 32) {
            hex = "0" + hex;
        }
        return hex;
    }

    /** The content of the first file part of a multipart/form-data body. */
    private static byte[] multipartFile(BackendServer.Request r) throws Exception {
        String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9);
        String body = new String(r.body, "ISO-8859-1");
        int part = body.indexOf("filename=");
        if (part < 0) {
            throw new IllegalArgumentException("no file in the upload");
        }
        int start = body.indexOf("\r\n\r\n", part) + 4;
        int end = body.indexOf("\r\n" + boundary, start);
        return body.substring(start, end).getBytes("ISO-8859-1");
    }
}
