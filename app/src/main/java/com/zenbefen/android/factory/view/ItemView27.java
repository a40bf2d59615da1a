/*
 * List item for a video with its duration. It inflates the item layout with a separator below, and
 * sizes the image to the usable width at a 10:16 ratio. It shows the duration as minutes and
 * seconds and the column name prefixed with "#". A click opens either the animated vod detail,
 * carrying the whole list and the image's screen position, or a plain detail page, depending on
 * the flag from setParams and the item's module id.
 */
package com.zenbefen.android.factory.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.Position;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 视频 带有时间
 */
public class ItemView27 extends BaseItemView {

    private RelativeLayout img_layout;
    private ImageView index_gray;

    /**
     * Set by setParams. A value of 1 turns on the animated detail path in setListener for items
     * whose module id is "vod".
     */
    private int isVodTypeTwo = 0;

    public ItemView27(Context context) {
        super(context);
        init();
    }

    @SuppressLint("InflateParams")
    private void init() {
        // Inflated without a parent and then added. The grey separator and the transparent line
        // follow in that order.
        View view = LayoutInflater.from(context).inflate(R.layout.view_27, null, false);
        this.addView(view);
        View line = LayoutInflater.from(context).inflate(R.layout.h_line_e0, null);
        this.addView(line);
        View lineTop = LayoutInflater.from(context).inflate(R.layout.h_line_transparent, null);
        this.addView(lineTop);
        // Style defaults for this layout: white title, zero side and top spacing, and a loading
        // drawable as the image placeholder.
        default_showTime = 1;
        default_title_color = "#ffffff";
        default_sideDistance = 0;
        default_topDistance = 0;
        default_out_topDiatance = 0;
        placeIndexpic = R.drawable.default_logo_loading_400;
    }


    @Override
    public void initView(ListViewHolder holder, View convertView, FinalDb fdb) {
        super.initView(holder, convertView, fdb);
        // img_layout and index_gray are fields of this view, while vodtime_tv goes into the shared
        // holder. setImageSize uses img_layout, so initView must run before it.
        img_layout = (RelativeLayout) convertView.findViewById(R.id.index_img_layout);
        holder.vodtime_tv = (TextView) convertView.findViewById(R.id.vodtime_tv);
        index_gray = (ImageView) convertView.findViewById(R.id.index_gray);
    }

    public static ItemView27 getInstance(Context context) {
        return new ItemView27(context);
    }

    @Override
    public void setParams(int params) {
        this.isVodTypeTwo = params;
    }

    @Override
    protected boolean isReaded() {
        return false;
    }

    @Override
    protected boolean setReaded() {
        return false;
    }

    @Override
    public void setImageSize() {
        // Subtracts both side margins from the screen width, then sets height to 0.625 of the
        // width. For example, 1080 px wide with zero distances gives 1080 by 675.
        index_pic_width = Variable.WIDTH - (Util.dip2px(outSideDistance + sideDistance) * 2);
        index_pic_height = (int) (index_pic_width * 0.625);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                index_pic_width, index_pic_height);
        img_layout.setLayoutParams(params);
    }

    @Override
    public void setData(ListViewHolder holder, Object data) {
        super.setData(holder, data);
        // The duration is treated as milliseconds and formatted by getDuration. A column named
        // "News" shows as "#News".
        setText(holder.vodtime_tv, getDuration(mapping.getDuration(data)));
        setText(holder.column_tv, "#" + mapping.getColumn_name(data));
    }

    @Override
    public void setListener(ListViewHolder holder) {
        Map<String, String> map = new HashMap<>();
        // Only on this path does the bundle carry the whole item list, the sign, a navigation
        // title and the image's on-screen position for the transition.
        if (isVodTypeTwo == 1 && TextUtils.equals("vod", mapping.getModuleid(data))) {
            map.put("id", mapping.getId(data));
            map.put("title", mapping.getTitle(data));
            map.put("content_fromid", mapping.getConent_fromid(data));
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", items);
            bundle.putString("sign", mapping.getSign(data));
            // The configured navBarTitle attribute is passed to outFirstNotEmpty together with the
            // module name. The name is empty when module_data is null.
            bundle.putString("nav_title", ConvertUtils.outFirstNotEmpty(ConfigureUtils.getMultiValue(module_data, "attrs/navBarTitle", ""), module_data != null ? module_data.get("name") : ""));
            // The position extras are added only when the layout has an index image.
            if (holder.index_img != null) {
                int[] location = new int[2];
                holder.index_img.getLocationOnScreen(location);
                bundle.putInt("x", location[0]);
                bundle.putInt("y", location[1]);
                bundle.putInt("position", position);
                bundle.putParcelable("position_extra", Position.from(holder.index_img));
            }
            Go2Util.goTo(context, Go2Util.join(mapping.getModuleid(data), "NewsVodDetailAnimation", map), mapping.getOutlink(data), "", bundle);
        } else {
            map.put("id", mapping.getId(data));
            map.put("title", mapping.getTitle(data));
            map.put("content_fromid", mapping.getConent_fromid(data));
            Bundle bundle = new Bundle();
            // The plain path passes an empty extra name to join and an empty bundle.
            Go2Util.goTo(context, Go2Util.join(mapping.getModuleid(data), "", map), mapping.getOutlink(data), "", bundle);
        }
    }

    /**
     * Converts the value to float, divides by 1000 and truncates to whole seconds. For example,
     * "75000" gives 75 s, which is 1 min 15 s, shown as "01'15''". "3725000" gives 62 min, which
     * is split into 1 h 2 min 5 s, shown as "1'02'05''".
     */
    public String getDuration(String duration) {
        String showDuration = "";
        int seconds = (int) (ConvertUtils.toFloat(duration) / 1000);
        if (seconds < 60) {
            showDuration = formatTime(0, 0, seconds);
        } else {
            int min = seconds / 60;
            if (min < 60) {
                showDuration = formatTime(0, min, (seconds % 60));
            } else {
                showDuration = formatTime((min / 60), (min % 60), (seconds % 60));
            }
        }
        return showDuration;
    }

    /**
     * Pads minutes and seconds to two digits and turns zero or negatives into "00". Hours are not
     * padded. A field of 60 or more would be left empty, but getDuration only passes remainders
     * below 60.
     */
    private String formatTime(int hour, int min, int seconds) {

        String _min = "";
        String _seconds = "";
        if (min <= 0) {
            _min = "00";
        } else if (min < 10) {
            _min = "0" + min;
        } else if (min < 60) {
            _min = min + "";
        }
        if (seconds <= 0) {
            _seconds = "00";
        } else if (seconds < 10) {
            _seconds = "0" + seconds;
        } else if (seconds < 60) {
            _seconds = seconds + "";
        }
        if (hour > 0) {
            return hour + "'" + _min + "'" + _seconds + "''";
        }
        return _min + "'" + _seconds + "''";
    }


}
