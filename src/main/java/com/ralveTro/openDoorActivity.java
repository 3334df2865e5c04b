/*
 * Drives a screen that searches the local Wi-Fi for door controllers of one type and opens those
 * doors by button. onCreate reads DoorType, registers a receiver for search and open-result
 * broadcasts, and then starts the search through the LanOpenDoorUtils singleton. Found doors
 * arrive as broadcasts, which the receiver turns into handler messages that reveal and label
 * buttons and set the status line. Each tap sends openDoor and disables that button, and a delayed
 * message re-enables it. Return and back both disconnect the Wi-Fi before finishing, and onDestroy
 * removes the receiver.
 */
package com.ralveTro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.AppContext;
import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;

public class openDoorActivity extends BaseActivity {

	private TextView title;
	private TextView stateinfo;
	private View refresh;
	private int mState = 0;
	private TextView btnOpenDoor1;
	private TextView btnOpenDoor2;
	private TextView btnOpenDoor3;
	private TextView btnOpenDoor4;
	BroadcastReceiver SearchControllerSNReceiver;
	BroadcastReceiver SearchWifiReceiver;

	private int DoorType = 0;
	private View returnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_door);
		// DoorType defaults to 0 when the extra is absent. Only 1 and 2 change the title, and any
		// other value keeps the layout's title. The value is passed unchanged to every search and
		// openDoor call.
		DoorType = getIntent().getIntExtra("DoorType", 0);
		title = (TextView) findViewById(R.id.form_title_tv);
		Log.d("result", " onCreate DoorType=" + DoorType);
		if (DoorType == 1) {
			title.setText(getString(R.string.text_front_door));
		} else if (DoorType == 2) {
			title.setText(getString(R.string.text_cell_door));
		}
		refresh = findViewById(R.id.refresh);
		// Refresh sends state 0, which falls through to the searching text in updateStateInfo. It
		// then restarts the search for the same DoorType.
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateStateInfo(0);
				LanOpenDoorUtils.getSingle((AppContext) getApplicationContext()).startSearchSNWifi(DoorType);
			}
		});
		returnBtn = findViewById(R.id.return_btn);
		stateinfo = (TextView) findViewById(R.id.stateinfo);
		// Both this button and onBackPressed disconnect the door Wi-Fi before finish(), so leaving
		// by either path drops the connection.
		returnBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LanOpenDoorUtils.getSingle((AppContext) getApplicationContext()).disconnectWifi();
				finish();
			}
		});
		btnOpenDoor1 = (TextView) findViewById(R.id.btnOpenDoor1);
		btnOpenDoor2 = (TextView) findViewById(R.id.btnOpenDoor2);
		btnOpenDoor3 = (TextView) findViewById(R.id.btnOpenDoor3);
		btnOpenDoor4 = (TextView) findViewById(R.id.btnOpenDoor4);
		// All four buttons share one listener, which tells them apart by view id.
		btnOpenDoor1.setOnClickListener(listener);
		btnOpenDoor2.setOnClickListener(listener);
		btnOpenDoor3.setOnClickListener(listener);
		btnOpenDoor4.setOnClickListener(listener);

		// With no handler given to registerReceiver, onReceive runs on the main thread. Open
		// results set the status line directly here, while found-door results are relayed through
		// the handler.
		SearchWifiReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("WifiAdmin", "SearchWifiReceiver onReceive");
				Log.i("WifiAdmin", intent.getAction());
				// Search and open results are handled. Broadcasts with any other action are ignored.
				if (Config.OPENDOOR_RESULT_ACTION.equals(intent.getAction())) {
					// 1 开门成功, 0 开门失败; 2 (no door) comes from the one-tap search only
					int result = intent.getIntExtra("result", 0);
					if (result != 2)
						updateStateInfo(result == 1 ? 1 : 2);
				} else if ("com.renvelor.brc.openDoor.SearchWifiReceiver".equals(intent
						.getAction())) {
					// A missing DoorID extra reads as 0 and is treated as "no door found", which
					// becomes message 4. Any other id becomes message 5, carrying the id in arg1
					// and the name in obj.
					int DoorID = intent.getIntExtra("DoorID", 0);
					Log.i("WifiAdmin", "SearchWifiReceiver onReceive DoorID="
							+ DoorID);
					String DoorName = intent.getStringExtra("DoorName");
					if (DoorID != 0) {
						Message msg = Message.obtain();
						msg.arg1 = DoorID;
						msg.what = 5;
						msg.obj = DoorName;
						handler.sendMessage(msg);
					} else {
						handler.sendMessage(handler.obtainMessage(4, null));
					}
				}
			}
		};

		IntentFilter WifiReceiverfilter = new IntentFilter();
		WifiReceiverfilter.addAction("com.renvelor.brc.openDoor.SearchWifiReceiver");
		WifiReceiverfilter.addAction(Config.OPENDOOR_RESULT_ACTION);
		// The receiver is registered before the search starts, so a result broadcast right after
		// the start is still received.
		// RECEIVER_NOT_EXPORTED (API 33 on) lets only this app's own door broadcasts in.
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(SearchWifiReceiver, WifiReceiverfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(SearchWifiReceiver, WifiReceiverfilter);
		}
		LanOpenDoorUtils.getSingle((AppContext) getApplicationContext()).startSearchSNWifi(DoorType);
	}

	/**
	 * Each case first disables its button and shows the invalid background, so repeated taps send
	 * no further request. A message 6 carrying that button's number re-enables it 2500 ms later,
	 * whatever the open result was.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// For example, button 1 sends openDoor(DoorType, 1), and after 2500 ms
			// setDoorBackground(1) makes it clickable again.
			case R.id.btnOpenDoor1:
				btnOpenDoor1.setBackgroundResource(R.drawable.btn_opendoor_invalid);
				btnOpenDoor1.setClickable(false);
				LanOpenDoorUtils.getSingle((AppContext) getApplicationContext()).openDoor(DoorType, 1);
				Message msg1 = Message.obtain();
				msg1.arg1 = 1;
				msg1.what = 6;
				handler.sendMessageDelayed(msg1, 2500);
				break;
			case R.id.btnOpenDoor2:
				btnOpenDoor2.setBackgroundResource(R.drawable.btn_opendoor_invalid);
				btnOpenDoor2.setClickable(false);
				LanOpenDoorUtils.getSingle((AppContext) getApplicationContext()).openDoor(DoorType, 2);
				Message msg2 = Message.obtain();
				msg2.arg1 = 2;
				msg2.what = 6;
				handler.sendMessageDelayed(msg2, 2500);
				break;
			case R.id.btnOpenDoor3:
				btnOpenDoor3.setBackgroundResource(R.drawable.btn_opendoor_invalid);
				btnOpenDoor3.setClickable(false);
				LanOpenDoorUtils.getSingle((AppContext) getApplicationContext()).openDoor(DoorType, 3);
				Message msg3 = Message.obtain();
				msg3.arg1 = 3;
				msg3.what = 6;
				handler.sendMessageDelayed(msg3, 2500);
				break;
			case R.id.btnOpenDoor4:
				btnOpenDoor4.setBackgroundResource(R.drawable.btn_opendoor_invalid);
				btnOpenDoor4.setClickable(false);
				LanOpenDoorUtils.getSingle((AppContext) getApplicationContext()).openDoor(DoorType, 4);
				Message msg4 = Message.obtain();
				msg4.arg1= 4;
				msg4.what = 6;
				handler.sendMessageDelayed(msg4, 2500);
			}
		}

	};

	/**
	 * The no-argument constructor runs during activity construction, so this handler is bound to
	 * the main looper and may touch views. Messages 2 to 4 map straight to the same
	 * updateStateInfo states, and any what value not listed is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				SoundPoolHandler sph = SoundPoolHandler
						.getSingle((AppContext) getApplicationContext());
				sph.playOpenSound();

			} else if (msg.what == 2) {
				updateStateInfo(2);
			} else if (msg.what == 3) {
				updateStateInfo(3);
			} else if (msg.what == 4) {
				updateStateInfo(4);
			} else if (msg.what == 5) {
				// An id outside 1 to 4 changes no button, but the status line still shows the
				// found state.
				updateDoor(msg.arg1, (String) msg.obj);
				updateStateInfo(3);
			} else if (msg.what == 6) {
			       setDoorBackground(msg.arg1);
			}
		}
	};

	/**
	 * One Toast is reused: the first call creates it, and later calls only replace its text before
	 * showing it again.
	 */
	Toast warning = null;

	void displayMessageInfo(String text) {
		if (warning == null)
			warning = Toast.makeText(this.getApplicationContext(), text,
					Toast.LENGTH_SHORT);
		else
			warning.setText(text);
		warning.show();
	}

	@Override
	public void onBackPressed() {
		LanOpenDoorUtils.getSingle((AppContext) getApplicationContext()).disconnectWifi();
		finish();
	}

	/**
	 * 设置状态提示 1：开门成功；2：开门失败；3：已搜索到SN；4：未搜索到SN；其他：搜索中
	 * 
	 * @param state
	 */
	public void updateStateInfo(int state) {
		if (state == 1) {
			stateinfo.setText(getString(R.string.open_door_succeed));
		} else if (state == 2) {
			stateinfo.setText(getString(R.string.open_door_error));
		} else if (state == 3) {
			stateinfo.setText(getString(R.string.text_have_search_sn));
		} else if (state == 4) {
			stateinfo.setText(getString(R.string.no_search_sn));
		} else {
			stateinfo.setText(getString(R.string.text_search_sn));
		}

	}

	/**
	 * 根据解析的编号，更新门的文字描述
	 * 
	 * @param Id
	 * @param doorname
	 */
	public void updateDoor(int Id, String doorname) {
		// Ids 1 to 4 each map to one button, and any other id is ignored. A null name reveals the
		// button but keeps its existing label.
		if (Id == 1) {
			btnOpenDoor1.setVisibility(View.VISIBLE);
			if (doorname != null) {
				btnOpenDoor1.setText(doorname);
			}
		} else if (Id == 2) {
			btnOpenDoor2.setVisibility(View.VISIBLE);
			if (doorname != null) {
				btnOpenDoor2.setText(doorname);
			}
		} else if (Id == 3) {
			btnOpenDoor3.setVisibility(View.VISIBLE);
			if (doorname != null) {
				btnOpenDoor3.setText(doorname);
			}
		} else if (Id == 4) {
			btnOpenDoor4.setVisibility(View.VISIBLE);
			if (doorname != null) {
				btnOpenDoor4.setText(doorname);
			}
		}

	}

	/**
	 * 根据解析的返回值，设置门能点击的背景
	 * 
	 * @param Id
	 */
	public void setDoorBackground(int Id) {
		// This undoes the listener's disable step for the numbered button. Ids outside 1 to 4 do
		// nothing.
		if (Id == 1) {
			btnOpenDoor1.setBackgroundResource(R.drawable.btn_opendoor_normal);
			btnOpenDoor1.setClickable(true);
		} else if (Id == 2) {
			btnOpenDoor2.setBackgroundResource(R.drawable.btn_opendoor_normal);
			btnOpenDoor2.setClickable(true);
		} else if (Id == 3) {
			btnOpenDoor3.setBackgroundResource(R.drawable.btn_opendoor_normal);
			btnOpenDoor3.setClickable(true);
		} else if (Id == 4) {
			btnOpenDoor4.setBackgroundResource(R.drawable.btn_opendoor_normal);
			btnOpenDoor4.setClickable(true);
		}
	}

	@Override
	public void onDestroy() {
		// This pairs with the registration in onCreate. Unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the two calls must stay balanced.
		this.unregisterReceiver(SearchWifiReceiver);
		super.onDestroy();
	}

}
