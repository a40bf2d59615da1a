/*
 * Serializable holder of one picture address. The setter stores it unchecked and the getter
 * returns it.
 */
package com.belvebex.jsb.model;

import java.io.Serializable;

/**
 * One picture of a post (InvitationInfo).
 */
public class InvitationPicList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
