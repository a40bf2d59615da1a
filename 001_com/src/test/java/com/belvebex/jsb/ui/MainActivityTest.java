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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import stubserver.BackendServer;
import stubserver.XmppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private BackendServer server;
    private XmppServer xmpp;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        xmpp = XmppServer.start(0, server);
        MyApplication.xmppPort = xmpp.port();
        CoreHost.prepare();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        xmpp.stop();
        Contexts.goPageInfo = null;
        MainActivity.userBgType = false;
    }

    private JSONObject core() {
        return server.data("core");
    }

    private static void logIn() throws Exception {
        UserInfo info = new UserInfo();
        info.setUid("1001");
        info.setToken("t-1001-5f3a");
        info.setMobile("13800000001");
        info.setNickName("小明");
        UserDB_dao.saveUsedUser(info, User.class, MyApplication.userDb);
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static String currentTab(MainActivity activity) {
        return ((FragmentTabHost) activity.findViewById(R.id.tabhost)).getCurrentTabTag();
    }

    @Test
    public void startShowsThreeTabsWithHomeSelectedAndRadioButtonsSwitchTheFragment() throws Exception {
        MainActivity activity = start(null).get();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("主页") instanceof HomeActivity));
        assertEquals("WEB主页", ((RadioButton) activity.findViewById(R.id.tab_btn_web_home)).getText().toString());
        assertEquals("我的", ((RadioButton) activity.findViewById(R.id.tab_btn_my)).getText().toString());
        RadioButton home = activity.findViewById(R.id.tab_btn_home);
        assertEquals("主页", home.getText().toString());
        assertTrue(home.isChecked());
        assertEquals("主页", currentTab(activity));

        activity.findViewById(R.id.tab_btn_web_home).performClick();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("WEB主页") instanceof WebHomeActivity));
        assertEquals("WEB主页", currentTab(activity));
        assertFalse(home.isChecked());
    }

    @Test
    public void myTabOpensLoginWithoutUserAndUserCenterWithOne() throws Exception {
        MainActivity activity = start(null).get();
        activity.findViewById(R.id.tab_btn_my).performClick();
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((RadioButton) activity.findViewById(R.id.tab_btn_home)).isChecked());
        assertEquals("主页", currentTab(activity));

        logIn();
        activity.findViewById(R.id.tab_btn_my).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.user_center_name) != null));
        assertEquals("我的", currentTab(activity));
        assertEquals("小明", ((TextView) activity.findViewById(R.id.user_center_name)).getText().toString());
    }

    @Test
    public void loginRefusesEmptyAndWrongInputAndLogsTheUserInEverywhere() throws Exception {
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
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        mobile.setText("13800000001");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password.setText("654321");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(UserDB_dao.getUsedUser(User.class, MyApplication.userDb));

        password.setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(waitFor(login::isFinishing));
        assertEquals(2, shadowOf(login).getResultCode());
        assertEquals("t-1001-5f3a", UserDB_dao.getUsedUser(User.class, MyApplication.userDb).getToken());
        SQLiteDatabase again = DBHelper.getDB(org.robolectric.RuntimeEnvironment.getApplication());
        Cursor c = again.rawQuery("select uid from listenhistory", null);
        c.moveToFirst();
        assertEquals("1001", c.getString(0));
        c.close();
        again.close();
        assertTrue(waitFor(() -> xmpp.online().contains("1001@jsb/jsb")));
        assertEquals("1001", xmpp.authenticated().get(0));
    }
}
