/*
 * Base screen that gives subclasses shared helpers: a connectivity check, short toasts,
 * two-decimal money text and dismissal of the progressDialog field. This class never assigns that
 * field itself.
 */
package com.renrorio.hnw.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class StsActivity extends Activity {

	ProgressDialog progressDialog;

	/**
	 * Gives true only when there is an active network and it reports connected. With no network at
	 * all, getActiveNetworkInfo is null and the result is false.
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	//保留两位小数
	public String subTwoNum(double num) {
		// Rounds to two places in the default locale, so 37.0 gives "37.00" and 27.5 gives
		// "27.50".
		return String.format("%.2f", num);
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes a second call do nothing.
			progressDialog = null;
		}
	}
}
