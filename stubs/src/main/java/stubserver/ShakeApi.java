/*
 * Stand-in for the shake part of the app's backend: the prize pool of each shake activity
 * (moveId) with its stock, from which every shake draws one entry, the prizes won, a cart per
 * user, and the pictures and pages (activity, ad) that the entries name. Data: stubserver/shake.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Random;

public class ShakeApi {
    private static final Random random = new Random();

    public static void register(final BackendServer server) {
        server.route("shake/draw", request -> draw(server, request));
        server.route("shake/cart", request -> addToCart(server, request));
        server.route("prize/exchange", request -> exchangePage(server, request));
        server.pictures("img/");
        server.route("activity/", request -> entryPage(server, request));
        server.route("ad/", request -> entryPage(server, request));
    }

    /**
     * Draws one entry of the pool, weighted by its stock, and takes one off that stock. An empty
     * array when nothing is left. Per kind: a gift is recorded as won and gets its prize code and
     * exchange id; a seckill tells how many of its total are left; merchant gold is credited to
     * the user (coinNum 0 when nobody is logged in).
     */
    static JSONArray draw(BackendServer server, BackendServer.Request request) throws JSONException {
        JSONObject data = server.data("shake");
        JSONArray pool = data.getJSONObject("moves").optJSONArray(request.param("moveId"));
        int stock = 0;
        for (int i = 0; pool != null && i < pool.length(); i++) {
            stock += pool.getJSONObject(i).getInt("stock");
        }
        if (stock == 0) {
            return new JSONArray();
        }
        int pick = random.nextInt(stock);
        JSONObject entry = null;
        for (int i = 0; pick >= 0; i++) {
            entry = pool.getJSONObject(i);
            pick -= entry.getInt("stock");
        }
        int left = entry.getInt("stock") - 1;
        entry.put("stock", left);

        JSONObject answer = new JSONObject(entry.toString());
        answer.remove("stock");
        answer.remove("kind");
        answer.remove("coins");
        // the data keeps paths; the answer carries full addresses on this server
        for (String key : new String[]{"slidePic", "listPic", "url"}) {
            if (answer.has(key)) {
                answer.put(key, server.address(answer.getString(key)));
            }
        }
        JSONObject user = server.user(request);
        switch (entry.getString("kind")) {
        case "gift":
            JSONArray wins = data.getJSONArray("wins");
            int id = wins.length() + 1;
            String code = "P" + entry.getInt("goodsId") + "-" + id;
            wins.put(new JSONObject().put("id", id).put("prizeCode", code)
                    .put("goodsName", entry.optString("goodsName")).put("uid", user == null ? "" : user.getString("uid")));
            answer.put("prizeCode", code).put("prizeExchangeId", String.valueOf(id));
            break;
        case "seckill":
            answer.put("goodsLeft", left);
            break;
        case "gold":
            int coins = user == null ? 0 : entry.getInt("coins");
            if (user != null) {
                user.put("coins", user.optInt("coins") + coins);
            }
            answer.put("coinNum", coins);
            break;
        default:
            break;
        }
        return new JSONArray().put(answer);
    }

    /** Adds one of the goods to the cart of the user the request names: [{returnCode, count}]. */
    static JSONArray addToCart(BackendServer server, BackendServer.Request request) throws JSONException {
        JSONObject data = server.data("shake");
        JSONObject user = server.user(request);
        String goodsId = request.param("goodsId");
        if (user == null) {
            return new JSONArray().put(new JSONObject().put("returnCode", 0).put("msg", "请先登录"));
        }
        if (!sold(data.getJSONObject("moves"), goodsId)) {
            return new JSONArray().put(new JSONObject().put("returnCode", 0).put("msg", "没有这件商品"));
        }
        JSONObject carts = data.getJSONObject("carts");
        JSONObject cart = carts.optJSONObject(user.getString("uid"));
        if (cart == null) {
            cart = new JSONObject();
            carts.put(user.getString("uid"), cart);
        }
        int count = cart.optInt(goodsId) + 1;
        cart.put(goodsId, count);
        return new JSONArray().put(new JSONObject().put("returnCode", 1).put("count", count));
    }

    /** The page a prize is claimed on (prize_exchange_url + id): what was won and its code. */
    static String exchangePage(BackendServer server, BackendServer.Request request) throws JSONException {
        JSONArray wins = server.data("shake").getJSONArray("wins");
        for (int i = 0; i < wins.length(); i++) {
            JSONObject win = wins.getJSONObject(i);
            if (request.param("id").equals(win.optString("id"))) {
                return "<html><body><h3>礼品兑换</h3><p>" + win.getString("goodsName") + "</p><p>兑换码："
                        + win.getString("prizeCode") + "</p></body></html>";
            }
        }
        return "<html><body><p>没有这份奖品</p></body></html>";
    }

    /** The page of an activity or an ad: the pool entry whose url is the path asked for. */
    static String entryPage(BackendServer server, BackendServer.Request request) throws JSONException {
        JSONObject moves = server.data("shake").getJSONObject("moves");
        for (Iterator<String> moveIds = moves.keys(); moveIds.hasNext();) {
            JSONArray pool = moves.getJSONArray(moveIds.next());
            for (int i = 0; i < pool.length(); i++) {
                JSONObject entry = pool.getJSONObject(i);
                if (request.path.equals("/" + entry.optString("url"))) {
                    return BackendServer.page(entry.getString("provider"), server.address(entry.optString("slidePic")),
                            entry.getString("content"));
                }
            }
        }
        throw new IllegalArgumentException("no page " + request.path);
    }

    /** Whether goods of that id are on sale in any pool. */
    private static boolean sold(JSONObject moves, String goodsId) throws JSONException {
        for (Iterator<String> moveIds = moves.keys(); moveIds.hasNext();) {
            JSONArray pool = moves.getJSONArray(moveIds.next());
            for (int i = 0; i < pool.length(); i++) {
                JSONObject entry = pool.getJSONObject(i);
                if (("goods".equals(entry.getString("kind")) || "seckill".equals(entry.getString("kind")))
                        && goodsId.equals(entry.optString("goodsId"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
