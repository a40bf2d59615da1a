/*
 * Holds one favourite row for FinalDb: its record id, the module and content it points to, a
 * title, a picture and the time it was saved. Only setters are defined here.
 */
package com.zenbefen.android.factory.bean;

/** A favourite in FinalDb, keyed by module and content id. */
public class FavorBean {
    private String id;
    private String content_id;
    private String module_id;
    private String title;
    private String pic1;
    private long save_time;

    public void setId(String id) {
        this.id = id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public void setSave_time(long save_time) {
        this.save_time = save_time;
    }
}
