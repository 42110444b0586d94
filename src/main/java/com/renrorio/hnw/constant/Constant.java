/*
 * Process-wide static state; cacheOrderlist holds the shop Orders that the submit screen lists.
 */
package com.renrorio.hnw.constant;

import com.renrorio.hnw.beans.Order;

import java.util.ArrayList;
import java.util.List;

public class Constant {

	public static List<Order> cacheOrderlist = new ArrayList<Order>();
	//地址页选定的收货地址，未选时为空串
	public static String address = "";
}
