/*
 * Fixed triple handed to PayUtil, which joins it unencoded into
 * "orderNum=…&goodsName=…&totalPrice=…".
 */
package com.renrorio.hnw.beans;

public class PayBean {

	private String goodsName;
	private String totalPrice;
	private String orderNum;

	public PayBean(String goodsName, String totalPrice, String orderNum) {
		this.goodsName = goodsName;
		this.totalPrice = totalPrice;
		this.orderNum = orderNum;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getOrderNum() {
		return orderNum;
	}
}
