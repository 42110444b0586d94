/*
 * Robolectric tests drive SubmitOrderActivity against a local ShopServer that is started before
 * each test and stopped after it. Each launch seeds the "userinfo" preferences,
 * Constant.cacheOrderlist and the start intent. Results that arrive from background threads are
 * awaited by polling the main looper.
 */
package com.renrorio.hnw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.Alipay;
import com.renrorio.hnw.R;
import com.renrorio.hnw.beans.Order;
import com.renrorio.hnw.constant.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SubmitOrderActivityTest {

	/**
	 * Used as the info extra, and also expected as the exact text the activity builds for user 7's
	 * default address from the server, so it must match how the activity joins that entry.
	 */
	static final String LILEI = "李雷   13800138000   北京市朝阳区   建国路1号";
	Application app = RuntimeEnvironment.getApplication();
	ShopServer server;

	@Before
	public void startServer() throws Exception {
		// R.string.ip is the app's server base URL; the server binds its host and port, so the
		// app's requests reach it unchanged.
		server = new ShopServer(app.getString(R.string.ip));
		// Static state outlives a test, so this stops choosesAndClearsAddress's "王芳" from leaking
		// into later tests.
		Constant.address = "";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * One shop "S1" from seller e_uid "5" holding one item. For example, apples() is 2 × 12.5,
	 * with subtotal "25".
	 */
	static Order shop(String total, String freight, String gid, String name, String price, String count) {
		Order item = new Order();
		item.setE_uid("5");
		item.setGid(gid);
		item.setGoodsName(name);
		item.setPrice(price);
		item.setCount(count);
		Order shop = new Order();
		shop.setId("S1");
		shop.setE_uid("5");
		shop.setTotalPrice(total);
		shop.setFreight(freight);
		shop.setOrderList(Arrays.asList(item));
		return shop;
	}

	static Order apples() {
		return shop("25", null, "101", "苹果", "12.5", "2");
	}

	Intent cart(String uid, String claim, String id, double total, Order... shops) {
		// commit() writes synchronously, so the id and tel are stored before the activity reads
		// them.
		app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("id", uid).putString("tel", "13800138000").commit();
		Constant.cacheOrderlist = new ArrayList<Order>(Arrays.asList(shops));
		Intent intent = new Intent(app, SubmitOrderActivity.class).putExtra("totalPrice", total)
				.putExtra("fromCart", "1").putExtra("claim", claim);
		// With an id, the address is preset from the extras; without one, the activity must fetch
		// a default from the server.
		return id == null ? intent : intent.putExtra("id", id).putExtra("info", LILEI);
	}

	SubmitOrderActivity launch(String uid, String claim, String id, double total, Order... shops) {
		return Robolectric.buildActivity(SubmitOrderActivity.class, cart(uid, claim, id, total, shops)).setup().get();
	}

	static String text(SubmitOrderActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean toast(String text) {
		// Only the latest toast is compared, so a toast replaced by a later one is not seen.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Polls up to 400 × 25 ms, about 10 s. Idling the looper runs posts from pool threads, such as
	 * runOnUiThread, and the final assert fails the test on timeout.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void listsShopOrdersAndTotalWithFreight() {
		SubmitOrderActivity a = launch("7", "1", "20", 27, apples(), shop("7", "5", "102", "赠品", "0", "1"));
		ListView lv = a.findViewById(R.id.submitorder_lv_id);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("苹果 X2\n小计：25", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
		// 37 equals the two subtotals 25 + 7 plus the freight 5.
		assertEquals("37.00(运费：5.0)", text(a, R.id.totalPrice));
	}

	@Test
	public void showsDefaultAddressOrAddPanel() throws Exception {
		SubmitOrderActivity a = launch("7", "1", null, 25, apples());
		waitFor(() -> a.findViewById(R.id.show_address).getVisibility() == View.VISIBLE);
		assertEquals(LILEI, text(a, R.id.address_info));
		// User 8 is expected to have no default address, so the add panel shows instead.
		SubmitOrderActivity b = launch("8", "1", null, 25, apples());
		waitFor(() -> b.findViewById(R.id.add_address).getVisibility() == View.VISIBLE);
	}

	@Test
	public void choosesAndClearsAddress() throws Exception {
		SubmitOrderActivity a = launch("8", "1", null, 25, apples());
		waitFor(() -> a.findViewById(R.id.add_address).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.add_address).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MyAddressActivity.class.getName(), started.intent.getComponent().getClassName());
		// Result code 600 with id and info sets the shown address while Constant.address is empty.
		shadowOf(a).receiveResult(started.intent, 600, new Intent().putExtra("id", "30").putExtra("info", "韩梅梅"));
		assertEquals("韩梅梅", text(a, R.id.address_info));
		// A non-empty Constant.address is expected to win over the returned info.
		Constant.address = "王芳";
		shadowOf(a).receiveResult(started.intent, 600, new Intent().putExtra("id", "21").putExtra("info", "韩梅梅"));
		assertEquals("王芳", text(a, R.id.address_info));
		// Code 601 clears the choice, so paying must then ask for an address.
		shadowOf(a).receiveResult(started.intent, 601, new Intent());
		a.findViewById(R.id.pay).performClick();
		assertTrue(toast("请填写收货地址"));
	}

	@Test
	public void prefillsPhoneAndChecksIt() {
		SubmitOrderActivity a = launch("7", "1", "20", 25, apples());
		EditText tel = a.findViewById(R.id.tel);
		assertEquals("13800138000", tel.getText().toString());
		tel.setText("");
		a.findViewById(R.id.pay).performClick();
		assertTrue(toast("请填写手机号码"));
		// Eleven digits are still expected to be rejected here.
		tel.setText("12345678901");
		a.findViewById(R.id.pay).performClick();
		assertTrue(toast("请输入正确的手机号码"));
	}

	@Test
	public void submitsDeliveryOrderAndPaysThroughAlipay() throws Exception {
		Order shop = apples();
		shop.setRemark("下午送");
		// The order is recorded by the server, then the Alipay stub answers unpaid, which gives
		// the "支付未完成" toast.
		launch("7", "1", "20", 25, shop).findViewById(R.id.pay).performClick();
		waitFor(() -> toast("支付未完成"));
		Map<String, String> sent = server.orders.get(0);
		// Items are sent as gid with number under their seller's e_uid, and remarks are keyed by
		// that e_uid.
		assertEquals("[{\"e_uid\":\"5\",\"gid\":\"101\",\"number\":\"2\"}]", sent.get("orderInfo"));
		assertEquals("{\"5\":\"下午送\"}", sent.get("remark"));
		assertEquals("13800138000", sent.get("tel"));
		assertEquals("20", sent.get("address"));
		// NO1 because this is the first recorded order; 25.0 is the server's String.valueOf(12.5 ×
		// 2).
		assertEquals("orderNum=NO1&goodsName=苹果X2,&totalPrice=25.0", Alipay.lastOrder);
	}

	@Test
	public void showsTheServersAnswers() throws Exception {
		// A zero total is expected to finish right after a successful submit, with no payment
		// step.
		SubmitOrderActivity a = launch("7", "1", "20", 0, shop("0", null, "102", "赠品", "0", "1"));
		a.findViewById(R.id.pay).performClick();
		waitFor(a::isFinishing);
		assertTrue(toast("提交订单成功，订单为已支付"));
		// 100 apples is relied on to exceed the stock, so the server answers state 3.
		launch("7", "1", "20", 1250, shop("1250", null, "101", "苹果", "12.5", "100")).findViewById(R.id.pay).performClick();
		waitFor(() -> toast(app.getString(R.string.do_nonum_fial)));
		// User 9 is unknown to the server, which answers state 2.
		launch("9", "1", "20", 25, apples()).findViewById(R.id.pay).performClick();
		waitFor(() -> toast(app.getString(R.string.do_fial)));
	}

	@Test
	public void selfPickupSubmitsWithoutAddress() throws Exception {
		// Claim "2" on the intent is expected to be sent as claim "1", with no address parameter.
		launch("8", "2", null, 25, apples()).findViewById(R.id.pay).performClick();
		waitFor(() -> toast("支付未完成"));
		assertEquals("1", server.orders.get(0).get("claim"));
		assertNull(server.orders.get(0).get("address"));
	}

	@Test
	public void rowOpensGoodsDetailOrSaysOffline() {
		SubmitOrderActivity a = launch("7", "1", "20", 25, apples());
		ListView lv = a.findViewById(R.id.submitorder_lv_id);
		lv.performItemClick(null, 0, 0);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), started.getComponent().getClassName());
		// goodsid is expected to carry the shop's id "S1", not the item's gid.
		assertEquals("S1", started.getStringExtra("goodsid"));
		// With no active network, isNetworkConnected is false and no screen may open.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		lv.performItemClick(null, 0, 0);
		assertTrue(toast(app.getString(R.string.net_work_not_use)));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void backClosesTheScreen() {
		SubmitOrderActivity a = launch("7", "1", "20", 25, apples());
		a.findViewById(R.id.back_img_id).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void priceUpdateAddsToTheTotal() {
		SubmitOrderActivity a = launch("7", "1", "20", 25, apples());
		// Type "1" with money "2.5" adds to the 25 total, which the expected "27.50" shows; idling
		// the looper delivers the broadcast.
		a.sendBroadcast(new Intent("submitorder_update").putExtra("type", "1").putExtra("money", "2.5"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("27.50", text(a, R.id.totalPrice));
	}

	@Test
	public void leavingUnregistersAndResetsTheCart() {
		// All three flags are set true first, so resetting them is visible after destroy.
		MyShopCarActivity.flag = MyShopCarActivity.isSelect = MyShopCarActivity.isAllSelect = true;
		Robolectric.buildActivity(SubmitOrderActivity.class, cart("7", "1", "20", 25, apples())).setup().destroy();
		assertFalse(MyShopCarActivity.flag || MyShopCarActivity.isSelect || MyShopCarActivity.isAllSelect);
		// An empty list shows that the "submitorder_update" receiver was unregistered.
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}
}
