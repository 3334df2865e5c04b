/*
 * Lets the user pick a house to pay for from one of two server lists, selected by the "chooseType"
 * extra: 1 queries shop houses from the payment service, and any other value queries property
 * houses. initView reads the extras and wires the list, add and return buttons. initData then
 * checks the network and sends the matching POST, and its callback fills the list and installs the
 * adapter. Tapping a row returns that house as "currentHouse" through setResult and finishes.
 * Adding a house opens a binding screen and reloads when it succeeds. When "isNewHouse" is set,
 * leaving through the return button or the back key returns the first house.
 */
package com.renvelor.brc.ui.management;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvelor.brc.AppConfig;
import com.renvelor.brc.bean.PropertyHouseList;
import com.renvelor.brc.bean.ShopHouseList;
import com.renvelor.brc.bean.TWShopHouseList;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.boundhouse.BoundHouseActivity;
import com.renvelor.brc.ui.boundhouse.BoundPayHouseActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择商铺房源Activity
 */
public class ChoosePaymentHoustActivity extends BaseActivity {
	private View					return_btn;
	private ListView				pay_house;
	private PayHouseCheckAdapter	adapter;
	private Button					add_house;
	
	/**
	 * Request code shared by both binding screens; onActivityResult reloads only for this code
	 * together with RESULT_OK.
	 */
	private static final int	BOUND_PAY_HOUSE	=	0;

	/**
	 * Holds ShopHouseList or TWShopHouseList entries, chosen per row by "_payType", so every
	 * reader tests each entry with instanceof.
	 */
	private ArrayList<Object>				shopHouseList		=	new ArrayList<Object>();
	private ArrayList<PropertyHouseList>	propertyHouseList	=	new ArrayList<PropertyHouseList>();

