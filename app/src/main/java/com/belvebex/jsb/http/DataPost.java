package com.belvebex.jsb.http;

import android.app.Activity;
import android.content.Context;

import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.db.UserDB_dao;
import com.belvebex.jsb.dbentity.User;
import com.belvebex.jsb.model.HomePrizeInfo;
import com.belvebex.jsb.model.ListenInfo;
import com.belvebex.jsb.model.ListenScoreInfo;
import com.belvebex.jsb.model.ShakeResult;
import com.belvebex.jsb.model.UserInfo;
import com.belvebex.jsb.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls of the app's API (MyApplication.apiHost). Each call posts form fields to its path and reads
 * back a JSON array.
 */
public class DataPost {

	/**
	 * Posts the fields (name, value, name, value, ...) and returns the answer; an empty array when
	 * the server cannot be reached or does not answer JSON.
	 */
	static JSONArray post(String path, String... fields) {
		try {
			return new JSONArray(request(path, fields));
		} catch (IOException e) {
			return new JSONArray();
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	static String request(String path, String... fields) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(MyApplication.apiHost + path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		conn.disconnect();
		return bytes.toString("UTF-8");
	}

	/**
	 * uid and token of the logged-in user, empty when nobody is logged in.
	 */
	static String[] user() {
		try {
			UserInfo info = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
			if (info != null) {
				return new String[]{info.getUid(), info.getToken()};
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[]{"", ""};
	}

	// ---- app core ----

	/** [{returnCode: "100", user: {uid, token, mobile, nickName, avatar, bgPic}}], or returnCode and msg. */
	public static JSONArray login(Context context, String mobile, String password) {
		return post("login", "mobile", mobile, "password", password);
	}

	/** [{setList: [...]}] */
	public static JSONArray getTopicSetting(Context context) {
		return post("getTopicSetting");
	}

	/**
	 * [{version: {...}, HTMLVersion: {...}}]; sends the md5 of the HTML5 package the app holds, so the
	 * server can offer a patch to it.
	 */
	public static JSONArray getVersion(Context context) throws JSONException, IOException {
		File wap = new File(MyApplication.Path, "wap_local.zip");
		String md5 = wap.exists() ? Utils.md5_32(Utils.getMd5ByFile(wap)) : "";
		return new JSONArray(request("getVersion", "version", MyApplication.VERSION_CODE, "wapMd5", md5));
	}

	/** Sets the uploaded picture as the user's background: [{returnCode, bgPic}]. */
	public static JSONArray upBgPic(Context context, String path) {
		String[] user = user();
		return post("upBgPic", "uid", user[0], "token", user[1], "bgPic", path);
	}

	/** Reports how long the app ran (ms) from its start time. */
	public static JSONArray apprunCount(Context context, long runTime, Long startTime) throws JSONException {
		String[] user = user();
		return post("apprunCount", "uid", user[0], "token", user[1], "runTime", String.valueOf(runTime),
				"startTime", String.valueOf(startTime));
	}

	// (end of app core)

	// ---- listen ----

	/**
	 * Sends what listening heard ([{cpid, md5, type}]); the programme the server knows, with its
	 * prize or score, or null when it knows none.
	 */
	public static ListenInfo doActivity(Context context, JSONArray js_md5) throws JSONException {
		String[] user = user();
		JSONArray result = post("listen/activity", "uid", user[0], "token", user[1], "js_md5", js_md5.toString());
		if (result.length() == 0) {
			return null;
		}
		JSONObject jo = result.getJSONObject(0);
		ListenInfo info = new ListenInfo();
		info.setId(jo.getString("id"));
		info.setTitle(jo.optString("title"));
		info.setModel(jo.optString("model"));
		info.setPulishDate(jo.optString("pulishDate"));
		info.setSlidePic(jo.optString("slidePic"));
		info.setListPic(jo.optString("listPic"));
		info.setDetailUrl(jo.optString("detailUrl"));
		info.setTime(jo.optString("time"));
		info.setJoinNum(jo.optInt("joinNum"));
		info.setSummary(jo.optString("summary"));
		info.setModelName(jo.optString("modelName"));
		info.setIsComment(jo.optInt("isComment"));
		info.setVideoUrl(jo.optString("videoUrl"));
		JSONObject prize = jo.optJSONObject("prize");
		if (prize != null) {
			HomePrizeInfo prizeInfo = new HomePrizeInfo();
			prizeInfo.setId(prize.optString("id"));
			prizeInfo.setName(prize.optString("name"));
			prizeInfo.setPrice(prize.optString("price"));
			prizeInfo.setProvider(prize.optString("provider"));
			prizeInfo.setPic(prize.optString("pic"));
			prizeInfo.setPrizeCode(prize.optString("prizeCode"));
			prizeInfo.setPrizeExchangeId(prize.optString("prizeExchangeId"));
			info.setHomePrizeInfo(prizeInfo);
		}
		JSONObject score = jo.optJSONObject("score");
		if (score != null) {
			ListenScoreInfo scoreInfo = new ListenScoreInfo();
			scoreInfo.setScore(score.optString("score"));
			scoreInfo.setScoreCode(score.optString("scoreCode"));
			info.setScoreInfo(scoreInfo);
		}
		return info;
	}

	/**
	 * The pictures of a listen tab (type "recommend" or "select"): id, title, listPic and detailUrl
	 * of each; empty when the server does not answer.
	 */
	public static List<ListenInfo> getListenPics(String type) {
		JSONArray result = post("listen/pics", "type", type);
		List<ListenInfo> pics = new ArrayList<ListenInfo>();
		for (int i = 0; i < result.length(); i++) {
			JSONObject jo = result.optJSONObject(i);
			ListenInfo pic = new ListenInfo();
			pic.setId(jo.optString("id"));
			pic.setTitle(jo.optString("title"));
			pic.setListPic(jo.optString("listPic"));
			pic.setDetailUrl(jo.optString("detailUrl"));
			pics.add(pic);
		}
		return pics;
	}

	// (end of listen)

	// ---- shake ----

	/**
	 * Draws one result of the shake activity moveId from the server's prize pool; null when the
	 * pool has nothing left or the server cannot be reached.
	 */
	public static ShakeResult getShakeResult(Activity activity, String moveId)
			throws JSONException {
		String[] user = user();
		JSONArray js = post("shake/draw", "moveId", moveId, "uid", user[0], "token", user[1]);
		if (js.length() == 0) {
			return null;
		}
		return new com.google.gson.Gson().fromJson(js.getJSONObject(0).toString(),
				ShakeResult.class);
	}

	/**
	 * Adds the goods to the cart of the used user; true when the server took it.
	 */
	public static boolean sendGoodsId(Activity activity, String goodsId) {
		String[] user = user();
		JSONArray js = post("shake/cart", "goodsId", goodsId, "uid", user[0], "token", user[1]);
		return js.optJSONObject(0) != null && js.optJSONObject(0).optInt("returnCode") == 1;
	}

	// (end of shake)
}
