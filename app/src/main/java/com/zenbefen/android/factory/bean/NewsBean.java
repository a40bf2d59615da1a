/*
 * Carries a news item's id, title, outside link and module id between components as a Parcelable.
 */
package com.zenbefen.android.factory.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One item of a news list, handed between detail screens for swiping. */
public class NewsBean implements Parcelable {
    private String id;
    private String title;
    private String outlink;
    private String module_id;

    public NewsBean() {
    }

    public NewsBean(String id, String title, String outlink, String module_id) {
        this.id = id;
        this.title = title;
        this.outlink = outlink;
        this.module_id = module_id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getOutlink() {
        return outlink;
    }

    public String getModule_id() {
        return module_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this order, and CREATOR reads them back in the same order through
        // the four-argument constructor. Adding a field means changing both places.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(outlink);
        dest.writeString(module_id);
    }

    public static final Creator<NewsBean> CREATOR = new Creator<NewsBean>() {
        @Override
        public NewsBean createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so each readString lands in the
            // parameter at its own position.
            return new NewsBean(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public NewsBean[] newArray(int size) {
            return new NewsBean[size];
        }
    };
}
