/*
 * Stand-in for the app's backend server: one small HTTP server (JDK com.sun.net.httpserver) that
 * answers the app's API from the data files beside it (resources stubserver/*.json) and the state
 * that the calls change. Each area registers its routes from its own class.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {

    /** Computes the answer of one call: a JSON value, a String, or raw bytes. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    public static class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();
        public final byte[] body;
        public final String contentType;

        Request(String path, String query, byte[] body, String contentType) throws IOException {
            this.path = path;
            this.body = body;
            this.contentType = contentType == null ? "" : contentType;
            parse(query);
            if (this.contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, "UTF-8"));
            }
        }

        private void parse(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private final HttpServer http;
    private final Map<String, JSONObject> data = new HashMap<String, JSONObject>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server on 127.0.0.1 (port 0 takes a free one) with every area's routes. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        // each area registers its routes here
        CoreApi.register(server);
        ShakeApi.register(server);
        NewsApi.register(server);
        ListenApi.register(server);

        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's API setting points at, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The full address of a path on this server; an empty path stays empty. */
    public String address(String path) {
        return path.isEmpty() ? "" : url() + path;
    }

    /** The data of one area (resource stubserver/AREA.json), kept and changed in memory. */
    public synchronized JSONObject data(String area) {
        JSONObject value = data.get(area);
        if (value == null) {
            try (InputStream in = BackendServer.class.getResourceAsStream(area + ".json")) {
                value = new JSONObject(new String(readAll(in), "UTF-8"));
            } catch (Exception e) {
                throw new IllegalStateException("no data for " + area, e);
            }
            data.put(area, value);
        }
        return value;
    }

    /** The user whose uid and token the request carries, or null. */
    public JSONObject user(Request request) {
        JSONArray users = data("core").optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.optString("uid").equals(request.param("uid"))
                    && user.optString("token").equals(request.param("token"))) {
                return user;
            }
        }
        return null;
    }

    /** Answers every path under that prefix with its placeholder picture. */
    public void pictures(String prefix) {
        route(prefix, request -> picture(request.path));
    }

    /**
     * The placeholder picture of a path: a PNG filled with one colour, whose hue comes from the path,
     * so that different pictures can be told apart.
     */
    static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        float hue = ((path.hashCode() * 0x9E3779B9) >>> 16) / 65536f;
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.85f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** A small HTML page: the title, the picture when there is one, and the lines of text. */
    static String page(String title, String picture, String... lines) {
        StringBuilder html = new StringBuilder("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>");
        if (!picture.isEmpty()) {
            html.append("<img src=\"").append(picture).append("\"/>");
        }
        for (String line : lines) {
            html.append("<p>").append(line).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    public void route(String path, final Route route) {
        http.createContext("/" + path, exchange -> {
            byte[] out;
            int status = 200;
            try {
                Request request = new Request(exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody()),
                        exchange.getRequestHeaders().getFirst("Content-Type"));
                Object answer;
                synchronized (BackendServer.this) {
                    answer = route.answer(request);
                }
                out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes("UTF-8");
            } catch (Exception e) {
                status = 500;
                out = String.valueOf(e).getBytes("UTF-8");
            }
            send(exchange, status, out);
        });
    }

    private static void send(HttpExchange exchange, int status, byte[] out) throws IOException {
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
