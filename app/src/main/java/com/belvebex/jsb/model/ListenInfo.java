/*
 * Describes one recognised programme. DataPost.doActivity fills most fields from the server's
 * answer and attaches a nested HomePrizeInfo or ListenScoreInfo when the answer has one. Both are
 * Serializable, so the whole object serializes together. getListenPics fills only id, title,
 * listPic and detailUrl and leaves the rest null or 0. The accessors store and return values
 * unchanged.
 */
package com.belvebex.jsb.model;

import java.io.Serializable;

/**
 * A programme that listening recognised, as the server describes it and the history stores it.
 */
public class ListenInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * doActivity reads id with getString, so an answer without it throws JSONException. The other
	 * strings use optString and become "" when absent.
	 */
	private String id;
	private String title;
	private String model;
	private String pulishDate;
	private String slidePic;
	private String listPic;
	private String detailUrl;
	/**
	 * prizeType and scoreType are not set by doActivity or getListenPics, so after those calls
	 * they stay 0.
	 */
	private int prizeType;
	/**
	 * Null when the answer had no prize object, and then the history row falls back to the score.
	 */
	private HomePrizeInfo homePrizeInfo;
	private int scoreType;
	private ListenScoreInfo scoreInfo;
	private String time;
	/**
	 * joinNum and isComment are read with optInt, so a missing or non-numeric value becomes 0.
	 */
	private int joinNum;
	private String summary;
	private String modelName;
	private int isComment;
	private String videoUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPulishDate() {
		return pulishDate;
	}

	public void setPulishDate(String pulishDate) {
		this.pulishDate = pulishDate;
	}

	public String getSlidePic() {
		return slidePic;
	}

	public void setSlidePic(String slidePic) {
		this.slidePic = slidePic;
	}

	public String getListPic() {
		return listPic;
	}

	public void setListPic(String listPic) {
		this.listPic = listPic;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public int getPrizeType() {
		return prizeType;
	}

	public void setPrizeType(int prizeType) {
		this.prizeType = prizeType;
	}

	public HomePrizeInfo getHomePrizeInfo() {
		return homePrizeInfo;
	}

	public void setHomePrizeInfo(HomePrizeInfo homePrizeInfo) {
		this.homePrizeInfo = homePrizeInfo;
	}

	public int getScoreType() {
		return scoreType;
	}

	public void setScoreType(int scoreType) {
		this.scoreType = scoreType;
	}

	public ListenScoreInfo getScoreInfo() {
		return scoreInfo;
	}

	public void setScoreInfo(ListenScoreInfo scoreInfo) {
		this.scoreInfo = scoreInfo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getJoinNum() {
		return joinNum;
	}

	public void setJoinNum(int joinNum) {
		this.joinNum = joinNum;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public int getIsComment() {
		return isComment;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
