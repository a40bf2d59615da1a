/*
 * A serializable score and its code, filled with optString by DataPost.doActivity. A history row
 * shows the score only when it is non-empty and no prize name is shown.
 */
package com.belvebex.jsb.model;

import java.io.Serializable;

/**
 * The score that came with a recognised programme.
 */
public class ListenScoreInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String score;
	private String scoreCode;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScoreCode() {
		return scoreCode;
	}

	public void setScoreCode(String scoreCode) {
		this.scoreCode = scoreCode;
	}
}
