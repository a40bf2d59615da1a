/*
 * Describes a page to open. listPic, model and isComment have setters but no getters here, so only
 * id, url and pageTitle can be read back through this class. The accessors store values without
 * checks.
 */
package com.belvebex.jsb.model;

import java.io.Serializable;

/**
 * A page to open (Utils.IsPush): a content id, or a url with its title.
 */
public class WebGoPageInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String listPic;
	private String url;
	private String model;
	private int isComment;
	private String pageTitle;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setListPic(String listPic) {
		this.listPic = listPic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}
}
