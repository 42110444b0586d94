/*
 * Turns server JSON replies into beans. analyAddress maps an array into a list of Address;
 * analySubmitOrder reads the submit reply into an Order.
 */
package com.renrorio.hnw.utils;

import com.renrorio.hnw.beans.Address;
import com.renrorio.hnw.beans.Order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/** 解析地址列表：[{"id","contact","tel","area","address"}] */
	public static ArrayList<Address> analyAddress(String res) throws JSONException {
		ArrayList<Address> list = new ArrayList<Address>();
		JSONArray array = new JSONArray(res);
		for (int i = 0; i < array.length(); i++) {
			// Each getString throws JSONException when its key is missing, so one bad entry fails
			// the whole list, while "[]" gives an empty list.
			JSONObject jso = array.getJSONObject(i);
			Address address = new Address();
			address.setId(jso.getString("id"));
			address.setContact(jso.getString("contact"));
			address.setTel(jso.getString("tel"));
			address.setArea(jso.getString("area"));
			address.setAddress(jso.getString("address"));
			list.add(address);
		}
		return list;
	}

	/** state 1 成功，2 失败，3 库存不足 */
	public static Order analySubmitOrder(String res) throws JSONException {
		JSONObject jso = new JSONObject(res);
		Order order = new Order();
		// state is required; a reply without it throws JSONException.
		order.setState(jso.getString("state"));
		// optString gives "" when the key is absent, so {"state":"2"} yields orderNum "" and
		// totalPrice "".
		order.setOrderNum(jso.optString("orderNum"));
		order.setTotalPrice(jso.optString("totalPrice"));
		return order;
	}
}
