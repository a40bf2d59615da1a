/*
 * Lets the user edit a Weibo post before sending it; the share popups open it when no usable Weibo
 * client is found. onCreate fills the text box and preview image from an InvitationInfo passed
 * under the "detail" extra. When that extra is absent, it uses the fixed slogan and default image
 * instead. It then focuses the box and schedules the soft keyboard. onClick either closes the
 * screen or builds ShareParams from the edited text and sends them to Sina Weibo, and both paths
 * finish the activity.
 */
package com.belvebex.jsb.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.R;
import com.belvebex.jsb.model.InvitationInfo;
import com.belvebex.jsb.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class ShareEditPopu extends Activity implements View.OnClickListener {

	private Context context;
	InvitationInfo info;
	@ViewInject(R.id.share_text)
	private EditText share_text;
	@ViewInject(R.id.share_close)
	private TextView share_close;
	@ViewInject(R.id.share_btn)
	private TextView share_btn;

	@ViewInject(R.id.share_img)
	private ImageView share_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_edit_popu);
		// Must come after setContentView, because the @ViewInject fields are looked up in the
		// inflated layout and stay null until this call.
		ViewUtils.inject(this);
		info = (InvitationInfo) getIntent().getSerializableExtra("detail");
		context = this;
		share_text.setFocusable(true);// 这里是取得焦点 设置成得到焦点  
		share_text.setFocusableInTouchMode(true);
		share_text.requestFocus();
		if (info != null) {
			share_text.setText(info.getAuthor().getUsername()+":"+info.getContent().getText());
			// The preview image falls back in order: the first picture of the content, then the
			// circle's logo, then the default app image. onClick repeats the same order, so the
			// posted image matches the preview.
			if (info.getContent().getPic() != null) {
				MyApplication.bitmapUtils.display(share_img, info.getContent()
						.getPic().get(0).getUrl());
			} else {
				if (info.getCircle() != null) {
					MyApplication.bitmapUtils.display(share_img, info
							.getCircle().getLogPic());
				} else {
					MyApplication.bitmapUtils.display(share_img,
							"http://public.app.example/download/IOS/jsb80.png");
				}
			}
		}else {
			share_text.setText(" 全新升级改版  为你而变  乐享圈子生活  给你好看"
					+ "http://share.app.example/jlws.html");
			MyApplication.bitmapUtils.display(share_img,
					"http://public.app.example/download/IOS/jsb80.png");
		}
		// Moves the cursor to the end of the pre-filled text so that typing adds to it.
		share_text.setSelection(share_text.getText().toString().length());
		share_close.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		share_img.setOnClickListener(this);
	
		
		// showSoftInput is called from the Timer's own thread about 998 ms after onCreate, once
		// focus was requested above; the timer then ends its thread.
		Timer timer = new Timer();  
		timer.schedule(new TimerTask() {  
		    @Override
			public void run() {  
		        InputMethodManager inputManager =   
		                (InputMethodManager)share_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		                   inputManager.showSoftInput(share_text, 0);  
		        timer.cancel();
		    }  
		  
		}, 998);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_close:
			Utils.showToast(context, "取消分享", 2000);
			finish();
			break;
		case R.id.share_btn:
			ShareSDK.initSDK(context);
			Platform.ShareParams sp = new Platform.ShareParams();
			if (info != null) {
				// The edited text already starts with "username:content" from onCreate, and ":"
				// plus the post URL are appended; for example, "user:hello" becomes
				// "user:hello:<url>". In the no-info branch, the link is appended with no
				// separator.
				sp.setText(share_text.getText().toString() + ":" + info.getUrl());
				if (info.getContent().getPic() != null) {
					sp.setImageUrl(info.getContent().getPic().get(0).getUrl());
				} else {
					if (info.getCircle() != null) {
						sp.setImageUrl(info.getCircle().getLogPic());
					} else {
						sp.setImageUrl("http://public.app.example/download/IOS/jsb80.png");
					}
				}
			}else {
				sp.setText(share_text.getText().toString()+"http://share.app.example/jlws.html");
				sp.setImageUrl("http://public.app.example/download/IOS/jsb80.png");
			}
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			// No PlatformActionListener is attached, so the toast after this line appears as soon
			// as share() returns, not after a share result.
			weibo.share(sp);
			Utils.showToast(context, "已分享", 2000);
			finish();
			break;
		}
	}

}
