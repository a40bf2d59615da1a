/*
 * Holds one article read from the detail api. It has ids for content, source, column, bundle and
 * module; the column name; and text for title, brief, keywords, index picture, body, page address,
 * and a treasure id and image. images, videos and special keep the JSON arrays as they arrived.
 * DetailJsonUtil.getNewsDetailContent fills it using optString, so absent strings become empty,
 * and puts an empty array in place of each absent list. The bean itself checks nothing.
 */
package com.zenbefen.android.factory.bean;

import org.json.JSONArray;

/** One article as the detail api answers it. */
public class NewsDetailBean {
    /**
     * Ids are kept as the answer's text, so they compare as strings, not numbers.
     */
    private String content_id, content_fromid, column_id, column_name, bundle_id, module_id;
    private String title, brief, keywords, indexpic, content, content_url, treasure_id, treasure_img;
    /**
     * The getters return the stored arrays themselves, so changes made through them show in the
     * bean.
     */
    private JSONArray images, videos, special;

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getContent_fromid() {
        return content_fromid;
    }

    public void setContent_fromid(String content_fromid) {
        this.content_fromid = content_fromid;
    }

    public String getColumn_id() {
        return column_id;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public String getBundle_id() {
        return bundle_id;
    }

    public void setBundle_id(String bundle_id) {
        this.bundle_id = bundle_id;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getTreasure_id() {
        return treasure_id;
    }

    public void setTreasure_id(String treasure_id) {
        this.treasure_id = treasure_id;
    }

    public String getTreasure_img() {
        return treasure_img;
    }

    public void setTreasure_img(String treasure_img) {
        this.treasure_img = treasure_img;
    }

    public JSONArray getImages() {
        return images;
    }

    /**
     * May be given null. getNewsDetailContent never passes null; it passes an empty array instead.
     */
    public void setImages(JSONArray images) {
        this.images = images;
    }

    public JSONArray getVideos() {
        return videos;
    }

    public void setVideos(JSONArray videos) {
        this.videos = videos;
    }

    public JSONArray getSpecial() {
        return special;
    }

    public void setSpecial(JSONArray special) {
        this.special = special;
    }
}
