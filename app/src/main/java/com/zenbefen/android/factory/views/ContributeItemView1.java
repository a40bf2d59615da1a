/*
 * Row variant that inflates submit_all_item1 into itself and adds reply, follow and state tags on
 * top of the base binding. initView first lets the base look up the shared views, then finds the
 * tags and paints them with a button color. setData runs the base binding, shows the reply tag
 * when an opinion exists and, only for cssid "20", shows follow and audit tags with per-item
 * colors.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.SubmitBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;

public class ContributeItemView1 extends ContributeBaseItemView {
    /**
     * Computed in initView and reused in setData to reset tag backgrounds before per-item colors
     * are tried.
     */
    private int color;

    public static ContributeItemView1 getInstance(Context context){
        return new ContributeItemView1(context);
    }

    public ContributeItemView1(Context context) {
        super(context);
        init();
    }

    private void init(){
        // Inflating with a null root means the XML root's layout params are not applied when it is
        // added here.
        View view = LayoutInflater.from(mContext).inflate(R.layout.submit_all_item1, null);
        addView(view);
    }

    @Override
    public void initView(ContributeItemViewHolder holder, View convertView) {
        super.initView(holder, convertView);
        holder.submit_all_sort_tv = (TextView) convertView.findViewById(R.id.submit_all_sort_tv);
        holder.submit_all_reply_tv = (TextView) convertView.findViewById(R.id.submit_all_reply_tv);
        holder.submit_state_tv = (TextView) convertView.findViewById(R.id.submit_state_tv);
        holder.submit_all_follow_tv = (TextView) convertView.findViewById(R.id.submit_all_follow_tv);
        // The color comes from attrs/button_backgroundcolor, then the template's colorScheme/main,
        // and then white.
        color = ConfigureUtils.getMultiColor(module_data,
                "attrs/button_backgroundcolor",ConfigureUtils.getMultiValue(ConfigureUtils.template_map,
                        "colorScheme/main","#ffffff"));
        //标签背景颜色
        holder.submit_state_tv.setBackgroundColor(color);
        holder.submit_all_follow_tv.setBackgroundColor(color);
        holder.submit_all_sort_tv.setBackgroundColor(color);
        holder.submit_all_reply_tv.setBackgroundColor(ConfigureUtils.getMultiColor(module_data,
                "attrs/button_backgroundcolor",
                "#38c697"));//官方回复背景颜色 默认#38c697
    }

    @Override
    public void setData(ContributeItemViewHolder holder, SubmitBean bean) {
        // Unlike the base class, the lines after this dereference bean, so a null bean throws
        // here.
        super.setData(holder, bean);
        if (!TextUtils.isEmpty(bean.getOpinion())) {
            holder.submit_all_reply_tv.setVisibility(View.VISIBLE);
        } else {
            holder.submit_all_reply_tv.setVisibility(View.GONE);
        }

        // cssid must have been set through setCssid first; for any other value, both tags are
        // hidden.
        if (cssid.equals("20")) {
            // The follow tag appears only when is_follow is exactly "1", and it takes its text
            // from the bean.
            if (!Util.isEmpty(bean.getIs_follow()) && "1".equals(bean.getIs_follow())) {
                holder.submit_all_follow_tv.setVisibility(View.VISIBLE);
                holder.submit_all_follow_tv.setText(bean.getIs_follow_text());
            } else {
                holder.submit_all_follow_tv.setVisibility(View.GONE);
            }
            if (!Util.isEmpty(bean.getAudit())) {
                holder.submit_state_tv.setVisibility(View.VISIBLE);
                holder.submit_state_tv.setText(bean.getAudit());
            } else {
                holder.submit_state_tv.setVisibility(View.GONE);
            }
            // A missing color, or one that Color.parseColor rejects, leaves the color set in
            // initView.
            holder.submit_all_follow_tv.setBackgroundColor(color);
            if (!Util.isEmpty(bean.getIs_follow_color())) {
                try {
                    holder.submit_all_follow_tv.setBackgroundColor(Color.parseColor(bean.getIs_follow_color()));
                } catch (Exception e){

                }
            }
            // The same rule applies to the state tag: a missing or unparsable color keeps the
            // initView color.
            holder.submit_state_tv.setBackgroundColor(color);
            if (!Util.isEmpty(bean.getColor())) {
                try {
                    holder.submit_state_tv.setBackgroundColor(Color.parseColor(bean.getColor()));
                } catch (Exception e){

                }
            }
        } else {
            // These two tags are hidden outside cssid "20"; the reply tag is handled above for
            // every cssid.
            holder.submit_state_tv.setVisibility(View.GONE);
            holder.submit_all_follow_tv.setVisibility(View.GONE);
        }
    }
}
