/*
 * Static helpers used across the screens: screen size, network check, opening pages, camera and
 * image files, file names and MD5, downloading, toasts, layout sizes and services. Screen size is
 * cached in MyApplication.W and H, which other screens read.
 */
package com.belvebex.jsb.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.model.WebGoPageInfo;
import com.belvebex.jsb.ui.WebActivity;
import com.belvebex.jsb.ui.WebCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Static helpers shared by the screens.
 */
public class Utils {

	/**
	 * Stores the screen size in pixels in MyApplication.W and H so that later layout code can read
	 * them without a context.
	 */
	public static void getPhoneResolution(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		MyApplication.W = dm.widthPixels;
		MyApplication.H = dm.heightPixels;
	}

	/**
	 * Refreshes MyApplication.W from the resources and returns it.
	 */
	public static int getPhoneW(Context context) {
		MyApplication.W = context.getResources().getDisplayMetrics().widthPixels;
		return MyApplication.W;
	}

	public static int getPhoneH(Context context) {
		MyApplication.H = context.getResources().getDisplayMetrics().heightPixels;
		return MyApplication.H;
	}

	/**
	 * False when there is no connectivity service or no active network, and also for a network
	 * that is still connecting.
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Opens the given activity class without extras.
	 */
	public static void goOtherPage(Context context, Class<?> page) {
		context.startActivity(new Intent(context, page));
	}

	public static void goOtherPage(Context context, Class<?> page, Bundle bundle) {
		context.startActivity(new Intent(context, page).putExtras(bundle));
	}

	/** Opens the page with the content id as extra "id". */
	public static void goOtherPage(Context context, Class<?> page, String id) {
		context.startActivity(new Intent(context, page).putExtra("id", id));
	}

	/**
	 * Opens a pushed page: its url in WebCommon (titled with its page title), else its content in WebActivity.
	 */
	public static void IsPush(Context context, WebGoPageInfo info) {
		Intent intent;
		// A non-empty URL wins: it is opened in WebCommon, which reads "type" as the URL and "uid"
		// as the title.
		if (info.getUrl() != null && info.getUrl().length() > 0) {
			intent = new Intent(context, WebCommon.class).putExtra("type", info.getUrl()).putExtra("uid", info.getPageTitle());
		} else {
			intent = new Intent(context, WebActivity.class).putExtra("id", info.getId());
		}
		// Contexts such as a service or a receiver cannot start an activity without a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Starts the camera, which writes its photo to the file. */
	public static void getPhotoByCamera(Activity activity, int requestCode, File file) {
		// The camera app fails to write into a folder that does not exist, so the parent folders
		// are made first.
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/** Writes the bitmap as JPEG to the path. */
	public static void compressImage(Bitmap bitmap, String path) {
		try {
			OutputStream out = new FileOutputStream(path);
			// JPEG quality 80 of 100. A failed write is only logged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The last part of the URL without its extension: ".../wap_2_1.zip" gives "wap_2_1". */
	public static String getFileName(String url) {
		// With no '/' lastIndexOf gives -1, so the whole string is kept.
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/** MD5 of the file in hex, without leading zeros (md5_32 pads it). */
	public static String getMd5ByFile(File file) throws FileNotFoundException {
		// A missing file throws FileNotFoundException to the caller; later errors return ""
		// instead.
		InputStream in = new FileInputStream(file);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				md.update(buf, 0, n);
			}
			// Signum 1 makes the digest positive, and toString(16) drops leading zero digits, so
			// the result can be shorter than 32.
			return new BigInteger(1, md.digest()).toString(16);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Pads a hex MD5 with leading zeros to its 32 characters. */
	public static String md5_32(String md5) {
		StringBuilder padded = new StringBuilder(md5);
		while (padded.length() < 32) {
			padded.insert(0, '0');
		}
		return padded.toString();
	}

	/** Downloads the URL into the file. */
	public static void saveUrlFile(String url, File file) throws IOException {
		// Any network or file error is thrown to the caller, e.g. UpdateVersionService shows a
		// failure toast.
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/** A toast of three parts, the middle one in the accent colour. */
	public static void showToastColor(Context context, String before, String middle, String after, int duration) {
		SpannableString text = new SpannableString(before + middle + after);
		// Colours the characters from before.length() up to before.length() + middle.length().
		// Example: "剩", "3", "件" colours only index 1, the "3".
		text.setSpan(new ForegroundColorSpan(Color.rgb(0xFF, 0x66, 0x00)), before.length(),
				before.length() + middle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Toast.makeText(context, text, duration).show();
	}

	/** Sizes the view and sets its margins. */
	public static void initView(View view, int width, int height, int left, int top, int right, int bottom) {
		// Existing margin params are reused so the fields a parent layout adds stay. Other params
		// are replaced by plain MarginLayoutParams.
		ViewGroup.MarginLayoutParams params = view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
				? (ViewGroup.MarginLayoutParams) view.getLayoutParams()
				: new ViewGroup.MarginLayoutParams(width, height);
		params.width = width;
		params.height = height;
		params.setMargins(left, top, right, bottom);
		view.setLayoutParams(params);
	}

	/** Sizes a view that sits in a RelativeLayout and sets its margins. */
	public static void initView4Relative(View view, int width, int height, int left, int top, int right, int bottom) {
		// Always new params, so existing RelativeLayout rules such as alignments are dropped.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(left, top, right, bottom);
		view.setLayoutParams(params);
	}

	public static int getStatusBar(Context context) {
		// Reads the platform's status-bar height dimension; 0 when the platform has none.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static void go2Tel(Context context, String tel) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user must still place
		// the call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks every running service by its full class name, so a simple class name never
		// matches.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
