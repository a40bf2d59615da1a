package com.belvebex.jsb.xmpp;

/**
 * The chat account: the XMPP domain, and the logged-in user's name (uid) and password (token).
 */
public class XmppConstants {

	public static final String HOST_NAME = "jsb";
	public static String user_name;
	public static String user_password;
}
