package com.belvebex.jsb.dbentity;

/**
 * Row of the user table: one per user who logged in on this device; isUsed is 1 for the
 * logged-in one.
 */
public class User {
	public int id;
	public String uid;
	public String token;
	public String mobile;
	public String nickName;
	public String avatar;
	public String bgPic;
	public int isUsed;
}
