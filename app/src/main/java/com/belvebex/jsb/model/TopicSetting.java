/*
 * Serializable wrapper around a list of TopicSettingInfo entries, with a getter, a setter and a
 * static accessor for its serialVersionUID.
 */
package com.belvebex.jsb.model;

import java.io.Serializable;
import java.util.List;

public class TopicSetting implements Serializable
{
	private static final long serialVersionUID = -8113596405933702355L;
	
	private List<TopicSettingInfo> setList;

	public List<TopicSettingInfo> getSetList() {
		return setList;
	}

	public void setSetList(List<TopicSettingInfo> setList) {
		this.setList = setList;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
