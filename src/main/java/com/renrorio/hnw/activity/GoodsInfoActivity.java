package com.renrorio.hnw.activity;

/** 商品详情页（不在本工程中），以 goodsid 启动 */
public class GoodsInfoActivity extends StsActivity {
}
