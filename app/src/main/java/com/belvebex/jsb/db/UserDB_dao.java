package com.belvebex.jsb.db;

import com.belvebex.jsb.dbentity.User;
import com.belvebex.jsb.model.UserInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * Reads and writes the users stored on this device.
 */
public class UserDB_dao {

	/**
	 * The logged-in user, or null when nobody is logged in.
	 */
	public static UserInfo getUsedUser(Class<User> c, DbUtils db) throws DbException {
		User user = db.findFirst(c, "isUsed", 1);
		if (user == null) {
			return null;
		}
		UserInfo info = new UserInfo();
		info.setUid(user.uid);
		info.setToken(user.token);
		info.setMobile(user.mobile);
		info.setNickName(user.nickName);
		info.setAvatar(user.avatar);
		info.setBgPic(user.bgPic);
		return info;
	}

	/**
	 * Stores the user as the logged-in one; any other user stops being used.
	 */
	public static void saveUsedUser(UserInfo info, Class<User> c, DbUtils db) throws DbException {
		for (User other : db.findAll(c)) {
			other.isUsed = 0;
			db.update(other);
		}
		User user = db.findFirst(c, "mobile", info.getMobile());
		if (user == null) {
			user = new User();
		}
		user.uid = info.getUid();
		user.token = info.getToken();
		user.mobile = info.getMobile();
		user.nickName = info.getNickName();
		user.avatar = info.getAvatar();
		user.bgPic = info.getBgPic();
		user.isUsed = 1;
		db.saveOrUpdate(user);
	}

	public static void updateBgPath(String mobile, String bgPath, Class<User> c, DbUtils db) throws DbException {
		User user = db.findFirst(c, "mobile", mobile);
		if (user != null) {
			user.bgPic = bgPath;
			db.update(user);
		}
	}
}
