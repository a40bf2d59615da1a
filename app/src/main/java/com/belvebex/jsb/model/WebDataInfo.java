package com.belvebex.jsb.model;

import java.io.Serializable;

/**
 * A content item to open in WebActivity.
 */
public class WebDataInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
