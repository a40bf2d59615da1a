/*
 * Inflates the article footer into this LinearLayout and sends clicks on its comment box, comment
 * count, favourite, share and download views to one handler. That handler forwards each click, by
 * view id, to the registered MixFooterLayoutListener. Nothing is forwarded until
 * setMixFooterLayoutListener is called. After inflation, isShow sets the download button's
 * visibility and setStyle or changeStyle set the day or night colours.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;

/** The footer of contentDetailStyle 4: write a comment, comment count, favourite, share, download. */
public class MixFooterViewLayout extends LinearLayout implements View.OnClickListener {

    public interface MixFooterLayoutListener {
        void share();

        void comment();

        void downloadPic();

        void goCommentList();

        void goFaver();
    }

    private MixFooterLayoutListener listener;
    private final TextView commentEdit;
    private final TextView commentNum;
    private final ImageView faver;
    private final View download;

    public MixFooterViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.mix_footer_layout, this, true);
        commentEdit = (TextView) findViewById(R.id.mix_footer_comment);
        commentNum = (TextView) findViewById(R.id.mix_footer_comment_num);
        faver = (ImageView) findViewById(R.id.mix_footer_faver);
        download = findViewById(R.id.mix_footer_download);
        commentEdit.setOnClickListener(this);
        commentNum.setOnClickListener(this);
        faver.setOnClickListener(this);
        download.setOnClickListener(this);
        findViewById(R.id.mix_footer_share).setOnClickListener(this);
    }

    public void setMixFooterLayoutListener(MixFooterLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped, not queued.
        if (listener == null) {
            return;
        }
        // Any other id, such as the footer background itself, falls through the chain and does
        // nothing.
        int id = v.getId();
        if (id == R.id.mix_footer_comment) {
            listener.comment();
        } else if (id == R.id.mix_footer_comment_num) {
            listener.goCommentList();
        } else if (id == R.id.mix_footer_faver) {
            listener.goFaver();
        } else if (id == R.id.mix_footer_share) {
            listener.share();
        } else if (id == R.id.mix_footer_download) {
            listener.downloadPic();
        }
    }

    /** "1" shows the download button. */
    public void isShow(String showDownload) {
        // Any value other than exactly "1", null included, hides the button with GONE, so it takes
        // no room in the row.
        download.setVisibility("1".equals(showDownload) ? View.VISIBLE : View.GONE);
    }

    public void setStyle(boolean isNight) {
        setBackgroundResource(isNight ? R.color.night_bg_color : R.color.news_footer_bg);
        commentEdit.setTextColor(getResources().getColor(isNight ? R.color.news_night_text : R.color.news_day_text));
    }

    public void changeStyle(boolean isNight) {
        setStyle(isNight);
    }

    public ImageView getFaver() {
        return faver;
    }

    public void setCommentNum(String num) {
        commentNum.setText(num);
    }
}
