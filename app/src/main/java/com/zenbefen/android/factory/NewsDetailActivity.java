/*
 * Shows one news article by filling an asset HTML template with fields of its detail JSON, loading
 * it into a WebView, then driving the page with JavaScript calls for related news, hot comments,
 * font size and night styling. After onCreate wires the views and reads the template into htmlUrl,
 * loadData fetches the detail from the local store or the network. showDataToView parses it into
 * obj and bean, and inflateData fills the placeholders and loads the page. The page calls back
 * through MyJavaScriptInterface, named "news", to share, follow links or place video over an
 * element. Favourite state, font size, night mode and scroll position live in shared fields.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.NewsBean;
import com.zenbefen.android.factory.bean.NewsDetailBean;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.DetailJsonUtil;
import com.zenbefen.android.factory.util.FavoriteUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.NewDetailsPreference;
import com.zenbefen.android.factory.util.NewsDetailJSCallback;
import com.zenbefen.android.factory.util.NewsDetailUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.utils.IShare;
import com.zenbefen.android.factory.utils.share.QQ;
import com.zenbefen.android.factory.utils.share.QQZone;
import com.zenbefen.android.factory.utils.share.ShareUtils;
import com.zenbefen.android.factory.utils.share.SinaWeibo;
import com.zenbefen.android.factory.utils.share.WeiXin;
import com.zenbefen.android.factory.utils.share.WeiXinMoments;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.MixFooterViewLayout;
import com.zenbefen.android.factory.views.VideoViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the mixed footer (share, comment, favourite, comment list)
 * and for the video layout (load url, full screen, back), so both widgets call straight into the
 * methods further down.
 */
