/*
 * Holds a prize's fields as plain strings. DataPost.doActivity fills it with optString from the
 * prize object of a listen answer, so absent keys become "". ListenInteraction reads it to show
 * the name and the prize code. The accessors only store and return values.
 */
package com.belvebex.jsb.model;

import java.io.Serializable;

/**
 * The prize that came with a recognised programme.
 */
public class HomePrizeInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String price;
	private String provider;
	private String pic;
	/**
	 * Shown next to the prize name in the history row, through the listen_prize string.
	 */
	private String prizeCode;
	private String prizeExchangeId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrizeCode() {
		return prizeCode;
	}

	public void setPrizeCode(String prizeCode) {
		this.prizeCode = prizeCode;
	}

	public String getPrizeExchangeId() {
		return prizeExchangeId;
	}

	public void setPrizeExchangeId(String prizeExchangeId) {
		this.prizeExchangeId = prizeExchangeId;
	}
}
