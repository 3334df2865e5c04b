/*
 * Lists the user's bound houses, showing the current one in a header and the others in a list, and
 * lets the user switch the current house or add another. Loading sends a house request whose
 * result goes to getHouse, which sorts each house by defRes: "0" goes to currentHouse and the
 * header, "1" goes to ehecdHouses and the list. A confirmed tap on a list row stores selectPos and
 * asks the server to switch; setCurrentResource then saves the new house to preferences and swaps
 * it with the old current house in the list. Returning from the add-house screen with RESULT_OK
 * reloads everything.
 */
package com.renvelor.brc.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.EhecdHouse;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.HomePageFragment;
import com.renvelor.brc.ui.boundhouse.BoundHouseActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.DataCleanManager;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.UIHelper;
import com.renvelor.brc.util.UtilJSONHelper;
import com.renvelor.brc.widget.CommonDialog;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseActivity extends BaseActivity {

	@ViewInject(R.id.return_back)
	private View return_back;
	
	@ViewInject(R.id.current_house)
	private LinearLayout current_house;
	@ViewInject(R.id.project_tv)
	private TextView project_tv;
	@ViewInject(R.id.room_no_tv)
	private TextView room_no_tv;
	
	@ViewInject(R.id.other_house)
	private LinearLayout other_house;
	@ViewInject(R.id.other_house_lv)
	private ListView other_house_lv;
	
	@ViewInject(R.id.add_house)
	private Button add_house;
	
	/**
	 * Houses that are not current, read directly by HouseAdapter; refilled on each successful load
	 * and reordered on each successful switch.
	 */
	private List<EhecdHouse> ehecdHouses = new ArrayList<EhecdHouse>();
	private HouseAdapter adapter;
	/**
	 * Starts from the "isFz" intent extra, becomes true when the house load returns r "0", and
	 * becomes false on the failure paths.
	 */
	private boolean isHouse = false;
	
	/**
	 * Request code for BoundHouseActivity; onActivityResult reloads only when this code comes back
	 * with RESULT_OK.
	 */
	private static final int HOUSE_ACTIVITY = 0;
	private SpUtil sp;
	private String userType;
	/**
	 * House whose defRes was "0" in the last load; stays null if none was "0", and the switch step
	 * then adds nothing back to the list.
	 */
	private EhecdHouse currentHouse;
	/**
	 * Row confirmed in the switch dialog, kept because the setCurrentResource callback needs to
	 * know which list entry became current.
	 */
	private int selectPos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house);
		inintView();
		initData();
	}
	
	private void inintView() {
		// Must run before the listeners below, because the annotated view fields are null until
		// injection.
		ViewUtils.inject(this);
		return_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		other_house_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// A tap only opens a confirmation; the right button records the position and sends
				// the switch request with the stored contactId and that row's resourceId.
				new CommonDialog.noIconBuilder(activity)
				.setMessage("确认切换房屋吗？")
				.setLeftButtonText("取消")
				.setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.cancel();
					}
				})
				.setRightButtonText("切换")
				.setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.cancel();
						selectPos = position;
						showLoading();
						ApiClient.getInstance().setCurrentResource(HouseActivity.this, new SpUtil(activity).getStringValue("contactId"), ehecdHouses.get(position).resourceId, setCurrentResource);
					}
				})
				.create();
			}

		});

		add_house.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(HouseActivity.this, BoundHouseActivity.class), HOUSE_ACTIVITY);
			}
		});

		isHouse = getIntent().getBooleanExtra("isFz", false);
		sp = new SpUtil(activity);
	}

	/**
	 * Called from onCreate, reLoading and onActivityResult; without a network it shows the error
	 * page and sends nothing, otherwise it rereads userType and requests houses for the stored
	 * contactId.
	 */
	private void initData() {
		if (!AppUtils.checkNet(activity)){
			showNetErrorPage();
		}else{
			sp = new SpUtil(activity);
			userType = sp.getStringValue("userType");
			showLoadingPage();
			ApiClient.getInstance().getHouse(this, sp.getStringValue("contactId"), getHouse);
		}
	}
	
	@Override
	public void reLoading() {
		super.reLoading();
		initData();
	}
	
/**
 * Reuses the error page widgets as an empty state whose button opens the add-house screen with the
 * same request code as add_house, so a successful add also reloads.
 */
