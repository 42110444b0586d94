/*
 * Static cart flags that the submit screen resets when destroyed.
 */
package com.renrorio.hnw.activity;

public class MyShopCarActivity extends StsActivity {

	public static boolean flag;
	public static boolean isSelect;
	public static boolean isAllSelect;
}
