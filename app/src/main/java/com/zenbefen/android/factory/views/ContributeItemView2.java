/*
 * Binds a contribution row that inflates its own layout, lets the base class bind the shared
 * fields, then adds a review-state tag. initView must run before setData, because setData uses
 * submit_my_state_tv without a null check.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.SubmitBean;
import com.zenbefen.android.factory.util.ConfigureUtils;

/**
 * Row for the user's own contributions, with a colored review-state tag.
 */
public class ContributeItemView2 extends ContributeBaseItemView {

    public static ContributeItemView2 getInstance(Context context){
        return new ContributeItemView2(context);
    }

    public ContributeItemView2(Context context) {
        super(context);
        init();
    }

    private void init(){
        // With a null parent, the layout root's own layout attributes are not applied, and addView
        // supplies default params instead.
        View view = LayoutInflater.from(mContext).inflate(R.layout.submit_my_item, null);
        addView(view);
    }

    @Override
    public void initView(ContributeItemViewHolder holder, View convertView) {
        super.initView(holder, convertView);
        holder.submit_my_state_tv = (TextView) convertView.findViewById(R.id.submit_my_state_tv);
    }

    @Override
    public void setData(ContributeItemViewHolder holder, SubmitBean bean) {
        // bean must not be null here: the base call skips a null bean, but getAudit below is
        // called on it directly.
        super.setData(holder, bean);
        if (!TextUtils.isEmpty(bean.getAudit())) {
            // The trimmed audit text picks the tag color. Any other text keeps the current
            // background, while the untrimmed text is still shown.
            if("已审核".equals(bean.getAudit().trim())){
                // When no button color is configured, the approved tag falls back to #38c697.
                holder.submit_my_state_tv.setBackgroundColor(ConfigureUtils.getMultiColor(module_data,
                        "attrs/button_backgroundcolor", "#38c697"));
            }else if("未审核".equals(bean.getAudit().trim())){
                holder.submit_my_state_tv.setBackgroundColor(0xffb8b8b8);
            }else if("被打回".equals(bean.getAudit().trim())){
                holder.submit_my_state_tv.setBackgroundColor(0xffdd5858);
            }
            holder.submit_my_state_tv.setText(bean.getAudit());
            holder.submit_my_state_tv.setVisibility(View.VISIBLE);
        } else {
            // A null or empty audit hides the tag, so a reused row does not keep an earlier state.
            holder.submit_my_state_tv.setVisibility(View.GONE);
        }
    }
}
