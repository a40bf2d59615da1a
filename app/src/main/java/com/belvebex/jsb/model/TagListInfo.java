/*
 * Serializable holder for a list of TagInfo items, read and replaced through a plain getter and
 * setter.
 */
package com.belvebex.jsb.model;

import java.io.Serializable;
import java.util.List;

public class TagListInfo implements Serializable
{
	private static final long serialVersionUID = 5774784996344365194L;
	private List<TagInfo> tagsList;
	
	public List<TagInfo> getTagsList() {
		return tagsList;
	}
	public void setTagsList(List<TagInfo> tagsList) {
		this.tagsList = tagsList;
	}
}