	private boolean		isNewHouse;							// 是不是刚刚绑定了一个房源
	private String		payType;
	private int			chooseType	=	1;					// 1=商铺，其他=物业

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_payment_house_layout);
		initView();
		initData();
	}

	/**
	 * 初始化View和控件
	 */
	private void initView() {
		return_btn = findViewById(R.id.return_btn);
		pay_house = (ListView) findViewById(R.id.pay_house);
		add_house = (Button) findViewById(R.id.add_house);

		return_btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// chooseType is set once in initView, so only one of the two lists is ever filled,
				// and at most one block below sets the result.
				if(isNewHouse) {
					if(shopHouseList.size() > 0) {
						Intent intent = new Intent();
						Object house = shopHouseList.get(0);
						
						if (house instanceof ShopHouseList) {
							intent.putExtra("currentHouse", (ShopHouseList) house);
							intent.putExtra("payType", ((ShopHouseList) house)._payType);
						} else if (house instanceof TWShopHouseList) {
							intent.putExtra("currentHouse", (TWShopHouseList) house);
							intent.putExtra("payType", ((TWShopHouseList) house)._payType);
						}
						
						intent.putExtra("isNewHouse", isNewHouse);
						setResult(RESULT_OK, intent);
					}
					if(propertyHouseList.size() > 0) {
						Intent intent = new Intent();
						intent.putExtra("currentHouse", propertyHouseList.get(0));
						intent.putExtra("isNewHouse", isNewHouse);
						setResult(RESULT_OK, intent);
					}
				}
				// If neither list holds a house, no result is set and the caller receives
				// Android's default RESULT_CANCELED.
				finish();
			}
		});

		pay_house.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				
				// position indexes the same list that getCount used, so it matches the tapped row.
				if (1 == chooseType) {
					Object house = shopHouseList.get(position);

					if (house instanceof ShopHouseList) {
						intent.putExtra("currentHouse", (ShopHouseList) house);
						intent.putExtra("payType", ((ShopHouseList) house)._payType);
					} else if (house instanceof TWShopHouseList) {
						intent.putExtra("currentHouse", (TWShopHouseList) house);
						intent.putExtra("payType", ((TWShopHouseList) house)._payType);
					}
				} else {
					// Property houses are returned without a "payType" extra.
					intent.putExtra("currentHouse", propertyHouseList.get(position));
				}
				intent.putExtra("isNewHouse", isNewHouse);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		add_house.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Shop mode binds through BoundPayHouseActivity and other modes through
				// BoundHouseActivity; both use BOUND_PAY_HOUSE so a single reload path handles
				// either.
				if (1 == chooseType) {
					startActivityForResult(new Intent(ChoosePaymentHoustActivity.this, BoundPayHouseActivity.class),
								BOUND_PAY_HOUSE);
				} else {
					startActivityForResult(new Intent(ChoosePaymentHoustActivity.this, BoundHouseActivity.class),
							BOUND_PAY_HOUSE);
				}
			}
		});
		// These extras must be read before initData runs, because initData branches on chooseType;
		// reading them later would start the shop query with the default of 1.
		isNewHouse = getIntent().getBooleanExtra("isNewHouse", false);
		chooseType = getIntent().getIntExtra("chooseType", 1);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// With no network only the error page is shown; reLoading calls this method again to
		// retry.
		if (!AppUtils.checkNet(activity)) {
			showNetErrorPage();
		} else {
			showLoadingPage();
			if (1 == chooseType) {
				initPaymentHouse();
			} else {
				initPropertyHouse();
			}
		}
	}
	
	private void initPropertyHouse() {
		try {
			SpUtil	sp	=	new SpUtil(this);
			JSONObject	_json = new JSONObject();
			// The stored "contactId" is the only request field; putOpt leaves it out if the stored
			// value is null.
			_json.putOpt("contactId", sp.getStringValue("contactId"));
			OkHttpUtils.post("http://pm.example:8098/xt/app/queryArrayHouse.app"). //
								tag(this). //
								postJson(_json.toString()). //
								execute(propertyHouseCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success means "r" equals "0". The "data" array is parsed in one go into PropertyHouseList
	 * items and replaces the earlier contents. An empty array shows the blank page and leaves the
	 * earlier list and adapter in place. A missing "data" throws and shows the code error page.
	 */
	private OkHttpJsonCallback	propertyHouseCallback	=	new OkHttpJsonCallback() {
		@Override public void onJsonResponse(boolean isFromCache, JSONObject json, Request request, Response response) {
			if("0".equals(json.optString("r"))) {
				hideLoadingPage();
				try {
					JSONArray	houseList	=	json.getJSONArray("data");

					if(houseList.length() == 0) {
						showBlankPagePage();
					} else {
						propertyHouseList.clear();
						propertyHouseList.addAll(JSON.parseArray(houseList.toString(), PropertyHouseList.class));

						adapter = new PayHouseCheckAdapter();
						pay_house.setAdapter(adapter);
					}

				} catch (JSONException e) {
					showCodeErrorPage();
					e.printStackTrace();
				}
			} else {
				showCodeErrorPage();
				Toast.makeText(activity, json.optString("resultMessage"), Toast.LENGTH_LONG).show();
			}
		}

		// Transport and parse failures land here and show the error page without a message.
		@Override public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
			showCodeErrorPage();
		}
	};

	/**
	 * 查询缴费项目
	 */
	private void initPaymentHouse() {
		try {
			SpUtil	sp	=	new SpUtil(this);
			JSONObject	_json = new JSONObject();
			// The payment service expects an envelope: "service" names the call, and "args"
			// carries the stored contact id as "uid" and AppConfig.APP_TYPE as "manageType".
			_json.putOpt("service", "cn.vallevel.payservice-tw~api~G_AlreadyBindHouse");

			JSONObject	args = new JSONObject();
			args.putOpt("uid", sp.getStringValue("contactId"));
			args.putOpt("manageType", AppConfig.APP_TYPE);
			_json.putOpt("args", args);

			OkHttpUtils.post("http://pay.example/apitw/v8").tag(this). //
								postJson(_json.toString()). //
								execute(houseCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private OkHttpJsonCallback houseCallback = new OkHttpJsonCallback() {
		@Override public void onJsonResponse(boolean isFromCache, JSONObject json, Request request, Response response) {
			// Success means "resultCode" equals "200", and the houses are read from "resultData".
			// Any other code shows the error page and toasts "resultMessage".
			if ("200".equals(json.optString("resultCode"))) {
				hideLoadingPage();
				try {
					JSONArray houseList = json.getJSONArray("resultData");

					if (houseList.length() == 0) {
						showBlankPagePage();
					} else {
						shopHouseList.clear();

						for (int i = 0; i < houseList.length(); i++) {
							JSONObject	house	=	houseList.getJSONObject(i);
							// Each row is parsed by its own "_payType": "2" becomes
							// TWShopHouseList, and any other value becomes ShopHouseList,
							// including an absent one, since optString then yields "". For
							// example, [{"_payType":"2"},{"_payType":"1"}] yields a
							// TWShopHouseList followed by a ShopHouseList.
							if ("2".equals(house.optString("_payType"))) {
								shopHouseList.add(JSON.parseObject(house.toString(), TWShopHouseList.class));
							} else {
								shopHouseList.add(JSON.parseObject(house.toString(), ShopHouseList.class));
							}
						}

						// A new adapter is built on each load; it keeps no copy of the data and
						// reads the activity's lists directly.
						adapter = new PayHouseCheckAdapter();
						pay_house.setAdapter(adapter);
					}
				} catch (JSONException e) {
					showCodeErrorPage();
					e.printStackTrace();
				}
			} else {
				showCodeErrorPage();
				Toast.makeText(activity, json.optString("resultMessage"), Toast.LENGTH_LONG).show();
			}
		}

		@Override public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
			showCodeErrorPage();
		}
	};

	/**
	 * 适配器
	 */
	public class PayHouseCheckAdapter extends BaseAdapter {

		/**
		 * Count and items come from whichever list chooseType selects, matching the list the item
		 * click handler reads.
		 */
		public int getCount() {
			return 1 == chooseType ? shopHouseList.size() : propertyHouseList.size();
		}

		public Object getItem(int position) {
			return 1 == chooseType ? shopHouseList.get(position) : propertyHouseList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder kept in the view's tag. Text is set on every
		 * call, so a recycled row never shows a stale house.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final	ViewHolder vh;
			if(convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.bound_pay_house_check_item_layout, null);
				vh.project_tv = (TextView) convertView.findViewById(R.id.project_tv);
				vh.room_no_tv = (TextView) convertView.findViewById(R.id.room_no_tv);
				vh.select = (CheckBox) convertView.findViewById(R.id.select);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			if (1 == chooseType) {
				Object house = getItem(position);
				if (house instanceof ShopHouseList) {
					ShopHouseList yrShop = (ShopHouseList) getItem(position);
					// Shop rows join area and project, then building, floor and house name, each
					// separated by a single space.
					vh.project_tv.setText(yrShop.obj.area + " " + yrShop.obj.project);
					vh.room_no_tv.setText(yrShop.obj.build + " " + yrShop.obj.floor + " " + yrShop.obj.houseName);
				} else if (house instanceof TWShopHouseList) {
					TWShopHouseList twShop = (TWShopHouseList) getItem(position);
					vh.project_tv.setText(twShop.obj.CommName);
					vh.room_no_tv.setText(twShop.obj.RoomSign);
				}
			} else {
				PropertyHouseList property = (PropertyHouseList) getItem(position);
				vh.project_tv.setText(property.projectName);
				vh.room_no_tv.setText(property.resourceName);
			}

			// The checkbox is always hidden; a house is chosen by tapping its row.
			vh.select.setVisibility(View.GONE);

			return convertView;
		}

	}

	/**
	 * A retry from an error page reruns the whole load, including the network check.
	 */
	@Override public void reLoading() {
		super.reLoading();
		initData();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == BOUND_PAY_HOUSE && resultCode == RESULT_OK) {
			initData(); //--重读房源，显示新绑定的房源
		}
	}

	/**
	 * Mirrors the return button: with isNewHouse set, back returns the first house of the filled
	 * list and finishes. Otherwise the base class handles the key.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && isNewHouse) {
			if(shopHouseList.size() > 0) {
				Intent intent = new Intent();
				Object house = shopHouseList.get(0);

				if (house instanceof ShopHouseList) {
					intent.putExtra("currentHouse", (ShopHouseList) house);
					intent.putExtra("payType", ((ShopHouseList) house)._payType);
				} else if (house instanceof TWShopHouseList) {
					intent.putExtra("currentHouse", (TWShopHouseList) house);
					intent.putExtra("payType", ((TWShopHouseList) house)._payType);
				}
				intent.putExtra("isNewHouse", isNewHouse);
				setResult(RESULT_OK, intent);
			}
			if(propertyHouseList.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("currentHouse", propertyHouseList.get(0));
				intent.putExtra("isNewHouse", isNewHouse);
				setResult(RESULT_OK, intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Caches the three child views of a list row so getView skips findViewById on recycled rows.
	 */
	public static class ViewHolder {
		public TextView	project_tv;
		public TextView	room_no_tv;
		public CheckBox	select;
	}
}
