/*
 * Builds the user tab from the used user stored in the local database: the nickname, or the mobile
 * number when the nickname is empty, plus the avatar and the background picture. The background
 * view is kept in a static field so other screens can change it later. A database error only
 * leaves the layout's defaults.
 */
package com.belvebex.jsb.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.R;
import com.belvebex.jsb.db.UserDB_dao;
import com.belvebex.jsb.dbentity.User;
import com.belvebex.jsb.model.UserInfo;
import com.lidroid.xutils.exception.DbException;

/**
 * The 我的 tab: the used user's name, avatar and background picture.
 */
public class UserCenter extends Fragment {

	/** The background picture; MainActivity shows a newly chosen one here. */
	public static ImageView user_center_bg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_center, container, false);
		// Reassigned on every onCreateView, so the static field always points at the newest view.
		user_center_bg = (ImageView) view.findViewById(R.id.user_center_bg);
		TextView name = (TextView) view.findViewById(R.id.user_center_name);
		try {
			UserInfo user = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
			if (user != null) {
				name.setText(user.getNickName() != null && user.getNickName().length() > 0
						? user.getNickName() : user.getMobile());
				// Without an avatar URL the layout's default avatar stays.
				if (user.getAvatar() != null && user.getAvatar().length() > 0) {
					MyApplication.bitmapUtils.display((ImageView) view.findViewById(R.id.user_center_avatar), user.getAvatar());
				}
				// The stored background is skipped while MainActivity.userBgType is true, so
				// another picture set through user_center_bg is not overwritten.
				if (!MainActivity.userBgType && user.getBgPic() != null && user.getBgPic().length() > 0) {
					MyApplication.bitmapUtils.display(user_center_bg, user.getBgPic());
				}
			}
		} catch (DbException e) {
			// The view is still returned, showing only the layout's defaults.
			e.printStackTrace();
		}
		return view;
	}
}
