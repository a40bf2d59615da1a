/*
 * Plain holder of row view references: the binder's initView fills these fields, and setData,
 * resetView and setListener read them. Fields a given layout lacks stay null, which is why the
 * base binder checks most optional ones before use.
 */
package com.zenbefen.android.factory.views;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;

public class ContributeItemViewHolder {

    public TextView submit_total_reply;
    public TextView submit_total_where;
    public ImageView submit_total_img_1;

    public LinearLayout submit_item_layout;
    public TextView submit_time_tv;//提交时间

    public TextView submit_my_state_tv;//意见审核状态

    public TextView submit_content_tv;//意见标题

    public ImageView submit_list_img_1;//缩略图1
    public ImageView submit_list_img_2;
    public ImageView submit_list_img_3;
    public RelativeLayout submit_list_v_layout;//视屏布局
    public ImageView submit_list_vimg;

    public TextView submit_all_comment_num;


    public CircleImageView submit_all_head_img;//用户头像
    public TextView submit_state_tv;
    public TextView submit_all_follow_tv;
    public TextView submit_all_reply_tv;//官方回复意见
    public TextView submit_all_name_tv;
    public TextView submit_all_sort_tv;//意见分组
}
