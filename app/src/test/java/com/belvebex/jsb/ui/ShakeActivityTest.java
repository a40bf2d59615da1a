/*
 * Tests ShakeActivity as page 0 of a HomeActivity that is added to a bare FragmentActivity host,
 * with prize data served by the local backend. Each test writes a prize pool into the backend's
 * "shake" data under the MOVE key, simulates a shake with accelerometer events sent through the
 * shadow sensor manager, and finds the resulting popup as the application's latest popup window.
 * The assertions cover popup texts and clicks, the host window's alpha (0.5 while a popup dims it,
 * 1 once closed), and whether the shake listener is registered. Server effects on stock, carts and
 * coins are checked too. The static state of ShakeActivity and HomeActivity is read and reset
 * directly.
 */
package com.belvebex.jsb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.R;
import com.belvebex.jsb.TestServer;
import com.belvebex.jsb.db.UserDB_dao;
import com.belvebex.jsb.dbentity.User;
import com.belvebex.jsb.model.UserInfo;
import com.belvebex.jsb.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubserver.BackendServer;

/**
 * The shake page as page 0 of HomeActivity in a host activity: shakes go through the shadow sensor
 * manager, results come from the stand-in's prize pool (set per test).
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {
    /**
     * Key under the shake data's "moves" object; pool() writes the prize list here and entry()
     * reads it back.
     */
    private static final String MOVE = "1007682624";
    private BackendServer server;
    /**
     * Plain activity holding the HomeActivity fragment; popups are shown over its window and its
     * started intents are inspected.
     */
    private FragmentActivity host;
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Registers the shake sound resource with a 200 ms duration and no preparation delay, so
        // the shadow player can prepare it and play it to completion.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.belvebex.jsb/" + R.raw.shakes),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        // Static flag, reset so that a gold popup left open by an earlier test does not affect
        // this one.
        ShakeActivity.isPop_gold = false;
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager has no accelerometer until one is added, and the shake
        // listener is registered on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Called before the fragment is added; the gold test later compares a layout height
        // against MyApplication.H.
        Utils.getPhoneResolution(host);
        // commitNow attaches HomeActivity synchronously, and the 100 ms idle lets its pager show
        // page 0 before any shake.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeActivity()).commitNow();
        idle(100);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void prizeCodeShowsGiftWhoseButtonOpensTheExchangePage() throws Exception {
        // Stock 2 becomes 1 after one draw. The host is dimmed to alpha 0.5 while the gift popup
        // shows, and the sound has played to completion.
        pool("{kind:'gift',stock:2,goodsId:501,goodsName:'电饭煲',provider:'家电城',price:'299'}");
        PopupWindow gift = shakeFor(R.id.shake_gift);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(ShakeActivity.mediaPlayer).getState());
        assertEquals("电饭煲\n该奖品由【家电城】提供！", text(gift, R.id.shake_gift_describe));
        assertEquals("市场价：299元", text(gift, R.id.shake_gift_win));
        assertEquals(0.5f, alpha(), 0);
        assertEquals(1, entry(0).getInt("stock"));

        gift.getContentView().findViewById(R.id.shake_gift_get_btn).performClick();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(WebCommon.class.getName(), web.getComponent().getClassName());
        // The get button opens WebCommon on the prize exchange URL with "1" appended.
        assertEquals(MyApplication.prize_exchange_url + "1", web.getStringExtra("type"));
        assertEquals("礼品兑换", web.getStringExtra("uid"));
        assertClosed(gift);
    }

    @Test
    public void slidePictureShowsActivityPopup() throws Exception {
        pool("{kind:'activity',stock:1,goodsId:301,slidePic:'img/x.png',provider:'家居节',content:'满200减50'}");
        PopupWindow activity = shakeFor(R.id.shake_activity_bottom_layout);
        ImageView picture = (ImageView) activity.getContentView().findViewById(R.id.shake_activity_bigimg);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals("【家居节】", text(activity, R.id.shake_activity_title));
        assertEquals("满200减50", text(activity, R.id.shake_activity_shortTitle));
        activity.getContentView().findViewById(R.id.shake_close_btn_img).performClick();
        assertClosed(activity);
    }

    @Test
    public void seckillShowsRemainingShareAndSoldOut() throws Exception {
        // Price 20 against a market price of 30 gives 20 / 30 ≈ 0.667, which is shown as 6.7折. The
        // total of 5 appears in the headline.
        pool("{kind:'seckill',stock:2,total:5,coinNum:-1,isXianShi:1,goodsId:201,goodsName:'锅',"
                + "price:'20',marketPrice:'30',xinshiPrice:'9.9'}");
        PopupWindow spike = shakeFor(R.id.price_spike);
        MediaPlayer firstSound = ShakeActivity.mediaPlayer;
        assertEquals("限时秒杀5套", text(spike, R.id.xianshi_price_number));
        assertEquals("6.7折", text(spike, R.id.discount_price));
        assertEquals("9.9元", text(spike, R.id.xianshi_price));
        assertEquals(View.GONE, spike.getContentView().findViewById(R.id.sack_layout).getVisibility());
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        ((LinearLayout) spike.getContentView().findViewById(R.id.residue_numbers)).getChildAt(0).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // After the draw, stock is 1 of a total of 5. The remaining-stock ring draws a full 360°
        // background arc and then 360 × 1 / 5 = 72° for what is left.
        assertEquals(360f, drawn.getDrawnArc(0).sweepAngle, 0);
        assertEquals(72f, drawn.getDrawnArc(1).sweepAngle, 0.01);
        assertTrue(shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));

        // A second draw takes the last unit. It closes the first popup, releases its player to
        // END, and shows the sold-out layout.
        PopupWindow soldOut = shakeFor(R.id.price_spike);
        assertFalse(spike.isShowing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstSound).getState());
        assertEquals(View.VISIBLE, soldOut.getContentView().findViewById(R.id.sack_layout).getVisibility());
        // On the sold-out popup the buy button does nothing visible; only the close button
        // restores the host alpha.
        soldOut.getContentView().findViewById(R.id.lijiqianggou).performClick();
        assertTrue(soldOut.isShowing());
        soldOut.getContentView().findViewById(R.id.close_btn).performClick();
        assertEquals(1f, alpha(), 0);
    }

    @Test
    public void goodsPopupShowsDiscountAndGreysTheMissingPhone() throws Exception {
        // Price 36 against a market price of 60 gives 36 / 60 = 0.6, shown as 6.0折. A phone value
        // of '0' gives the greyed phone background, and clicking it starts nothing.
        PopupWindow goods = shakeFor(R.id.shake_join_cart, goods("'0'"));
        assertEquals("6.0折", text(goods, R.id.discount_panic));
        assertEquals("市场价：60元", text(goods, R.id.market_price_panic));
        View tel = goods.getContentView().findViewById(R.id.shake_tel);
        assertSame(host.getDrawable(R.drawable.shake_panic_no_tall_bg).getConstantState(),
                tel.getBackground().getConstantState());
        tel.performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
        goods.getContentView().findViewById(R.id.shake_close_btn_img).performClick();
        assertFalse(goods.isShowing());
        assertEquals(1f, alpha(), 0);
        assertTrue(shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));
    }

    @Test
    public void addToCartWithUserFillsTheCartAndCloses() throws Exception {
        logIn();
        PopupWindow goods = shakeFor(R.id.shake_join_cart, goods("'4008001234'"));
        goods.getContentView().findViewById(R.id.shake_join_cart).performClick();
        waitFor(() -> !goods.isShowing());
        // With user 1001 saved, adding to the cart records goods 101 with quantity 1 in that
        // user's server cart.
        assertEquals(1, server.data("shake").getJSONObject("carts").getJSONObject("1001").getInt("101"));
    }

    @Test
    public void addToCartWithoutUserStopsListeningAndOpensLogin() throws Exception {
        // Without a user, the add-to-cart button unregisters the shake listener and opens Login,
        // and nothing reaches the server cart.
        PopupWindow goods = shakeFor(R.id.shake_join_cart, goods("'4008001234'"));
        goods.getContentView().findViewById(R.id.shake_join_cart).performClick();
        assertFalse(shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));
        assertEquals(Login.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.data("shake").getJSONObject("carts").has("1001"));
    }

    @Test
    public void merchantGoldAsksLoginOpensAdOrOpensTheCoins() throws Exception {
        // Gold popup without a user: the listener is off while it shows. Opening it shows a login
        // toast, starts Login and closes the popup.
        String gold = "{kind:'gold',stock:3,coins:5}";
        pool(gold);
        PopupWindow noUser = shakeFor(R.id.merchant_relative);
        assertFalse(shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));
        noUser.getContentView().findViewById(R.id.merch_glods_bottom_opean_btn).performClick();
        assertEquals("登陆后才能领取金币哦！", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertClosed(noUser);

        logIn();
        // A gold entry with content and url opens the ad in WebCommon on the URL resolved against
        // the server, titled 详情. It also shows a toast with the coin count.
        pool("{kind:'gold',stock:1,coins:2,content:'新店开业',url:'ad/1'}");
        PopupWindow ad = shakeFor(R.id.merchant_relative);
        ad.getContentView().findViewById(R.id.merch_glods_bottom_opean_btn).performClick();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(server.url() + "ad/1", web.getStringExtra("type"));
        assertEquals("详情", web.getStringExtra("uid"));
        assertEquals("  2金币", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.share_gold_text)).getText());
        assertClosed(ad);

        // A plain gold entry with a user shows +5 and re-registers the listener. After 1100 ms the
        // opened layout grows to four fifths of MyApplication.H, and the user's server coins read
        // 7 after both granted draws.
        pool(gold);
        PopupWindow coins = shakeFor(R.id.merchant_relative);
        coins.getContentView().findViewById(R.id.merch_glods_bottom_opean_btn).performClick();
        assertEquals("+5", text(coins, R.id.merchant_join_glods_number));
        assertEquals(View.VISIBLE, coins.getContentView().findViewById(R.id.merchant_join_glods_number).getVisibility());
        assertTrue(shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));
        idle(1100);
        assertEquals(MyApplication.H * 4 / 5, coins.getContentView().findViewById(R.id.merchant_opean_layout).getLayoutParams().height);
        assertEquals(7, server.data("core").getJSONArray("users").getJSONObject(0).getInt("coins"));
        coins.getContentView().findViewById(R.id.close_btn).performClick();
        assertClosed(coins);
        assertFalse(ShakeActivity.isPop_gold);
    }

    @Test
    public void stillPhoneOrOtherPageIgnoredAndNoResultListensAgain() throws Exception {
        pool("{kind:'gift',stock:1,goodsId:501,goodsName:'杯',provider:'店',price:'9'}");
        // A reading of (0, 0, 9.8) is a phone at rest and triggers nothing. A strong shake on
        // pager page 1 is ignored as well, so stock stays at 1.
        shake(0f, 0f, 9.8f);
        HomeActivity.viewPager.setCurrentItem(1);
        idle(100);
        shake();
        assertEquals(1, entry(0).getInt("stock"));
        assertTrue(shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));

        HomeActivity.viewPager.setCurrentItem(0);
        // An empty pool gives no result: the listener is removed during the draw and comes back
        // afterwards.
        pool();
        shake();
        assertFalse(shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));
        waitFor(() -> shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));

        // a malformed answer counts as no result
        server.route("bad/shake/draw", request -> "[0]");
        // Points the API at the "bad/" route, so the draw answer is the malformed array registered
        // above.
        MyApplication.apiHost = server.url() + "bad/";
        shake();
        assertFalse(shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));
        waitFor(() -> shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));

        // With the server down and no active network, a shake still re-registers the listener and
        // never shows a popup.
        server.stop();
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shake();
        assertFalse(shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));
        waitFor(() -> shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void leaveStopsSpinSoundAndPopupAndStartInResumes() throws Exception {
        pool("{kind:'gift',stock:1,goodsId:501,goodsName:'杯',provider:'店',price:'9'}");
        shake();
        // The spin animation is attached to the rotate view while a draw is in progress.
        assertSame(ShakeActivity.operatingAnim, ShakeActivity.rotate.getAnimation());
        // leave() during a draw stops the sound. The server still takes the stock, but no popup
        // appears even after 2 s, and the listener stays off until startIn().
        ShakeActivity.leave();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(ShakeActivity.mediaPlayer).getState());
        waitFor(() -> entry(0).optInt("stock") == 0);
        idle(2000);
        assertNull(popup());
        assertFalse(shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));
        ShakeActivity.startIn();
        assertTrue(shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));
    }

    /**
     * Builds a goods entry priced 36 against a market price of 60; tel is spliced in as raw JSON
     * text, so callers pass it already quoted.
     */
    private String goods(String tel) {
        return "{kind:'goods',stock:5,coinNum:-1,isXianShi:0,goodsId:101,goodsName:'大米',price:'36',marketPrice:'60',tel:" + tel + "}";
    }

    /**
     * Replaces the whole prize list for MOVE with the given entries. With no arguments it writes
     * an empty array.
     */
    private void pool(String... entries) throws Exception {
        server.data("shake").getJSONObject("moves").put(MOVE, new JSONArray("[" + String.join(",", entries) + "]"));
    }

    private JSONObject entry(int i) {
        return server.data("shake").optJSONObject("moves").optJSONArray(MOVE).optJSONObject(i);
    }

    private void logIn() throws Exception {
        UserInfo info = new UserInfo();
        info.setUid("1001");
        info.setToken("t-1001-5f3a");
        info.setMobile("13800000001");
        UserDB_dao.saveUsedUser(info, User.class, MyApplication.userDb);
    }

    /**
     * With no values, sends x = 25, y = 3, z = 9.8, a reading strong enough to count as a shake.
     */
    private void shake(float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(values.length > 0 ? values : new float[] {25f, 3f, 9.8f}).build());
    }

    /** Shakes and waits for the popup holding the view of that id. */
    private PopupWindow shakeFor(int id, String... entries) throws Exception {
        if (entries.length > 0) {
            pool(entries);
        }
        shake();
        // Waits until the latest popup is showing and contains the given view; an earlier popup
        // still reachable would not match a different id.
        waitFor(() -> popup() != null && popup().isShowing() && popup().getContentView().findViewById(id) != null);
        return popup();
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * A closed popup must also have restored the host alpha to 1 and re-registered the shake
     * listener.
     */
    private void assertClosed(PopupWindow popup) {
        assertFalse(popup.isShowing());
        assertEquals(1f, alpha(), 0);
        assertTrue(shadowOf(sensors).hasListener(ShakeActivity.mShakeListener));
    }

    private float alpha() {
        return host.getWindow().getAttributes().alpha;
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each of at most 250 rounds advances the main looper by 50 ms and sleeps 20 ms of real time,
     * so background work can finish. The final assertTrue fails the test if the condition never
     * held.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
