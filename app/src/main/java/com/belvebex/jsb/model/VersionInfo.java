package com.belvebex.jsb.model;

import java.io.Serializable;

/**
 * A version the server offers: of the app, or of the HTML5 package (isComplete 1: the whole zip,
 * else a patch to the package the app holds).
 */
public class VersionInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String code;
	private String downloadUrl;
	private int isComplete;
	private String md5;

	public String getCode() {
		return code;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getIsComplete() {
		return isComplete;
	}

	public String getMd5() {
		return md5;
	}
}
