/*
 * Stand-in for the app's XMPP (chat) server: accepts client streams on 127.0.0.1, authenticates with
 * SASL PLAIN against the backend's users (user name = uid, password = token), binds a resource and
 * takes presence. Enough for the app's XmppClientService to log in; no messages are routed.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmppServer {
    private final ServerSocket socket;
    private final BackendServer backend;
    private final List<String> authenticated = new CopyOnWriteArrayList<String>();
    private final List<String> online = new CopyOnWriteArrayList<String>();

    private XmppServer(int port, BackendServer backend) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.backend = backend;
    }

    /** Starts the server on 127.0.0.1 (port 0 takes a free one). */
    public static XmppServer start(int port, BackendServer backend) throws IOException {
        final XmppServer server = new XmppServer(port, backend);
        Thread accept = new Thread(() -> {
            while (!server.socket.isClosed()) {
                try {
                    final Socket client = server.socket.accept();
                    new Thread(() -> server.serve(client), "xmpp-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "xmpp-accept");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** The uids that logged in, in order. */
    public List<String> authenticated() {
        return authenticated;
    }

    /** The full JIDs (uid@domain/resource) that sent available presence. */
    public List<String> online() {
        return online;
    }

    private void serve(Socket client) {
        String domain = "";
        String uid = null;
        String jid = null;
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            OutputStream out = s.getOutputStream();
            StringBuilder element = new StringBuilder();
            int depth = 0;
            for (String token; (token = next(in)) != null;) {
                if (token.startsWith("<?")) {
                    continue;
                }
                if (token.startsWith("<stream:stream")) {
                    domain = attr(token, "to");
                    String features = uid == null
                            ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
                            : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>";
                    send(out, "<?xml version='1.0'?><stream:stream xmlns='jabber:client' "
                            + "xmlns:stream='http://etherx.jabber.org/streams' id='" + Long.toHexString(System.nanoTime())
                            + "' from='" + domain + "' version='1.0' xml:lang='en'><stream:features>" + features
                            + "</stream:features>");
                    continue;
                }
                if (token.startsWith("</stream:stream")) {
                    send(out, "</stream:stream>");
                    break;
                }
                if (depth == 0 && !token.startsWith("<")) {
                    continue;
                }
                element.append(token);
                if (token.startsWith("</")) {
                    depth--;
                } else if (token.startsWith("<") && !token.endsWith("/>")) {
                    depth++;
                }
                if (depth > 0 || !token.startsWith("<")) {
                    continue;
                }
                String stanza = element.toString();
                element.setLength(0);
                if (stanza.startsWith("<auth")) {
                    String[] plain = new String(Base64.getDecoder().decode(text(stanza, "auth")), "UTF-8").split("\0", -1);
                    if (plain.length == 3 && knows(plain[1], plain[2])) {
                        uid = plain[1];
                        authenticated.add(uid);
                        send(out, "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                    } else {
                        send(out, "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                    }
                } else if (stanza.startsWith("<iq") && uid != null && stanza.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
                    String resource = text(stanza, "resource");
                    jid = uid + "@" + domain + "/" + (resource.isEmpty() ? Long.toHexString(System.nanoTime()) : resource);
                    send(out, "<iq type='result' id='" + attr(stanza, "id") + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
                            + jid + "</jid></bind></iq>");
                } else if (stanza.startsWith("<iq") && (attr(stanza, "type").equals("get") || attr(stanza, "type").equals("set"))) {
                    // Any other get or set iq, roster requests included, gets service-unavailable
                    // in this stub, while a full XMPP server answers a roster request with the
                    // user's roster.
                    send(out, "<iq type='error' id='" + attr(stanza, "id") + "'><error type='cancel'>"
                            + "<service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                } else if (stanza.startsWith("<presence") && jid != null) {
                    // Presence is only recorded here and never sent on to anyone, unlike a full
                    // XMPP server, which forwards a user's available and unavailable presence to
                    // their subscribers.
                    if (attr(stanza, "type").equals("unavailable")) {
                        online.remove(jid);
                    } else if (!online.contains(jid)) {
                        online.add(jid);
                    }
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            if (jid != null) {
                online.remove(jid);
            }
        }
    }

    private boolean knows(String uid, String token) {
        JSONArray users = backend.data("core").optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.optString("uid").equals(uid) && user.optString("token").equals(token)) {
                return true;
            }
        }
        return false;
    }

    /** The next tag ("<...>") or text between tags; null at the end of the stream. */
    private static String next(BufferedReader in) throws IOException {
        StringBuilder token = new StringBuilder();
        in.mark(1);
        int c = in.read();
        if (c < 0) {
            return null;
        }
        if (c != '<') {
            while (c >= 0 && c != '<') {
                token.append((char) c);
                in.mark(1);
                c = in.read();
            }
            in.reset();
            return token.toString();
        }
        char quote = 0;
        while (c >= 0) {
            token.append((char) c);
            if (quote == 0 && (c == '\'' || c == '"')) {
                quote = (char) c;
            } else if (c == quote) {
                quote = 0;
            } else if (quote == 0 && c == '>') {
                break;
            }
            c = in.read();
        }
        return token.toString();
    }

    private static String attr(String xml, String name) {
        Matcher m = Pattern.compile("^<[^>]*?\\s" + name + "=['\"]([^'\"]*)['\"]").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String text(String xml, String element) {
        Matcher m = Pattern.compile("<" + element + "[^>]*>([^<]*)</" + element + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static synchronized void send(OutputStream out, String xml) throws IOException {
        out.write(xml.getBytes("UTF-8"));
        out.flush();
    }
}
