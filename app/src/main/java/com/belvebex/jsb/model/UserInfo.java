/*
 * Carries one user's fields between the login answer, the local user table and the API calls.
 * UserDB_dao copies every field to and from a User row, and DataPost.user reads uid and token to
 * sign its requests. The accessors store values unchanged.
 */
package com.belvebex.jsb.model;

import java.io.Serializable;

/**
 * A user as the server returns it at login and as UserDB_dao hands it back.
 */
public class UserInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String uid;
	private String token;
	private String mobile;
	private String nickName;
	private String avatar;
	private String bgPic;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBgPic() {
		return bgPic;
	}

	public void setBgPic(String bgPic) {
		this.bgPic = bgPic;
	}
}
