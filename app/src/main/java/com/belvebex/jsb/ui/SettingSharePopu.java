/*
 * Builds a bottom-anchored popup of share options that always shares one fixed slogan and
 * landing-page link, whatever screen opened it. The constructor inflates share_popu, hides the
 * text-message row, wires each button and then configures the window. Every button handler ends by
 * calling dismiss(). Weibo and both WeChat targets go through ShareSDK, which is initialised on
 * each click, and report results through the shared actionListener. The copy button writes the
 * same slogan-plus-link string to the clipboard, and when Weibo has no usable client, control
 * moves to ShareEditPopu instead.
 */
package com.belvebex.jsb.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belvebex.jsb.R;
import com.belvebex.jsb.util.Utils;

import java.util.HashMap;

public class SettingSharePopu extends PopupWindow {
	private Context context;
	private View mMenuView;
	private TextView share_sina_btn, share_wxpy_btn, share_wxpyq_btn,
			share_message_btn, share_copy_btn;
	private Button btn_cancel;
	private RelativeLayout share_message_layout;

	/**
	 * Shared by the three ShareSDK handlers. It touches only the stored context, not the popup's
	 * views, so its 2000 ms toasts still show after dismiss() has run.
	 */
	PlatformActionListener actionListener = new PlatformActionListener() {
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Utils.showToastColor(context, "", "分享失败", "", 2000);
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			Utils.showToastColor(context, "", "已分享", "", 2000);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			Utils.showToastColor(context, "", "分享取消", "", 2000);
		}
	};

	@SuppressWarnings("static-access")
	public SettingSharePopu(final Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_popu, null);

		share_sina_btn = (TextView) mMenuView.findViewById(R.id.share_sina_btn);
		share_wxpy_btn = (TextView) mMenuView.findViewById(R.id.share_wxpy_btn);
		share_wxpyq_btn = (TextView) mMenuView
				.findViewById(R.id.share_wxpyq_btn);
		share_message_btn = (TextView) mMenuView
				.findViewById(R.id.share_message_btn);
		share_copy_btn = (TextView) mMenuView.findViewById(R.id.share_copy_btn);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		share_message_layout = (RelativeLayout) mMenuView
				.findViewById(R.id.share_message_layout);
		// The SMS row is hidden in this variant, and share_message_btn gets no listener below, so
		// only the Weibo, WeChat, copy and cancel actions can be reached.
		share_message_layout.setVisibility(View.GONE);

		share_sina_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareSDK.initSDK(context);
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				// Direct Weibo sharing happens only when the SDK reports a valid client. Otherwise
				// ShareEditPopu.class goes to Utils.goOtherPage without a Bundle, so ShareEditPopu
				// finds no "detail" extra and falls back to its fixed slogan text.
				if (weibo.isClientValid()) {
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setText(" 全新升级改版  为你而变  乐享圈子生活  给你好看" + "http://share.app.example/jlws.html");
					sp.setImageUrl("http://public.app.example/download/IOS/jsb80.png");
					weibo.setPlatformActionListener(actionListener);
					weibo.share(sp);
				} else {
					Utils.goOtherPage(context, ShareEditPopu.class);
				}
				dismiss();
			}
		});
		share_wxpy_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareSDK.initSDK(context);
				Platform.ShareParams sp = new Platform.ShareParams();
				// share as web page
				sp.setShareType(4);
				// Friends sharing uses the app name as the title and the slogan as the text. The
				// Moments handler below puts the slogan in the title instead and sets no text.
				sp.setTitle(context.getString(R.string.app_name));
				sp.setText(" 全新升级改版  为你而变  乐享圈子生活  给你好看");
				sp.setImageUrl("http://public.app.example/download/IOS/jsb80.png");
				sp.setUrl("http://share.app.example/jlws.html");
				Platform wxpy = ShareSDK.getPlatform(Wechat.NAME);
				wxpy.setPlatformActionListener(actionListener);
				wxpy.share(sp);
				dismiss();
			}
		});
		share_wxpyq_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareSDK.initSDK(context);
				Platform.ShareParams sp = new Platform.ShareParams();
				// share as web page
				sp.setShareType(4);
				sp.setTitle(" 全新升级改版  为你而变  乐享圈子生活  给你好看");
				sp.setImageUrl("http://public.app.example/download/IOS/jsb80.png");
				sp.setUrl("http://share.app.example/jlws.html");
				Platform wxpy = ShareSDK.getPlatform(WechatMoments.NAME);
				wxpy.setPlatformActionListener(actionListener);
				wxpy.share(sp);
				dismiss();
			}
		});

		share_copy_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(context.CLIPBOARD_SERVICE);
				// Copies the exact string the Weibo handler posts: the slogan followed directly by
				// the link, with no separator.
				clipboard
						.setText(" 全新升级改版  为你而变  乐享圈子生活  给你好看" + "http://share.app.example/jlws.html");
				Utils.showToastColor(context, "", "连接复制成功", "", 2000);
				dismiss();
			}
		});
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个近乎透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(100000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The top edge of pop_layout, in mMenuView coordinates, marks where the visible
				// menu begins, and a release above it counts as a tap outside. Example: with a top
				// of 120 px, ACTION_UP at y = 80 dismisses, while y = 200 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true for every event, including ACTION_DOWN, keeps the rest of the
				// gesture coming to this listener, and with it the ACTION_UP checked above.
				return true;
			}
		});

	}
}
