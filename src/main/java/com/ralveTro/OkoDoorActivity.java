/*
 * Drives a door-opening screen as a state machine over one int, curState. onCreate picks the first
 * state from the stored user type. It registers a receiver for device-list and open-result
 * broadcasts and chooses Bluetooth or Wi-Fi as the link. changeState holds every state from
 * NOBOUND upward back unless that link is on, and processState then shows the matching panels and
 * starts the search, enable request or dialog that the state needs. Buttons, list taps, the
 * receiver and returns from the login, binding and settings screens all feed back into
 * changeState. A handler message closes the screen after a successful open unless a later state
 * change cancels it.
 */
package com.ralveTro;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.brc.AppContext;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.ui.boundhouse.BoundHouseActivity;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.widget.CommonDialog;
import com.renvelor.brc.widget.RippleLayout;
import com.vallevel.life.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OkoDoorActivity extends BaseActivity {
	private TextView title;
	private View returnBtn;
	private View refresh;

	public static final int LOGIN_CODE = 1;
	public static final int BOUND_CODE = 2;
	private static final int BLUETOOTH_DISCOVERABLE_DURATION = 250;
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
	private static final int REQUEST_CODE_BLUETOOTH_ON = 1313;
	private static final int REQUEST_CODE_WIFI_ON = 1414;

	private LinearLayout ll_bound, ll_login, ll_door, ll_info, ll_list_door,
			ll_WiFi, ll_bt;
	private Button bt_bound;
	private Button bt_login;
	private Button bt_shake_open_door;
	private Button bt_nor_open_door;
	private Button bt_refresh_wifi;
	private Button bt_refresh_bt;
	private RippleLayout rl_door;
	private Button bt_door_an;
	private ImageView iv_step;
	private TextView tv_state_info;
	private TextView tv_warning_info;
	private TextView tv_shake;
	private Button bt_close;
	private int mState = 0;
	private int DoorType = 0;
	/**
	 * Current UI state, one of the codes below; onCreate replaces this starting value in every
	 * branch before first use.
	 */
	private int curState = 3;

	/**
	 * State codes; changeState passes IDLE and NOLOGIN through as they are, and holds every code
	 * from NOBOUND up back unless the chosen link is on.
	 */
	private final int IDLE = 0; // 空闲
	private final int NOLOGIN = 1; // 未登陆
	private final int NOBOUND = 2; // 未绑定房子
	private final int SEARCH_AND_OPEN_DOOR = 3; // 开门中
	private final int MULT_RESULT_SEARCH = 4; // 多房子
	private final int NO_RESULT_SEARCH = 5; // 查找房子失败

	private final int OPENSUCCESS = 6; // 开门成功
	private final int OPENFAIL = 7; // 开门失败
	private final int OPENNING = 8; // 开门中
	private final int NO_OPEN_BT = 9; // 没有打开蓝牙
	private final int NO_OPEN_WIFi = 10; // 没有打开wifi

	private String userType;
	/**
	 * 1 selects the Bluetooth path and any other value the Wi-Fi path in getWifiOrBtState and
	 * changeState; onCreate sets 1 or 2 from Config.isSupporBle().
	 */
	private int openDoorType = 1;

	/**
	 * Rows for the door list; the adapter is given this same list object, so the receiver edits it
	 * in place and then notifies the adapter.
	 */
	private ArrayList<Owners> alOwers = new ArrayList<Owners>();
	ListView list_door;
	OwnersItemAdapter adapter;
	/**
	 * Stamp of the latest search start, written by searchAndOpenDoor as 14 digits in
	 * yyyyMMddHHmmss form; static, so it outlives the screen.
	 */
	public static String openStartTime = "";

	/**
	 * Main-thread handler whose only action is message 1, which closes the screen; processState
	 * posts it after a successful open, and changeState, the close button and onDestroy remove it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created and registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver SearchDeviceReceiver;
	BroadcastReceiver SearchControllerSNReceiver;
	BroadcastReceiver SearchWifiReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oko_door);
		// Stored user type picks the first state: empty means not logged in, "3" goes straight to
		// searching, and any other value means logged in with no house bound.
		SpUtil spUtil = new SpUtil(activity);
		userType = spUtil.getStringValue("userType");
		if (userType.equals("")) {
			curState = NOLOGIN;
		} else if (userType.equals("3")) {
			curState = SEARCH_AND_OPEN_DOOR;
		} else {
			curState = NOBOUND;
		}
		SearchDeviceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("WifiAdmin", intent.getAction());
				// Device-list broadcast: replaces the list rows and, when a list is attached,
				// switches to the multi-door list.
				if ("com.renvelor.brc.openDoor.SearchDeviceReceiver".equals(intent
						.getAction())) {
					// The list is cleared even when no new list arrives. In that case the screen
					// shows an empty list.
					if (alOwers != null) {
						alOwers.clear();
						adapter.notifyDataSetChanged();
					}
					ArrayList<Owners> listobj = (ArrayList<Owners>) intent
							.getSerializableExtra("listobj");
					if (listobj != null) {
						for (int i = 0; i < listobj.size(); i++) {
							Owners item = listobj.get(i);
							alOwers.add(item);
						}
						// Requested even if the attached list is empty; changeState may still
						// divert to a radio-off state.
						changeState(MULT_RESULT_SEARCH);
					}
				} else if ("com.renvelor.brc.openDoor.result".equals(intent
						.getAction())) {
					// Result codes are 1 for success, 0 for failure and 2 for no device found. A
					// missing extra reads as 0 and so counts as a failure, and any other value
					// leaves the state unchanged.
					if (intent.getIntExtra("result", 0) == 1) {
						changeState(OPENSUCCESS);
						MobclickAgent.onEvent(OkoDoorActivity.this,
								"doors_success");
					} else if (intent.getIntExtra("result", 0) == 0) {
						changeState(OPENFAIL);
						MobclickAgent.onEvent(OkoDoorActivity.this,
								"doors_fail");
					} else if (intent.getIntExtra("result", 0) == 2) {
						changeState(NO_RESULT_SEARCH);
					}
				}

				// Ends an ordered broadcast here so lower-priority receivers of the same actions
				// do not also get it; the 9999 priority set below puts this receiver ahead of
				// them.
				abortBroadcast();
			}

		};

		IntentFilter WifiReceiverfilter = new IntentFilter();
		WifiReceiverfilter.addAction("com.renvelor.brc.openDoor.SearchDeviceReceiver");
		WifiReceiverfilter.addAction("com.renvelor.brc.openDoor.result");
		WifiReceiverfilter.setPriority(9999);

		// From API 33 a runtime-registered receiver must state whether other apps may reach it;
		// RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(SearchDeviceReceiver, WifiReceiverfilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(SearchDeviceReceiver, WifiReceiverfilter);
		}
		if (Config.isSupporBle()) {
			openDoorType = 1;
		} else {
			openDoorType = 2;
		}
		// initView must run before getShakeSwitchState and changeState, since both write to views
		// it looks up; getShakeSwitchState is called here only to set the toggle label.
		initView();
		getShakeSwitchState();
		changeState(curState);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ll_bound = (LinearLayout) findViewById(R.id.ll_bound);
		ll_login = (LinearLayout) findViewById(R.id.ll_login);
		ll_door = (LinearLayout) findViewById(R.id.ll_door);
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		ll_list_door = (LinearLayout) findViewById(R.id.ll_list_door);
		ll_WiFi = (LinearLayout) findViewById(R.id.ll_WiFi);
		ll_bt = (LinearLayout) findViewById(R.id.ll_bt);

		rl_door = (RippleLayout) findViewById(R.id.rl_door);
		iv_step = (ImageView) findViewById(R.id.iv_step);
		bt_close = (Button) findViewById(R.id.bt_close);
		bt_bound = (Button) findViewById(R.id.bt_bound);
		bt_login = (Button) findViewById(R.id.bt_login);

		bt_shake_open_door = (Button) findViewById(R.id.bt_shake_open_door);
		bt_nor_open_door = (Button) findViewById(R.id.bt_nor_open_door);
		bt_door_an = (Button) findViewById(R.id.bt_door_an);
		bt_refresh_wifi = (Button) findViewById(R.id.bt_refresh_wifi);
		bt_refresh_bt = (Button) findViewById(R.id.bt_refresh_bt);
		tv_state_info = (TextView) findViewById(R.id.tv_state_info);
		tv_warning_info = (TextView) findViewById(R.id.tv_warning_info);
		tv_shake = (TextView) findViewById(R.id.tv_shake);

		ll_bound = (LinearLayout) findViewById(R.id.ll_bound);
		ll_login = (LinearLayout) findViewById(R.id.ll_login);
		ll_door = (LinearLayout) findViewById(R.id.ll_door);
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		ll_list_door = (LinearLayout) findViewById(R.id.ll_list_door);
		refresh = findViewById(R.id.refresh);
		// Toggles shake-to-open. The stored flag flips between 1 and 0, the label follows, and the
		// app-level service is bound or unbound to match.
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getShakeSwitchState() == 1) {
					toast("摇一摇开门功能已关闭");
					setShakeSwitchState(0);
					AppContext.getInstance().unBind();
					MobclickAgent.onEvent(OkoDoorActivity.this,
							"close_shake");
				} else {
					toast("摇一摇开门功能已开启");
					setShakeSwitchState(1);
					AppContext.getInstance().bindService();
					MobclickAgent.onEvent(OkoDoorActivity.this,
							"open_shake");
				}

			}
		});
		returnBtn = findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Retry after Wi-Fi was off: searches again if Wi-Fi is now on, otherwise offers the
		// settings dialog.
		bt_refresh_wifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isWifiEnabled()) {
					changeState(SEARCH_AND_OPEN_DOOR);

				} else {
					showSetWifiDialog();

				}

			}
		});
		// Retry after Bluetooth was off: searches again if it is now on, otherwise asks the system
		// to enable it.
		bt_refresh_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isBtEnabled()) {
					changeState(SEARCH_AND_OPEN_DOOR);

				} else {
					turnOnBluetooth();

				}

			}
		});
		// Keeps the screen open after a success by cancelling the pending auto-close message, then
		// hides itself.
		bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mHandler.removeMessages(1);
				bt_close.setVisibility(View.INVISIBLE);
			}
		});
		// Opens the binding screen for a result; onActivityResult handles its return under
		// BOUND_CODE.
		bt_bound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(OkoDoorActivity.this,
						BoundHouseActivity.class);
				intent.putExtra("isToMain", false);
				startActivityForResult(intent, BOUND_CODE);
				MobclickAgent.onEvent(OkoDoorActivity.this,
						"doors_boundhouse");
			}
		});
		// Opens the login screen for a result; onActivityResult re-reads the user type under
		// LOGIN_CODE.
		bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(OkoDoorActivity.this,
						LoginActivity.class);
				intent.putExtra("isToMain", false);
				startActivityForResult(intent, LOGIN_CODE);
				MobclickAgent.onEvent(OkoDoorActivity.this, "doors_log");
			}
		});

		// Starts the search directly, because the OPENNING state does not search by itself. If the
		// link is off, changeState shows the radio-off state instead, though the search has
		// already been started.
		bt_door_an.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchAndOpenDoor();
				changeState(OPENNING);

			}
		});
		initListView();
	}

	private void initListView() {

		list_door = (ListView) findViewById(R.id.list_door);
		adapter = new OwnersItemAdapter(OkoDoorActivity.this, alOwers);
		list_door.setAdapter(adapter);
		list_door.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the tapped door with a one-based index: the first row sends 1, the third
				// sends 3.
				LanOpenDoorUtils.getSingle(
						(AppContext) getApplicationContext())
						.openDoor(position + 1);
				changeState(OPENNING);

			}
		});

	}

	/**
	 * Reads the shake flag from its own preferences file, as 0 when never set, and sets the toggle
	 * label to offer the opposite action; returns 1 when shake-to-open is on.
	 */
	private int getShakeSwitchState() {
		int num = 0;
		SharedPreferences openDoor = getSharedPreferences("IsSensorOpenDoor",
				Context.MODE_PRIVATE);
		num = openDoor.getInt("IsSensorOpenDoor", 0);
		if (num == 1) {
			tv_shake.setTextColor(Color.parseColor("#666666"));
			tv_shake.setText("关闭摇一摇");
		} else {
			tv_shake.setTextColor(Color.parseColor("#2BB2C1"));
			tv_shake.setText("开启摇一摇");
		}

		return num;
	}

	private void setShakeSwitchState(int flag) {
		SharedPreferences openDoor = getSharedPreferences("IsSensorOpenDoor",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor openDoorEditor = openDoor.edit();

		openDoorEditor.putInt("IsSensorOpenDoor", flag);
		// commit writes synchronously, so a getShakeSwitchState call right after sees the new
		// value.
		openDoorEditor.commit();
		if (flag == 1) {
			tv_shake.setTextColor(Color.parseColor("#666666"));
			tv_shake.setText("关闭摇一摇");
		} else {
			tv_shake.setTextColor(Color.parseColor("#2BB2C1"));
			tv_shake.setText("开启摇一摇");
		}

	}

	private void openWifi() {

		WifiManager mWifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager != null && !mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}

	}

	/**
	 * 用于确定WiFi是否开启
	 */
	private boolean isWifiEnabled() {

		WifiManager mWifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		// A missing Wi-Fi service counts as Wi-Fi off.
		if (mWifiManager != null) {
			return mWifiManager.isWifiEnabled();
		} else {

			return false;
		}

	}

	/**
	 * 用于确定此设备蓝牙功能是否开启
	 */
	public static boolean isBtEnabled() {
		BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();

		// getDefaultAdapter returns null on hardware without Bluetooth, which is reported here as
		// off.
		if (blueadapter != null) {

			return blueadapter.isEnabled();
		} else {
			return false;
		}

	}

	private void showSetWifiDialog() {
		// The cancel button only closes the dialog; the settings button opens system Wi-Fi
		// settings, whose return is handled under REQUEST_CODE_WIFI_ON.
		new CommonDialog.noIconBuilder(OkoDoorActivity.this)
				.setMessage("打开WIFI允许“生活家”连接到配件 ")
				.setLeftButtonText("取消")
				.setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.cancel();
					}
				}).setRightButtonText("设置")
				.setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.cancel();
						gotoWifiSetting();
					}
				}).create();
	}

	private void showSetBtDialog() {
		new CommonDialog.noIconBuilder(OkoDoorActivity.this)
				.setMessage("打开蓝牙允许“生活家”连接到配件")
				.setLeftButtonText("取消")
				.setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.cancel();
					}
				}).setRightButtonText("设置")
				.setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.cancel();
						gotoBtSetting();
					}
				}).create();
	}

	/**
	 * 前往WIFI系统设置
	 */
	private void gotoWifiSetting() {
		// Both branches use the same request code, so onActivityResult rechecks Wi-Fi whichever
		// settings screen was opened.
		if (Build.VERSION.SDK_INT > 10) {
			// 3.0以上的有这个
			Intent intent = new Intent(
					android.provider.Settings.ACTION_WIFI_SETTINGS);
			startActivityForResult(intent, REQUEST_CODE_WIFI_ON);
		} else {
			// 以前版本的
			Intent intent = new Intent(
					android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			startActivityForResult(intent, REQUEST_CODE_WIFI_ON);
		}
	}

	/**
	 * 前往蓝牙的配置界面
	 */
	private void gotoBtSetting() {

		Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivity(intent);
	}

	/**
	 * 获取蓝牙或WiFi的状态
	 */
	private boolean getWifiOrBtState() {
		// Checks only the link chosen in onCreate; the other radio's state is ignored.
		if (openDoorType == 1) {
			return isBtEnabled();
		} else {
			return isWifiEnabled();
		}
	}

	private void turnOnBluetooth() {

		// System prompt to turn Bluetooth on; RESULT_OK on return restarts the search in
		// onActivityResult, and a refusal leaves the Bluetooth-off panel shown.
		Intent requestBluetoothOn = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(requestBluetoothOn, REQUEST_CODE_BLUETOOTH_ON);
	}

	/**
	 * 切换UI
	 * 
	 * @param state
	 *            UI的状态
	 */
	private void changeState(int state) {

		// Any state above 1 needs the chosen link on. For example, with openDoorType 1 and
		// Bluetooth off, a request for OPENSUCCESS becomes NO_OPEN_BT, while IDLE and NOLOGIN pass
		// through unchanged.
		if (state > IDLE + 1) {

			if (getWifiOrBtState()) {
				curState = state;
			} else if (openDoorType == 1) {
				curState = NO_OPEN_BT;
			} else {
				curState = NO_OPEN_WIFi;
			}

		} else {
			curState = state;
		}
		// Every transition first cancels a pending auto-close and stops the ripple, so only states
		// that restart them leave them running.
		mHandler.removeMessages(1);
		rl_door.stopRippleAnimation();
		processState(curState);

	}

	/**
	 * 处理UI
	 * 
	 * @param state
	 */
	private void processState(int state) {
		// Each branch sets the same eight views, so nothing from the previous state stays visible;
		// a state value that matches no branch changes nothing.
		if (state == IDLE) {
			ll_login.setVisibility(View.GONE);
			ll_bound.setVisibility(View.GONE);
			bt_close.setVisibility(View.INVISIBLE);
			ll_list_door.setVisibility(View.GONE);
			tv_state_info.setVisibility(View.GONE);
			rl_door.setVisibility(View.GONE);
			ll_bt.setVisibility(View.GONE);
			ll_WiFi.setVisibility(View.GONE);

		} else if (state == NOLOGIN) {

			ll_login.setVisibility(View.VISIBLE);
			ll_bound.setVisibility(View.GONE);
			bt_close.setVisibility(View.INVISIBLE);
			ll_list_door.setVisibility(View.GONE);
			tv_state_info.setVisibility(View.GONE);
			rl_door.setVisibility(View.GONE);
			ll_bt.setVisibility(View.GONE);
			ll_WiFi.setVisibility(View.GONE);

		} else if (state == IDLE) {
			ll_login.setVisibility(View.GONE);
			ll_bound.setVisibility(View.GONE);
			bt_close.setVisibility(View.INVISIBLE);
			ll_list_door.setVisibility(View.GONE);
			tv_state_info.setVisibility(View.GONE);
			rl_door.setVisibility(View.VISIBLE);
			ll_bt.setVisibility(View.GONE);
			ll_WiFi.setVisibility(View.GONE);
		} else if (state == NOBOUND) {
			ll_bound.setVisibility(View.VISIBLE);
			ll_login.setVisibility(View.GONE);
			bt_close.setVisibility(View.INVISIBLE);
			ll_list_door.setVisibility(View.GONE);
			tv_state_info.setVisibility(View.GONE);
			rl_door.setVisibility(View.GONE);
			ll_bt.setVisibility(View.GONE);
			ll_WiFi.setVisibility(View.GONE);
		} else if (state == SEARCH_AND_OPEN_DOOR) {
			ll_bound.setVisibility(View.GONE);
			ll_login.setVisibility(View.GONE);
			bt_close.setVisibility(View.INVISIBLE);
			ll_list_door.setVisibility(View.GONE);
			rl_door.setVisibility(View.VISIBLE);
			tv_state_info.setVisibility(View.VISIBLE);
			ll_bt.setVisibility(View.GONE);
			ll_WiFi.setVisibility(View.GONE);
			tv_state_info.setText("正在开门，请稍后...");
			tv_state_info.setTextColor(Color.parseColor("#2BB2C1"));
			// The search starts here, so every path into SEARCH_AND_OPEN_DOOR (startup, the retry
			// buttons and returns from login, binding or settings) sends a new search.
			searchAndOpenDoor();
			rl_door.startRippleAnimation();

		} else if (state == OPENSUCCESS) {
			ll_bound.setVisibility(View.GONE);
			ll_login.setVisibility(View.GONE);
			rl_door.setVisibility(View.VISIBLE);
			ll_list_door.setVisibility(View.GONE);
			tv_state_info.setVisibility(View.VISIBLE);
			bt_close.setVisibility(View.VISIBLE);
			ll_bt.setVisibility(View.GONE);
			ll_WiFi.setVisibility(View.GONE);
			// 5秒后自动返回
			tv_state_info.setText("开门成功，主人欢迎回家！");
			tv_state_info.setTextColor(Color.parseColor("#2BB2C1"));
			// Message 1 closes the screen after 5 * 1000 = 5000 ms unless changeState, the close
			// button or onDestroy removes it first.
			mHandler.sendEmptyMessageDelayed(1, 5 * 1000);
		} else if (state == OPENFAIL) {
			ll_bound.setVisibility(View.GONE);
			ll_login.setVisibility(View.GONE);
			bt_close.setVisibility(View.INVISIBLE);
			ll_list_door.setVisibility(View.GONE);
			rl_door.setVisibility(View.VISIBLE);
			tv_state_info.setVisibility(View.VISIBLE);
			ll_bt.setVisibility(View.GONE);
			ll_WiFi.setVisibility(View.GONE);
			tv_state_info.setText("开门超时，请重试");
			tv_state_info.setTextColor(Color.parseColor("#FF9515"));
		} else if (state == MULT_RESULT_SEARCH) {
			ll_bound.setVisibility(View.GONE);
			ll_login.setVisibility(View.GONE);
			bt_close.setVisibility(View.INVISIBLE);
			ll_list_door.setVisibility(View.VISIBLE);
			tv_state_info.setVisibility(View.GONE);
			rl_door.setVisibility(View.GONE);
			ll_bt.setVisibility(View.GONE);
			ll_WiFi.setVisibility(View.GONE);
			// Redraws rows that the receiver has just put into the shared list.
			adapter.notifyDataSetChanged();
		} else if (state == NO_RESULT_SEARCH) {
			ll_bound.setVisibility(View.GONE);
			ll_login.setVisibility(View.GONE);
			bt_close.setVisibility(View.INVISIBLE);
			ll_list_door.setVisibility(View.GONE);
			rl_door.setVisibility(View.VISIBLE);
			tv_state_info.setVisibility(View.VISIBLE);
			ll_bt.setVisibility(View.GONE);
			ll_WiFi.setVisibility(View.GONE);
			tv_state_info.setText("没有检测到设备，请靠近门禁");
			tv_state_info.setTextColor(Color.parseColor("#FF9515"));
		} else if (state == OPENNING) {
			ll_bound.setVisibility(View.GONE);
			ll_login.setVisibility(View.GONE);
			bt_close.setVisibility(View.INVISIBLE);
			ll_list_door.setVisibility(View.GONE);
			rl_door.setVisibility(View.VISIBLE);
			tv_state_info.setVisibility(View.VISIBLE);
			ll_bt.setVisibility(View.GONE);
			ll_WiFi.setVisibility(View.GONE);
			tv_state_info.setText("正在开门，请稍后...");
			tv_state_info.setTextColor(Color.parseColor("#2BB2C1"));
			rl_door.startRippleAnimation();

		} else if (state == NO_OPEN_BT) {
			ll_login.setVisibility(View.GONE);
			ll_bound.setVisibility(View.GONE);
			bt_close.setVisibility(View.INVISIBLE);
			ll_list_door.setVisibility(View.GONE);
			tv_state_info.setVisibility(View.GONE);
			rl_door.setVisibility(View.GONE);
			ll_WiFi.setVisibility(View.GONE);
			ll_bt.setVisibility(View.VISIBLE);
			// Asks to turn Bluetooth on each time this state is entered; the answer returns under
			// REQUEST_CODE_BLUETOOTH_ON.
			turnOnBluetooth();

		} else if (state == NO_OPEN_WIFi) {
			ll_login.setVisibility(View.GONE);
			ll_bound.setVisibility(View.GONE);
			bt_close.setVisibility(View.INVISIBLE);
			ll_list_door.setVisibility(View.GONE);
			tv_state_info.setVisibility(View.GONE);
			rl_door.setVisibility(View.GONE);
			ll_WiFi.setVisibility(View.VISIBLE);
			ll_bt.setVisibility(View.GONE);
			// Offers Wi-Fi settings each time this state is entered; the panel stays until a retry
			// or a return from settings finds Wi-Fi on.
			showSetWifiDialog();

		}
	}

	public static String getNowDateString() {
		Date currentTime = new Date();
		// A new formatter on each call, in the device's default time zone; the 14-digit,
		// year-first output makes later stamps sort higher as strings.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	private void searchAndOpenDoor() {
		Log.i("OkoDoorActivity", "SearchAndOpenDoor");
		// On the Wi-Fi path the WifiAdmin singleton is obtained before the search; the returned
		// object is not kept here.
		if (!Config.isSupporBle()) {
			WifiAdmin.getSingle(getBaseContext());

		}
		// Records the start time before handing the search to the shared LanOpenDoorUtils
		// instance.
		openStartTime = getNowDateString();
		LanOpenDoorUtils.getSingle((AppContext) getApplicationContext())
				.SearchAndOpenDoor();

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver from onCreate and drops any pending auto-close, so the handler
		// does not call finish on a destroyed screen.
		unregisterReceiver(SearchDeviceReceiver);
		mHandler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Re-reads the stored user type after login; the literals 3 and 2 are SEARCH_AND_OPEN_DOOR
		// and NOBOUND. User type "3" starts a search, any other non-empty type asks for binding,
		// and an empty type or a cancelled login keeps the current state.
		case LOGIN_CODE:
			SpUtil spUtil = new SpUtil(activity);
			userType = spUtil.getStringValue("userType");
			switch (resultCode) {
			case Activity.RESULT_OK:
				if (userType.equals("3")) {
					changeState(3);
				} else if (!userType.equals("")) {
					changeState(2);
				}
				break;
			}
			break;
		case BOUND_CODE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// A successful binding goes straight to searching.
				changeState(3);
				break;
			}
			break;
		case REQUEST_CODE_BLUETOOTH_ON:
			switch (resultCode) {
			case Activity.RESULT_OK:
				changeState(SEARCH_AND_OPEN_DOOR);
				break;
			}
			break;
		case REQUEST_CODE_WIFI_ON:
			// The result code is not checked here; Wi-Fi is tested directly, and if it is still
			// off the current state stays.
			if (isWifiEnabled()) {
				changeState(SEARCH_AND_OPEN_DOOR);
			}
			break;
		}
	}

	/**
	 * Adapter over the activity's door list, one TextView row per entry showing its name; the list
	 * is shared, so changes appear only after notifyDataSetChanged.
	 */
	public class OwnersItemAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<Owners> owners;

		public OwnersItemAdapter(Context context, ArrayList<Owners> data) {
			this.context = context;
			this.owners = data;
		}

		@Override
		public int getCount() {

			// A null list shows as zero rows.
			return owners == null ? 0 : owners.size();
		}

		@Override
		public Owners getItem(int position) {

			return owners.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Row id is its position; the click handler uses the position, not this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final int index = position;
			// Inflates a row only when no recycled view is given; the root of data_item_owers is
			// cast to TextView, so that layout's root must be a TextView.
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.data_item_owers, null);
				holder = new ViewHolder();
				holder.doorName = (TextView) convertView;

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Runs for new and recycled rows alike, so a reused view always gets the name for its
			// current position.
			holder.doorName.setText(getItem(index).getName());

			return convertView;
		}

		class ViewHolder {
			TextView doorName;
		}

	}
}
