package com.belvebex.jsb;

import android.app.Application;

import com.belvebex.jsb.model.ListenInfo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;

import java.io.File;

/**
 * Holds the app-wide state that the screens and services share: storage folders, the user
 * database, the screen size, the listening flags and the server addresses (res/values/settings.xml).
 */
public class MyApplication extends Application {

	/** App storage folders, each ending with "/". */
	public static String Path;
	public static String ImgPath;
	public static DbUtils userDb;
	public static BitmapUtils bitmapUtils;
	/** Screen width and height in pixels (Utils.getPhoneW/getPhoneH). */
	public static int W;
	public static int H;
	/** Length of one listening round in ms: 120000, or 600000 while auto recognition is on. */
	public static int time = 120000;
	public static boolean listenServiceType = false;
	public static boolean isListen = false;
	public static ListenInfo info_history;
	public static boolean autoOpenType = false;
	public static boolean listenFirst = false;
	public static boolean listenFlag = false;
	public static boolean isShakeType = true;
	/** Base address of the app's API, ending with "/". */
	public static String apiHost;
	public static String uploadHost;
	public static String prize_exchange_url;
	public static String VERSION_CODE;
	/** The chat (XMPP) server. */
	public static String xmppHost;
	public static int xmppPort;

	@Override
	public void onCreate() {
		super.onCreate();
		Path = dir(getFilesDir(), "jsb");
		ImgPath = dir(getFilesDir(), "jsb/img");
		userDb = DbUtils.create(this, "jsb_user");
		bitmapUtils = new BitmapUtils(this);
		apiHost = getString(R.string.api_host);
		uploadHost = getString(R.string.upload_host);
		prize_exchange_url = getString(R.string.prize_exchange_url);
		xmppHost = getString(R.string.xmpp_host);
		xmppPort = getResources().getInteger(R.integer.xmpp_port);
		try {
			VERSION_CODE = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			VERSION_CODE = "2.5.0";
		}
	}

	private static String dir(File parent, String name) {
		File dir = new File(parent, name);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
