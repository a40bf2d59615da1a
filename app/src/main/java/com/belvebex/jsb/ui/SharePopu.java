/*
 * Builds the same bottom share popup as the settings variant, but fills every target from one
 * InvitationInfo supplied by the caller. Each button handler reads info when clicked, calls
 * ShareSDK.initSDK, picks a platform, shares and then dismisses the popup. Weibo and both WeChat
 * targets report results through the shared actionListener toasts. Unlike the settings popup, the
 * text-message row stays visible and is wired to ShortMessage. If Weibo has no valid client, info
 * is forwarded to ShareEditPopu so the user can edit and post from there.
 */
package com.belvebex.jsb.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belvebex.jsb.R;
import com.belvebex.jsb.model.InvitationInfo;
import com.belvebex.jsb.util.Utils;

import java.util.HashMap;

public class SharePopu extends PopupWindow {
	private Context context;
	private View mMenuView;
    private RelativeLayout share_copy_layout;
	private TextView share_sina_btn, share_wxpy_btn, share_wxpyq_btn,
			share_message_btn, share_copy_btn;
	private Button btn_cancel;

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
	public SharePopu(final Context context, final InvitationInfo info) {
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

		share_sina_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareSDK.initSDK(context);
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				if (weibo.isClientValid()) {
					Platform.ShareParams sp = new Platform.ShareParams();
					// The Weibo text is the content text, a ":" and the post URL; for example,
					// "hello" and <url> give "hello:<url>".
					sp.setText(info.getContent().getText()+":"+info.getUrl());
					// Only the first picture is used, so a non-null pic list needs at least one
					// entry. Unlike the WeChat buttons, there is no circle-logo fallback here.
					if (info.getContent().getPic() == null) {
						sp.setImageUrl("http://public.app.example/download/IOS/jsb80.png");
					}else {
						sp.setImageUrl(info.getContent().getPic().get(0).getUrl());
					}
					weibo.setPlatformActionListener(actionListener);
					weibo.share(sp);
				} else {
					Bundle bundle = new Bundle();
					// "detail" is the key ShareEditPopu reads with getSerializableExtra, so the
					// edit screen opens pre-filled with this post's author, text and image.
					bundle.putSerializable("detail", info);
					Utils.goOtherPage(context, ShareEditPopu.class, bundle);
					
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
				// Friends sharing uses the author's username as the title, while the Moments
				// handler uses the content text as both title and text.
				sp.setTitle(info.getAuthor().getUsername());
				sp.setText(info.getContent().getText());
				// This image choice is shared with the Moments handler: the first picture of the
				// content, else the circle's logo, else the default app image. Example: a post
				// with no pictures that belongs to a circle gets the circle's logo.
				if (info.getContent().getPic() != null) {
					sp.setImageUrl(info.getContent().getPic().get(0).getUrl());
				}else {
					if (info.getCircle() != null) {
						sp.setImageUrl(info.getCircle().getLogPic());
					}else {
						sp.setImageUrl("http://public.app.example/download/IOS/jsb80.png");
					}
				}
				sp.setUrl(info.getUrl());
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
				sp.setTitle(info.getContent().getText());
				sp.setText(info.getContent().getText());
				if (info.getContent().getPic() != null) {
					sp.setImageUrl(info.getContent().getPic().get(0).getUrl());
				}else {
					if (info.getCircle() != null) {
						sp.setImageUrl(info.getCircle().getLogPic());
					}else {
						sp.setImageUrl("http://public.app.example/download/IOS/jsb80.png");
					}
				}
				sp.setUrl(info.getUrl());
				Platform wxpy = ShareSDK.getPlatform(WechatMoments.NAME);
				wxpy.setPlatformActionListener(actionListener);
				wxpy.share(sp);
				dismiss();
			}
		});
		// The SMS share sends only the post URL as text and attaches no action listener, so no
		// result toast appears for it.
		share_message_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareSDK.initSDK(context);
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setText(info.getUrl());
				Platform msg = ShareSDK.getPlatform(ShortMessage.NAME);
				msg.share(sp);
				dismiss();
			}
		});
		share_copy_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
				// Only the URL is copied here, not the content text, unlike the settings popup,
				// which copies the slogan plus the link.
				cmb.setText(info.getUrl());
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

				// A release above the top edge of pop_layout is treated as a tap outside the menu.
				// For example, with the top at 120 px, ACTION_UP at y = 80 dismisses, while y =
				// 200 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes ACTION_DOWN, which is what lets the matching ACTION_UP
				// reach this listener at all.
				return true;
			}
		});

	}
}
