/*
 * Stand-in backend, listen area: the catalogue of programmes that listening can recognise (keyed by
 * cpid for live channels, by cpid and md5 for recorded ones, some carrying a prize or a score) and
 * the picture lists of the 推荐 and 精选 tabs, with the pictures and detail pages they name.
 * Data: stubserver/listen.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ListenApi {

    public static void register(final BackendServer server) {
        // js_md5: [{"cpid":…,"md5":…,"type":1 live / 0 recorded}]; answers the first programme known,
        // [] when none is
        server.route("listen/activity", request -> {
            JSONObject data = server.data("listen");
            JSONArray heard = new JSONArray(request.param("js_md5").isEmpty() ? "[]" : request.param("js_md5"));
            JSONArray programmes = data.getJSONArray("programmes");
            for (int i = 0; i < heard.length(); i++) {
                JSONObject h = heard.getJSONObject(i);
                for (int j = 0; j < programmes.length(); j++) {
                    JSONObject p = programmes.getJSONObject(j);
                    boolean live = h.optInt("type") == 1;
                    if (p.getString("cpid").equals(h.optString("cpid"))
                            && (live ? p.getString("md5").isEmpty() : p.getString("md5").equals(h.optString("md5")))) {
                        return new JSONArray().put(match(server, data, p));
                    }
                }
            }
            return new JSONArray();
        });
        // type: recommend or select
        server.route("listen/pics", request -> {
            JSONArray pics = server.data("listen").optJSONArray(request.param("type"));
            JSONArray out = new JSONArray();
            for (int i = 0; pics != null && i < pics.length(); i++) {
                JSONObject pic = new JSONObject(pics.getJSONObject(i).toString());
                pic.put("listPic", server.url() + pic.getString("listPic"));
                pic.put("detailUrl", server.url() + pic.getString("detailUrl"));
                out.put(pic);
            }
            return out;
        });
        server.pictures("listen/pic/");
        // the detail page of a programme or of a recommended or selected picture, by its id
        server.route("listen/detail/", request -> {
            String id = request.path.substring(request.path.lastIndexOf('/') + 1);
            JSONObject data = server.data("listen");
            for (String list : new String[]{"programmes", "recommend", "select"}) {
                JSONArray rows = data.getJSONArray(list);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    if (row.getString("id").equals(id)) {
                        return BackendServer.page(row.getString("title"), server.url() + row.getString("listPic"),
                                row.optString("summary"), row.has("joinNum") ? "参与人数：" + row.getInt("joinNum") : "");
                    }
                }
            }
            throw new IllegalArgumentException("no programme " + id);
        });
    }

    /** The programme as the app gets it: one more listener joined, this hearing's time and codes. */
    private static JSONObject match(BackendServer server, JSONObject data, JSONObject p) throws Exception {
        p.put("joinNum", p.getInt("joinNum") + 1);
        int issued = data.optInt("issued") + 1;
        data.put("issued", issued);
        JSONObject out = new JSONObject(p.toString());
        out.remove("cpid");
        out.remove("md5");
        out.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (String key : new String[]{"slidePic", "listPic", "detailUrl"}) {
            out.put(key, server.url() + p.getString(key));
        }
        JSONObject prize = out.optJSONObject("prize");
        if (prize != null) {
            prize.put("pic", server.url() + prize.getString("pic"));
            prize.put("prizeCode", prize.getString("id") + String.format("%06d", issued));
        }
        JSONObject score = out.optJSONObject("score");
        if (score != null) {
            score.put("scoreCode", "S" + p.getString("id") + String.format("%06d", issued));
        }
        return out;
    }
}
