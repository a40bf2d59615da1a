/*
 * Exercises the share popups and the share edit screen under Robolectric, checking what each
 * button hands to ShareSDK, which toast follows and which screen opens. Each test instance gets
 * its own Activity to host the popups. The click helper shows a popup, lets the main looper
 * settle, presses one button and requires that the popup closed, so one popup object can be reused
 * across a run of targets. Whether a target app counts as installed is set through the shadow
 * package manager, and each outcome is read back from that platform's last share parameters. The
 * last test covers the Textss screen's topic spans and its EditText removal.
 */
package com.belvebex.jsb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belvebex.jsb.R;
import com.belvebex.jsb.model.InvitationInfo;
import com.belvebex.jsb.model.InvitationPicList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Expected slogan text. It is shared by SettingSharePopu and by ShareEditPopu when that screen
	 * is opened without a post, so both tests compare against it and against SLOGAN + LINK.
	 */
	static final String SLOGAN = " 全新升级改版  为你而变  乐享圈子生活  给你好看";
	static final String LINK = "http://share.app.example/jlws.html";
	static final String ICON = "http://public.app.example/download/IOS/jsb80.png";

	/**
	 * JUnit creates a new test instance for every test method, so each test starts with its own
	 * resumed Activity and an empty record of started activities.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	static InvitationInfo post() {
		InvitationInfo info = new InvitationInfo();
		info.setAuthor(new InvitationInfo.Author());
		info.getAuthor().setUsername("amy");
		info.setContent(new InvitationInfo.Content());
		info.getContent().setText("hi");
		InvitationPicList pic = new InvitationPicList();
		pic.setUrl("/pics/p1.png");
		info.getContent().setPic(new ArrayList<InvitationPicList>(Collections.singletonList(pic)));
		info.setUrl("http://127.0.0.1/t/7");
		return info;
	}

	/**
	 * Reads what the named platform last received, so each assertion checks the most recent share
	 * sent to that platform.
	 */
	static Platform.ShareParams sent(String platform) {
		return ShareSDK.getPlatform(platform).getLastShareParams();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	PopupWindow click(PopupWindow popu, int id) {
		// The popup is shown again before every click, because each button press is expected to
		// dismiss it.
		popu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// Runs the pending main-thread work so the popup is laid out and showing before its button
		// is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		popu.getContentView().findViewById(id).performClick();
		assertFalse(popu.isShowing());
		return popu;
	}

	/**
	 * Registers the package with the shadow package manager, which is how these tests switch a
	 * share target from the not-installed path to the direct-share path.
	 */
	void install(String packageName) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(app);
	}

	@Test
	public void sharePopuSharesThePostToEachTarget() {
		InvitationInfo info = post();
		SharePopu popu = new SharePopu(activity, info);
		// Weibo is not installed yet, so this press is expected to open ShareEditPopu with the
		// post passed under "detail" rather than share directly.
		click(popu, R.id.share_sina_btn);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareEditPopu.class.getName(), edit.getComponent().getClassName());
		assertEquals("amy", ((InvitationInfo) edit.getSerializableExtra("detail")).getAuthor().getUsername());

		install("com.sina.weibo");
		click(popu, R.id.share_sina_btn);
		assertEquals("hi:http://127.0.0.1/t/7", sent(SinaWeibo.NAME).getText());
		assertEquals("/pics/p1.png", sent(SinaWeibo.NAME).getImageUrl());
		assertEquals("已分享", toast());

		click(popu, R.id.share_wxpy_btn); // WeChat is not installed
		assertEquals("分享失败", toast());
		install("com.tencent.mm");
		click(popu, R.id.share_wxpy_btn);
		assertEquals("amy", sent(Wechat.NAME).getTitle());
		assertEquals("http://127.0.0.1/t/7", sent(Wechat.NAME).getUrl());

		// With the post's pictures cleared and a circle logo set, the Moments share is expected to
		// take its image from the circle and its title from the post text.
		info.getContent().setPic(null);
		info.setCircle(new InvitationInfo.Circle());
		info.getCircle().setLogPic("/pics/circle.png");
		click(popu, R.id.share_wxpyq_btn);
		assertEquals("hi", sent(WechatMoments.NAME).getTitle());
		assertEquals("/pics/circle.png", sent(WechatMoments.NAME).getImageUrl());

		click(popu, R.id.share_message_btn);
		assertEquals("http://127.0.0.1/t/7", sent(ShortMessage.NAME).getText());

		click(popu, R.id.share_copy_btn);
		ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://127.0.0.1/t/7", cmb.getText().toString());
		assertEquals("连接复制成功", toast());

		click(popu, R.id.btn_cancel);
		// The cancel callback is invoked directly because the cancel button only closes the popup,
		// while the toast comes from the platform listener.
		popu.actionListener.onCancel(null, 0);
		assertEquals("分享取消", toast());
	}

	@Test
	public void touchAbovePopLayoutDismissesButTouchOnItDoesNot() {
		SharePopu popu = new SharePopu(activity, post());
		popu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		View menu = popu.getContentView();
		int top = menu.findViewById(R.id.pop_layout).getTop();
		// The pop_layout must start below the top of the content view, otherwise a touch above it
		// would fall outside the view entirely.
		assertTrue(top > 0);
		touch(menu, top + 2);
		assertTrue(popu.isShowing());
		// A touch 2 pixels above pop_layout lands on the surrounding area, which closes the popup;
		// the touch 2 pixels inside it did not.
		touch(menu, top - 2);
		assertFalse(popu.isShowing());
	}

	/**
	 * Sends a down/up pair at x = 1 and the given y, both stamped with the same time, which is
	 * enough to count as a tap.
	 */
	static void touch(View v, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, y, 0));
	}

	@Test
	public void settingSharePopuSharesTheSloganWithoutSms() {
		SettingSharePopu popu = new SettingSharePopu(activity);
		assertEquals(View.GONE, popu.getContentView().findViewById(R.id.share_message_layout).getVisibility());
		click(popu, R.id.share_sina_btn);
		// Without Weibo installed, the edit screen is started with no extras, and ShareEditPopu
		// then falls back to the slogan, as the next test shows.
		assertNull(shadowOf(activity).getNextStartedActivity().getExtras());

		install("com.sina.weibo");
		click(popu, R.id.share_sina_btn);
		assertEquals(SLOGAN + LINK, sent(SinaWeibo.NAME).getText());
		assertEquals(ICON, sent(SinaWeibo.NAME).getImageUrl());

		install("com.tencent.mm");
		click(popu, R.id.share_wxpy_btn);
		// The setting popup has no post, so the WeChat title is a fixed app name and the link is
		// LINK instead of a post url.
		assertEquals("家视宝", sent(Wechat.NAME).getTitle());
		assertEquals(LINK, sent(Wechat.NAME).getUrl());
		click(popu, R.id.share_wxpyq_btn);
		assertEquals(SLOGAN, sent(WechatMoments.NAME).getTitle());
		assertEquals("已分享", toast());
	}

	@Test
	public void shareEditPopuSendsTheEditedPostToWeibo() {
		Intent intent = new Intent().putExtra("detail", post());
		ShareEditPopu edit = Robolectric.buildActivity(ShareEditPopu.class, intent).setup().get();
		EditText text = (EditText) edit.findViewById(R.id.share_text);
		// The edit field is prefilled as author:text. The url is not part of it and is appended
		// only when the post is sent.
		assertEquals("amy:hi", text.getText().toString());
		ImageView img = (ImageView) edit.findViewById(R.id.share_img);
		// The image loads off the main thread, so this polls up to 100 times with a 50 ms sleep,
		// about 5 seconds, idling the looper each time so the result can be posted.
		for (int i = 0; i < 100 && img.getDrawable() == null; i++) {
			SystemClock.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(((BitmapDrawable) img.getDrawable()).getBitmap()).getCreatedFromPath().endsWith("/pics/p1.png"));

		text.setText("nice");
		edit.findViewById(R.id.share_btn).performClick();
		// The edited field replaces the author:text prefill, giving "nice" + ":" + the post url.
		assertEquals("nice:http://127.0.0.1/t/7", sent(SinaWeibo.NAME).getText());
		assertEquals("/pics/p1.png", sent(SinaWeibo.NAME).getImageUrl());
		assertEquals("已分享", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());

		// Started without a "detail" extra, the screen falls back to slogan plus link.
		ShareEditPopu slogan = Robolectric.buildActivity(ShareEditPopu.class).setup().get();
		assertEquals(SLOGAN + LINK, ((TextView) slogan.findViewById(R.id.share_text)).getText().toString());
		slogan.findViewById(R.id.share_close).performClick();
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
		assertTrue(slogan.isFinishing());
	}

	@Test
	public void textssMarksTheTopicsAndRemovesTheFourthEditText() {
		Textss textss = Robolectric.buildActivity(Textss.class).setup().get();
		Spanned text = (Spanned) textss.txt.getText();
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		// Three spans are expected, one for each topic occurrence, and each must cover exactly the
		// topic word.
		assertEquals(3, spans.length);
		for (ClickableSpan span : spans) {
			assertEquals("测试", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
			TextPaint paint = new TextPaint();
			span.updateDrawState(paint);
			assertEquals(Color.BLUE, paint.getColor());
			assertTrue(paint.isUnderlineText());
		}
		spans[1].onClick(textss.txt);
		// The clicked span logs under tag "qqqqq", and the message must end with three spaces
		// followed by the topic.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("qqqqq");
		assertTrue(logs.get(logs.size() - 1).msg.endsWith("   测试"));

		LinearLayout layout = (LinearLayout) textss.findViewById(R.id.layout);
		assertEquals(20, layout.getChildCount());
		for (int i = 0; i < 20; i++) {
			((EditText) layout.getChildAt(i)).setText("e" + i);
		}
		View button = textss.findViewById(R.id.buttom);
		button.performClick();
		assertEquals(19, layout.getChildCount());
		// The 21 entries are the span-click log plus one line per EditText, e0 through e19, so
		// entry 20 is the last EditText's value. The button logs before it removes a child, since
		// all 20 values appear.
		assertEquals(21, ShadowLog.getLogsForTag("qqqqq").size());
		assertEquals("   editTexts   e19", ShadowLog.getLogsForTag("qqqqq").get(20).msg);
		button.performClick();
		// Each press removes the child at index 3. The first press drops "e3" and the second drops
		// "e4", leaving "e5" in the fourth position.
		assertEquals("e5", ((EditText) layout.getChildAt(3)).getText().toString());
	}
}
