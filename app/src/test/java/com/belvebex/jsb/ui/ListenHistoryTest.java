/*
 * Drives the ListenHistory fragment inside a bare FragmentActivity against the test backend. The
 * recognizer's static hooks IAudioDNA.hear and failStart feed ListenInfoService. setUp resets the
 * shared static state for each test. The main looper is moved by hand in 17 ms frames through
 * idle, and waitFor polls wherever answers arrive asynchronously. The tests cover the Ting button,
 * results reaching the history, badge and notification, the auto-recognition switch and its
 * timeout, start failures, tab switching with pull-to-refresh, and trimming the history to 100
 * entries.
 */
package com.belvebex.jsb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.R;
import com.belvebex.jsb.TestServer;
import com.belvebex.jsb.http.DataPost;
import com.belvebex.jsb.model.ListenInfo;
import com.belvebex.jsb.service.ListenInfoService;
import com.belvebex.jsb.service.ListenService;
import com.sobey.IAudioDNA.IAudioDNA;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ListenHistoryTest {
    /**
     * The status text shown while listening; tests compare R.id.tv against it to tell listening
     * from idle.
     */
    private static final String TING = "正在识别听到的电视节目...";
    private BackendServer server;
    private Application app;
    private ListenHistory f;
    private ActivityController<FragmentActivity> host;
    private ServiceController<ListenInfoService> service;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new backend on a free port with the app's hosts pointed at it, so
        // server.url() gives the expected detail links.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Gives the listen sound a 200 ms length so the page's MediaPlayer can prepare and play
        // under ShadowMediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.belvebex.jsb/" + R.raw.listen),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        // the rings animate forever: frames only as the clock is moved
        ShadowChoreographer.setPaused(true);
        // Static fields outlive a test in the same process, so they are reset here. 120000 ms is
        // the interval the auto switch returns to when turned off, and the cached picture lists
        // are cleared so that refresh counts start from empty.
        MyApplication.time = 120000;
        MyApplication.listenServiceType = false;
        MyApplication.info_history = null;
        IAudioDNA.failStart = false;
        RecommendListen.recomendPics.clear();
        ListenSelect.recomendPics.clear();
        // isOpenFlag is a private static field, so it is set to 0 through reflection to start each
        // test with auto recognition off.
        Field open = ListenHistory.class.getDeclaredField("isOpenFlag");
        open.setAccessible(true);
        open.setInt(null, 0);
    }

    @After
    public void tearDown() {
        // service stays null in tests that never start it.
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    private void show() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        f = new ListenHistory();
        // commitNow attaches the fragment synchronously, so its view exists when idle runs the
        // first frame.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
    }

    private void startService() {
        // Delivers start id 1; the auto-recognition test later sends id 2 to the same service.
        service = Robolectric.buildService(ListenInfoService.class).create().startCommand(0, 1);
    }

    private static void idle() {
        // one frame: the view tree's traversal lifts its barrier before the messages run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 250 times with a 20 ms sleep between tries, about 5 s, then asserts, so a
        // condition that never holds fails the test.
        for (int i = 0; i < 250 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private void touch(int id, int action, float y) {
        // The event goes straight to the view with that id at x 10 and the given y, so the parent
        // does no hit testing.
        f.getView().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String allText(View v) {
        // Joins each TextView's text in tree order, each followed by "|", hidden views included;
        // empty texts give "||", as in the recommendation list assertion.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(allText(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    private boolean broadcast(String action) {
        // Checks every broadcast the shadow application recorded since the test began, not only
        // the latest one.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private boolean stopped() {
        // Consumes the next recorded stopService intent, so two calls check two separate stops.
        Intent i = shadowOf(app).getNextStoppedService();
        return i != null && i.getComponent().getClassName().equals(ListenInfoService.class.getName());
    }

    @Test
    public void tingStartsAndStopsListening() {
        show();
        // ACTION_DOWN alone toggles listening: the first touch starts ListenInfoService and the
        // rings, and the second stops both.
        touch(R.id.listen_anim_6, MotionEvent.ACTION_DOWN, 0);
        assertEquals(ListenInfoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(TING, text(f.getView(), R.id.tv));
        assertNotNull(f.listen_anim_1.getAnimation());
        assertNotNull(f.listen_anim_6.getAnimation());

        touch(R.id.listen_anim_6, MotionEvent.ACTION_DOWN, 0);
        assertEquals("请轻触Ting,开启识别", text(f.getView(), R.id.tv));
        assertTrue(stopped());
        assertNull(f.listen_anim_1.getAnimation());
        assertFalse(MyApplication.listenServiceType);

        // leaving releases the page's receivers and its sound
        host.destroy();
        // Receivers are matched by enclosing class, which catches every receiver class nested in
        // ListenHistory.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver.getClass().getEnclosingClass() == ListenHistory.class));
        // ShadowMediaPlayer reaches END only after release, so the page released its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(f.mediaPlayer).getState());
    }

    @Test
    public void heardProgrammesGoToHistoryBadgeAndNotification() throws Exception {
        show();
        startService();
        // The backend answers this cpid with 新闻联播; that becomes the newest history row and raises
        // the badge to 1.
        IAudioDNA.hear("[{\"type\":1,\"cpid\":\"live-cctv1\"}]");
        waitFor(() -> "1".equals(text(f.getView(), R.id.showunms)));
        assertEquals("新闻联播", ListenService.getListenHistoryInfo(app).get(0).getTitle());
        assertTrue(shadowOf(f.mediaPlayer).isReallyPlaying());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.drawable.icon);
        assertEquals("收听节目信息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("收听到了新节目", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens WebCommon, with the detail link in the extra "type" and
        // the title in "uid".
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WebCommon.class.getName(), tap.getComponent().getClassName());
        assertEquals(server.url() + "listen/detail/501", tap.getStringExtra("type"));
        assertEquals("新闻联播", tap.getStringExtra("uid"));
        // The first result brought no prize, so hasGift has not been broadcast yet.
        assertFalse(broadcast(ListenInfoService.hasGift));

        // This result also carries an md5; the backend answers with a prize, which sends hasGift
        // and sets homePromptType in the "jsb" preferences.
        IAudioDNA.hear("[{\"type\":2,\"cpid\":\"vod-drama\",\"md5\":\"5d41402abc4b2a76b9719d911017c592\"}]");
        waitFor(() -> "2".equals(text(f.getView(), R.id.showunms)));
        ListenInfo prize = ListenService.getListenHistoryInfo(app).get(0);
        assertEquals("电影票两张", prize.getHomePrizeInfo().getName());
        assertTrue(broadcast(ListenInfoService.hasGift));
        assertTrue(app.getSharedPreferences("jsb", 0).getBoolean("homePromptType", false));

        // on the 互动 tab the list refreshes instead of the badge
        f.getView().findViewById(R.id.radio_interaction).performClick();
        idle();
        // a result with a missing key is dropped; the server knows no unknown programme
        IAudioDNA.hear("[{\"type\":2,\"cpid\":\"vod-drama\"}]");
        // Shows directly that the backend returns null for an unknown cpid, so the only new row
        // below comes from live-sport.
        assertNull(DataPost.doActivity(app, new JSONArray("[{\"cpid\":\"live-none\",\"md5\":\"\",\"type\":1}]")));
        IAudioDNA.hear("[{\"type\":1,\"cpid\":\"live-sport\"}]");
        waitFor(() -> allText(f.listenInteraction.getView()).contains("体育世界"));
        List<ListenInfo> all = ListenService.getListenHistoryInfo(app);
        // Three rows: the dropped result and the unknown programme add none, and the sport entry
        // with score 20 is the newest.
        assertEquals(3, all.size());
        assertEquals("20", all.get(0).getScoreInfo().getScore());
        assertEquals("体育世界", all.get(0).getTitle());
        // The badge reads 0 here rather than counting the new sport row.
        assertEquals("0", text(f.getView(), R.id.showunms));
    }

    @Test
    public void autoRecognitionSetsTimeAndTimeoutStopsAll() throws Exception {
        show();
        startService();
        // A second start command must not register a second MyTimeBroadCast, so the count stays 1.
        service.startCommand(0, 2);
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof ListenInfoService.MyTimeBroadCast).count());
        touch(R.id.isopen, MotionEvent.ACTION_DOWN, 0);
        // Turning auto recognition on sets 600000 ms and starts the service. Turning it off
        // restores 120000 and broadcasts CHANGE_LISTEN_TIME with "shuit" in the extra "falg".
        assertEquals(600000, MyApplication.time);
        assertEquals(ListenInfoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("自动识别:开", text(f.getView(), R.id.openalert));
        touch(R.id.isopen, MotionEvent.ACTION_DOWN, 0);
        assertEquals(120000, MyApplication.time);
        Intent shuit = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(ListenHistory.CHANGE_LISTEN_TIME, shuit.getAction());
        assertEquals("shuit", shuit.getStringExtra("falg"));
        assertEquals("自动识别:关", text(f.getView(), R.id.openalert));

        // on again; the service restarts its timer on the broadcast, and the timeout stops everything
        touch(R.id.isopen, MotionEvent.ACTION_DOWN, 0);
        // A 50 ms interval lets the service's timer run out within the wait, after the "open"
        // broadcast restarts that timer.
        MyApplication.time = 50;
        app.sendBroadcast(new Intent(ListenHistory.CHANGE_LISTEN_TIME).putExtra("falg", "open"));
        waitFor(() -> broadcast(ListenInfoService.time_out) && text(f.getView(), R.id.openalert).equals("自动识别:关"));
        // After the timeout, the interval is back at 120000, autoOpenType is off, the prompt is
        // hidden, the rings have stopped and the service has been stopped.
        assertEquals(120000, MyApplication.time);
        assertFalse(MyApplication.autoOpenType);
        assertEquals(View.GONE, f.tv.getVisibility());
        assertNull(f.listen_anim_1.getAnimation());
        assertTrue(stopped());
    }

    @Test
    public void startFailureBroadcastsErrorAndStopListenOnlyWhenAutoOff() throws Exception {
        // With failStart set, the recognizer fails to start, and the service sends the error
        // broadcast before any page exists.
        IAudioDNA.failStart = true;
        startService();
        waitFor(() -> broadcast(ListenInfoService.error));

        show();
        touch(R.id.isopen, MotionEvent.ACTION_DOWN, 0);
        // With auto recognition on, STOP_LISTEN leaves the page listening and the service running.
        // With it off, the same broadcast below returns the page to idle and stops the service.
        app.sendBroadcast(new Intent("STOP_LISTEN"));
        idle();
        assertEquals(TING, text(f.getView(), R.id.tv));
        assertFalse(stopped());
        touch(R.id.isopen, MotionEvent.ACTION_DOWN, 0);
        app.sendBroadcast(new Intent("STOP_LISTEN"));
        idle();
        assertEquals("请轻触Ting,开启识别", text(f.getView(), R.id.tv));
        assertTrue(stopped());
    }

    @Test
    public void tabsSwitchAndPullDownReloadsPictures() throws Exception {
        ListenInfo heard = new ListenInfo();
        heard.setId("501");
        heard.setTitle("新闻联播");
        heard.setTime("2015-03-25 19:00:00");
        // A row added before the page opens must show up later on the 互动 tab.
        ListenService.addHistory(app, heard);
        show();
        // Both the recommendation and the selection lists load from the backend, so each tab waits
        // for its own text.
        waitFor(() -> allText(f.recommendListen.getView()).contains("周末看大片"));
        f.getView().findViewById(R.id.radio_selectlis).performClick();
        waitFor(() -> allText(f.listenSelect.getView()).contains("精选：旅行"));
        assertTrue(f.recommendListen.isHidden());
        f.getView().findViewById(R.id.radio_interaction).performClick();
        idle();
        assertTrue(f.listenSelect.isHidden() && f.listenInteraction.isVisible());
        assertTrue(allText(f.listenInteraction.getView()).contains("新闻联播"));
        f.getView().findViewById(R.id.radio_recomment).performClick();
        idle();
        assertTrue(f.listenInteraction.isHidden() && f.recommendListen.isVisible());

        // A pull clears the cached pictures at once; after the reload, two pictures return and the
        // refresh timer is set back to null.
        pullDown();
        assertTrue(RecommendListen.recomendPics.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> ListenHistory.timer == null && RecommendListen.recomendPics.size() == 2);
        assertEquals("下拉刷新|周末看大片||少儿节目单||", allText(f.recommendListen.getView()));
        ImageView pic = (ImageView) f.recommendListen.getView().findViewById(R.id.listen_item_pic);
        waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
        // The scroll view is back at the top once refreshing ends.
        assertEquals(0, f.myscrollview.getScrollY());

        // no answer: the timer's task ends the refresh
        server.stop();
        pullDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The timer is cancelled and its task run by hand, so the timeout path runs now instead of
        // after the timer's own delay.
        ListenHistory.timer.cancel();
        f.new MyTask().run();
        idle();
        assertEquals("刷新超时，请下拉重试|", allText(f.recommendListen.getView()));
        assertFalse(RecommendListen.isTimeout);
    }

    private void pullDown() {
        // Down and move at y 200, then up at y 350: a 150 px downward drag on the scroll view.
        touch(R.id.myscrollview, MotionEvent.ACTION_DOWN, 200);
        touch(R.id.myscrollview, MotionEvent.ACTION_MOVE, 200);
        touch(R.id.myscrollview, MotionEvent.ACTION_UP, 350);
    }

    @Test
    public void historyPast100IsDeletedOnFirstView() {
        // Adds 102 rows: ids "500" to "50101", titles 节目0 to 节目101, times t0 to t101.
        for (int i = 0; i < 102; i++) {
            ListenInfo info = new ListenInfo();
            info.setId("50" + i);
            info.setTitle("节目" + i);
            info.setTime("t" + i);
            ListenService.addHistory(app, info);
        }
        show();
        List<ListenInfo> kept = ListenService.getListenHistoryInfo(app);
        // Opening the page keeps the 100 newest rows, 节目101 first and 节目2 last, so the two oldest,
        // 节目0 and 节目1, are gone.
        assertEquals(100, kept.size());
        assertEquals("节目101", kept.get(0).getTitle());
        assertEquals("节目2", kept.get(99).getTitle());
    }
}
