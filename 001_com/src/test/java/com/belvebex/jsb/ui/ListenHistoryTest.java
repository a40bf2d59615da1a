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
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.R;
import com.belvebex.jsb.TestServer;
import com.belvebex.jsb.model.ListenInfo;
import com.belvebex.jsb.service.ListenInfoService;
import com.belvebex.jsb.service.ListenService;
import com.sobey.IAudioDNA.IAudioDNA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    private static final String TING = "正在识别听到的电视节目...";
    private BackendServer server;
    private Application app;
    private ListenHistory f;
    private ServiceController<ListenInfoService> service;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.belvebex.jsb/" + R.raw.listen),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        // the rings animate forever: frames only as the clock is moved
        ShadowChoreographer.setPaused(true);
        MyApplication.time = 120000;
        MyApplication.listenServiceType = false;
        MyApplication.info_history = null;
        IAudioDNA.failStart = false;
        RecommendListen.recomendPics.clear();
        ListenSelect.recomendPics.clear();
        Field open = ListenHistory.class.getDeclaredField("isOpenFalg");
        open.setAccessible(true);
        open.setInt(null, 0);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    private void show() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        f = new ListenHistory();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
    }

    private void startService() {
        service = Robolectric.buildService(ListenInfoService.class).create().startCommand(0, 1);
    }

    private static void idle() {
        // one frame: the view tree's traversal lifts its barrier before the messages run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private void touch(int id, int action, float y) {
        f.getView().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String allText(View v) {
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
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private boolean stopped() {
        Intent i = shadowOf(app).getNextStoppedService();
        return i != null && i.getComponent().getClassName().equals(ListenInfoService.class.getName());
    }

    @Test
    public void tingStartsAndStopsListening() {
        show();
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
    }

    @Test
    public void heardProgrammesGoToHistoryBadgeAndNotification() throws Exception {
        show();
        startService();
        IAudioDNA.hear("[{\"type\":1,\"cpid\":\"live-cctv1\"}]");
        waitFor(() -> "1".equals(text(f.getView(), R.id.showunms)));
        assertEquals("新闻联播", ListenService.getListenHistoryInfo(app).get(0).getTitle());
        assertTrue(shadowOf(f.mediaPlayer).isReallyPlaying());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.drawable.icon);
        assertEquals("收听节目信息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("收听到了新节目", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.contentIntent);
        assertFalse(broadcast(ListenInfoService.hasGift));

        IAudioDNA.hear("[{\"type\":2,\"cpid\":\"vod-drama\",\"md5\":\"5d41402abc4b2a76b9719d911017c592\"}]");
        waitFor(() -> "2".equals(text(f.getView(), R.id.showunms)));
        ListenInfo prize = ListenService.getListenHistoryInfo(app).get(0);
        assertEquals("电影票两张", prize.getHomePrizeInfo().getName());
        assertTrue(broadcast(ListenInfoService.hasGift));
        assertTrue(app.getSharedPreferences("jsb", 0).getBoolean("homePromptType", false));

        // on the 互动 tab the list refreshes instead of the badge
        f.getView().findViewById(R.id.radio_interaction).performClick();
        idle();
        // a result with a missing key and an unknown programme add nothing
        IAudioDNA.hear("[{\"type\":2,\"cpid\":\"vod-drama\"}]");
        IAudioDNA.hear("[{\"type\":1,\"cpid\":\"live-none\"}]");
        IAudioDNA.hear("[{\"type\":1,\"cpid\":\"live-sport\"}]");
        waitFor(() -> allText(f.listenInteraction.getView()).contains("体育世界"));
        List<ListenInfo> all = ListenService.getListenHistoryInfo(app);
        assertEquals(3, all.size());
        assertEquals("20", all.get(0).getScoreInfo().getScore());
        assertEquals("体育世界", all.get(0).getTitle());
        assertEquals("0", text(f.getView(), R.id.showunms));
    }
}
