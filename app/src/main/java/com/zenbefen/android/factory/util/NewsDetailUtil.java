/*
 * Prepares and drives a news article shown in a WebView. handelHtmlThread turns the article's IMG
 * and VIDEO placeholders into markup on a worker thread and returns it through the handler. It
 * also keeps the bean as current for later page callbacks such as openVideoUrl and openImageUrls.
 * Style and font size are read from and saved to FinalDb rows and reported through
 * INewsDetailCallBack; comment counts and treasure come from api requests. Pictures, comments and
 * shares leave through Go2Util links, and clearVariable ends the screen's state.
 */
package com.zenbefen.android.factory.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;
import android.webkit.WebView;

import com.zenbefen.android.factory.NewsDetailActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.NewsDetailBean;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.MixFooterViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The work of the news detail screen that is not layout: page body, style, comments, video, links. */
public class NewsDetailUtil {
    /**
     * Key of the FinalDb row holding "1" for night and "0" for day.
     */
    private static final String NIGHT_STYLE = "nightStyle";
    /**
     * Key of the FinalDb row holding the font size as text, stored by showRightDialog as the item
     * index minus 2.
     */
    private static final String FONT_SIZE = "myFontUrl";
    public int night_bg_color;
    public int night_line_color = 0xff333333;
    private final Context mContext;
    private final WebView mWebView;
    private final Handler handler;
    private final DataRequestUtil mDataRequestUtil = new DataRequestUtil();
    /**
     * Maps each picture URL to whether startLoadImage has asked the page to show it. buildBody
     * fills it in content order on the worker thread, hence the synchronized blocks, and
     * clearVariable sets it to null. A URL used twice has one entry.
     */
    private Map<String, Boolean> isSuccessLoadImageMap = new LinkedHashMap<String, Boolean>();
    /**
     * The finished markup, null until doNext runs; getBody falls back to the raw content
     * meanwhile.
     */
    private String body;
    private NewsDetailBean current;
    /**
     * Set by the last openVideoUrl, null before any.
     */
    private String mCurrentVideoId, mCurrentVideoUrl;

    public interface INewsDetailCallBack {
        void setFontSize(int value);

        void setFavor(boolean is_favor);

        void changeStyle(boolean isNightStyle, boolean changeWeb);
    }

    public interface HandelHtmlListener {
        void doNext();
    }

    public interface OpenVideoListener {
        void setImageOnVideo(String imgUrl);
    }

    public NewsDetailUtil(Context context, WebView webView, Handler handler) {
        this.mContext = context;
        this.mWebView = webView;
        this.handler = handler;
        night_bg_color = context.getResources().getColor(R.color.night_bg_color);
    }

