/*
 * Stand-in for the Alipay SDK, a billing service that can't be had here: it keeps the payment order
 * that PayUtil hands it as lastOrder and always answers unpaid. It makes no key or signature.
 */
package com.alipay;

public class Alipay {

	public static String lastOrder;

	public boolean pay(String order) {
		lastOrder = order;
		return false;
	}
}
