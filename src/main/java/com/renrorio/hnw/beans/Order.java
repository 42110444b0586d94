/*
 * Used at two levels, all as strings. A shop-level Order carries id, e_uid, totalPrice, freight,
 * remark and an orderList of item Orders, which carry gid, goodsName, price and count.
 * Utils.analySubmitOrder reuses the class for the submit reply and fills only state, orderNum and
 * totalPrice.
 */
package com.renrorio.hnw.beans;

import java.util.List;

public class Order {

	private String id;
	private String gid;
	private String goodsName;
	private String price;
	/**
	 * Whole number as text; the adapter shows "2" as "X2".
	 */
	private String count;
	private String e_uid;
	private String remark;
	private String totalPrice;
	/**
	 * May be null; the test builds shops with no freight.
	 */
	private String freight;
	private String state;
	private String orderNum;
	/**
	 * Set on shop-level orders only; item orders leave it null.
	 */
	private List<Order> orderList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getE_uid() {
		return e_uid;
	}

	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public List<Order> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<Order> orderList) {
		this.orderList = orderList;
	}
}
