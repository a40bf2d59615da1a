package com.belvebex.jsb.model;

import java.io.Serializable;

/**
 * One shake result. Its fields say which popup it asks for: a prize code (gift), a slide picture
 * (activity), coinNum -1 (goods; isXianShi 1 for seckill) or any other coinNum (merchant gold).
 * Fields the server leaves out stay null or 0.
 */
public class ShakeResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String prizeCode;
	private String prizeExchangeId;
	private String slidePic;
	private int coinNum;
	private int isXianShi;
	private int goodsId;
	private String goodsName;
	private String goodsImg;
	private String listPic;
	private String provider;
	private String content;
	private String url;
	private String tel;
	private String price;
	private String marketPrice;
	private String xinshiPrice;
	private int goodsLeft;
	private int total;

	public String getPrizeCode() {
		return prizeCode;
	}

	public String getPrizeExchangeId() {
		return prizeExchangeId;
	}

	public String getSlidePic() {
		return slidePic;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public int getIsXianShi() {
		return isXianShi;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public String getListPic() {
		return listPic;
	}

	public String getProvider() {
		return provider;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getTel() {
		return tel;
	}

	public String getPrice() {
		return price;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public String getXinshiPrice() {
		return xinshiPrice;
	}

	public int getGoodsLeft() {
		return goodsLeft;
	}

	public int getTotal() {
		return total;
	}
}
