/*
 * Holds public view references shared by list item views. Each initView fills the fields its
 * layout uses, for example ItemView27 sets vodtime_tv, and setData and setListener read them
 * later. Fields a layout never binds stay null, which is why ItemView27 checks index_img before
 * using it.
 */
package com.zenbefen.android.factory.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.ui.views.imageview.AnimImageView;

public class ListViewHolder {

    public TextView title_tv, brief_tv, author_tv, time_tv, source_tv, keywords_tv, click_num_tv,
            comment_num_tv, click_tv, comment_tv, img_type_tv, vodtime_tv, column_tv;
    public ImageView index_img;
    public ImageView pic_1, pic_2, pic_3, mark_icon, mark_tuji_icon, mark_video_icon, dialog_show_img, play_img;
    public RelativeLayout index_layout;
    public LinearLayout list_item_comment_layout, content_layout, item_title_layout;
    public AnimImageView grtn_index_img;
    public View top_line, bottom_line;
}
