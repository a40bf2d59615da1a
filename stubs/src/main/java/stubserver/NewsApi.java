/*
 * Stand-in for the news part of the app's backend (the factory's api_map urls): article detail,
 * related content, comments with their counts, the treasure hidden in an article, and the pictures and
 * videos the articles name. Data in stubserver/news.json; a treasure's stock goes down as it is taken.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NewsApi {

    public static void register(final BackendServer server) {
        server.route("news/detail", request -> {
            JSONObject article = find(server, "articles", request.param("id"));
            if (article == null) {
                return error("NO_CONTENT", "内容不存在");
            }
            // the data keeps paths; the answer carries full addresses on this server
            JSONObject answer = new JSONObject(article.toString());
            for (String key : new String[]{"indexpic", "treasure_img", "content_url"}) {
                answer.put(key, server.address(answer.getString(key)));
            }
            JSONArray images = answer.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                images.put(i, server.address(images.getString(i)));
            }
            JSONArray videos = answer.getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                video.put("url", server.address(video.getString("url"))).put("img", server.address(video.getString("img")));
            }
            return answer;
        });
        server.route("news/related", request -> {
            List<String> keywords = Arrays.asList(request.param("keywords").split(","));
            int count = request.param("count").isEmpty() ? 3 : Integer.parseInt(request.param("count"));
            JSONArray answer = new JSONArray();
            JSONArray articles = server.data("news").getJSONArray("articles");
            for (int i = 0; i < articles.length() && answer.length() < count; i++) {
                JSONObject a = articles.getJSONObject(i);
                if (a.getString("id").equals(request.param("exclude_id"))) {
                    continue;
                }
                boolean related = a.getString("column_id").equals(request.param("column_id"));
                for (String k : a.getString("keywords").split(",")) {
                    related |= !k.isEmpty() && keywords.contains(k);
                }
                if (related) {
                    answer.put(new JSONObject().put("id", a.get("id")).put("title", a.get("title"))
                            .put("module_id", a.get("module_id")).put("content_fromid", a.get("content_fromid"))
                            .put("outlink", "").put("indexpic", server.address(a.getString("indexpic")))
                            .put("publish_time_format", a.get("publish_time_format")));
                }
            }
            return answer;
        });
        server.route("comment/list", request -> {
            List<JSONObject> list = comments(server, request.param("cmid"));
            if ("1".equals(request.param("hot_comment"))) {
                Collections.sort(list, (a, b) -> b.optInt("like_num") - a.optInt("like_num"));
            }
            return new JSONArray(list);
        });
        server.route("comment/count", request ->
                new JSONObject().put("comment_num", comments(server, request.param("cmid")).size()));
        server.route("news/treasure", request -> {
            JSONObject treasure = find(server, "treasures", request.param("id"));
            if (treasure == null) {
                return error("NO_TREASURE", "宝藏不存在");
            }
            if (treasure.getInt("stock") <= 0) {
                return error("NO_STOCK", "宝藏已被挖完");
            }
            treasure.put("stock", treasure.getInt("stock") - 1);
            return new JSONObject().put("id", treasure.get("id")).put("name", treasure.get("name"))
                    .put("left", treasure.get("stock"));
        });
        // the article's own page (its content_url), where a share leads
        server.route("news/page", request -> {
            JSONObject article = find(server, "articles", request.param("id"));
            if (article == null) {
                throw new IllegalArgumentException("no article " + request.param("id"));
            }
            return BackendServer.page(article.getString("title"), server.address(article.getString("indexpic")),
                    article.getString("brief"));
        });
        server.pictures("pic/");
        // a video of an article: what it is and where it belongs
        server.route("video/", request -> {
            JSONArray articles = server.data("news").getJSONArray("articles");
            for (int i = 0; i < articles.length(); i++) {
                JSONArray videos = articles.getJSONObject(i).getJSONArray("videos");
                for (int j = 0; j < videos.length(); j++) {
                    if (request.path.equals("/" + videos.getJSONObject(j).getString("url"))) {
                        return "video " + videos.getJSONObject(j).getString("id") + ": "
                                + articles.getJSONObject(i).getString("title");
                    }
                }
            }
            throw new IllegalArgumentException("no video " + request.path);
        });
    }

    private static JSONObject find(BackendServer server, String list, String id) throws JSONException {
        JSONArray rows = server.data("news").getJSONArray(list);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("id").equals(id)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<JSONObject> comments(BackendServer server, String cmid) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray rows = server.data("news").getJSONArray("comments");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("cmid").equals(cmid)) {
                list.add(rows.getJSONObject(i));
            }
        }
        return list;
    }

    private static JSONObject error(String code, String text) throws Exception {
        return new JSONObject().put("ErrorCode", code).put("ErrorText", text);
    }
}