@SuppressLint({"NewApi", "SetJavaScriptEnabled", "InflateParams", "HandlerLeak"})
public class NewsDetailActivity extends BaseSimpleActivity implements MixFooterViewLayout.MixFooterLayoutListener,
        VideoViewLayout.VideoLayoutListener {
    // Menu ids handed to actionBar.addMenu and switched on in onMenuClick; they must stay distinct
    // from each other and from the -2 id that closes the screen.
    private final int MENU_FAVER = 2;
    private final int MENU_SHARE = 3;
    private final int MENU_COMMENTS = 4;
    private final int MENU_CHANGESTYLE = 5;
    // Key under which the chosen font size ("0", "1" or "2") is written to the local store by the
    // font radio group.
    private final String MYFONTURL = "myFontUrl";
    private ImageView footer2ShareBtn, footer2FavorBtn, footer2CommentBtn;
    private ImageView favorImageView;
    private LinearLayout footerLayout, footer2Layout, detail_footer4_ll;
    private FrameLayout footerLayout01, footerLayout03;
    private ImageView footerShareBtn, footerFavorBtn, footerCommentBtn, footerFontBtn;
    private ImageView news_wabao_img;
    // Base URL for loadDataWithBaseURL, so relative script, style and image references in the
    // filled template resolve against the app's assets folder.
    private String LOCAL_PATH = "file:///android_asset/";
    private WebView mWebView;
    private VideoViewLayout mVideoViewLayout;
    private MyVideoView mVideoView;
    // Parsed detail JSON kept for getMatchData, which walks it to fill every template placeholder
    // other than content and adinfo.
    private JSONObject obj;
    private NewsDetailBean bean;
    private String newsId;
    private boolean isFavor = false;
    // Font size code shared with the page: 0 small, 1 middle (the starting value), 2 big;
    // getTextSize hands it to the page script.
    private int fontSize = 1;
    private PopupWindow fontPopupWindow;
    private View popView;
    private View mEmptySpace, detail_footer4_line;
    private RadioGroup fontRadioGroup;
    private RadioButton smallRadioButton, middleRadioButton, bigRadioButton;
    private Handler handler = new Handler();
    // Article list passed in the launch bundle; with currentIndex it lets left and right swipes
    // open the neighbouring article, and it is passed on so the next screen can find its own
    // position.
    private ArrayList items;
    private int size, currentIndex = 0;
    // Screen level from the helper, passed as the second argument of the page's initaboutNews
    // call.
    private String level = "2";
    private MixFooterViewLayout footer4Layout;
    private View convertView;
    private TextView commentCount;
    private IShare iShare = null;
    // Video placement in device pixels: x and y are the element's top-left corner in page content
    // coordinates, ratioWidth and ratioHeight its size; updatePortraitVideo reuses them after full
    // screen.
    private int ratioWidth, ratioHeight;
    private int x, y;
    // Holds the raw template text first and the filled HTML after match(); it is page content, not
    // an address.
    private String htmlUrl = "";
    private boolean isNight, isShowWabao = false;
    // Set when the page opens a related link, so onResume re-reads the day or night style once on
    // return.
    private boolean isGoAboutNews;
    // Vertical scroll of the WebView saved on pause and in fullScreen; a value of -1 is treated as
    // nothing to restore.
    private int mCurrentPoint;
    private NewsDetailUtil mNewsDetailUtil;
    private String imageUrlOfVideo, hgOutlink = "news/NewsDetail";
    // Chooses the footer variant: 0, 1 and unlisted values put favourite, share and comment in the
    // action bar, while 2, 3 and 4 show one of three bottom footers.
    private int contentDetailStyle;
    private int commentCountStyle;
    // Cache lifetime in seconds for the stored detail; 0 turns the cache off so loadData always
    // goes to the network.
    private int textDetailsDatabaseCacheTime;
    // When 1, a more-menu entry for font and night settings is added and initActionBarColor
    // repaints the action bar for night mode.
    private int showDraftNigthModeBtn = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle data goes first so newsId and the list position are known before any view or
        // request uses them.
        getBundleData();
        convertView = mLayoutInflater.inflate(R.layout.news_detail_layout, null);
        setContentView(convertView);
        // Page background from the module's list background colour, falling back to the global
        // background and finally to white.
        convertView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, ConfigureUtils.template_map,
                "attrs/listBackground", "globalBackground", "#ffffff"));
        // Template numbers must be read before initView and setFooterLayout, which branch on them;
        // initView in turn creates mNewsDetailUtil, which setFooterLayout and initVideoView rely
        // on.
        initModuleData();
        initView();
        getHtmlUrl();
        initVideoView();
        setFooterLayout();
        setHeaderLayout();
        // The detail load is posted 200 ms later on the main handler, so it starts only after
        // onCreate has finished building every view and the helper.
        handler.postDelayed(new Runnable() {
            public void run() {
                loadData(newsId);
            }
        }, 200);
    }

    private void initModuleData() {
        // Each template value falls back to the given default when the key is missing, e.g.
        // contentDetailStyle 1 means action-bar buttons.
        contentDetailStyle = ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "contentDetailStyle", 1);
        commentCountStyle = ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "comment_count_style", 0);
        textDetailsDatabaseCacheTime = ConfigureUtils.getMultiNum(ConfigureUtils.template_map,
                "textDetailsDatabaseCacheTime", 0);
        showDraftNigthModeBtn = ConfigureUtils.getMultiNum(ConfigureUtils.template_map, "showDraftNigthModeBtn", 0);
    }

    private void getBundleData() {
        newsId = bundle.getString("id");
        items = bundle.getParcelableArrayList("list");
        // Finds this article's index in the list; if the id appears twice the last match wins, and
        // with no match currentIndex stays 0. An absent or empty list leaves size at 0, which
        // blocks right2Left.
        if (items != null && items.size() > 0) {
            size = items.size();
            for (int i = 0; i < size; i++) {
                NewsBean bean = (NewsBean) items.get(i);
                if (bean.getId().equals(newsId)) {
                    currentIndex = i;
                }
            }
        }
    }

    // Builds the controls for the chosen style; favourite and share controls appear only when the
    // configuration allows favourites and the helper reports at least one share platform.
    private void setFooterLayout() {
        switch (contentDetailStyle) {
            case 0:
            case 1:
                if (ConfigureUtils.isCanFaver()) {// 是否有显示收藏按钮
                    // favorImageView is only set here and in the default branch, so for styles 2
                    // to 4 it stays null and every later use checks it first.
                    favorImageView = (ImageView) actionBar.addMenu(MENU_FAVER, R.drawable.nav_favor_2x);
                }
                if (mNewsDetailUtil.has_SharePlat()) {
                    actionBar.addMenu(MENU_SHARE, R.drawable.photo_share_selector);
                }
                actionBar.addMenu(MENU_COMMENTS, R.drawable.photo_comment_selector);
                break;
            case 2:
                // Style 2 shows the first footer; the empty space view is shown with every bottom
                // footer, and the favourite and share cells are hidden when unavailable.
                setVisibility(footerLayout, View.VISIBLE);
                setVisibility(mEmptySpace, View.VISIBLE);
                if (ConfigureUtils.isCanFaver()) {
                    setVisibility(footerLayout03, View.VISIBLE);
                } else {
                    setVisibility(footerLayout03, View.GONE);
                }
                if (mNewsDetailUtil.has_SharePlat()) {
                    setVisibility(footerLayout01, View.VISIBLE);
                } else {
                    setVisibility(footerLayout01, View.GONE);
                }
                break;
            case 3:
                setVisibility(footer2Layout, View.VISIBLE);
                setVisibility(mEmptySpace, View.VISIBLE);
                if (ConfigureUtils.isCanFaver()) {
                    setVisibility(footer2FavorBtn, View.VISIBLE);
                } else {
                    setVisibility(footer2FavorBtn, View.GONE);
                }
                if (mNewsDetailUtil.has_SharePlat()) {
                    setVisibility(footer2ShareBtn, View.VISIBLE);
                } else {
                    setVisibility(footer2ShareBtn, View.GONE);
                }
                break;
            case 4:
                // Style 4 uses the mixed footer plus its separator row; its extra menu entry is
                // added only when the night-mode button is switched on.
                setVisibility(footer4Layout, View.VISIBLE);
                setVisibility(detail_footer4_ll, View.VISIBLE);
                setVisibility(mEmptySpace, View.VISIBLE);
                footer4Layout.isShow("0");
                if (showDraftNigthModeBtn == 1) {
                    actionBar.addMenu(MENU_CHANGESTYLE, R.drawable.more_menu_selector);
                }
                break;
            default:
                if (ConfigureUtils.isCanFaver()) {// 是否有显示收藏按钮
                    favorImageView = (ImageView) actionBar.addMenu(MENU_FAVER, R.drawable.nav_favor_2x);
                }
                if (mNewsDetailUtil.has_SharePlat()) {
                    actionBar.addMenu(MENU_SHARE, R.drawable.photo_share_selector);
                }
                actionBar.addMenu(MENU_COMMENTS, R.drawable.photo_comment_selector);
                break;
        }
    }

    private void setHeaderLayout() {
        // A comment-count header is added only for the footer styles 2, 3 and unlisted values; for
        // 0, 1 and 4 commentCount stays null.
        if (contentDetailStyle != 0 && contentDetailStyle != 1 && contentDetailStyle != 4) {
            switch (commentCountStyle) {
                // Any commentCountStyle other than 1 (0 by default) uses the plain count header; 1
                // uses the arrow variant, which keeps its layout's text colour.
                default:
                    // 带有评论个数的头部
                    View view2 = mLayoutInflater.inflate(R.layout.header2_comment_layout, null);
                    commentCount = (TextView) view2.findViewById(R.id.comment_list_count);
                    commentCount.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map,
                            "colorScheme/main", "#ffffff"));
                    actionBar.addMenu(MENU_COMMENTS, view2, false);
                    break;
                case 1:
                    // 带有评论箭头个数的头部
                    View view3 = mLayoutInflater.inflate(R.layout.header3_comment_layout, null);
                    commentCount = (TextView) view3.findViewById(R.id.comment_list_count);
                    actionBar.addMenu(MENU_COMMENTS, view3, false);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scroll offset is stored per article id, so reopening the same article later can
        // return to the same place via onResume and showDataToView.
        mCurrentPoint = mWebView.getScrollY();
        NewDetailsPreference.addNewsDetailPos(newsId, mCurrentPoint);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mVideoView is set once in initVideoView during onCreate, so the video layout is told
        // about every stop and destroy.
        if (mVideoView != null) {
            mVideoViewLayout.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoViewLayout.onDestroy();
        }
        // Helper state is cleared before the WebView is destroyed, and both happen after the base
        // class has run its own teardown.
        mNewsDetailUtil.clearVariable();
        mWebView.destroy();
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case -2:
                finish();
                break;
            case MENU_FAVER:
                faver();
                break;
            case MENU_SHARE:
                // Share and comment screens get the loaded bean, which is still null if the detail
                // has not arrived; the action-bar comment entry passes false, the footer buttons
                // pass true.
                mNewsDetailUtil.goShareActivity(sign, bean, newsId, hgOutlink);
                break;
            case MENU_COMMENTS:
                mNewsDetailUtil.goCommentActivity(sign, bean, newsId, false);
                break;
            case MENU_CHANGESTYLE:
                // The settings dialog receives the current font size and the shared listener,
                // which calls back into setFontSize and changeStyle below.
                mNewsDetailUtil.showRightDialog(fontSize, fdb, listener);
                break;

            default:
                break;
        }
    }

    @Override
    protected void initActionBarColor() {
        // With the night button disabled the base colours always apply. Otherwise night mode
        // paints the night background, back icon and menu icon, while day mode restores base
        // colours and, for style 4 only, the day back and menu icons.
        if (showDraftNigthModeBtn == 0) {
            super.initActionBarColor();
        } else if (isNight) {
            actionBar.setBackgroundColor(mNewsDetailUtil.night_bg_color);
            actionBar.setBackView(R.drawable.nav_back_selector_night);
            actionBar.addMenu(MENU_CHANGESTYLE, R.drawable.more_menu_selector_night);
        } else {
            super.initActionBarColor();
            if (contentDetailStyle == 4) {
                actionBar.setBackView(R.drawable.nav_back_selector);
                actionBar.addMenu(MENU_CHANGESTYLE, R.drawable.more_menu_selector);
            }
        }
    }

    // Toggles the favourite: the map identifies the article as module "news" with its title and
    // index picture, and FavoriteUtil chooses add or remove from the current isFavor, then calls
    // one of the two callbacks below.
    private void faver() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", newsId);
        map.put("module_id", "news");
        // Without a loaded title nothing is stored and a failure toast is shown, so tapping before
        // the detail arrives has no effect.
        if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
            CustomToast.showToast(mActivity, R.string.add_favor_fail, Toast.LENGTH_SHORT);
            return;
        }
        map.put("title", bean.getTitle());
        map.put("pic1", bean.getIndexpic());
        FavoriteUtil.handlerFavor(isFavor, fdb, map, new FavoriteUtil.HandleFavor() {

            @Override
            public void removeFavorite() {
                // After removal each style gets its not-favourite icon, the same drawables
                // onResume uses for the not-favourite case, and isFavor is cleared so the next tap
                // adds again.
                switch (contentDetailStyle) {
                    case 2:
                        ThemeUtil.setImageResource(mContext, footerFavorBtn, R.drawable.footer_collection_bt_selected_bg);
                        break;
                    case 3:
                        ThemeUtil.setImageResource(mContext, footer2FavorBtn, R.drawable.footer2_favor_btn_selected_bg);
                        break;
                    case 4:
                        ThemeUtil.setImageResource(mContext, footer4Layout.getFaver(), R.drawable.footer3_favor_btn_selected_bg);
                        break;
                    default:
                        if (favorImageView != null) {
                            ThemeUtil.setImageResource(mContext, favorImageView, R.drawable.favor_selector);
                        }
                        break;
                }
                isFavor = false;
                CustomToast.showToast(mActivity, R.string.remove_favor_success, Toast.LENGTH_SHORT);
            }

            @Override
            public void addFavorite() {
                // After adding, each style gets its active icon and isFavor is set, so the next
                // tap removes the entry.
                if (contentDetailStyle == 4) {
                    ThemeUtil.setImageResource(mContext, footer4Layout.getFaver(), R.drawable.mix_footer_faver_active);
                } else if (contentDetailStyle == 3) {
                    ThemeUtil.setImageResource(mContext, footer2FavorBtn, R.drawable.tabbar_icon_favorite_selected_2);
                } else if (contentDetailStyle == 2) {
                    ThemeUtil.setImageResource(mContext, footerFavorBtn, R.drawable.tabbar_icon_favor_selected_2x);
                } else {
                    if (favorImageView != null) {
                        ThemeUtil.setImageResource(mContext, favorImageView, R.drawable.favor_selector_selected);
                    }
                }
                isFavor = true;
                CustomToast.showToast(mActivity, R.string.add_favor_success, Toast.LENGTH_SHORT);
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initView() {
        initBaseViews();
        mEmptySpace = findViewById(R.id.empty_space);
        footer2Layout = (LinearLayout) findViewById(R.id.detail_footer2_layout);
        footer2Layout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/navBarBackground", "#ffffff"));
        footer2ShareBtn = (ImageView) findViewById(R.id.detail_footer_share_btn);
        footer2CommentBtn = (ImageView) findViewById(R.id.detail_footer_comment_layout);
        footer2FavorBtn = (ImageView) findViewById(R.id.detail_footer_favor_btn);
        footerLayout = (LinearLayout) findViewById(R.id.detail_footer_layout);
        footerLayout01 = (FrameLayout) findViewById(R.id.detail_footer_layout_01);
        footerLayout03 = (FrameLayout) findViewById(R.id.detail_footer_layout_03);
        footerShareBtn = (ImageView) findViewById(R.id.detail_footer_btn_01);
        footerCommentBtn = (ImageView) findViewById(R.id.detail_footer_btn_02);
        footerFavorBtn = (ImageView) findViewById(R.id.detail_footer_btn_03);
        footerFontBtn = (ImageView) findViewById(R.id.detail_footer_btn_04);
        popView = mLayoutInflater.inflate(R.layout.font_select_layout, null);
        fontRadioGroup = (RadioGroup) popView.findViewById(R.id.font_radiogroup);
        smallRadioButton = (RadioButton) popView.findViewById(R.id.font_small_rb);
        middleRadioButton = (RadioButton) popView.findViewById(R.id.font_normal_rb);
        bigRadioButton = (RadioButton) popView.findViewById(R.id.font_big_rb);
        // The font popup is 210 by 47 dp converted with the screen density; at density 2 that is
        // 420 by 94 pixels.
        fontPopupWindow = new PopupWindow(popView, (int) (210 * Variable.DESITY), (int) (47 * Variable.DESITY));
        fontPopupWindow.setContentView(popView);
        fontPopupWindow.setOutsideTouchable(true);
        // A transparent background together with outside-touchable and focusable lets a tap
        // outside the popup, or the back key, dismiss it.
        fontPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        fontPopupWindow.setFocusable(true);
        mWebView = (WebView) findViewById(R.id.webView);
        // JavaScript must stay on: the template's own functions are called through
        // loadUrl("javascript:...") and the page calls back through the interface below.
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The interface is exposed as "news"; loadVideoPosition's script calls
        // window.news.getPosition, so that name and this one must match.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "news");

        news_wabao_img = (ImageView) findViewById(R.id.news_wabao_img);
        detail_footer4_ll = (LinearLayout) findViewById(R.id.detail_footer4_ll);
        footer4Layout = (MixFooterViewLayout) findViewById(R.id.detail_footer4_layout);
        footer4Layout.setMixFooterLayoutListener(this);
        detail_footer4_line = findViewById(R.id.detail_footer4_line);

        // The helper needs the WebView and the shared handler, so it is created only once the
        // WebView is found; it then supplies the screen level and the stored day or night style.
        mNewsDetailUtil = new NewsDetailUtil(mContext, mWebView, handler);
        level = mNewsDetailUtil.getScreenLevel();
        isNight = mNewsDetailUtil.getStyle(fdb, false, listener);
        // The mixed footer starts in the style the helper reported, before any footer is shown.
        footer4Layout.setStyle(isNight);
        setListeners();
    }

    private void setListeners() {
        // Tapping the failure layout retries the same article and shows the progress view over the
        // WebView.
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData(newsId);
                showProgressView(true, mWebView);
            }
        });

        news_wabao_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the treasure request from the bean's treasure id, then hides the icon and
                // clears isShowWabao so dispatchTouchEvent stops showing it again.
                String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/get_treasure") + "&id=" + bean.getTreasure_id();
                mNewsDetailUtil.getWabaoData(url);
                isShowWabao = false;
                Util.setVisibility(news_wabao_img, View.GONE);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // In night mode the page is restyled first and the loading layout is removed 300
                // ms later; in day mode it goes at once.
                if (isNight) {
                    mNewsDetailUtil.changeNight();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Util.setVisibility(mRequestLayout, View.GONE);
                        }
                    }, 300);
                } else {
                    Util.setVisibility(mRequestLayout, View.GONE);
                }
                // These run after every page load: the stored text size is reapplied, images start
                // loading, and the related news and hot comments are requested for insertion into
                // the page.
                mNewsDetailUtil.getTextSize(fdb, listener);
                mNewsDetailUtil.startLoadImage();
                // 相关新闻
                getAboutNews();
                // 热评
                getHotCommentList();
            }
        });

        //收藏
        footerFavorBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                faver();
            }
        });

        //分享
        footerShareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mNewsDetailUtil.goShareActivity(sign, bean, newsId, hgOutlink);
            }
        });

        //评论
        footerCommentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mNewsDetailUtil.goCommentActivity(sign, bean, newsId, true);
            }
        });

        // 调整字体大小
        footerFontBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The font button does nothing until the detail with a title has loaded; otherwise
                // it toggles the popup just below the button, shifted 10 pixels left and 5 down.
                if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
                    return;
                }
                if (fontPopupWindow.isShowing()) {
                    fontPopupWindow.dismiss();
                } else {
                    fontPopupWindow.showAsDropDown(footerFontBtn, -10, 5);
                }
            }
        });

        // 分享
        footer2ShareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mNewsDetailUtil.goShareActivity(sign, bean, newsId, hgOutlink);
            }
        });

        // 评论
        footer2CommentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mNewsDetailUtil.goCommentActivity(sign, bean, newsId, true);
            }
        });

        // 收藏
        footer2FavorBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                faver();
            }
        });

        // 改变字体大小
        fontRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice calls the matching page function, stores the code under MYFONTURL
                // and updates fontSize, so getTextSize and the next screen agree; the popup then
                // closes.
                if (checkedId == R.id.font_small_rb) {
                    mWebView.loadUrl("javascript:showSmallSize()");
                    Util.save(fdb, DBDetailBean.class, "0", MYFONTURL);
                    fontSize = 0;
                }
                if (checkedId == R.id.font_normal_rb) {
                    mWebView.loadUrl("javascript:showMidSize()");
                    Util.save(fdb, DBDetailBean.class, "1", MYFONTURL);
                    fontSize = 1;
                }
                if (checkedId == R.id.font_big_rb) {
                    mWebView.loadUrl("javascript:showBigSize()");
                    Util.save(fdb, DBDetailBean.class, "2", MYFONTURL);
                    fontSize = 2;
                }
                if (fontPopupWindow != null) {
                    fontPopupWindow.dismiss();
                }
            }
        });
    }

    private void getAboutNews() {
        // Related content excludes this article, matches its column and bundle, sends the UTF-8
        // encoded title and keywords, and asks for 3 items. If encoding throws, url stays empty
        // and that empty url is what gets requested.
        String url = "";
        try {
            url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/related_content_url") + "&exclude_id=" + bean.getContent_id() + "&column_id="
                    + bean.getColumn_id() + "&title=" + Util.enCodeUtf8(bean.getTitle()) + "&bundle_id=" + bean.getBundle_id() + "&keywords="
                    + Util.enCodeUtf8(bean.getKeywords()) + "&count=3";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String t) {
                // Only a response the validator reports as "success" is used; its raw JSON text
                // becomes a script literal, e.g. {"list":[]} with level "2" gives
                // javascript:initaboutNews({"list":[]},'2').
                if (TextUtils.equals("success", ValidateHelper.getHogeValidData(mContext, t))) {
                    mWebView.loadUrl("javascript:initaboutNews(" + t + ",'" + level + "')");
                }
            }
        }, null);
    }

    //热评,拿到load完的数据
    private void getHotCommentList() {
        // Needs the loaded bean for the app, module, content and column ids; before the detail
        // arrives no request is made.
        if (bean != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("cmid", newsId);
            map.put("app_uniqueid", bean.getBundle_id());
            map.put("mod_uniqueid", bean.getModule_id());
            map.put("content_id", bean.getContent_fromid());
            map.put("column_id", bean.getColumn_id());
            // hot_comment=1 asks the comment endpoint for hot comments only; a valid reply is
            // passed raw to the page's getCommentlist, and a failure is reported to the user.
            map.put("hot_comment", "1");
            String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_url", map);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String response) {
                    if (TextUtils.equals("success", ValidateHelper.getHogeValidData(mContext, response))) {
                        mWebView.loadUrl("javascript:getCommentlist(" + response + ")");
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    ValidateHelper.showFailureError(mActivity, error);
                }
            });
        }
    }

    private void loadData(final String id) {
        // The request url doubles as the key of the stored copy, while the update time is kept per
        // article id.
        final String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/detail_url") + "&id=" + id;
        long updateTime = NewDetailsPreference.getUpdateTime(id);
        DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);

        // The stored copy is used only when it exists, caching is on, and it is at most cacheTime
        // seconds old; e.g. with 300 a copy saved 200000 ms ago is shown without a request, one
        // saved 400000 ms ago is fetched again.
        if (bean != null && System.currentTimeMillis() - updateTime <= textDetailsDatabaseCacheTime * 1000 && textDetailsDatabaseCacheTime != 0) {
            // 小于缓存时间
            if (bean != null) {
                showDataToView(bean.getData());
            }
        } else {
            // 大于缓存时间，则进行网络获取数据
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String t) {
                    // A response that fails validation closes the screen instead of showing an
                    // empty page.
                    if (!ValidateHelper.isHogeValidData(mActivity, t)) {
                        finish();
                        return;
                    }
                    // The timestamp, display and save all depend on the helper's image-load map
                    // being present; when it is null the response is dropped.
                    if (mNewsDetailUtil.getIsSuccessLoadImageMap() != null) {
                        NewDetailsPreference.setUpdateTime(id, System.currentTimeMillis());
                        showDataToView(t);
                        Util.save(fdb, DBDetailBean.class, t, url);
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String error) {
                    // Errors after the screen has started finishing are ignored; otherwise the
                    // toast tells a missing connection apart from other failures, and the failure
                    // layout offers a retry.
                    if (!isFinishing()) {
                        if (!Util.isConnected()) {
                            CustomToast.showToast(mActivity, R.string.no_connection, 100);
                        } else {
                            CustomToast.showToast(mActivity, R.string.error_connection, 100);
                        }
                        showLoadingFailureContainer(true, mWebView);
                    }
                }
            });
        }
    }

    // Reads the whole template asset into htmlUrl as UTF-8, using available() as the buffer size;
    // this must run before inflateData calls match().
    private void getHtmlUrl() {
        InputStream in = null;
        try {
            in = getResources().getAssets().open("newspage.html");
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            htmlUrl = EncodingUtils.getString(buffer, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void match() {
        // Placeholders look like {##key##} where key holds word characters, slashes and dots, e.g.
        // {##title##} or {##video.url##}.
        Pattern p = Pattern.compile("\\{##([\\w/.]+?)##\\}");
        // The matcher scans the template as it was when created, so each placeholder is visited
        // even though htmlUrl is replaced with new strings inside the loop.
        Matcher m = p.matcher(htmlUrl);
        while (m.find()) {
            // "content" becomes the article body and "adinfo" the helper's special data; every
            // other key is looked up in the JSON. Because replace swaps every occurrence, a
            // repeated key is filled at its first match.
            if (TextUtils.equals("content", m.group(1))) {
                htmlUrl = htmlUrl.replace("{##content##}", mNewsDetailUtil.getBody(bean));
            } else if (TextUtils.equals("adinfo", m.group(1))) {
                htmlUrl = htmlUrl.replace("{##adinfo##}", mNewsDetailUtil.getSpecialData(bean));
            } else {
                getMatchData(m.group(0), m.group(1));
            }
        }
    }

    private void getMatchData(String str, String key) {
        try {
            // A dotted key becomes a path, e.g. "video.url" gives ["video", "url"], walked from
            // the root of obj.
            String[] keys = key.split("\\.");
            // DetailJsonUtil keeps its result in shared state, so it must be reset before each
            // parse and read straight after.
            DetailJsonUtil.initJsonString();
            DetailJsonUtil.parseJson(obj, keys, 0);
            String data = DetailJsonUtil.getJsonString();
            htmlUrl = htmlUrl.replace(str, data);
            // When the value is empty, the first class attribute starting with the key gets "
            // hide" before its closing quote, e.g. class="title box" becomes class="title box
            // hide", letting the template's styles hide the empty block.
            if (TextUtils.isEmpty(data)) { // 为空的时候需要隐藏class
                Matcher m = Pattern.compile("class=\"" + key + "(.*)\"").matcher(htmlUrl);
                if (m.find()) {
                    htmlUrl = htmlUrl.replace(m.group(), m.group().substring(0, m.group().length() - 1) + " hide\"");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void showDataToView(String data) {
        try {
            // obj must be set before the helper's callback runs inflateData, since getMatchData
            // reads it while filling placeholders.
            obj = new JSONObject(data);
            bean = DetailJsonUtil.getNewsDetailContent(data);
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.getColumn_name())) {
                    actionBar.setTitle(bean.getColumn_name());
                }
                // A treasure image marks the treasure icon as pending and loads it at 32 dp; the
                // icon itself is shown later by inflateData or dispatchTouchEvent.
                if (!TextUtils.isEmpty(bean.getTreasure_img())) {
                    isShowWabao = true;
                    ImageLoaderUtil.loadingImg(mContext, bean.getTreasure_img(), news_wabao_img, Util.toDip(32), Util.toDip(32)); // 捉宝
                }
                mNewsDetailUtil.getCommentCount(bean, newsId, contentDetailStyle, commentCountStyle, footer4Layout, commentCount);
                // The helper prepares the HTML pieces first and only then calls doNext, so match()
                // sees finished body and special data.
                mNewsDetailUtil.handelHtmlThread(bean, new NewsDetailUtil.HandelHtmlListener() {

                    @Override
                    public void doNext() {
                        inflateData();// 组装数据
                    }
                });
                // Restores the scroll offset read in onResume unless it is -1; any exception
                // during parsing is only logged.
                if (mCurrentPoint != -1) {
                    mWebView.setScrollY(mCurrentPoint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Re-reads the offset stored for this article and applies it to the WebView again.
        mCurrentPoint = NewDetailsPreference.getNewDetailPos(newsId);
        if (mCurrentPoint != -1) {
            mWebView.setScrollY(mCurrentPoint);
        }
    }

    private void inflateData() {
        try {
            match();
            // The filled HTML is loaded with LOCAL_PATH as base, which is what makes
            // onPageFinished fire and start the follow-up requests.
            mWebView.loadDataWithBaseURL(LOCAL_PATH, htmlUrl, "text/html", "UTF-8", "");
            Util.setVisibility(mWebView, View.VISIBLE);
            handler.postDelayed(new Runnable() {
                public void run() {
                    // 200 ms after loading, a trigger depth is picked in the first half of the
                    // content, e.g. content height 4000 gives a randomY from 0 to 1999.
                    randomY = (int) (Math.random() * (mWebView.getContentHeight() / 2));
                    // If the whole page fits on screen (content height times scale no taller than
                    // the view) the reader cannot scroll past the trigger, so a pending treasure
                    // icon is shown at once.
                    if (isShowWabao && mWebView.getContentHeight() * mWebView.getScale() <= mWebView.getHeight()) {
                        Util.setVisibility(news_wabao_img, View.VISIBLE);
                    }
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Changes visibility only when it differs, so repeated footer toggles do not touch views that
    // are already in the requested state.
    private void setVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the saved offset for this article so showDataToView and onSaveInstanceState can
        // restore it.
        mCurrentPoint = NewDetailsPreference.getNewDetailPos(newsId);
        // Favourite state is re-read from the store on every resume, so a change made on another
        // screen is reflected in both the icon for the current style and isFavor.
        FavoriteUtil.isFavor(new FavoriteUtil.IsFavor() {

            @Override
            public void isFavorite() {
                if (contentDetailStyle == 4) {
                    if (FavoriteUtil.isFavor(fdb, newsId, "news")) {
                        ThemeUtil.setImageResource(mContext, footer4Layout.getFaver(), R.drawable.mix_footer_faver_active);
                        isFavor = true;
                    } else {
                        ThemeUtil.setImageResource(mContext, footer4Layout.getFaver(), R.drawable.footer3_favor_btn_selected_bg);
                        isFavor = false;
                    }
                } else if (contentDetailStyle == 3) {
                    if (FavoriteUtil.isFavor(fdb, newsId, "news")) {
                        ThemeUtil.setImageResource(mContext, footer2FavorBtn, R.drawable.tabbar_icon_favorite_selected_2);
                        isFavor = true;
                    } else {
                        ThemeUtil.setImageResource(mContext, footer2FavorBtn, R.drawable.footer2_favor_btn_selected_bg);
                        isFavor = false;
                    }
                } else if (contentDetailStyle == 2) {
                    if (FavoriteUtil.isFavor(fdb, newsId, "news")) {
                        ThemeUtil.setImageResource(mContext, footerFavorBtn, R.drawable.tabbar_icon_favor_selected_2x);
                        isFavor = true;
                    } else {
                        ThemeUtil.setImageResource(mContext, footerFavorBtn, R.drawable.footer_collection_bt_selected_bg);
                        isFavor = false;
                    }
                } else {
                    if (favorImageView != null) {
                        if (FavoriteUtil.isFavor(fdb, newsId, "news")) {
                            ThemeUtil.setImageResource(mContext, favorImageView, R.drawable.favor_selector_selected);
                            isFavor = true;
                        } else {
                            ThemeUtil.setImageResource(mContext, favorImageView, R.drawable.favor_selector);
                            isFavor = false;
                        }
                    }
                }
            }
        });

        // Refreshes the comment count on each resume; bean may still be null on the first resume
        // because the detail load starts 200 ms after onCreate.
        mNewsDetailUtil.getCommentCount(bean, newsId, contentDetailStyle, commentCountStyle, footer4Layout, commentCount);
        if (mVideoView != null) {
            mVideoViewLayout.onResume();
        }
        // After returning from a related link, the stored style is read again with refresh set, so
        // a day or night change made elsewhere is applied to this page.
        if (isGoAboutNews) {
            mNewsDetailUtil.getStyle(fdb, true, listener);
            isGoAboutNews = false;
        }
    }

    @Override
    protected void left2Right() {
        // Swiping right opens the previous article only when the module enables detail slide and
        // this is not the first item; the list is passed on and this screen finishes with a
        // left-to-right slide.
        if (ConfigureUtils.getMultiValue(module_data, "attrs/moduleDetailSlide", "0").equals("1") && currentIndex != 0) {
            currentIndex--;
            NewsBean bean = (NewsBean) items.get(currentIndex);
            Map<String, String> args = new HashMap<String, String>();
            args.put("id", bean.getId());
            args.put("title", bean.getTitle());
            args.put("outLink", bean.getOutlink());
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", items);
            Go2Util.goTo(this, Go2Util.join(bean.getModule_id(), "", args), bean.getOutlink(), null, bundle);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    @Override
    protected void right2Left() {
        // Swiping left opens the next article under the same setting, only when a list exists and
        // this is not the last item, e.g. size 5 at index 4 does nothing.
        if (ConfigureUtils.getMultiValue(module_data, "attrs/moduleDetailSlide", "0").equals("1") && size != 0 && currentIndex != size - 1) {// 需要配置是否可滑动
            currentIndex++;
            NewsBean bean = (NewsBean) items.get(currentIndex);
            Map<String, String> args = new HashMap<String, String>();
            args.put("id", bean.getId());
            args.put("title", bean.getTitle());
            args.put("outLink", bean.getOutlink());
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", items);
            Go2Util.goTo(this, Go2Util.join(bean.getModule_id(), "", args), bean.getOutlink(), null, bundle);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    @Override
    public void share() {
        mNewsDetailUtil.goShareActivity(sign, bean, newsId, hgOutlink);
    }

    @Override
    public void comment() {
        mNewsDetailUtil.goCommentActivity(sign, bean, newsId, true);
    }

    @Override
    public void downloadPic() {

    }

    @Override
    public void goCommentList() {
        mNewsDetailUtil.goCommentActivity(sign, bean, newsId, false);
    }

    @Override
    public void goFaver() {
        faver();
    }

    //加载视频
    public void loadVideoPosition(String imgName) {
        // Script that finds the element with the given id and reports its bounding box as
        // "left,top,width,height" in CSS pixels through window.news.getPosition, e.g.
        // "10,200,300,169".
        String s = "javascript:" + "(function f(){ var imgs = document.getElementById('" + imgName + "');"
                + "var retVal = []; var r = imgs.getBoundingClientRect(); retVal.push(''+r.left+','+r.top+','+r.width+','+r.height+''); "
                + "window." + "news." + "getPosition(retVal.join(';')); })()";
        mWebView.loadUrl(s);
    }

    private void addVideoView(String positionStr) {
        // Converts the box to device pixels and adds the current scroll to the top so y is in
        // content coordinates; with density 2, scroll 500 and "10,200,300,169" this gives x 20, y
        // 900, width 600, height 338.
        String[] str = positionStr.split(",");
        x = (int) (ConvertUtils.toFloat(str[0]) * Variable.DESITY);
        y = (int) (ConvertUtils.toFloat(str[1].trim()) * Variable.DESITY + mWebView.getScrollY());
        ratioWidth = (int) (ConvertUtils.toFloat(str[2]) * Variable.DESITY);
        ratioHeight = (int) (ConvertUtils.toFloat(str[3]) * Variable.DESITY);
        // Any view already placed in the WebView, including an earlier video, is removed before
        // the video layout is added again at the new box.
        if (mWebView.getChildCount() > 0) {
            mWebView.removeAllViews();
        }
        addVideo();
        ImageView img = mVideoViewLayout.getImageOnVideoView();
        // The poster reported by openVideoUrl is loaded at the box size plus one pixel when there
        // is one; otherwise the poster view is hidden.
        if (!TextUtils.isEmpty(imageUrlOfVideo) && img != null) {
            Util.setVisibility(img, View.VISIBLE);
            ImageLoaderUtil.loadingImg(mContext, Util.getImageUrlByWidthHeight(imageUrlOfVideo, ratioWidth + 1, ratioHeight + 1), img);
        } else {
            Util.setVisibility(img, View.GONE);
        }
        // The video url is loaded in a later handler turn, after the layout has been added to the
        // WebView.
        handler.post(new Runnable() {

            @Override
            public void run() {
                loadVideoUrl(mNewsDetailUtil.getmCurrentVideoUrl());
            }
        });
    }

    private void addVideo() {
        // Configures the player for the box size, titles it with the article title and starts it
        // in portrait mode before placing it.
        mVideoViewLayout.setVideoLayoutBaseData(module_data, ratioWidth, ratioHeight, ratioWidth).setProgramName(bean.getTitle())
                .setOnVideoLayoutListener(this).onOrientationPortrait();
        setVisibility(mVideoViewLayout, View.VISIBLE);
        // WebView is an AbsoluteLayout, so these params put the video at x, y in page coordinates
        // and it scrolls with the content; the extra pixel in each size matches the poster size.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ratioWidth + 1, ratioHeight + 1, x, y);
        mWebView.addView(mVideoViewLayout, params);
    }

    private void updateLandScapeVideo() {
        // In landscape the screen's stored HEIGHT is used as width and WIDTH as height, and the
        // page is scrolled to the top so the video at 0,0 fills the view.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH, 0, 0);
        mVideoViewLayout.setLayoutParams(params);
        mWebView.setScrollY(0);
    }

    private void updatePortraitVideo() {
        // Back in portrait the video returns to its page box and the scroll saved in fullScreen is
        // restored.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ratioWidth + 1, ratioHeight + 1, x, y);
        mVideoViewLayout.setLayoutParams(params);
        mWebView.setScrollY(mCurrentPoint);
    }

    private void initVideoView() {
        // Built once: the video layout is added hidden to the WebView, and addVideoView later
        // repositions and shows it.
        if (mVideoView == null) {
            mVideoViewLayout = new VideoViewLayout(mContext);
            mVideoViewLayout.setOnVideoLayoutListener(this);
            mVideoView = mVideoViewLayout.getVideoView();
            mWebView.addView(mVideoViewLayout);
            setVisibility(mVideoViewLayout, View.GONE);
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // With auto-next enabled, a finished video leaves full screen (or is hidden)
                    // and, unless this is the last article, moves on through right2Left, which
                    // still applies its own slide checks.
                    if (module_data != null && ConfigureUtils.getMultiValue(module_data, "attrs/vodPlayAutoNext", "").equals("1")) {
                        if (mVideoViewLayout.isFull()) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            setVisibility(mVideoViewLayout, View.GONE);
                        }
                        if (currentIndex != size - 1) {
                            right2Left();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void loadVideoUrl(String url) {
        // Plays the url as on-demand video, tagged with the helper's current video id.
        mVideoViewLayout.setLiveVideoData(false, mNewsDetailUtil.getmCurrentVideoId()).setVideoUrl(url);
    }

    @Override
    public void fullScreen() {
        // Scroll is saved before jumping to the top, so updatePortraitVideo can return the reader
        // to the same place.
        mCurrentPoint = mWebView.getScrollY();
        mWebView.setScrollY(0);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void back() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the playback position so playback can continue from there after rotating back to
        // portrait.
        mVideoViewLayout.setPlay_position(mVideoViewLayout.getCurrentPosition());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 检查当前屏幕方向
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enabledActionBar(false);
            hideFooter();
            updateLandScapeVideo();
            mVideoViewLayout.onOrientationLandscape();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Util.enabledSystemBarTintManager(tintManager, NewsDetailActivity.this, layout_4, false);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            enabledActionBar(true);
            showFooter();
            updatePortraitVideo();
            mVideoViewLayout.onOrientationPortrait();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Util.enabledSystemBarTintManager(tintManager, NewsDetailActivity.this, layout_4, true);
        }
        super.onConfigurationChanged(newConfig);
    }

    // Shows the footer belonging to the current style; styles without a bottom footer only make
    // sure the first footer stays hidden.
    private void showFooter() {
        if (contentDetailStyle == 4) {
            setVisibility(footer4Layout, View.VISIBLE);
            setVisibility(detail_footer4_ll, View.VISIBLE);
            setVisibility(mEmptySpace, View.VISIBLE);
        } else if (contentDetailStyle == 3) {
            setVisibility(footer2Layout, View.VISIBLE);
            setVisibility(mEmptySpace, View.VISIBLE);
        } else if (contentDetailStyle == 2) {
            setVisibility(footerLayout, View.VISIBLE);
            setVisibility(mEmptySpace, View.VISIBLE);
        } else {
            setVisibility(footerLayout, View.GONE);
        }
    }

    // Mirror of showFooter, hiding the footer and its spacer so the video can use the whole screen
    // in landscape.
    private void hideFooter() {
        if (contentDetailStyle == 4) {
            setVisibility(footer4Layout, View.GONE);
            setVisibility(detail_footer4_ll, View.GONE);
            setVisibility(mEmptySpace, View.GONE);
        } else if (contentDetailStyle == 3) {
            setVisibility(footer2Layout, View.GONE);
            setVisibility(mEmptySpace, View.GONE);
        } else if (contentDetailStyle == 2) {
            setVisibility(footerLayout, View.GONE);
            setVisibility(mEmptySpace, View.GONE);
        } else {
            setVisibility(footerLayout, View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean is = true;
        // Back in landscape only returns to portrait and keeps the playback position; in portrait
        // it closes the screen. The back key is always reported as handled, while other keys go to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 当处于竖切横时，切换回竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mVideoViewLayout.setPlay_position(mVideoViewLayout.getCurrentPosition());
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                finish();
            }
        } else {
            is = super.onKeyDown(keyCode, event);
        }
        return is;
    }

    // Trigger depth for the treasure icon, in content pixels before scaling, set in inflateData.
    private int randomY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a treasure is pending, each finger lift checks whether the page has scrolled past
        // randomY times the scale, e.g. randomY 1000 at scale 1.5 shows the icon after scroll
        // 1500. The event is always passed on.
        if (isShowWabao) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (mWebView.getScrollY() > randomY * mWebView.getScale()) {
                        Util.setVisibility(news_wabao_img, View.VISIBLE);
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // Callback object handed to the helper for restoring stored font size, favourite state and day
    // or night style.
    NewsDetailUtil.INewsDetailCallBack listener = new NewsDetailUtil.INewsDetailCallBack() {
        @Override
        public void setFontSize(int value) {
            System.out.println("size:" + value);
            // 0 and 2 map to small and big, every other value to middle; checking a radio button
            // also fires the group listener from setListeners, which repeats the page call, saves
            // the value and dismisses the popup.
            switch (value) {
                case 0:
                    fontSize = 0;
                    if (smallRadioButton != null) {
                        smallRadioButton.setChecked(true);
                    }
                    mWebView.loadUrl("javascript:showSmallSize()");
                    break;
                case 2:
                    fontSize = 2;
                    mWebView.loadUrl("javascript:showBigSize()");
                    if (bigRadioButton != null) {
                        bigRadioButton.setChecked(true);
                    }
                    break;
                default:
                    fontSize = 1;
                    if (middleRadioButton != null) {
                        middleRadioButton.setChecked(true);
                    }
                    mWebView.loadUrl("javascript:showMidSize()");
                    break;
            }
        }

        @Override
        public void setFavor(boolean is_favor) {
            isFavor = is_favor;
        }

        @Override
        public void changeStyle(boolean isNightStyle, boolean changeWeb) {
            // Acts only on a real change: the page is restyled when changeWeb is set, then the
            // action bar, mixed footer, loading and failure backgrounds and footer separator
            // follow the new style.
            if (isNightStyle != isNight) {// 切换白天黑夜
                isNight = isNightStyle;
                if (changeWeb) {//是否改变网页样式
                    if (isNightStyle) {
                        mNewsDetailUtil.changeNight();
                    } else {
                        mNewsDetailUtil.changeDay();
                    }
                }
                initActionBarColor();
                footer4Layout.changeStyle(isNight);
                if (isNightStyle) {
                    mRequestLayout.setBackgroundResource(R.color.night_bg_color);
                    mLoadingFailureLayout.setBackgroundResource(R.color.night_bg_color);
                } else {
                    mRequestLayout.setBackgroundColor(0xfff9f9f9);
                    mLoadingFailureLayout.setBackgroundColor(0xfff9f9f9);
                }
                detail_footer4_line.setBackgroundColor(isNightStyle ? mNewsDetailUtil.night_line_color : 0xffd9d9d9);
            }
        }
    };


    /**
     * 与H5交互
     */
    public class MyJavaScriptInterface implements NewsDetailJSCallback {

        //取文字大小
        @JavascriptInterface
        public int getTextSize() {
            // Page script reads the current font code here to size its text.
            return fontSize;
        }

        @JavascriptInterface
        public void submitVote(final String id) {
            // Opens the vote detail for the given id; multivotesubmit does the same but adds
            // isShow false to the bundle.
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            Go2Util.goTo(mContext, Go2Util.join("vote", "VoteDetail", null), "", "", bundle);
        }

        @JavascriptInterface
        public void multivotesubmit(final String id) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShow", false);
            bundle.putString("id", id);
            Go2Util.goTo(mContext, Go2Util.join("vote", "VoteDetail", null), "", "", bundle);
        }

        @Override
        @JavascriptInterface
        public void goToLink(final String url) {
            // Empty urls are ignored; others are handed to Go2Util as an outlink.
            if (!TextUtils.isEmpty(url)) {
                Go2Util.goTo(mContext, "", url, "", null);
            }
        }

        @Override
        @JavascriptInterface
        public void goToShare(final String plat_name) {
            // Interface methods are called off the main thread, so the share work that touches
            // views and activities is moved onto it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "more" opens the full share screen; known platform names pick one share
                    // implementation, and any other name leaves iShare null so nothing is shared.
                    if (TextUtils.equals(plat_name, "more")) {
                        mNewsDetailUtil.goShareActivity(sign, bean, newsId, hgOutlink);
                    } else {
                        iShare = null;
                        if (TextUtils.equals("weiXinFriend", plat_name)) {
                            iShare = new WeiXin(mActivity, false);
                        } else if (TextUtils.equals("weiXinTimeline", plat_name)) {
                            iShare = new WeiXinMoments(mActivity, false);
                        } else if (TextUtils.equals("sina", plat_name)) {
                            iShare = new SinaWeibo(mActivity);
                        } else if (TextUtils.equals("qq", plat_name)) {
                            iShare = new QQ(mActivity);
                        } else if (TextUtils.equals("qzone", plat_name)) {
                            iShare = new QQZone(mActivity);
                        }
                        if (iShare != null && bean != null) {
                            // The index picture is requested at 640 by 480 dp; when a url results
                            // it is downloaded, compressed to PNG at quality 100 and added to the
                            // share bundle as "bitmap", otherwise the share starts without an
                            // image.
                            String img_url = Util.getImageUrlByWidthHeight(bean.getIndexpic(), Util.toDip(640), Util.toDip(480));
                            if (!TextUtils.isEmpty(img_url)) {
                                ShareUtils.displayImg(NewsDetailActivity.this, img_url, new ShareUtils.IDisplayImgListener() {

                                    @Override
                                    public void displayListener(Bitmap loadedImage) {
                                        Bundle b = mNewsDetailUtil.getShareBundle(bean, newsId, hgOutlink);
                                        if (loadedImage != null) {
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            loadedImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                            byte[] bitmapByte = baos.toByteArray();
                                            b.putByteArray("bitmap", bitmapByte);
                                        }
                                        ShareUtils.startShare(mActivity, sign, iShare, b, null, false);
                                    }
                                });
                            } else {
                                ShareUtils.startShare(mActivity, sign, iShare, mNewsDetailUtil.getShareBundle(bean, newsId, hgOutlink), null, false);
                            }
                        }
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void goToCommentList() {
            mNewsDetailUtil.goCommentActivity(sign, bean, newsId, false);
        }

        @JavascriptInterface
        public void getLink(String outlink, String module_id, String id, String content_fromid) {
            // Marks that the reader left through a page link, so onResume re-reads the style on
            // return.
            isGoAboutNews = true;
            // A real outlink wins, and the string "undefined" from the page counts as none;
            // otherwise modules other than news, vod and tuji are opened by content_fromid, while
            // those three are opened by id.
            if (!TextUtils.isEmpty(outlink) && !TextUtils.equals("undefined", outlink)) {
                Go2Util.goTo(mContext, "", outlink, "", null);
            } else {
                if (!TextUtils.equals("news", module_id) && !TextUtils.equals("vod", module_id) && !TextUtils.equals("tuji", module_id)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", content_fromid);
                    Go2Util.goTo(mContext, Go2Util.join(module_id, "", map), "", "", null);
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", id);
                    Go2Util.goTo(mContext, Go2Util.join(module_id, "", map), "", "", null);
                }
            }
        }

        @Override
        @JavascriptInterface
        public void openVideoUrl(String column) {
            // The helper starts video handling for the clicked column and reports the poster url,
            // which addVideoView uses once the position arrives.
            mNewsDetailUtil.openVideoUrl(column, new NewsDetailUtil.OpenVideoListener() {

                @Override
                public void setImageOnVideo(String imgUrl) {
                    imageUrlOfVideo = imgUrl;
                }
            });
        }

        @Override
        @JavascriptInterface
        public void openImageUrl(String url) {
            mNewsDetailUtil.openImageUrl(url, sign, bean);
        }

        @Override
        @JavascriptInterface
        public void openImageUrls(String column) {
            mNewsDetailUtil.openImageUrls(column, sign);
        }

        /**
         * Receives the box string from loadVideoPosition's script and places the video on the main
         * thread, since addVideoView changes views.
         */
        @JavascriptInterface
        public void getPosition(final String positionStr) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    addVideoView(positionStr);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void goToMoreNews() {
            // Opens the configured draftMore link and closes this screen; with no link configured
            // nothing happens.
            String draftMore = ConfigureUtils.getMultiValue(module_data, "attrs/draftMore", "");
            if (!TextUtils.isEmpty(draftMore)) {
                goToLink(draftMore);
                finish();
            }
        }

        /**
         * Holds the install check so the posted runnable and the return value see the same result.
         */
        boolean isInstalled;

        @Override
        public boolean openApp(final String packageName, final String mainActivity, final String params) {
            // The install check happens on the calling thread and its result is returned at once;
            // opening the app, or the failure toast for an empty package name, happens on the main
            // thread and only when the app is installed.
            isInstalled = Util.getAppState(packageName, mContext);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isInstalled) {
                        if (TextUtils.isEmpty(packageName)) {
                            showToast("打开失败", 100);
                        } else {
                            Util.openApp(mContext, packageName, mainActivity, params);
                        }
                    }
                }
            });
            return isInstalled;
        }
    }
}
