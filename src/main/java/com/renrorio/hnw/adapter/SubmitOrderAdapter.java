/*
 * Shows each shop-level Order as one plain text row: one "name Xcount" line per item in its
 * orderList, then "小计：" and the shop's totalPrice. For example, one item 苹果 with count 2 and total
 * 25 gives "苹果 X2\n小计：25".
 */
package com.renrorio.hnw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrorio.hnw.beans.Order;

import java.util.List;

public class SubmitOrderAdapter extends ArrayAdapter<Order> {

	public SubmitOrderAdapter(Context context, List<Order> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		StringBuilder text = new StringBuilder();
		// Every shop passed in must carry a non-null orderList, or this loop throws.
		for (Order item : getItem(position).getOrderList()) {
			text.append(item.getGoodsName()).append(" X").append(item.getCount()).append("\n");
		}
		row.setText(text.append("小计：").append(getItem(position).getTotalPrice()));
		return row;
	}
}
