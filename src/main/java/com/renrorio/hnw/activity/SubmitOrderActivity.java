/*
 * Collects a checkout for the cart orders held in Constant.cacheOrderlist, shows their total with
 * freight, gets a delivery address and a phone number, and submits the order. onCreate reads the
 * intent extras before building the views, because the first price text uses the static totalPrice
 * taken from them. Network calls run on the ThreadPoolManager and return to the main thread
 * through handler: message 11 carries the default address list and message 12 the submit result.
 * On success the result goes to Alipay through PayUtil. A broadcast named "submitorder_update" can
 * add money to the shown total while the screen is open.
 */
package com.renrorio.hnw.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.hnw.R;
import com.renrorio.hnw.adapter.SubmitOrderAdapter;
import com.renrorio.hnw.beans.Address;
import com.renrorio.hnw.beans.Order;
import com.renrorio.hnw.beans.PayBean;
import com.renrorio.hnw.constant.Constant;
import com.renrorio.hnw.utils.HttpUtil;
import com.renrorio.hnw.utils.PayUtil;
import com.renrorio.hnw.utils.SharePerfenceUtil;
import com.renrorio.hnw.utils.ThreadPoolManager;
import com.renrorio.hnw.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderActivity extends StsActivity implements View.OnClickListener {

	ListView submitorder_lv_id;
	ImageView back_img_id;
	TextView page_title;
	TextView submitorder_totalprice;
	LinearLayout pay;
	RelativeLayout add_address,show_address;
	TextView address_info,show_postage;
	List<Order> list = new ArrayList<Order>();
	/**
	 * Request bodies: js holds one {e_uid, gid, number} entry per line item and remarkjs maps
	 * e_uid to its remark; both are filled by setJS just before each submit.
	 */
	JSONArray js = new JSONArray();
	JSONObject remarkjs = new JSONObject();
	SubmitOrderAdapter adapter;
	/**
	 * Static, so its value survives this instance and is shared with any other instance that reads
	 * it; it is set only from the "totalPrice" extra and the broadcast.
	 */
	static Double totalPrice;//订单总金额
	String id,info,fromCart,claim;//id:选取的地址id，info:收货地址信息，fromCart:是否是从购物车来的，claim：是否自提
	static List<Address> addressList;
	/**
	 * Written on the pool thread in submitOrderInfo and read on the main thread when message 12
	 * arrives.
	 */
	Order backOrder;
	ThreadPoolManager manager;
	String usertel;
	/**
	 * Freight summed across all cached orders by showTotalPrice; when non-zero it is added to the
	 * shown total and printed in brackets.
	 */
	double yunfei=0;
	EditText tel;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{       
		@Override    
		public void onReceive(Context context, Intent intent)
		{         
			// For type "1", "money" is added to the static totalPrice taken from the intent, not
			// to the sum made in showTotalPrice, and the text is redrawn with the current freight;
			// type "2" does nothing.
			if(intent.getAction().equals("submitorder_update"))
			{               
				String type = intent.getStringExtra("type");               
				if("1".equals(type))                
				{                    
					String tempprice=intent.getStringExtra("money");
					totalPrice +=Double.parseDouble(String.valueOf(tempprice));                    
					if(yunfei!=0){
						submitorder_totalprice.setText(subTwoNum(totalPrice+yunfei)+"(运费："+yunfei+")");
					}else{
						submitorder_totalprice.setText(subTwoNum(totalPrice));
					}
				}                
				else if("2".equals(type))                
				{                    
				}            
			}            
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_submitorder);
		// getIntentData must come first, since findViewById prints totalPrice and onResume later
		// reads id and claim from it.
		getIntentData();
		findViewById();
		setEvent();
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerBroadcastReceiver();
		initlistener();
	}

	public void registerBroadcastReceiver() {        
		IntentFilter myIntentFilter = new IntentFilter();        
		myIntentFilter.addAction("submitorder_update");        //注册广播        
		registerReceiver(mBroadcastReceiver, myIntentFilter); 
	} 



	private void initlistener() {
		back_img_id.setOnClickListener(this);
		pay.setOnClickListener(this);
		add_address.setOnClickListener(this);
		show_address.setOnClickListener(this);
	}

	private void findViewById()
	{
		submitorder_lv_id = findViewById(R.id.submitorder_lv_id);
		back_img_id = findViewById(R.id.back_img_id);
		page_title = findViewById(R.id.page_title);
		submitorder_totalprice = findViewById(R.id.totalPrice);
		pay = findViewById(R.id.pay);
		add_address = findViewById(R.id.add_address);
		show_address=findViewById(R.id.show_address);
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		page_title.setText(R.string.submitorder_title);
		address_info = findViewById(R.id.address_info);
		// Placeholder text only; showTotalPrice, called from setEvent, replaces it with the summed
		// total.
		submitorder_totalprice.setText(""+subTwoNum(totalPrice));
		show_postage=findViewById(R.id.show_postage);
		tel=findViewById(R.id.tel);
	}

	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(SubmitOrderActivity.this, GoodsInfoActivity.class);
			if(isNetworkConnected(getApplicationContext())){
				// Only runs when the device is online and position is inside list; it opens the
				// goods page using the id of the top-level order at that row.
				if(list!=null&&list.size()>position){
					intent.putExtra("goodsid", list.get(position).getId());
					startActivity(intent);
				}
			}else{
				showToast(getString(R.string.net_work_not_use));
			}
		}
	};


	private void setEvent() {
		submitorder_lv_id.setOnItemClickListener(listViewOnItemClickListener);
		// Pre-fills the phone box from the stored user profile; the user can edit it, and onClick
		// reads it back at pay time.
		usertel=SharePerfenceUtil.getUserInfo(getApplicationContext()).getTel();
		if(!"".equals(usertel)&&usertel!=null){
			tel.setText(usertel);
		}else{
			tel.setText("");
		}
		showTotalPrice();
		// The adapter is only built when the cached list has entries, so an empty cart leaves the
		// list view without an adapter.
		list=Constant.cacheOrderlist;
		if(list!=null&&list.size()>0){
			adapter = new SubmitOrderAdapter(SubmitOrderActivity.this, list);
			submitorder_lv_id.setAdapter(adapter);
		}
	}

	/**
	 * Asks the server for the user's default address (def=1) on a pool thread and always sends
	 * message 11, even when the request returns nothing. Nothing runs once onDestroy has nulled
	 * manager.
	 */
	private void getDefAddress() {
		if(manager!=null){
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id",getString(R.string.business_id));
					pram.put("def", "1");
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					String res = httpUtil.doPost(getString(R.string.ip).
							concat(getString(R.string.getAddressList_url)), pram);
					// On an empty reply or a JSONException, addressList keeps the empty list set
					// in onResume, so message 11 shows the "add address" row.
					if (res != null && !"".equals(res)) {
						try {
							addressList = Utils.analyAddress(res);

						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = addressList;
					msg.what = 11;
					handler.sendMessage(msg);


				}
			});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so an address picked in MyAddressActivity is
		// already in id here and no refetch happens. Constant.address, when non-empty, overrides
		// the address text.
		if(id != null && !"".equals(id)){   //不为空表示选中了一条地址信息 显示选中的地址信息
			// claim "2" is self-pickup, so neither address row is shown.
			if("2".equals(claim)){
				add_address.setVisibility(View.GONE);
				show_address.setVisibility(View.GONE);
			}else{
				add_address.setVisibility(View.GONE);
				show_address.setVisibility(View.VISIBLE);
				if(!"".equals(Constant.address)){
					info=Constant.address;
				}
				address_info.setText(String.valueOf(info));
			}

		}else{
			addressList = new ArrayList<Address>();
			getDefAddress();
		}

	}

	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				addressList=(ArrayList<Address>)msg.obj;

				if(addressList != null && addressList.size() > 0){
					// The first entry of the default-address reply becomes the chosen address: its
					// text is contact, phone, area and street separated by spaces, and its id is
					// kept for the submit.
					info=""+addressList.get(0).getContact()+"   "+addressList.get(0).getTel()
							+"   "+addressList.get(0).getArea()+"   "+addressList.get(0).getAddress();
					if(!"".equals(Constant.address)){
						info=Constant.address;
					}
					address_info.setText(String.valueOf(info));
					id=addressList.get(0).getId();
					add_address.setVisibility(View.GONE);
					show_address.setVisibility(View.VISIBLE);
				}else{
					add_address.setVisibility(View.VISIBLE);
					show_address.setVisibility(View.GONE);
				}
				stopProgressDialog();
				break;
			case 12:
				pay.setEnabled(true);
				// js is cleared on every submit result so that the next tap on pay does not send
				// the same line items twice.
				js=new JSONArray();
				if(!"".equals(backOrder)
						&&backOrder!=null){
					// State "1" means the server accepted the order; "2" and "3" give their own
					// failure toasts, and any other state a generic failure.
					if("1".equals(backOrder.getState())){
						if(isNetworkConnected(getApplicationContext())){
							Log.d("TestInfo",backOrder.getTotalPrice()+"   "+backOrder.getOrderNum());
							if(!"".equals(backOrder.getTotalPrice())
									&&!"".equals(backOrder.getOrderNum())){
								PayBean payBean=null;
								if(!"".equals(getOrderGoodsName())&&getOrderGoodsName()!=null){
									payBean = new PayBean(getOrderGoodsName(),backOrder.getTotalPrice(), backOrder.getOrderNum());
								}
								// A total of "0" or "0.0" is treated as already paid and the
								// screen closes; any other amount starts the Alipay payment.
								if("0".equals(backOrder.getTotalPrice())||"0.0".equals(backOrder.getTotalPrice())){
									showToast("提交订单成功，订单为已支付");
									finish();
								}else{
									new PayUtil(SubmitOrderActivity.this, payBean).zhiFuBaoPay();
								}
							}else{
								showToast(getString(R.string.order_wrong));
							}
						}else{
							showToast(getString(R.string.net_work_not_use));
						}
					}else if("2".equals(backOrder.getState())){
						showToast(getString(R.string.do_fial));
					}else if("3".equals(backOrder.getState())){
						showToast(getString(R.string.do_nonum_fial));
					}else{
						showToast(getString(R.string.do_fial));
					}
				}else{
					showToast(getString(R.string.do_fial));
				}
				break;
			default:
				break;
			}
		}

	};



	/**
	 * Flattens every cached store order into js, one entry per goods line, and puts each store's
	 * remark under its e_uid. Two stores with two and one items give three js entries.
	 */
	private void setJS() {
				List<Order> orderlist=Constant.cacheOrderlist;
				for(int i=0;i<orderlist.size();i++){
					List<Order> itemOrderlist=orderlist.get(i).getOrderList();
					if(itemOrderlist.size()>0){
						for(int j=0;j<itemOrderlist.size();j++){
							JSONObject jso= new JSONObject();
							Double.parseDouble(itemOrderlist.get(j).getPrice());
							try {
								jso.put("e_uid", itemOrderlist.get(j).getE_uid());
								jso.put( "gid",itemOrderlist.get(j).getGid());
								jso.put("number", itemOrderlist.get(j).getCount());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							js.put(jso);
						}
					}
					if(orderlist.get(i)!=null
							&&orderlist.get(i).getE_uid()!=null
							&&orderlist.get(i).getRemark()!=null){
						try {
							remarkjs.put( orderlist.get(i).getE_uid(),orderlist.get(i).getRemark());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
	}

	/**
	 * Disables pay until message 12 re-enables it, so a second tap cannot send a second request
	 * while one is in flight.
	 */
	private void submitOrderInfo() {
		pay.setEnabled(false);
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id",getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				if(remarkjs.length()>0){
					pram.put("remark", remarkjs.toString());
				}
				pram.put("fromCart", fromCart);
				pram.put("orderInfo",js.toString());
				Log.i("wowo","js"+js.toString()+remarkjs.length());
				// When the local claim is "1", the request sends claim "2" with the chosen address
				// id; for any other value it sends claim "1" and no address.
				if("1".equals(claim)){
					pram.put("claim", "2");
					pram.put("address", id);
				}else{
					pram.put("claim", "1");
				}
				pram.put("tel", usertel);
				String res = httpUtil.doPost(getString(R.string.ip).
						concat(getString(R.string.submitOrder_url)), pram);
				Log.i("wowo","res"+res);
				backOrder = null;
				if (res != null && !"".equals(res)) {
					try {
						backOrder = Utils.analySubmitOrder(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg=Message.obtain();
				msg.obj=backOrder;
				msg.what=12;
				handler.sendMessage(msg);
			}
		});
	}

	private void getIntentData() {
		Intent in = getIntent();
		if (in.hasExtra("id")) {
			this.id = getIntent().getStringExtra("id");
		}
		if (in.hasExtra("totalPrice")) {
			// Only set when the extra is present, so a static value from an earlier instance
			// survives otherwise.
			totalPrice = getIntent().getDoubleExtra("totalPrice", 0);
		}
		if (in.hasExtra("info")) {
			this.info = getIntent().getStringExtra("info");
			
		}
		if (in.hasExtra("fromCart")) {
			this.fromCart = getIntent().getStringExtra("fromCart");
			
		}
		if (in.hasExtra("claim")) {
			this.claim = getIntent().getStringExtra("claim");
			
		}
		if (in.hasExtra("goodsName")) {
			Log.v("Message", in.getStringExtra("goodsName"));            
		} else {
			Log.v("Message", "goods has no name");
		}
	}

	@Override
	protected void onDestroy()
	{        
		super.onDestroy();        
		unregisterReceiver(mBroadcastReceiver);
		// Resets the cart screen's static selection flags so that it starts unselected when shown
		// again.
		MyShopCarActivity.flag=false;
		MyShopCarActivity.isSelect=false;
		MyShopCarActivity.isAllSelect=false;
		// Makes getDefAddress skip its request if it is called after destroy.
		manager=null;
	} 

	/**
	 * Sums each cached order's totalPrice (skipping null or empty) and freight (skipping
	 * unparsable values). For example, orders at 30.5 and 20 with freight 5 and 0 show
	 * subTwoNum(55.5) followed by "(运费：5.0)". yunfei is never reset, so a second call would add
	 * the freight again.
	 */
	private void showTotalPrice() {
		Double totalPrice=0.0;
		for(int i=0;i<Constant.cacheOrderlist.size();i++){
			if(Constant.cacheOrderlist.get(i)!=null&&Constant.cacheOrderlist.get(i).getTotalPrice()!=null
					&&!"".equals(Constant.cacheOrderlist.get(i).getTotalPrice())){
				Double price=Double.parseDouble(Constant.cacheOrderlist.get(i).getTotalPrice());
				totalPrice+=price;
			}
			if(Constant.cacheOrderlist.get(i)!=null&&Constant.cacheOrderlist.get(i).getFreight()!=null){
				try{
					yunfei+=Double.valueOf(Constant.cacheOrderlist.get(i).getFreight());
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}

		}
		if(yunfei!=0){
			submitorder_totalprice.setText(subTwoNum(totalPrice+yunfei)+"(运费："+yunfei+")");
		}else{
			submitorder_totalprice.setText(subTwoNum(totalPrice));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		Pattern p;
		Matcher matcher;
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.add_address:
		case R.id.show_address:
			// Writes list back to the shared cache before leaving. MyAddressActivity answers
			// through onActivityResult with result 600 (an address was picked) or 601 (the
			// selection was cleared).
			Constant.cacheOrderlist=list;
			it.setClass(getApplicationContext(), MyAddressActivity.class);
			startActivityForResult(it,100);
			break;
		case R.id.pay:
			usertel=tel.getText().toString();
			if(!TextUtils.isEmpty(tel.getText())){
				// Accepts 11 digits starting with 1 and then 3, 4, 5 or 8: "13812345678" passes,
				// "12345678901" fails at the second digit.
				String REGEX = "^[1][3458]\\d{9}$";
				p = Pattern.compile(REGEX);
				matcher = p.matcher(usertel);
				if(!matcher.find()){
					showToast("请输入正确的手机号码");
				}else{
					if(claim != null && "2".equals(claim)){//自提
						setJS();
						submitOrderInfo();
					}else{
						// For delivery, an address text other than the "添加地址" placeholder and a
						// non-empty id are both needed before submitting.
						if(!TextUtils.isEmpty(address_info.getText())&&!address_info.getText().toString().equals("添加地址")&&(id!=null&&!id.equals(""))){
							setJS();
							submitOrderInfo();
						}else{
							showToast("请填写收货地址");
						} 
					}
				}
			}else{
				showToast("请填写手机号码");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 600){
			if(data != null){
				if(data.hasExtra("id")){
					this.id = data.getStringExtra("id");
				}
				if(data.hasExtra("info")){
					info = data.getStringExtra("info");
					if(address_info != null){
						if(!"".equals(Constant.address)){
							info=Constant.address;
						}
						address_info.setText(String.valueOf(info));
					}
				}

			}
		}else if(resultCode == 601){
			// Clearing id makes the next onResume fetch the default address again.
			this.id="";
		}
	}

	/**
	 * Builds the payment subject as "nameXcount," for every line item. Items A×2 and B×1 give
	 * "AX2,BX1,", and an empty cart gives "".
	 */
	public String  getOrderGoodsName() {
		String goodsName="";
		for (Order so : list) {
			for (Order order : so.getOrderList()) {
				goodsName += order.getGoodsName()+"X"+order.getCount()+",";
			}
		}
		return goodsName;
	}    
}
