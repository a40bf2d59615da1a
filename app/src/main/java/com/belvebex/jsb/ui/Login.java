/*
 * Signs a user in with mobile number and password, off the UI thread. The user row is saved as the
 * used user and the listening data is handed over to them before the UI thread broadcasts the
 * chat-login intent, sets result 2 and closes the screen. Any failure, whether an exception, an
 * empty reply or a non-100 return code, re-enables the button and shows the server's "msg", or the
 * network hint when there is none.
 */
package com.belvebex.jsb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.R;
import com.belvebex.jsb.db.UserDB_dao;
import com.belvebex.jsb.dbentity.User;
import com.belvebex.jsb.http.DataPost;
import com.belvebex.jsb.model.UserInfo;
import com.belvebex.jsb.service.ListenService;
import com.belvebex.jsb.util.Utils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * Login with mobile and password. On success the user is stored as the used one, the anonymous
 * listening history becomes theirs, the chat login is asked for, and the result is 2.
 */
public class Login extends Activity {

	@ViewInject(R.id.login_mobile)
	private EditText login_mobile;
	@ViewInject(R.id.login_password)
	private EditText login_password;
	@ViewInject(R.id.login_btn)
	private Button login_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ViewUtils.inject(this);
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The mobile number is trimmed but the password is not, so spaces around a password are
		// sent as typed.
		final String mobile = login_mobile.getText().toString().trim();
		final String password = login_password.getText().toString();
		if (mobile.length() == 0) {
			Utils.showToast(this, "请输入手机号", Toast.LENGTH_SHORT);
			return;
		}
		if (password.length() == 0) {
			Utils.showToast(this, "请输入密码", Toast.LENGTH_SHORT);
			return;
		}
		// Disabled until the request ends so a second tap cannot start a parallel login. Only the
		// failure path enables it again, because success finishes the activity.
		login_btn.setEnabled(false);
		new Thread(new Runnable() {
			public void run() {
				String msg = "登录失败，请检查网络";
				try {
					// optJSONObject(0) gives null when the reply has no object at index 0, and
					// that falls through to the failure message.
					JSONObject obj = DataPost.login(Login.this, mobile, password).optJSONObject(0);
					// "100" is the only return code treated as success; any other code shows the
					// server message.
					if (obj != null && "100".equals(obj.optString("returnCode"))) {
						UserInfo info = new Gson().fromJson(obj.getJSONObject("user").toString(), UserInfo.class);
						// Saving the used user must come before changeDbData, which moves the
						// listening history to that user.
						UserDB_dao.saveUsedUser(info, User.class, MyApplication.userDb);
						ListenService.changeDbData(Login.this);
						runOnUiThread(new Runnable() {
							public void run() {
								sendBroadcast(new Intent("com.moyunapp.main.login.xmpp.recevier"));
								setResult(2);
								finish();
							}
						});
						// Returning here skips the failure toast below.
						return;
					}
					if (obj != null) {
						// optString keeps the network hint when the reply has no "msg".
						msg = obj.optString("msg", msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String text = msg;
				runOnUiThread(new Runnable() {
					public void run() {
						login_btn.setEnabled(true);
						Utils.showToast(Login.this, text, Toast.LENGTH_SHORT);
					}
				});
			}
		}).start();
	}
}
