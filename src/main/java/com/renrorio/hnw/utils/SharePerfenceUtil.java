/*
 * Reads the user's id and phone from the private "userinfo" preferences. Missing keys give empty
 * strings, so the UserInfo returned never holds null.
 */
package com.renrorio.hnw.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrorio.hnw.beans.UserInfo;

public class SharePerfenceUtil {

	public static UserInfo getUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		return new UserInfo(sp.getString("id", ""), sp.getString("tel", ""));
	}
}
