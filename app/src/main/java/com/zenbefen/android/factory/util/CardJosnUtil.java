/*
 * Turns JSON array text into card, card-item, picture and stock-quote beans. parseCard builds each
 * card and hands its "content" and "ads" arrays to parseCardItem. parseCardItem uses parsePic for
 * pictures and a FinalDb query to flag items already read, also adding those ids to the shared
 * Variable.READED_ITEM_IDS set. parseStack maps quote objects through getStackBean, which also
 * derives a signed change string.
 */
package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import com.zenbefen.android.factory.bean.CardBean;
import com.zenbefen.android.factory.bean.CardItemBean;
import com.zenbefen.android.factory.bean.CardPicBean;
import com.zenbefen.android.factory.bean.DBReadedBean;
import com.zenbefen.android.factory.bean.StackBean;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.variable.Variable;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardJosnUtil {

	/**
	 * Returns null for empty text or an empty array, and throws if the text is not a JSON array.
	 * Failures in one card's item lists are caught, so the other cards still parse.
	 */
	public static List<CardBean> parseCard(FinalDb fdb, String data) throws Exception {
		List<CardBean> list = null;
		if (!TextUtils.isEmpty(data)) {
			CardBean cBean;
			JSONArray arr = new JSONArray(data);
			if (arr != null && arr.length() != 0) {
				list = new ArrayList<CardBean>();
				for (int i = 0, l = arr.length(); i < l; i++) {
					JSONObject obj = arr.getJSONObject(i);
					if (obj == null)
						continue;
					cBean = new CardBean();
					cBean.setCardId(JsonUtil.parseJsonBykey(obj, "id"));// 卡片id
					cBean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));// 卡片标题
					cBean.setIs_title(JsonUtil.parseJsonBykey(obj, "is_title"));// 是否显示标题
					// The "cardbg" value is stored through setValidtime, not a background-named
					// setter.
					cBean.setValidtime(JsonUtil.parseJsonBykey(obj, "cardbg"));// 卡片背景
					String cNum=JsonUtil.parseJsonBykey(obj, "contentnumber");
					cBean.setContentnumber(cNum);// 卡片加载的条数
					cBean.setCreate_time(JsonUtil.parseJsonBykey(obj, "create_time"));// 卡片创建时间
					cBean.setUpdate_time(JsonUtil.parseJsonBykey(obj, "update_time"));// 卡片更新时间
					cBean.setIs_html(JsonUtil.parseJsonBykey(obj, "is_html"));// 是否添加HTML信息
					String htmlText=JsonUtil.parseJsonBykey(obj, "htmltext");
					cBean.setHtmltext(htmlText);// 卡片内容
					cBean.setHtmlWidth(JsonUtil.parseJsonBykey(obj, "htmlwidth"));// 卡片宽度
					cBean.setHtmlHeigh(JsonUtil.parseJsonBykey(obj, "htmlheight"));// 卡片高度
					cBean.setIs_front_title(JsonUtil.parseJsonBykey(obj, "is_front_title"));
					cBean.setFront_color(JsonUtil.parseJsonBykey(obj, "front_color"));
					cBean.setMore_link(JsonUtil.parseJsonBykey(obj, "more_link"));
					// Missing or empty values default to "1" for the outer flag and "0" for the
					// inner one.
					cBean.setDingbian_outer_show(TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "dingbian_outer_show")) ? "1" : JsonUtil.parseJsonBykey(obj, "dingbian_outer_show"));
					cBean.setDingbian_inner_show(TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "dingbian_inner_show")) ? "0" : JsonUtil.parseJsonBykey(obj, "dingbian_inner_show"));
					List<CardItemBean> cardItems = new ArrayList<>();
					try {
						// Content is parsed only when contentnumber is non-empty and not "0". An
						// empty content array makes parseCardItem return null, so cardItems
						// becomes null; the ads step then fails into its catch, and the card keeps
						// a null item list.
						if(!TextUtils.isEmpty(cNum) && !cNum.equals("0")){
							cardItems = parseCardItem(fdb, JsonUtil.parseJsonBykey(obj, "content"), false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Ad items are appended after the content items and flagged with isAd
						// true, so ads always follow content in the list.
						cardItems.addAll(parseCardItem(fdb, JsonUtil.parseJsonBykey(obj, "ads"), true));
					} catch (Exception e) {
						e.printStackTrace();
					}
					cBean.setCardItems(cardItems);
					list.add(cBean);
				}

			}
		}

		return list;
	}

	/**
	 * Returns null for an empty array rather than an empty list, and throws if data is not a JSON
	 * array. Each optional part (read flag, picture, children, material, param) has its own try,
	 * so one bad field does not drop the item.
	 */
	public static List<CardItemBean> parseCardItem(FinalDb fdb, String data, boolean isAd) throws Exception {
		List<CardItemBean> list;
		JSONArray arr = new JSONArray(data);
		if (arr != null && arr.length() != 0) {
			list = new ArrayList<CardItemBean>();
			for (int i = 0, l = arr.length(); i < l; i++) {
				JSONObject obj = arr.getJSONObject(i);
				if (obj == null)
					continue;
				CardItemBean iBean = new CardItemBean();

				String content_id = JsonUtil.parseJsonBykey(obj, "content_id");
				iBean.setContent_id(content_id);
				iBean.setCardId(JsonUtil.parseJsonBykey(obj, "cardid"));
				iBean.setModule_id(JsonUtil.parseJsonBykey(obj, "module_id"));
				iBean.setModule_name(JsonUtil.parseJsonBykey(obj, "module_name"));
				iBean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
				iBean.setBrief(JsonUtil.parseJsonBykey(obj, "brief"));
				iBean.setSource_from(JsonUtil.parseJsonBykey(obj, "source_from"));
				iBean.setOutlink(JsonUtil.parseJsonBykey(obj, "outlink"));
				// Set from the top level here, but overwritten at 151 whenever a "param" object is
				// present.
				iBean.setCssid(JsonUtil.parseJsonBykey(obj, "cssid"));
				iBean.setAD(isAd);
				try {
					// A matching DBReadedBean row with this dataId marks the item read. The id is
					// quoted and escaped because the condition is built as a string. Any query
					// error is swallowed and leaves the read flag unset.
					List<DBReadedBean> rs = fdb.findAllByWhere(DBReadedBean.class, "dataId=" + "'" + escapeSql(content_id) + "'");
					if (rs != null && !rs.isEmpty()) {
						iBean.setRead(true);
						// Shared state: read ids build up in this global set across calls.
						Variable.READED_ITEM_IDS.add(content_id);
					} else {
						iBean.setRead(false);
					}
				} catch (Exception e) {
				}
				try {
					String indexpic = JsonUtil.parseJsonBykey(obj, "indexpic");
					// The string form is checked first. getJSONObject then throws if the value is
					// not an object, and that exception is caught below.
					if (!Util.isEmpty(indexpic)) {
						JSONObject indexObj = obj.getJSONObject("indexpic");
						if (indexObj != null) {
							iBean.setIndexpic(parsePic(indexObj));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String childs_data = JsonUtil.parseJsonBykey(obj, "childs_data");
					if (!Util.isEmpty(childs_data)) {
						JSONArray childArr = obj.getJSONArray("childs_data");
						if (childArr != null && childArr.length() > 0) {
							List<CardPicBean> childDatas = new ArrayList<>();
							for (int k = 0, s = childArr.length(); k < s; k++) {
								JSONObject cObj = childArr.getJSONObject(k);
								if (cObj == null)
									continue;
								childDatas.add(parsePic(cObj));
							}
							iBean.setChilds_data(childDatas);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				iBean.setLink(JsonUtil.parseJsonBykey(obj, "link"));
				iBean.setType(JsonUtil.parseJsonBykey(obj, "type"));
				try {
					JSONObject materialObj = obj.getJSONObject("material");
					if (materialObj != null) {
						// The material path joins host, dir, filepath and filename with no
						// separators added, the same rule as parsePic.
						iBean.setMaterial(JsonUtil.parseJsonBykey(materialObj, "host") + JsonUtil.parseJsonBykey(materialObj, "dir") + JsonUtil.parseJsonBykey(materialObj, "filepath") + JsonUtil.parseJsonBykey(materialObj, "filename"));
					}
				} catch (Exception e) {
				}
				try {
					JSONObject paramObj = obj.getJSONObject("param");
					if (paramObj != null) {
						iBean.setCssid(JsonUtil.parseJsonBykey(paramObj, "cssid"));
						iBean.setCard_mark(JsonUtil.parseJsonBykey(paramObj, "card_mark"));
						iBean.setCard_mark_color(JsonUtil.parseJsonBykey(paramObj, "card_mark_color"));
					}
				} catch (Exception e) {
				}

				list.add(iBean);
			}

		} else {
			list = null;
		}
		return list;
	}

	// 转义单引号，防止拼接查询条件时被注入
	private static String escapeSql(String value) {
		// Doubles each quote: a'b becomes a''b, so the value stays inside the quoted literal.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The url is the plain concatenation of host, dir, filepath and filename. For example, "h/" +
	 * "d/" + "p/" + "f.jpg" gives "h/d/p/f.jpg". Missing keys contribute whatever parseJsonBykey
	 * returns.
	 */
	public static CardPicBean parsePic(JSONObject indexObj) {
		String url = JsonUtil.parseJsonBykey(indexObj, "host") + JsonUtil.parseJsonBykey(indexObj, "dir") + JsonUtil.parseJsonBykey(indexObj, "filepath") + JsonUtil.parseJsonBykey(indexObj, "filename");
		String imgwidth = JsonUtil.parseJsonBykey(indexObj, "imgwidth");
		String imgheight = JsonUtil.parseJsonBykey(indexObj, "imgheight");
		String id = JsonUtil.parseJsonBykey(indexObj, "id");
		String title = JsonUtil.parseJsonBykey(indexObj, "title");
		String brief = JsonUtil.parseJsonBykey(indexObj, "brief");
		String outlink = JsonUtil.parseJsonBykey(indexObj, "outlink");
		CardPicBean pBean = new CardPicBean();
		pBean.setUrl(url);
		pBean.setImgheight(imgheight);
		pBean.setImgwidth(imgwidth);
		pBean.setId(id);
		pBean.setTitle(title);
		pBean.setBrief(brief);
		pBean.setOutlink(outlink);
		return pBean;
	}

	/**
	 * Never throws. It returns null for an empty array, and on a JSON error it returns the beans
	 * added before the failure.
	 */
	public static List<StackBean> parseStack(String data) {
		JSONArray arr;
		List<StackBean> list = new ArrayList<StackBean>();
		try {
			arr = new JSONArray(data);

			if (arr != null && arr.length() != 0) {
				for (int i = 0, l = arr.length(); i < l; i++) {
					JSONObject objbean = arr.getJSONObject(i);
					StackBean bean = getStackBean(objbean);
					list.add(bean);
				}

			} else {
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;

	}

	private static StackBean getStackBean(JSONObject obj0) {
		StackBean bean = new StackBean();
		String nowPrice, maxPrice, minPrice, yestodayClosePrice;
		// If nowPrice cannot be parsed by Float.valueOf, the catch returns a bean that has only
		// code, max, min and name set.
		try {
			nowPrice = JsonUtil.parseJsonBykey(obj0, "nowPrice");
			// 最高价
			maxPrice = JsonUtil.parseJsonBykey(obj0, "maxPrice");
			// 最低价
			minPrice = JsonUtil.parseJsonBykey(obj0, "minPrice");
			// 昨日收盘价
			yestodayClosePrice = JsonUtil.parseJsonBykey(obj0, "yestodayClosePrice");

			bean.setCode(JsonUtil.parseJsonBykey(obj0, "code"));
			bean.setMaxPrice(maxPrice);
			bean.setMinPrice(minPrice);
			bean.setName(JsonUtil.parseJsonBykey(obj0, "name"));
			// nowPrice is rounded before storing, while the other prices are stored as raw
			// strings.
			bean.setNowPrice(ConvertUtils.round(Float.valueOf(nowPrice), 2) + "");
			bean.setTime(JsonUtil.parseJsonBykey(obj0, "time"));
			bean.setName(JsonUtil.parseJsonBykey(obj0, "name"));
			bean.setTodayOpenPrice(JsonUtil.parseJsonBykey(obj0, "todayOpenPrice"));
			bean.setTradeAmount(JsonUtil.parseJsonBykey(obj0, "tradeAmount"));
			bean.setTradeNum(JsonUtil.parseJsonBykey(obj0, "tradeNum"));
			bean.setYestodayClosePrice(JsonUtil.parseJsonBykey(obj0, "yestodayClosePrice"));
		} catch (Exception e) {
			return bean;
		}

		try {
			// A parse failure in this block leaves range and rise unset but still returns the
			// bean.
			float nowPrice_f = Float.valueOf(nowPrice);
			float yestodayClosePrice_f = Float.valueOf(yestodayClosePrice);
			// 涨跌额
			double now_yestodayClosePrice = ConvertUtils.round(nowPrice_f - yestodayClosePrice_f, 2);
			// 涨跌幅百分比
			double now_yestodayClosePrice_p = ConvertUtils.round((float) (now_yestodayClosePrice / yestodayClosePrice_f * 100), 2);

			String index;
			// A zero change counts as a rise and gets "+".
			if (now_yestodayClosePrice >= 0)
				index = "+";
			else
				index = "-";
			// The sign is taken from the change and the absolute values are appended, so a drop
			// reads "-0.3" rather than "--0.3". With the example values above, the range becomes
			// "+0.5 +5.0%".
			String range = index + Math.abs(now_yestodayClosePrice);
			String per = index + Math.abs(now_yestodayClosePrice_p);
			bean.setRange(range + " " + per + "%");
			bean.setRise(now_yestodayClosePrice >= 0);

		} catch (Exception e) {

		}
		return bean;
	}
}
