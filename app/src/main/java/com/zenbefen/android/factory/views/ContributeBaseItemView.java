/*
 * Binds one contribution list row: a FrameLayout base that fills a ContributeItemViewHolder from
 * an inflated row view and a SubmitBean. setModuleData stores the configuration map, card spacing
 * and column sign that the other methods read. initView looks up the child views, resetView sizes
 * the avatar and thumbnail cells, and setData fills the text and images. setListener wires a click
 * that opens the detail page. Subclasses inflate their own layout and extend initView and setData;
 * holder fields that a layout lacks stay null, and most of them are null-checked before use.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.bean.SubmitBean;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.SubmitJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.variable.Variable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContributeBaseItemView extends FrameLayout implements ContributeIBaseList {
    /**
     * Stored by setCssid for subclasses to branch on; this class never reads it.
     */
    protected String cssid;
    protected Context mContext;
    protected int avatar_w; //头像尺寸
    protected int picWidth; //缩略图尺寸
    /**
     * Configuration map looked up by path keys such as "attrs/card_color"; it stays null until
     * setModuleData is called.
     */
    protected Map<String, String> module_data;

    protected int card_horizontal_space; //卡片左右间距
    protected int card_vertical_space;   //卡片上下间距
    /**
     * Used as the first argument of Go2Util.join when the row is clicked, so it must be set
     * through setModuleData before the click.
     */
    private String sign;//栏目标识
    public ContributeBaseItemView(Context context) {
        super(context);
        mContext = context;
        avatar_w = Util.toDip(36);
        // Screen width minus a 90 dip gutter, split three ways so three square thumbnails fit in
        // one row. For example, if Variable.WIDTH is 1080 and Util.toDip(90) returned 270, each
        // cell is (1080 - 270) / 3 = 270.
        picWidth = (Variable.WIDTH - Util.toDip(90)) / 3;

    }
    @Override
    public void initView(ContributeItemViewHolder holder, View convertView) {
        holder.submit_item_layout   = (LinearLayout) convertView.findViewById(R.id.submit_item_layout);
        holder.submit_time_tv       = (TextView) convertView.findViewById(R.id.submit_time_tv);
        holder.submit_content_tv    = (TextView) convertView.findViewById(R.id.submit_content_tv);

        holder.submit_all_sort_tv  = (TextView) convertView.findViewById(R.id.submit_all_sort_tv);
        holder.submit_all_head_img  = (CircleImageView) convertView.findViewById(R.id.submit_all_head_img);
        holder.submit_all_name_tv   = (TextView) convertView.findViewById(R.id.submit_all_name_tv);

        holder.submit_list_v_layout    = (RelativeLayout) convertView.findViewById(R.id.submit_list_v_layout);
        holder.submit_list_vimg        = (ImageView) convertView.findViewById(R.id.submit_list_vimg);
        holder.submit_list_img_1 = (ImageView) convertView.findViewById(R.id.submit_list_img_1);
        holder.submit_list_img_2 = (ImageView) convertView.findViewById(R.id.submit_list_img_2);
        holder.submit_list_img_3 = (ImageView) convertView.findViewById(R.id.submit_list_img_3);
        // Margins are applied only when some spacing is configured and the params exist. The cast
        // requires the item layout to sit in a LinearLayout. The bottom margin is 0, so the
        // vertical gap appears only above each card.
        if ((card_horizontal_space > 0 || card_vertical_space > 0) && holder.submit_item_layout.getLayoutParams() != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.submit_item_layout.getLayoutParams();
            lp.setMargins(Util.parseSize320(card_horizontal_space), Util.parseSize320(card_vertical_space),
                    Util.parseSize320(card_horizontal_space), 0);
        }
        // The card color comes from attrs/card_color, with white as the default.
        holder.submit_item_layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data,
                "attrs/card_color", "#ffffff"));
    }

    @Override
    public void setData(ContributeItemViewHolder holder, SubmitBean data) {
        // A null bean leaves the holder untouched, so a recycled row keeps the contents of its
        // previous bind.
        if (data != null) {
            holder.submit_time_tv.setText(SubmitJsonUtil.getConverTime(data.getCreate_time()));
            holder.submit_content_tv.setText(data.getTitle());
            // The group label is optional per layout; when the name is empty it is hidden rather
            // than left showing stale text.
            if(holder.submit_all_sort_tv != null){
                if(TextUtils.isEmpty(data.getName())){
                    holder.submit_all_sort_tv.setVisibility(View.GONE);
                }else {
                    holder.submit_all_sort_tv.setVisibility(View.VISIBLE);
                    holder.submit_all_sort_tv.setText(data.getName());
                }
            }

            if(holder.submit_all_head_img != null) {
                ImageData imageData = data.getAvatarUrl();
                // Without avatar data the default icon is set directly; with data, the same icon
                // is passed as the loader's placeholder at an avatar_w square.
                if (imageData != null) {
                    ImageLoaderUtil.loadingImg(mContext, imageData.url, holder.submit_all_head_img,
                            R.drawable.contribute_user_default_icon, avatar_w, avatar_w);
                } else {
                    holder.submit_all_head_img.setImageResource(R.drawable.contribute_user_default_icon);
                }
            }
            // The display name is resolved by getUNameText's fallback chain from nickname, user
            // name, phone and client.
            if(holder.submit_all_name_tv != null) {
                holder.submit_all_name_tv.setText(getUNameText(data.getNickName(), data.getUserName(),
                        data.getTel(), data.getClient()));
            }
            //有多张图片的情况
            if(!TextUtils.equals("1", ConfigureUtils.getMultiValue(module_data,"attrs/listpicshow",""))){
                // This runs only when attrs/listpicshow is not "1". The video cell shows only when
                // videolog is "1" and an index picture exists, and its resulting visibility
                // decides how many photos fit beside it.
                if(holder.submit_list_v_layout != null){
                    if(TextUtils.equals("1", data.getVideolog()) && holder.submit_list_vimg != null && !TextUtils.isEmpty(data.getIndexPic())){
                        show(data.getIndexPic(),holder.submit_list_vimg);
                        holder.submit_list_v_layout.setVisibility(View.VISIBLE);
                    }else {
                        holder.submit_list_v_layout.setVisibility(View.GONE);
                    }
                }
                // All four cells are required because the photo branches read the video cell's
                // visibility.
                if (holder.submit_list_img_1 != null && holder.submit_list_img_2 != null && holder.submit_list_img_3 != null
                        && holder.submit_list_v_layout != null) {
                    // The cell budget is three. For example, 5 urls with a visible video cell fall
                    // into the last branch and show two photos, while without video they show the
                    // first three; 3 urls with video are caught by the two-photo branch.
                    if (data.getPicsList() != null && data.getPicsList().size() > 0) {
                        List<String> imgUrls = data.getPicsList();
                        if (imgUrls.size() == 1) {// 只一张图片时的处理
                            show(imgUrls.get(0),holder.submit_list_img_1);
                            holder.submit_list_img_2.setVisibility(View.GONE);
                            holder.submit_list_img_3.setVisibility(View.GONE);
                        } else if(imgUrls.size() == 2 || (imgUrls.size() == 3 && holder.submit_list_v_layout.getVisibility() == View.VISIBLE)){//如果有视屏 且图片为3张后显示前两张
                            show(imgUrls.get(0),holder.submit_list_img_1);
                            show(imgUrls.get(1),holder.submit_list_img_2);
                            holder.submit_list_img_3.setVisibility(View.GONE);
                        }else if(imgUrls.size() >= 3 && holder.submit_list_v_layout.getVisibility() != View.VISIBLE) {
                            show(imgUrls.get(0),holder.submit_list_img_1);
                            show(imgUrls.get(1),holder.submit_list_img_2);
                            show(imgUrls.get(2),holder.submit_list_img_3);
                        }else if(imgUrls.size() >= 3 && holder.submit_list_v_layout.getVisibility() == View.VISIBLE){
                            show(imgUrls.get(0),holder.submit_list_img_1);
                            show(imgUrls.get(1),holder.submit_list_img_2);
                            holder.submit_list_img_3.setVisibility(View.GONE);
                        }
                    } else {
                        // A null or empty list hides all three photo cells.
                        holder.submit_list_img_1.setVisibility(View.GONE);
                        holder.submit_list_img_2.setVisibility(View.GONE);
                        holder.submit_list_img_3.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    @Override
    public void setModuleData(Map<String, String> module_data) {
        // setData also reads attrs/listpicshow from this map, so it must be set before binding.
        this.module_data = module_data;
        // The card spacing comes from the module data, so initView must run after this.
        card_horizontal_space = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data
                , "attrs/card_horizontal_space", "0"));
        // Missing keys default to "0", which initView treats as no spacing; non-zero values go
        // through Util.parseSize320 there.
        card_vertical_space = ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data
                , "attrs/card_vertical_space", "0"));
        // Defaults to an empty string when the module has no sign.
        sign = ConfigureUtils.getMultiValue(module_data,"sign","");
    }

    @Override
    public void setListener(ContributeItemViewHolder holder, final String id , final String name) {
        // The id and name passed in are captured per bind; the click sends them as "id" and
        // "title" in the arguments joined onto sign and "ContributeDetail".
        holder.submit_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> args = new HashMap<>();
                args.put("id",id);
                args.put("title",name);
                Go2Util.goTo(mContext, Go2Util.join(sign, "ContributeDetail", args),"", "", null);
            }
        });
    }

    /**
     * The fallback order is: a non-empty nickname is returned as is; otherwise the user name,
     * unless it is empty or one of the two client labels; then a masked phone; then a label for
     * the client. For example, tel "13812345678" becomes "138****5678".
     */
    private String getUNameText(String nickName, String name, String tel, String client){
        //如果昵称为空,首先显示用户名,若用户名也为空,则显示中间几位用****代替的手机号
        if(Util.isEmpty(nickName)){
            if(Util.isEmpty(name) || "Android客户端".equals(name) || "ios客户端".equals(name)){
                if(!Util.isEmpty(tel)){
                    try {
                        // A tel shorter than four characters makes substring throw, and the catch
                        // turns that into an empty name.
                        nickName =tel.substring(0, 3)+"****"+ tel.substring(tel.length()-4, tel.length());;
                    } catch (Exception e) {
                        e.printStackTrace();
                        nickName = "";
                    }
                }else {
                    if(!Util.isEmpty(client)){
                        // The two known client labels map to their string resources; any other
                        // non-empty client, or none at all, gives user_other.
                        if("Android客户端".equals(client)){
                            nickName = mContext.getString(R.string.user_android);
                        }else if("ios客户端".equals(client)){
                            nickName = mContext.getString(R.string.user_ios);
                        }else{
                            nickName = mContext.getString(R.string.user_other);
                        }
                    }else {
                        nickName = mContext.getString(R.string.user_other);
                    }
                }
            }else {
                nickName = name;
            }
        }
        return nickName;
    }

    /**
     * Loads at the picWidth square and makes the view visible, undoing a GONE left by an earlier
     * bind of a recycled row.
     */
    private void show(String url, ImageView imageView){
        ImageLoaderUtil.loadingImg(mContext, url, imageView,
                picWidth,picWidth);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void resetView(ContributeItemViewHolder holder) {
        if(holder.submit_all_head_img != null){
            // The avatar is forced to an avatar_w square using RelativeLayout params, which
            // assumes a RelativeLayout parent.
            holder.submit_all_head_img.setLayoutParams(new RelativeLayout.LayoutParams(avatar_w, avatar_w));
        }
        // One params instance is shared by all four thumbnail cells: a picWidth square with a
        // right margin of 10 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth,
                picWidth);
        params.setMargins(0, 0, 10, 0);
        if (holder.submit_list_v_layout != null) {
            holder.submit_list_v_layout.setLayoutParams(params);
        }
        if (holder.submit_list_img_1 != null) {
            holder.submit_list_img_1.setLayoutParams(params);
        }
        if (holder.submit_list_img_2 != null) {
            holder.submit_list_img_2.setLayoutParams(params);
        }
        if (holder.submit_list_img_3 != null) {
            holder.submit_list_img_3.setLayoutParams(params);
        }
    }

    @Override
    public void setCssid(String cssid) {
        // ContributeItemView1.setData calls equals on this value, so it must be set before binding
        // there.
        this.cssid = cssid;
    }
}
