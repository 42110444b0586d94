/*
 * Builds the payment string from PayBean and calls Alipay.pay on the shared pool. It then shows
 * the outcome on the main thread and finishes the activity only when the payment went through.
 */
package com.renrorio.hnw.utils;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.Alipay;
import com.renrorio.hnw.beans.PayBean;

public class PayUtil {

	Activity activity;
	PayBean payBean;

	public PayUtil(Activity activity, PayBean payBean) {
		this.activity = activity;
		this.payBean = payBean;
	}

	public void zhiFuBaoPay() {
		// Values are joined unencoded, for example "orderNum=NO1&goodsName=苹果X2,&totalPrice=25.0".
		final String order = "orderNum=" + payBean.getOrderNum() + "&goodsName=" + payBean.getGoodsName()
				+ "&totalPrice=" + payBean.getTotalPrice();
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				final boolean paid = new Alipay().pay(order);
				// The toast and finish() touch the UI, so they are posted back to the main thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, paid ? "支付成功" : "支付未完成", Toast.LENGTH_SHORT).show();
						if (paid) {
							activity.finish();
						}
					}
				});
			}
		});
	}
}
