/*
 * Robolectric tests drive MainActivity and the screens it opens against a local backend server and
 * an XMPP server, both started fresh for each test. They cover tabs, login, run-time reporting,
 * HTML5 package download and patching, key handling, pending pages, and camera and
 * background-picture results. setUp starts the backend first because the XMPP server is built on
 * it, and it publishes the XMPP port before CoreHost.prepare runs. tearDown clears static fields
 * that would otherwise carry one test's state into the next. Asynchronous effects are polled with
 * CoreHost.waitFor, and server-side effects are read from the backend's "core" JSON data.
 */
package com.belvebex.jsb.ui;

import static com.belvebex.jsb.CoreHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvebex.jsb.CoreHost;
import com.belvebex.jsb.FileImageDecoder;
import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.R;
import com.belvebex.jsb.TestServer;
import com.belvebex.jsb.cache.ACache;
import com.belvebex.jsb.db.UserDB_dao;
import com.belvebex.jsb.dbentity.User;
import com.belvebex.jsb.model.UserInfo;
import com.belvebex.jsb.model.WebDataInfo;
import com.belvebex.jsb.model.WebGoPageInfo;
import com.belvebex.jsb.service.DBHelper;
import com.belvebex.jsb.util.Contexts;
import com.belvebex.jsb.util.SharedPreferencesUtil;
import com.belvebex.jsb.view.CusProgress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.BackendServer;
import stubserver.XmppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = FileImageDecoder.class)
public class MainActivityTest {
    /**
     * Backend for the test; its "core" JSON data is both what the app is served and where uploads,
     * users and run reports are recorded.
     */
    private BackendServer server;
    private XmppServer xmpp;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Port 0 is passed to start, and the port actually in use is read back through port() on
        // the next line.
        xmpp = XmppServer.start(0, server);
        // Must be set before CoreHost.prepare and before any activity starts, so the app connects
        // to this test's XMPP server.
        MyApplication.xmppPort = xmpp.port();
        CoreHost.prepare();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        xmpp.stop();
        // Static fields outlive a test, so a pending page or background flag left here would
        // change how the next MainActivity starts.
        Contexts.goPageInfo = null;
        MainActivity.userBgType = false;
    }

    /**
     * Tests edit this object before starting the activity (for example the version code or an md5)
     * to change the server's answers, and read it afterwards to see what the app sent.
     */
    private JSONObject core() {
        return server.data("core");
    }

    /**
     * Puts a user straight into the user database without going through Login; uid 1001 and the
     * token are the values the server and XMPP assertions expect.
     */
    private static void logIn() throws Exception {
        UserInfo info = new UserInfo();
        info.setUid("1001");
        info.setToken("t-1001-5f3a");
        info.setMobile("13800000001");
        info.setNickName("小明");
        UserDB_dao.saveUsedUser(info, User.class, MyApplication.userDb);
    }

    /**
     * setup() takes the activity through create, start and resume, so the layout and tab host
     * exist when this returns.
     */
    private static ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Tab tags equal the radio button labels, so tests compare this against the label text.
     */
    private static String currentTab(MainActivity activity) {
        return ((FragmentTabHost) activity.findViewById(R.id.tabhost)).getCurrentTabTag();
    }

    @Test
    public void startShowsThreeTabsWithHomeSelectedAndRadioButtonsSwitchTheFragment() throws Exception {
        MainActivity activity = start(null).get();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("主页") instanceof HomeActivity));
        assertEquals("WEB主页", ((RadioButton) activity.findViewById(R.id.tab_btn_web_home)).getText().toString());
        assertEquals("我的", ((RadioButton) activity.findViewById(R.id.tab_btn_my)).getText().toString());
        // The Home tab is the one selected after start, with its fragment already attached.
        RadioButton home = activity.findViewById(R.id.tab_btn_home);
        assertEquals("主页", home.getText().toString());
        assertTrue(home.isChecked());
        assertEquals("主页", currentTab(activity));

        activity.findViewById(R.id.tab_btn_web_home).performClick();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("WEB主页") instanceof WebHomeActivity));
        assertEquals("WEB主页", currentTab(activity));
        // Clicking another radio button unchecks Home, so the buttons act as one exclusive group.
        assertFalse(home.isChecked());
    }

    @Test
    public void myTabOpensLoginWithoutUserAndUserCenterWithOne() throws Exception {
        // With no saved user, the My tab opens Login instead of switching. Home stays checked and
        // stays the current tab.
        MainActivity activity = start(null).get();
        activity.findViewById(R.id.tab_btn_my).performClick();
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((RadioButton) activity.findViewById(R.id.tab_btn_home)).isChecked());
        assertEquals("主页", currentTab(activity));

        // After a user is saved, the same click switches to the user center, which shows the saved
        // nickname.
        logIn();
        activity.findViewById(R.id.tab_btn_my).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.user_center_name) != null));
        assertEquals("我的", currentTab(activity));
        assertEquals("小明", ((TextView) activity.findViewById(R.id.user_center_name)).getText().toString());
    }

    @Test
    public void loginRefusesEmptyAndWrongInputAndLogsTheUserInEverywhere() throws Exception {
        // A listening-history row is seeded before login; after a successful login its uid column
        // is expected to read 1001.
        SQLiteDatabase db = DBHelper.getDB(org.robolectric.RuntimeEnvironment.getApplication());
        db.execSQL("insert into listenhistory values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                1, "77", "晚间新闻", "news", "2015-03-25", "s.png", "l.png", "http://d", 0, "", "", "", "", "", "",
                0, "", "", "1427250000000", 5, "summary", "新闻", 1, "0", "", ""});
        db.close();
        start(null);
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
        Login login = controller.get();
        EditText mobile = login.findViewById(R.id.login_mobile);
        EditText password = login.findViewById(R.id.login_password);
        // The checks run in order: an empty mobile number is refused first, then an empty
        // password, then the server rejects the wrong password.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        mobile.setText("13800000001");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password.setText("654321");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A rejected login must not leave any saved user behind.
        assertNull(UserDB_dao.getUsedUser(User.class, MyApplication.userDb));

        password.setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(waitFor(login::isFinishing));
        // A successful login finishes Login with result code 2 and stores the server's token.
        assertEquals(2, shadowOf(login).getResultCode());
        assertEquals("t-1001-5f3a", UserDB_dao.getUsedUser(User.class, MyApplication.userDb).getToken());
        SQLiteDatabase again = DBHelper.getDB(org.robolectric.RuntimeEnvironment.getApplication());
        Cursor c = again.rawQuery("select uid from listenhistory", null);
        c.moveToFirst();
        assertEquals("1001", c.getString(0));
        c.close();
        again.close();
        // Login also brings the user online over XMPP as 1001@jsb/jsb, and the first authenticated
        // name is the uid.
        assertTrue(waitFor(() -> xmpp.online().contains("1001@jsb/jsb")));
        assertEquals("1001", xmpp.authenticated().get(0));
    }

    /**
     * Returns true when any entry in the server's "appruns" array has both the given runTime and
     * the given startTime.
     */
    private boolean reported(long runTime, long startTime) {
        JSONArray runs = core().optJSONArray("appruns");
        for (int i = 0; i < runs.length(); i++) {
            JSONObject run = runs.optJSONObject(i);
            if (run.optLong("runTime") == runTime && run.optLong("startTime") == startTime) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startStoresTopicSettingAndReportsRunTimeSinceLastStop() throws Exception {
        MyApplication app = (MyApplication) org.robolectric.RuntimeEnvironment.getApplication();
        // A stored start of 1000 and stop of 61000 should be reported at the next start as runTime
        // 61000 − 1000 = 60000 with startTime 1000.
        SharedPreferencesUtil.setParameter(app, "Start_Time", 1000L);
        SharedPreferencesUtil.setParameter(app, "End_Time", 61000L);
        start(null);
        // Start also caches the topic setting in ACache under "TopicSetting"; its first entry's
        // name comes from the server data.
        assertTrue(waitFor(() -> ACache.get(app).getAsJSONObject("TopicSetting") != null));
        assertEquals("新闻", ACache.get(app).getAsJSONObject("TopicSetting").getJSONArray("setList")
                .getJSONObject(0).getString("name"));
        assertTrue(waitFor(() -> reported(60000, 1000)));
    }

    /**
     * ShadowDialog keeps every dialog that was shown, so a CusProgress that was shown and later
     * dismissed still counts here as finished work.
     */
    private static boolean progressDone() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CusProgress && !dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newerVersionDialogsSecondButtonUnpacksTheHtml5Zip() throws Exception {
        start(null);
        // With the default server data, start shows an update AlertDialog. Its negative button
        // starts the HTML5 download.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        File js = new File(MyApplication.Path, "wap/app.js");
        // The unpacked wap/app.js holds the 1.1 version line, and the downloaded archive is kept
        // as wap_1.1.zip.
        assertTrue(waitFor(() -> js.exists() && progressDone()));
        assertEquals("var version = '1.1';", new String(Files.readAllBytes(js.toPath()), "UTF-8"));
        assertTrue(new File(MyApplication.Path, "wap_1.1.zip").exists());
    }

    @Test
    public void html5PatchIsAppliedToTheLocalPackage() throws Exception {
        // With the server version code at 2.5.0, no dialog is clicked; the HTML5 work begins on
        // start by itself.
        core().getJSONObject("version").put("code", "2.5.0");
        // Copies the 1.0 package from the server as the local package, so the app has a base to
        // patch from 1.0 to 1.1.
        try (InputStream in = new URL(server.url() + "html5/wap_1.0.zip").openStream()) {
            Files.copy(in, new File(MyApplication.Path, "wap_local.zip").toPath());
        }
        start(null);
        File js = new File(MyApplication.Path, "wap/app.js");
        assertTrue(waitFor(() -> js.exists() && progressDone()));
        // The 1.0-to-1.1 patch file is kept, and the patched index.html contains the 1.1 marker.
        assertTrue(new File(MyApplication.Path, "wap_1.0_1.1.patch").exists());
        assertTrue(new String(Files.readAllBytes(new File(MyApplication.Path, "wap/index.html").toPath()), "UTF-8")
                .contains("H5 1.1"));
    }

    @Test
    public void html5PackageWithWrongMd5UnpacksNothing() throws Exception {
        core().getJSONObject("version").put("code", "2.5.0");
        JSONArray html5 = core().getJSONArray("html5");
        // Replaces the md5 of the newest HTML5 entry; the zip still downloads with a non-zero
        // length, but the wap folder must never be created.
        html5.getJSONObject(html5.length() - 1).put("md5", "0123456789abcdef0123456789abcdef");
        start(null);
        assertTrue(waitFor(MainActivityTest::progressDone));
        assertTrue(new File(MyApplication.Path, "wap_1.1.zip").length() > 0);
        assertFalse(new File(MyApplication.Path, "wap").exists());
    }

    @Test
    public void html5DownloadFailureClosesTheProgress() throws Exception {
        start(null);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        // Stopping the backend after the dialog appears makes the download that the click starts
        // fail; the progress dialog must still be dismissed.
        server.stop();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(MainActivityTest::progressDone));
    }

    @Test
    public void html5PatchDownloadFailureClosesTheProgress() throws Exception {
        // With a local 1.0 package present, the same failing click goes down the patch-download
        // path instead of the full download.
        try (InputStream in = new URL(server.url() + "html5/wap_1.0.zip").openStream()) {
            Files.copy(in, new File(MyApplication.Path, "wap_local.zip").toPath());
        }
        html5DownloadFailureClosesTheProgress();
    }

    @Test
    public void backTwiceFinishesAndHomeKeyReportsTheRunTimeOnRestart() throws Exception {
        ActivityController<MainActivity> controller = start(null);
        MainActivity activity = controller.get();
        // The first back press only shows a toast and leaves the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A home-key broadcast makes the app store Start_Time and End_Time. Idling the main looper
        // delivers the broadcast before they are read.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long startTime = SharedPreferencesUtil.getLongData(activity, "Start_Time");
        long endTime = SharedPreferencesUtil.getLongData(activity, "End_Time");
        assertTrue(startTime > 0 && endTime >= startTime);
        // On restart the app reports endTime − startTime with the stored start, then stores a new
        // Start_Time no earlier than the old end.
        controller.pause().stop().restart();
        assertTrue(waitFor(() -> reported(endTime - startTime, startTime)));
        assertTrue(SharedPreferencesUtil.getLongData(activity, "Start_Time") >= endTime);

        // This back press, after the earlier one, finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailExtraAndPendingPageOpenTheirPages() throws Exception {
        // A pending page in Contexts.goPageInfo and a "detail" extra are both handled on start.
        // Two activities are started in order: WebCommon, then WebActivity.
        WebGoPageInfo page = new WebGoPageInfo();
        page.setUrl(server.url() + "web/detail?id=501");
        page.setPageTitle("晚间新闻");
        Contexts.goPageInfo = page;
        WebDataInfo detail = new WebDataInfo();
        detail.setId("501");
        MainActivity activity = start(new Intent().putExtra("detail", detail)).get();
        Intent pushed = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebCommon.class.getName(), pushed.getComponent().getClassName());
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // WebCommon carries the pending page's title in its "uid" extra, and the pending page is
        // cleared once used.
        assertEquals("晚间新闻", pushed.getStringExtra("uid"));
        assertNull(Contexts.goPageInfo);

        // WebActivity built from the second intent loads the detail URL for id 501 into its
        // WebView.
        WebActivity webActivity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(server.url() + "web/detail?id=501",
                shadowOf((WebView) webActivity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Writes a blank JPEG of the given size at path, standing for a camera or gallery image.
     */
    private static void photo(String path, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void cameraResultOpensPostMessageWithThePhoto() throws Exception {
        MainActivity activity = start(null).get();
        // Result code activity.photo under request code 0 makes MainActivity launch the camera
        // with request code 1 and set picUrl to a file under ImgPath.
        activity.onActivityResult(0, activity.photo, null);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        assertTrue(MainActivity.picUrl.startsWith(MyApplication.ImgPath));
        // The test writes the file the camera would have written, before delivering the result.
        photo(MainActivity.picUrl, 40, 30);
        shadowOf(activity).clearNextStartedActivities();
        // A cancelled camera result starts nothing. RESULT_OK on the next line opens
        // PostMessageActivity.
        shadowOf(activity).receiveResult(camera.intent, android.app.Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostMessageActivity.class.getName(), post.getComponent().getClassName());
        PostMessageActivity postActivity = Robolectric.buildActivity(PostMessageActivity.class, post).setup().get();
        LinearLayout photos = postActivity.findViewById(R.id.post_message_photos);
        // PostMessageActivity shows exactly one thumbnail, and its bitmap has been decoded.
        assertEquals(1, photos.getChildCount());
        assertTrue(((BitmapDrawable) ((ImageView) photos.getChildAt(0)).getDrawable()).getBitmap() != null);
    }

    private String serverBgPic() {
        // Background picture URL of the first user in the server data; it is empty until an upload
        // has been recorded for that user.
        return core().optJSONArray("users").optJSONObject(0).optString("bgPic");
    }

    @Test
    public void backgroundPicturesAreShownScaledUploadedAndStored() throws Exception {
        logIn();
        MainActivity activity = start(null).get();
        activity.findViewById(R.id.tab_btn_my).performClick();
        assertTrue(waitFor(() -> UserCenter.user_center_bg != null && UserCenter.user_center_bg.isAttachedToWindow()));
        String picked = MyApplication.ImgPath + "picked.jpg";
        photo(picked, 1000, 500);
        // Result code 11 with a "paths" extra delivers a picked image. The view shows it at once,
        // and it is then uploaded.
        activity.onActivityResult(0, 11, new Intent().putExtra("paths", picked));
        assertTrue(UserCenter.user_center_bg.getDrawable() != null);
        assertTrue(waitFor(() -> serverBgPic().length() > 0));
        String bgPic = serverBgPic();
        // The user's bgPic on the server is the path of the first upload. The locally saved user
        // is later updated to the same value.
        assertEquals(core().getJSONArray("uploads").getJSONObject(0).getString("path"), bgPic);
        assertTrue(waitFor(() -> {
            try {
                return bgPic.equals(UserDB_dao.getUsedUser(User.class, MyApplication.userDb).getBgPic());
            } catch (Exception e) {
                return false;
            }
        }));
        try (InputStream in = new URL(bgPic).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            // A 1000×500 picture comes back as 720×360: the upload is scaled to width 720 while
            // keeping the 2:1 ratio.
            assertEquals(720, uploaded.getWidth());
            assertEquals(360, uploaded.getHeight());
        }

        // Result code activity.user_bg opens the camera with request code 10. An OK result uploads
        // a second image, and that image becomes the server's bgPic.
        activity.onActivityResult(0, activity.user_bg, null);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, camera.requestCode);
        photo(MainActivity.picUrl, 300, 200);
        shadowOf(activity).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> core().optJSONArray("uploads").length() == 2
                && core().optJSONArray("uploads").optJSONObject(1).optString("path").equals(serverBgPic())));
    }
}