    public boolean has_SharePlat() {
        return !TextUtils.isEmpty(ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "sharePlat", ""));
    }

    /** "1", "2" or "3" by screen density, for the pictures the page asks for. */
    public String getScreenLevel() {
        // Example: density 1.5 gives "1", 2.0 gives "2" and 3.0 gives "3"; only values above 2
        // reach "3".
        return Variable.DESITY <= 1.5f ? "1" : Variable.DESITY <= 2f ? "2" : "3";
    }

    /** Builds the page body on a worker thread (material placeholders become markup), then doNext. */
    public void handelHtmlThread(final NewsDetailBean bean, final HandelHtmlListener listener) {
        // Set before the thread starts, so page callbacks already see this bean while the body is
        // still being built.
        current = bean;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String html = buildBody(bean);
                // body is written and doNext is run on the handler's thread, not on the worker.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        body = html;
                        listener.doNext();
                    }
                });
            }
        }).start();
    }

    private String buildBody(NewsDetailBean bean) {
        String content = bean.getContent() == null ? "" : bean.getContent();
        // Matches, for example, "<!--IMG[2]-->" with group 1 "IMG" and group 2 "2". An index
        // beyond the images or videos leaves html empty, so the placeholder is simply removed.
        Matcher m = Pattern.compile("<!--(IMG|VIDEO)\\[(\\d+)\\]-->").matcher(content);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            int index = Integer.parseInt(m.group(2));
            String html = "";
            if (m.group(1).equals("IMG") && index < bean.getImages().length()) {
                String url = bean.getImages().optString(index);
                synchronized (this) {
                    if (isSuccessLoadImageMap != null) {
                        isSuccessLoadImageMap.put(url, false);
                    }
                }
                // The address goes in data-src with no src; the onclick hands the index back as
                // text to openImageUrls.
                html = "<img class=\"content_img\" data-src=\"" + url + "\" onclick=\"window.news.openImageUrls('" + index + "')\"/>";
            } else if (m.group(1).equals("VIDEO") && index < bean.getVideos().length()) {
                JSONObject video = bean.getVideos().optJSONObject(index);
                // The id "video_" + index is what openVideoUrl later asks the activity to locate.
                html = "<img class=\"video\" id=\"video_" + index + "\" src=\"" + video.optString("img")
                        + "\" onclick=\"window.news.openVideoUrl('" + index + "')\"/>";
            }
            // quoteReplacement keeps any '$' or '\' in the markup literal instead of reading it as
            // a group reference.
            m.appendReplacement(out, Matcher.quoteReplacement(html));
        }
        // Copies the text after the last placeholder.
        m.appendTail(out);
        return out.toString();
    }

    public String getBody(NewsDetailBean bean) {
        return body != null ? body : bean.getContent();
    }

    /** The special topics of the article as links, or "". */
    public String getSpecialData(NewsDetailBean bean) {
        StringBuilder html = new StringBuilder();
        JSONArray special = bean.getSpecial();
        for (int i = 0; special != null && i < special.length(); i++) {
            JSONObject item = special.optJSONObject(i);
            // The link is written into the onclick as given; only the title is HTML-escaped.
            html.append("<a onclick=\"window.news.goToLink('").append(item.optString("link")).append("')\">")
                    .append(TextUtils.htmlEncode(item.optString("title"))).append("</a>");
        }
        return html.toString();
    }

    /** Lets the page show its pictures. */
    public void startLoadImage() {
        // The flags turn true right after the call is sent, without any word back from the page.
        mWebView.loadUrl("javascript:showImages()");
        synchronized (this) {
            if (isSuccessLoadImageMap != null) {
                for (Map.Entry<String, Boolean> e : isSuccessLoadImageMap.entrySet()) {
                    e.setValue(true);
                }
            }
        }
    }

    /** The article's pictures and whether the page shows them; null once the screen is gone. */
    public synchronized Map<String, Boolean> getIsSuccessLoadImageMap() {
        return isSuccessLoadImageMap;
    }

    /**
     * After this, buildBody skips the map, and openVideoUrl and openImageUrls find no current bean
     * and return.
     */
    public synchronized void clearVariable() {
        isSuccessLoadImageMap = null;
        body = null;
        current = null;
    }

    public void changeNight() {
        mWebView.loadUrl("javascript:changeNight()");
    }

    public void changeDay() {
        mWebView.loadUrl("javascript:changeDay()");
    }

    /** Reads the stored day/night style and hands it to the callback. */
    public boolean getStyle(FinalDb fdb, boolean changeWeb, INewsDetailCallBack listener) {
        DBDetailBean row = (DBDetailBean) Util.find(fdb, DBDetailBean.class, NIGHT_STYLE);
        // Any stored value other than "1", or no row at all, means day.
        boolean isNight = row != null && "1".equals(row.getData());
        listener.changeStyle(isNight, changeWeb);
        return isNight;
    }

    /** Reads the stored font size (0, 1, 2; 1 when none) and hands it to the callback. */
    public void getTextSize(FinalDb fdb, INewsDetailCallBack listener) {
        DBDetailBean row = (DBDetailBean) Util.find(fdb, DBDetailBean.class, FONT_SIZE);
        // The stored text is read as a float and truncated, so "2" gives 2.
        listener.setFontSize(row == null ? 1 : (int) ConvertUtils.toFloat(row.getData()));
    }

    /** The style dialog: day or night, and the font size. */
    public void showRightDialog(int fontSize, final FinalDb fdb, final INewsDetailCallBack listener) {
        String[] items = mContext.getResources().getStringArray(R.array.news_style_items);
        new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Items 0 and 1 are day and night; later items are font sizes, so item 3 stores
                // and applies size 1.
                if (which < 2) {
                    Util.save(fdb, DBDetailBean.class, String.valueOf(which), NIGHT_STYLE);
                    listener.changeStyle(which == 1, true);
                } else {
                    Util.save(fdb, DBDetailBean.class, String.valueOf(which - 2), FONT_SIZE);
                    listener.setFontSize(which - 2);
                }
            }
        }).show();
    }

    /** Asks for the comment count and shows it in the header (styles 2, 3) or the footer (style 4). */
    public void getCommentCount(NewsDetailBean bean, String id, final int contentDetailStyle, int commentCountStyle,
                                final MixFooterViewLayout footer4Layout, final TextView commentCount) {
        if (bean == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("cmid", id);
        map.put("content_id", bean.getContent_fromid());
        map.put("app_uniqueid", bean.getBundle_id());
        map.put("mod_uniqueid", bean.getModule_id());
        // The four values are handed to ConfigureUtils.getUrl with the comment/count_url entry; no
        // error listener is given, so a failed request changes nothing.
        mDataRequestUtil.request(ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/count_url", map),
                new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(String response) {
                        // An error or empty answer returns quietly, without the toast that
                        // isHogeValidData would show.
                        if (!TextUtils.equals("success", ValidateHelper.getHogeValidData(mContext, response))) {
                            return;
                        }
                        // comment_num is read from the top-level object; a missing key gives "",
                        // which is then shown.
                        String num = value(response, "comment_num");
                        // Only style 4 uses the footer; every other style writes to the header
                        // view when it exists.
                        if (contentDetailStyle == 4) {
                            footer4Layout.setCommentNum(num);
                        } else if (commentCount != null) {
                            commentCount.setText(num);
                        }
                    }
                }, null);
    }

    /** Takes the treasure and says what it was. */
    public void getWabaoData(String url) {
        // An answer that fails the check toasts its reason through isHogeValidData; a failed
        // request shows the connection error.
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (ValidateHelper.isHogeValidData(mContext, response)) {
                    CustomToast.showToast(mContext, mContext.getString(R.string.treasure_get,
                            value(response, "name")), Toast.LENGTH_SHORT);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                ValidateHelper.showFailureError(mContext, error);
            }
        });
    }

    /** Picks the video of that index; the page then tells where its place is (getPosition). */
    public void openVideoUrl(String column, OpenVideoListener listener) {
        // The page passes the index as text, so "1" gives video 1; optJSONObject gives null for an
        // index outside the array, and the method then returns.
        final int index = (int) ConvertUtils.toFloat(column);
        JSONObject video = current == null ? null : current.getVideos().optJSONObject(index);
        if (video == null) {
            return;
        }
        mCurrentVideoId = video.optString("id");
        mCurrentVideoUrl = video.optString("url");
        listener.setImageOnVideo(video.optString("img"));
        // Posted so the activity call runs on the handler's thread; the id and url are already set
        // for the getters.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext instanceof NewsDetailActivity) {
                    ((NewsDetailActivity) mContext).loadVideoPosition("video_" + index);
                }
            }
        });
    }

    public String getmCurrentVideoId() {
        return mCurrentVideoId;
    }

    public String getmCurrentVideoUrl() {
        return mCurrentVideoUrl;
    }

    public void openImageUrl(String url, String sign, NewsDetailBean bean) {
        if (bean == null) {
            return;
        }
        int index = 0;
        // The loop does not stop at a match, so the last equal URL wins: images [a, b, a] with url
        // a give index 2, and no match gives 0.
        for (int i = 0; i < bean.getImages().length(); i++) {
            if (bean.getImages().optString(i).equals(url)) {
                index = i;
            }
        }
        goImageViewer(bean, index);
    }

    /**
     * Uses the bean kept by handelHtmlThread, not one passed in.
     */
    public void openImageUrls(String column, String sign) {
        if (current != null) {
            goImageViewer(current, (int) ConvertUtils.toFloat(column));
        }
    }

    private void goImageViewer(NewsDetailBean bean, int index) {
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < bean.getImages().length(); i++) {
            urls.add(bean.getImages().optString(i));
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("index", String.valueOf(index));
        Bundle extras = new Bundle();
        extras.putStringArrayList("urls", urls);
        // The link reads, for example, "imageviewer?index=2"; its module is not "news", so Go2Util
        // sends it as a view intent with the URL list in the extras.
        Go2Util.goTo(mContext, Go2Util.join("imageviewer", "", map), "", bean.getTitle(), extras);
    }

    public void goCommentActivity(String sign, NewsDetailBean bean, String id, boolean isWrite) {
        if (bean == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("cmid", id);
        map.put("content_id", bean.getContent_fromid());
        map.put("app_uniqueid", bean.getBundle_id());
        map.put("mod_uniqueid", bean.getModule_id());
        map.put("column_id", bean.getColumn_id());
        // Gives "comment/CommentWrite" or "comment/CommentList", followed by the same four ids as
        // getCommentCount plus column_id.
        Go2Util.goTo(mContext, Go2Util.join("comment", isWrite ? "CommentWrite" : "CommentList", map), "",
                bean.getTitle(), null);
    }

    public void goShareActivity(String sign, NewsDetailBean bean, String id, String hgOutlink) {
        if (bean == null) {
            return;
        }
        Bundle extras = getShareBundle(bean, id, hgOutlink);
        extras.putString("sign", sign);
        Go2Util.goTo(mContext, Go2Util.join("share", "", null), "", "", extras);
    }

    /** What a share sends: title, content, content_url (the web page), pic_url and the in-app link. */
    public Bundle getShareBundle(NewsDetailBean bean, String id, String hgOutlink) {
        // Example: hgOutlink "h" and id "7" give "h?id=7", which is used as outlink and also as
        // content_url when the bean has no web page address.
        String link = hgOutlink + "?id=" + id;
        Bundle b = new Bundle();
        b.putString("title", bean.getTitle());
        b.putString("content", bean.getBrief());
        b.putString("content_url", TextUtils.isEmpty(bean.getContent_url()) ? link : bean.getContent_url());
        b.putString("pic_url", bean.getIndexpic());
        b.putString("outlink", link);
        return b;
    }

    /** One value of a JSON object answer, "" when it has none. */
    private static String value(String json, String key) {
        // Parse errors, such as an answer that is an array, are swallowed and give "".
        try {
            return new JSONObject(json).optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
