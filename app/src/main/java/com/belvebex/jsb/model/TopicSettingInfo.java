/*
 * Serializable bean for one topic setting: a name, logPic, an int type, settingVal and two
 * description strings, each read and written through plain accessors that do no checks. A static
 * method returns the serialVersionUID used when instances are serialized.
 */
package com.belvebex.jsb.model;

import java.io.Serializable;

public class TopicSettingInfo implements Serializable
{
	private static final long serialVersionUID = -2565290159373857406L;
	
	private String name;
	private String logPic;
	/**
	 * Stored exactly as given, since this class puts no range on it.
	 */
	private int type;
	private String settingVal;

	private String searchDesc;

	private String topicDesc;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogPic() {
		return logPic;
	}

	public void setLogPic(String logPic) {
		this.logPic = logPic;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSettingVal() {
		return settingVal;
	}

	public void setSettingVal(String settingVal) {
		this.settingVal = settingVal;
	}

	public String getSearchDesc() {
		return searchDesc;
	}

	public void setSearchDesc(String searchDesc) {
		this.searchDesc = searchDesc;
	}

	public String getTopicDesc() {
		return topicDesc;
	}

	public void setTopicDesc(String topicDesc) {
		this.topicDesc = topicDesc;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
