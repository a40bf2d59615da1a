/*
 * Drives NewsDetailActivity end to end against a local stub backend that is started before each
 * test and stopped after it, with ConfigureUtils re-initialised every time. Each test opens the
 * screen through start, which builds the intent from an article id, a fixed "news" sign and an
 * optional article list. It then waits in loaded until the WebView has received its HTML. Results
 * are read from the shadow WebView (the HTML data, the last javascript: URL and the "news"
 * JavaScript interface), from toasts and from views. Network work finishes off the main thread, so
 * waitFor and recordJs keep idling the main looper until a condition holds or 5 seconds pass. Some
 * tests set keys in the shared template_map, and those values carry over between activities within
 * the same test.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvebex.jsb.TestServer;
import com.zenbefen.android.factory.bean.NewsBean;
import com.zenbefen.android.factory.util.ConfigureUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be up before ConfigureUtils.init, and it is replaced later in a test
        // that stops it, so tearDown always stops the current instance.
        server = TestServer.start();
        ConfigureUtils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadFillsTemplateShowsCacheAndReloadsAfterFailure() throws Exception {
        // The page is built by filling an HTML template. The "{##" check makes sure no placeholder
        // was left unfilled, and the title asserted is the action bar's second child.
        NewsDetailActivity a = loaded(start("101", null));
        String page = web(a).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h1 class=\"title\">城市新桥今日通车</h1>"));
        assertTrue(page.contains("王编辑"));
        assertTrue(page.contains("class=\"author hide\""));
        assertTrue(page.contains("id=\"video_0\""));
        assertTrue(page.contains("交通专题"));
        assertFalse(page.contains("{##"));
        assertEquals("要闻", title(a));

        // With the server down, a second start of the same article can only succeed from the
        // stored copy, which shows that a cached article is served without a request.
        server.stop(); // within the cache time the stored copy needs no request
        NewsDetailActivity cached = loaded(start("101", null));
        assertTrue(web(cached).getLastLoadDataWithBaseURL().data.contains("城市新桥今日通车"));

        // Article 102 was never fetched and the server is stopped, so loading fails, the failure
        // layout becomes visible and a connection error toast appears. Restarting the server and
        // tapping that layout reloads the article.
        NewsDetailActivity failed = start("102", null).get();
        View failure = failed.findViewById(R.id.loading_failure_layout);
        waitFor(() -> failure.getVisibility() == View.VISIBLE);
        assertEquals(failed.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        server = TestServer.start();
        failure.performClick();
        loaded(failed);
        assertTrue(web(failed).getLastLoadDataWithBaseURL().data.contains("地铁二号线延长"));

        // An article that the server does not have makes the activity finish with a toast instead
        // of showing the failure layout.
        NewsDetailActivity missing = start("999", null).get(); // the server has no such article
        waitFor(missing::isFinishing);
        assertEquals("内容不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favourAddsRemovesAndShowsStoredState() throws Exception {
        NewsDetailActivity a = start("101", null).get();
        ImageView favor = a.findViewById(R.id.detail_footer_btn_03);
        // The click happens before loaded(), so the title is not known yet and adding a favourite
        // fails.
        favor.performClick(); // nothing loaded yet: no title
        assertEquals(a.getString(R.string.add_favor_fail), ShadowToast.getTextOfLatestToast());
        loaded(a);
        favor.performClick();
        assertEquals(a.getString(R.string.add_favor_success), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.tabbar_icon_favor_selected_2x, shadowOf(favor.getDrawable()).getCreatedFromResId());

        // A new activity for the same article shows the selected icon before its page loads, so
        // the favourite state comes from storage rather than from the page. After loading, the
        // click removes the favourite and restores the default icon.
        NewsDetailActivity again = start("101", null).get();
        ImageView favor2 = again.findViewById(R.id.detail_footer_btn_03);
        assertEquals(R.drawable.tabbar_icon_favor_selected_2x, shadowOf(favor2.getDrawable()).getCreatedFromResId());
        loaded(again);
        favor2.performClick();
        assertEquals(a.getString(R.string.remove_favor_success), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.footer_collection_bt_selected_bg, shadowOf(favor2.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fontButtonsCallThePageAndTheStoredSizeComesBack() throws Exception {
        NewsDetailActivity a = loaded(start("101", null));
        a.findViewById(R.id.detail_footer_btn_04).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Choosing the big font calls a JavaScript function on the page and closes the popup.
        popup.getContentView().findViewById(R.id.font_big_rb).performClick();
        assertEquals("javascript:showBigSize()", web(a).getLastLoadedUrl());
        assertFalse(popup.isShowing());

        NewsDetailActivity again = loaded(start("102", null));
        NewsDetailActivity.MyJavaScriptInterface page = js(again);
        // The interface reports 1 until the page finishes loading, and 2 afterwards. This shows
        // that the stored font choice is applied in onPageFinished.
        assertEquals(1, page.getTextSize());
        pageFinished(again);
        assertEquals(2, page.getTextSize());
    }

    @Test
    public void stylesLayOutMenusAndFootersAndSwitchDayNight() throws Exception {
        // Expected visible footers and action bar menu tags for each contentDetailStyle, indexed 0
        // to 4. Styles 0 and 1 show no listed footer, and empty_space is visible only from style 2
        // on.
        int[][] footers = {{}, {}, {R.id.detail_footer_layout}, {R.id.detail_footer2_layout},
                {R.id.detail_footer4_ll, R.id.detail_footer4_layout}};
        String[][] menus = {{"menu2", "menu3", "menu4"}, {"menu2", "menu3", "menu4"}, {"menu4"}, {"menu4"}, {"menu5"}};
        // The night mode button is switched on here so that style 4's menu5 opens the day/night
        // choice. The loop leaves a holding the style 4 activity.
        ConfigureUtils.template_map.put("showDraftNigthModeBtn", "1");
        NewsDetailActivity a = null;
        for (int style = 0; style <= 4; style++) {
            ConfigureUtils.template_map.put("contentDetailStyle", String.valueOf(style));
            a = start("101", null).get();
            for (int id : footers[style]) {
                assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
            }
            assertEquals(style >= 2, a.findViewById(R.id.empty_space).getVisibility() == View.VISIBLE);
            for (String menu : menus[style]) {
                assertNotNull(style + menu, a.findViewById(R.id.base_action_bar).findViewWithTag(menu));
            }
        }
        loaded(a);
        View bar = a.findViewById(R.id.base_action_bar);
        bar.findViewWithTag("menu5").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 switches to night, which calls the page's changeNight() and recolours the action
        // bar. Item 0, used further on, switches back to day.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("javascript:changeNight()", web(a).getLastLoadedUrl());
        assertEquals(a.getResources().getColor(R.color.night_bg_color), ((ColorDrawable) bar.getBackground()).getColor());

        // template_map still says style 4, and the night choice is stored, so a new activity
        // starts with the night colour before anything is clicked.
        NewsDetailActivity stored = loaded(start("102", null)); // the style is kept
        assertEquals(a.getResources().getColor(R.color.night_bg_color),
                ((ColorDrawable) stored.findViewById(R.id.base_action_bar).getBackground()).getColor());
        stored.findViewById(R.id.base_action_bar).findViewWithTag("menu5").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("javascript:changeDay()", web(stored).getLastLoadedUrl());
        assertEquals(0xffd7282e, ((ColorDrawable) stored.findViewById(R.id.base_action_bar).getBackground()).getColor());
    }

    @Test
    public void relatedNewsHotCommentsAndCountReachThePage() throws Exception {
        // Style 3 puts the comment count on menu4, whose count is filled from the server
        // separately from the page load.
        ConfigureUtils.template_map.put("contentDetailStyle", "3");
        NewsDetailActivity a = loaded(start("101", null));
        TextView count = a.findViewById(R.id.base_action_bar).findViewWithTag("menu4").findViewById(R.id.comment_list_count);
        waitFor(() -> count.getText().toString().equals("3"));
        pageFinished(a);
        // The related-news and hot-comment calls are both sent through loadUrl, so a later one
        // overwrites the last loaded URL. recordJs catches each one between main-thread tasks.
        Map<String, String> js = recordJs(a, "javascript:initaboutNews(", "javascript:getCommentlist(");
        String about = js.get("javascript:initaboutNews(");
        // Related news lists the other article but not the current one, and the call ends with a
        // '1' argument. Hot comments must keep the order in which the server returns them.
        assertTrue(about.contains("地铁二号线延长") && !about.contains("城市新桥") && about.endsWith(",'1')"));
        String hot = js.get("javascript:getCommentlist(");
        assertTrue(hot.indexOf("上班近多了") < hot.indexOf("终于通车了"));
    }

    @Test
    public void treasureButtonTakesTheTreasureOnce() throws Exception {
        NewsDetailActivity a = loaded(start("101", null));
        ImageView treasure = a.findViewById(R.id.news_wabao_img);
        // The treasure icon is shown only once its bitmap has arrived, so the wait checks for both
        // visibility and a BitmapDrawable.
        waitFor(() -> treasure.getVisibility() == View.VISIBLE && treasure.getDrawable() instanceof BitmapDrawable);
        treasure.performClick();
        assertEquals(View.GONE, treasure.getVisibility());
        waitFor(() -> "挖到宝藏：电影票".equals(ShadowToast.getTextOfLatestToast()));

        // The same article opened again still shows the icon, but the server answers that the
        // treasure is already taken.
        NewsDetailActivity again = loaded(start("101", null));
        ImageView treasure2 = again.findViewById(R.id.news_wabao_img);
        waitFor(() -> treasure2.getVisibility() == View.VISIBLE);
        treasure2.performClick();
        waitFor(() -> "宝藏已被挖完".equals(ShadowToast.getTextOfLatestToast()));

        NewsDetailActivity plain = loaded(start("102", null)); // an article without treasure
        // The 300 ms idle lets any delayed display of the treasure run before the scroll and the
        // touch-up, which must still leave the icon hidden for an article without treasure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        plain.findViewById(R.id.webView).setScrollY(100);
        plain.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(plain.findViewById(R.id.news_wabao_img).getVisibility() == View.VISIBLE);
    }

    @Test
    public void shareFromThePageHandsOnToThePlatform() throws Exception {
        NewsDetailActivity a = loaded(start("101", null));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(a.getPackageManager()).installPackage(weChat);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // ShareParams are compared by reference, so a new object from the platform marks that this
        // share call went through.
        Platform.ShareParams before = wechat.getLastShareParams();
        js(a).goToShare("weiXinFriend");
        waitFor(() -> wechat.getLastShareParams() != before);
        Platform.ShareParams p = wechat.getLastShareParams();
        assertEquals("城市新桥今日通车", p.getTitle());
        // The title, page url and image url come from the article data served by the stub server,
        // so they are built from server.url().
        assertEquals(server.url() + "news/page?id=101", p.getUrl());
        assertEquals(server.url() + "pic/101.png", p.getImageUrl());
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        // "more" does not use a ShareSDK platform and instead starts an activity whose data string
        // is "share", with the title passed as an extra.
        js(a).goToShare("more");
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("share", share.getDataString());
        assertEquals("城市新桥今日通车", share.getStringExtra("title"));
    }

    @Test
    public void swipeOpensNextNewsAndVideoPlaysOverThePage() throws Exception {
        ArrayList<NewsBean> list = new ArrayList<NewsBean>();
        list.add(new NewsBean("101", "城市新桥今日通车", "", "news"));
        list.add(new NewsBean("102", "地铁二号线延长", "", "news"));
        NewsDetailActivity a = loaded(start("101", list));
        // A left-to-right fling on the first article of the list has no previous item, so the
        // activity stays open.
        fling(a, 100, 600); // left to right: the first of the list has nothing before it
        assertFalse(a.isFinishing());
        // A right-to-left fling opens the next article in a new NewsDetailActivity, passes the
        // whole list along and finishes the current one.
        fling(a, 600, 100); // right to left
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("id"));
        assertEquals(2, next.getParcelableArrayListExtra("list").size());
        assertTrue(a.isFinishing());

        NewsDetailActivity v = loaded(start("101", null));
        WebView webView = v.findViewById(R.id.webView);
        // Opening video "0" asks the page, through JavaScript, for the position of element
        // video_0. The page's answer is simulated with getPosition.
        js(v).openVideoUrl("0");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web(v).getLastLoadedUrl().contains("getElementById('video_0')"));
        js(v).getPosition("10,20,300,200");
        shadowOf(Looper.getMainLooper()).idle();
        // The position "10,20,300,200" makes the activity place a video layout as the WebView's
        // first child, and playback starts with the article's video url.
        View layout = webView.getChildAt(0);
        assertEquals(View.VISIBLE, layout.getVisibility());
        ShadowVideoView video = shadowOf((android.widget.VideoView) layout.findViewById(R.id.video_view));
        assertEquals(server.url() + "video/101.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        layout.findViewById(R.id.video_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, v.getRequestedOrientation());
        // Android would deliver the landscape configuration on its own, so the test changes the
        // qualifiers and calls onConfigurationChanged by hand. In landscape the action bar is
        // hidden.
        RuntimeEnvironment.setQualifiers("+land");
        v.onConfigurationChanged(v.getResources().getConfiguration());
        assertEquals(View.GONE, v.findViewById(R.id.base_action_bar).getVisibility());
        // Back while the video is fullscreen returns to portrait instead of finishing the
        // activity.
        v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, v.getRequestedOrientation());
        assertFalse(v.isFinishing());
    }

    private ActivityController<NewsDetailActivity> start(String id, ArrayList<NewsBean> list) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("id", id).putExtra("sign", "news");
        if (list != null) {
            intent.putParcelableArrayListExtra("list", list);
        }
        // setup() runs the activity through create, start and resume, so loading has already begun
        // when this returns.
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
    }

    private NewsDetailActivity loaded(ActivityController<NewsDetailActivity> c) throws Exception {
        return loaded(c.get());
    }

    private NewsDetailActivity loaded(NewsDetailActivity a) throws Exception {
        // The activity counts as loaded once the WebView has received HTML through
        // loadDataWithBaseURL, whether from the server or from the cache.
        waitFor(() -> web(a).getLastLoadDataWithBaseURL() != null);
        return a;
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView));
    }

    private static NewsDetailActivity.MyJavaScriptInterface js(Activity a) {
        return (NewsDetailActivity.MyJavaScriptInterface) web(a).getJavascriptInterface("news");
    }

    private static String title(Activity a) {
        // Relies on the action bar keeping its title TextView at child index 1.
        return ((TextView) ((ViewGroup) a.findViewById(R.id.base_action_bar)).getChildAt(1)).getText().toString();
    }

    /** The page has finished loading, as the WebView reports it. */
    private static void pageFinished(Activity a) {
        WebView w = a.findViewById(R.id.webView);
        shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/");
    }

    /** Runs main-thread tasks one by one, keeping each "javascript:" call that starts with a wanted prefix. */
    private static Map<String, String> recordJs(Activity a, String... wanted) throws Exception {
        Map<String, String> seen = new HashMap<String, String>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The 5 second deadline is measured in wall time, because the wanted calls can depend on
        // network replies arriving on other threads.
        long end = System.currentTimeMillis() + 5000;
        while (seen.size() < wanted.length) {
            if (System.currentTimeMillis() > end) {
                fail("page calls seen: " + seen.keySet());
            }
            // The last loaded URL is checked before every task. Running one task at a time keeps a
            // later javascript: call from hiding an earlier one.
            String url = web(a).getLastLoadedUrl();
            for (String w : wanted) {
                if (url != null && url.startsWith(w)) {
                    seen.put(w, url);
                }
            }
            // When the looper is idle, the loop sleeps briefly so background threads can post
            // their results, rather than spinning.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        return seen;
    }

    private static void fling(Activity a, float fromX, float toX) {
        // Sends down, two moves and up, 10 ms apart, at y = 500, with x stepping evenly. For 100
        // to 600 the x values are 100, 266.67, 433.33 and 600.
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            a.dispatchTouchEvent(MotionEvent.obtain(1000, 1000 + i * 10, action, fromX + (toX - fromX) * i / 3, 500, 0));
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round advances the main looper's clock by 50 ms and then sleeps 10 ms of real
            // time, so both delayed main-thread tasks and network threads can make progress before
            // the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