public void showBlankPage() {
		
		initErrorPage();
		common_loading.setVisibility(View.GONE);
		loading_error_iv.setBackgroundResource(R.drawable.empty_tips);
		loading_error_tip.setText("暂时没有数据");
		reLoading_hit.setText("点击按钮添加房屋信息吧~");
		reLoading.setText("添加房屋");
		reLoading.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				startActivityForResult(new Intent(HouseActivity.this, BoundHouseActivity.class), HOUSE_ACTIVITY);
			}});
		
	}
	
	OkHttpJsonCallback getHouse = new OkHttpJsonCallback() {

		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
			hideLoadingPage();
			if (response.code() == 200 && object!=null) {
				try {
					String r = object.getString("r");
					if ("0".equals(r)) {
						isHouse = true;
						JSONArray data = object.getJSONArray("data");
						// Clearing first keeps a reload from adding the same houses twice; the
						// header stays hidden unless a defRes "0" house shows it again.
						ehecdHouses.clear();
						current_house.setVisibility(View.GONE);
						if(data.length()==0) {
							showBlankPage();
						} else {
							for (int i = 0; i < data.length(); i++) {
								EhecdHouse house = UtilJSONHelper.getSingleBean(data.getJSONObject(i).toString(), EhecdHouse.class);
								// Example: defRes values "0", "1", "1" put the first house in the
								// header and two rows in the list; if several are "0" the last one
								// ends up in the header, and any other value is dropped.
								if ("1".equals(house.defRes)) {
									ehecdHouses.add(house);
								} else if ("0".equals(house.defRes)) {
									currentHouse = house;
									project_tv.setText(house.projectName);
									room_no_tv.setText(house.resourceName);
									current_house.setVisibility(View.VISIBLE);
								}
							}
							// The adapter is created only when there are other houses; with none
							// the list section is hidden.
							if (ehecdHouses.size() > 0) {
								adapter = new HouseAdapter();
								other_house_lv.setAdapter(adapter);
								other_house.setVisibility(View.VISIBLE);
							} else {
								other_house.setVisibility(View.GONE);
							}
						}
						
					} else { 
						// A non-"0" r is treated as having no houses: the empty page and a toast
						// are shown.
						showBlankPage();
						UIHelper.showToast(HouseActivity.this, "亲，您没有房产", false);
						isHouse = false;
					}
				} catch (Exception e) {
					showCodeErrorPage();
					e.printStackTrace();
				}
			} else {
				showCodeErrorPage();
				UIHelper.showToast(HouseActivity.this, "获取我的房产信息失败，请检查网络是否连接正常", false);
				isHouse = false;
			}
		}
		
		@Override
		public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
			showCodeErrorPage();
			Toast.makeText(HouseActivity.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
		}
	};
	
	OkHttpJsonCallback setCurrentResource = new OkHttpJsonCallback() {
		
		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
			hideLoading();
			if (response.code()==200 && object!=null) {
				try {
					String status = object.getString("status");
					if ("1".equals(status)) {
						JSONObject data = object.getJSONObject("data");
						SpUtil sp = new SpUtil(HouseActivity.this);
						// Saves the new current house's ids and names to preferences, so other
						// screens that read these keys see the switch.
						sp.setValue("projectId", data.getString("projectId"));
						sp.setValue("resourceId", data.getString("resourceId"));
						sp.setValue("projectName", data.getString("projectName"));
						sp.setValue("resourceName", data.getString("resourceName"));
						sp.setValue("balanceId", data.getString("balanceId"));
						sp.setValue("userType", data.getString("userType"));
						sp.setValue("tenancyId", data.getString("tenancyId"));
						HomePageFragment.isNeedRefresh=true;//切换房间,刷新主页
						DataCleanManager.deleteFileByFileName(activity, "HomeInfo.data");//切换房间,删除主页缓存
						project_tv.setText(data.getString("projectName"));
						room_no_tv.setText(data.getString("resourceName"));
						// Swaps the chosen house with the current one. Example: list [B, C],
						// current A, selectPos 1: removing C gives [B], adding A gives [B, A], and
						// C becomes current.
						EhecdHouse selectHouse = ehecdHouses.get(selectPos);
						selectHouse.defRes = "0";
						ehecdHouses.remove(selectPos);
						if (currentHouse != null) {
							ehecdHouses.add(currentHouse);
						}
						currentHouse = selectHouse;
						project_tv.setText(currentHouse.projectName);
						room_no_tv.setText(currentHouse.resourceName);
						current_house.setVisibility(View.VISIBLE);
						// The list rows come from this adapter, so it already exists whenever a
						// row could be tapped.
						adapter.notifyDataSetChanged();
						UIHelper.showToast(HouseActivity.this, "操作成功", false);
					} else if ("0".equals(status)) {
						UIHelper.showToast(HouseActivity.this, object.getString("message"), false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				UIHelper.showToast(HouseActivity.this, "切换当前绑定房屋失败了，请检查网络是否连接正常", false);
				isHouse = false;
			}
		}
		
		@Override
		public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
			hideLoading();
			Toast.makeText(HouseActivity.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending OkHttpUtils requests tagged with this activity, so their callbacks do
		// not update views after it is gone.
		OkHttpUtils.getInstance().cancelTag(this);
	}
	
	
	class HouseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ehecdHouses.size();
		}

		@Override
		public Object getItem(int position) {
			return ehecdHouses.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id because the list gets reordered on every switch.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no view to recycle, and caches its two text views
			// in the tag so recycled rows skip findViewById.
			if (convertView == null) {
				ViewHoder hoder = new ViewHoder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.house_item_layout, null);
				hoder.project_tv = (TextView) convertView.findViewById(R.id.project_tv);
				hoder.room_no_tv = (TextView) convertView.findViewById(R.id.room_no_tv);
				convertView.setTag(hoder);
			}

			ViewHoder hoder = (ViewHoder) convertView.getTag();
			hoder.project_tv.setText(ehecdHouses.get(position).projectName);
			hoder.room_no_tv.setText(ehecdHouses.get(position).resourceName);

			return convertView;
		}

	}

	static class ViewHoder {
		public TextView project_tv;
		public TextView room_no_tv;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled add, leaves the shown data as it is.
		if (requestCode == HOUSE_ACTIVITY && resultCode == RESULT_OK) {
			initData();
		}
	}
}
