/*
 * Turns JSON text from the shake feature into bean lists: shake entries with their channel
 * sublists, special lottery settings, and notices. Each list method parses a JSON array, or an
 * object's "list" array, and builds one bean per element. Values are read as strings and nested
 * JSON is parsed again from those strings. parseImages is the shared step that turns an image
 * object into ImageData, and channel pictures, lottery backgrounds and notice pictures all use it.
 * On a JSONException each list method prints the trace and returns the beans added before the
 * failure.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.bean.ShakeBean;
import com.zenbefen.android.factory.bean.ShakeChannelBean;
import com.zenbefen.android.factory.bean.ShakeNoticeBean;
import com.zenbefen.android.factory.bean.ShakeSpecialBean;
import com.zenbefen.android.factory.util.json.BaseJsonUtil;
import com.zenbefen.android.factory.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YaoJsonUtil {

    /**
     * Reads every element's scalar fields as strings, fills a ShakeChannelBean list from "subset",
     * and flattens three entry-level image objects into URL strings. One bad element ends the
     * loop, so an array of three whose second element fails gives a one-bean list.
     */
    public static ArrayList<ShakeBean> getShakeList(String data) {

        ArrayList<ShakeBean> list = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(data);

            for (int i = 0, size = array.length(); i < size; i++) {
                // Created fresh for each entry so channels never carry over between entries. It is
                // attached only when "subset" parses to a non-empty array, so an entry with no
                // channels gets no setSubList call.
                ArrayList<ShakeChannelBean> subList = new ArrayList<>();

                JSONObject obj = array.getJSONObject(i);
                ShakeBean bean = new ShakeBean();

                bean.setId(BaseJsonUtil.parseJsonBykey(obj, "id"));
                bean.setName(BaseJsonUtil.parseJsonBykey(obj, "name"));

                // The subset value is read back as text and parsed again as an array. Text that is
                // not a JSON array throws and stops the whole parse.
                if (!Util.isEmpty(BaseJsonUtil.parseJsonBykey(obj, "subset"))) {
                    JSONArray subArray = new JSONArray(BaseJsonUtil.parseJsonBykey(obj, "subset"));

                    if (subArray != null && subArray.length() > 0) {
                        for (int m = 0, n = subArray.length(); m < n; m++) {
                            JSONObject subObj = subArray.getJSONObject(m);

                            ShakeChannelBean subBean = new ShakeChannelBean();

                            subBean.setId(BaseJsonUtil.parseJsonBykey(subObj, "id"));
                            subBean.setName(BaseJsonUtil.parseJsonBykey(subObj, "name"));
                            subBean.setFid(BaseJsonUtil.parseJsonBykey(subObj, "fid"));

                            // Channel pictures go through parseImages and keep their width and
                            // height. The entry-level images below become plain URL strings with
                            // no size.
                            if (!Util.isEmpty(BaseJsonUtil.parseJsonBykey(subObj, "indexpic"))) {
                                JSONObject img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(subObj, "indexpic"));
                                subBean.setPic(parseImages(img_obj));
                            }

                            subList.add(subBean);
                        }

                        bean.setSubList(subList);
                    }
                }

                bean.setBrief(BaseJsonUtil.parseJsonBykey(obj, "brief"));

                // The URL joins host, dir, filepath and filename in that order with no separators
                // added, e.g. "a/", "b/", "c/", "d.jpg" gives "a/b/c/d.jpg".
                if (!Util.isEmpty(BaseJsonUtil.parseJsonBykey(obj, "indexpic"))) {
                    JSONObject img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(obj, "indexpic"));
                    bean.setIndexpic(BaseJsonUtil.parseJsonBykey(img_obj, "host")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "dir")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "filepath")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "filename"));
                }

                bean.setStatus(BaseJsonUtil.parseJsonBykey(obj, "status"));
                bean.setUn_start_desc(BaseJsonUtil.parseJsonBykey(obj, "un_start_desc"));

                if (!Util.isEmpty(BaseJsonUtil.parseJsonBykey(obj, "un_start_icon"))) {
                    JSONObject img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(obj, "un_start_icon"));
                    bean.setUn_start_icon(BaseJsonUtil.parseJsonBykey(img_obj, "host")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "dir")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "filepath")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "filename"));
                }

                bean.setUn_start_tip(BaseJsonUtil.parseJsonBykey(obj, "un_start_tip"));
                bean.setScore_type(BaseJsonUtil.parseJsonBykey(obj, "score_type"));
                bean.setScores(BaseJsonUtil.parseJsonBykey(obj, "scores"));
                bean.setSense_desc(BaseJsonUtil.parseJsonBykey(obj, "sense_desc"));
                bean.setSense_num(BaseJsonUtil.parseJsonBykey(obj, "sense_num"));
                bean.setSense_tip(BaseJsonUtil.parseJsonBykey(obj, "sense_tip"));

                if (!Util.isEmpty(BaseJsonUtil.parseJsonBykey(obj, "sense_icon"))) {
                    JSONObject img_obj = new JSONObject(BaseJsonUtil.parseJsonBykey(obj, "sense_icon"));
                    bean.setSense_icon(BaseJsonUtil.parseJsonBykey(img_obj, "host")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "dir")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "filepath")
                            + BaseJsonUtil.parseJsonBykey(img_obj, "filename"));
                }

                bean.setStart_flag(BaseJsonUtil.parseJsonBykey(obj, "start_flag"));
                bean.setWin_text(BaseJsonUtil.parseJsonBykey(obj, "win_text"));
                bean.setWin_url(BaseJsonUtil.parseJsonBykey(obj, "win_url"));
                bean.setExchange_text(BaseJsonUtil.parseJsonBykey(obj, "exchange_text"));
                bean.setExchange_url(BaseJsonUtil.parseJsonBykey(obj, "exchange_url"));

                bean.setLink_address(JsonUtil.parseJsonBykey(obj, "link_address"));
                bean.setLink_switch(JsonUtil.parseJsonBykey(obj, "link_switch"));

                list.add(bean);
            }

        } catch (JSONException e) {
            // The caller gets whatever was parsed before the failure. Input that is not a JSON
            // array at all yields an empty list.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds one bean per element, even when an element has neither key. need_score is set only
     * when the key exists. A lottery_bg that is present but not a JSON object makes getJSONObject
     * throw, which ends parsing with the beans already added.
     */
    public static List<ShakeSpecialBean> getShakeSpecialBeanList(String data) {
        List<ShakeSpecialBean> list = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(data);

            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject obj = array.getJSONObject(i);
                ShakeSpecialBean bean = new ShakeSpecialBean();
                if (obj.has("need_score")) {
                    bean.setNeed_score(BaseJsonUtil.parseJsonBykey(obj, "need_score"));
                }
                if (obj.has("lottery_bg")) {
                    JSONObject bgObj = obj.getJSONObject("lottery_bg");
                    bean.setBg(parseImages(bgObj));
                }
                list.add(bean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The URL is joined from the same four keys as the flattened entry images. Height and width
     * are converted only when their key exists, so an absent key leaves the ImageData default
     * untouched.
     */
    public static ImageData parseImages(JSONObject picObj) {

        ImageData bean = new ImageData();
        String url = JsonUtil.parseJsonBykey(picObj, "host")
                + JsonUtil.parseJsonBykey(picObj, "dir")
                + JsonUtil.parseJsonBykey(picObj, "filepath")
                + JsonUtil.parseJsonBykey(picObj, "filename");
        bean.setUrl(url);

        // Separate try blocks mean a height that fails to convert is reset to 0 without stopping
        // the width from being read.
        try {
            if (picObj.has("imgheight")) {
                bean.setHeight(ConvertUtils.toInt(JsonUtil.parseJsonBykey(picObj, "imgheight")));
            }
        } catch (Exception e) {
            bean.setHeight(0);
        }

        try {
            if (picObj.has("imgwidth")) {
                bean.setWidth(ConvertUtils.toInt(JsonUtil.parseJsonBykey(picObj, "imgwidth")));
            }
        } catch (Exception e) {
            bean.setWidth(0);
        }

        return bean;
    }

    /**
     * Expects an object whose "list" value parses as an array. The notice's module_id is stored
     * through setMoudle_id. outLink is copied only when present.
     */
    public static ArrayList<ShakeNoticeBean> getNoticeList(String data) {
        ArrayList<ShakeNoticeBean> list = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(data);
            JSONArray listObj = new JSONArray(BaseJsonUtil.parseJsonBykey(obj, "list"));
            for (int i = 0, size = listObj.length(); i < size; i++) {
                JSONObject jsonObject = listObj.getJSONObject(i);
                ShakeNoticeBean bean = new ShakeNoticeBean();
                bean.setId(JsonUtil.parseJsonBykey(jsonObject, "id"));
                bean.setTitle(JsonUtil.parseJsonBykey(jsonObject, "title"));
                bean.setContent_fromid(JsonUtil.parseJsonBykey(jsonObject, "content_fromid"));
                bean.setMoudle_id(JsonUtil.parseJsonBykey(jsonObject, "module_id"));
                if (jsonObject.has("outLink")) {
                    bean.setOutLink(JsonUtil.parseJsonBykey(jsonObject, "outLink"));
                }
                // optJSONObject returns null both when the key is absent and when its value is not
                // an object, so an indexpic given as a string is skipped.
                if (jsonObject.optJSONObject("indexpic") != null) {
                    JSONObject indexPicObj = jsonObject.optJSONObject("indexpic");
                    bean.setIndexpic(YaoJsonUtil.parseImages(indexPicObj));
                }
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
