package com.zenbefen.android.factory.bean;

/** A cached row in FinalDb: data stored under a key (a detail url, or a setting name). */
public class DBDetailBean {
    private String id;
    private String data;
    private long save_time;

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSave_time(long save_time) {
        this.save_time = save_time;
    }
}
