package com.renrorio.hnw.activity;

/** 收货地址页（不在本工程中）：选中返回 600 带 id、info，清除返回 601 */
public class MyAddressActivity extends StsActivity {
}
