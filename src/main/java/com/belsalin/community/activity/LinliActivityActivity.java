/*
 * Lists the parties returned for the signed-in user's region and project, with the request type
 * fixed at 2. GetPartyTask runs once from initView and again on pull-to-refresh, replacing
 * partysList only when the server answers with status 100. The adapter shares that list and the
 * theme tags read from PartyThemePreference. Tapping a row stores the chosen Party in AppContext
 * under KEY_INTENT and opens PartyDetailActivity.
 */
package com.belsalin.community.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.BaseActivity;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.adapter.LinliActiveAdapter;
import com.belsalin.community.model.Party;
import com.belsalin.community.model.PartyTheme;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.preference.PartyThemePreference;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.RTPullListView;
import com.renvelor.brc.AppContext;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinliActivityActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Key under which onItemClick stores the tapped Party in AppContext before PartyDetailActivity
	 * starts.
	 */
	public static final String KEY_INTENT = "party";
	private static final String PARTY_TYPE = "PARTY_TYPE";

	/**
	 * Set to 2 in onCreate and sent as the integer type parameter of each list request.
	 */
	private int type;
	private RTPullListView listView;
	private SparseArray<PartyTheme> tagArray;
	private List<Party> partysList;
	private LinliActiveAdapter adapter;
	private View tvEmpty;
	private View return_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_party_center);
		super.onCreate(savedInstanceState);
		
		// Set before initView, which starts the first GetPartyTask that reads type; tagArray is
		// likewise loaded first because the adapter is built with it.
		type = 2;
		PartyThemePreference preference = new PartyThemePreference(this);
		tagArray = preference.getPartTheme();
		initView();
	}

	@Override
	public void onResume() {
		if (adapter != null) {
			// Redraws rows on return, such as from the detail page, without asking the server
			// again.
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PartyDetailActivity.class);
		// List positions run one ahead of partysList, so position 1 maps to the first party.
		AppContext.getInstance().setIntentObject(KEY_INTENT, partysList.get(position - 1));
		startActivity(intent);
	}

	@Override
	protected void initView() {
		tvBack.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.my_activity);
		tvEmpty = findViewById(R.id.tv_empty);
		return_back = findViewById(R.id.return_back);
		return_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinliActivityActivity.this.finish();
				
			}
		});
		
		listView = (RTPullListView) findViewById(R.id.fragment_party_list);
		partysList = new ArrayList<Party>();
		adapter = new LinliActiveAdapter(this, partysList, tagArray);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			public void onRefresh() {
				// A refresh loads only when isLoginBrcServer() returns false; when it returns true
				// the toast is shown and no task runs.
				if (BrcApplication.isLoginBrcServer()) {
					showToast(R.string.not_login_brc_server);
				} else {
					new GetPartyTask().execute();
				}
			}
		});
		new GetPartyTask().execute();
	}

	private class GetPartyTask extends AsyncTask<Integer, Integer, Boolean> {
		/**
		 * Filled in the background and copied into partysList in onPostExecute, so the adapter's
		 * list changes only on the UI thread.
		 */
		private List<Party> groupTemp = new ArrayList<Party>();

		protected Boolean doInBackground(Integer... params) {
			boolean flag = false;
			HashMap<String, Object> uploadParam = Utils.emptyHashMap();
			uploadParam.put("uid", BrcApplication.userInfo.getUid());
			uploadParam.put("region", String.valueOf(BrcApplication.userInfo.getRegion()));
			uploadParam.put("project", String.valueOf(BrcApplication.userInfo.getProject()));
			uploadParam.put("type", type);
			uploadParam.put("projectname", BrcApplication.userInfo.getProjectname());

			String responseStr = HttpConnaction.doPost("http://activity.example/api/activitybylist", uploadParam);
			if (!TextUtils.isEmpty(responseStr)) {
				int status = ResponsePraseUtil.getStatusFromJson(responseStr);
				// Only status 100 counts as success; the data field is then parsed as a JSON array
				// of Party.
				if (status == 100) {
					flag = true;
					String dataStr = ResponsePraseUtil.getDataFromJson(responseStr);
					groupTemp.clear();
					groupTemp.addAll(JSON.parseArray(dataStr, Party.class));
				}
			}
			return flag;
		}

		@Override
		protected void onPreExecute() {
			showDialog();
			tvEmpty.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			cancelDialog();
			if (result) {
				// The list is replaced only on success; a failed request keeps the rows already
				// shown.
				partysList.clear();
				partysList.addAll(groupTemp);
				adapter.notifyDataSetChanged();
			}
			// The empty text, hidden in onPreExecute, returns whenever the list is still empty
			// after either outcome.
			if (partysList.isEmpty()) {
				tvEmpty.setVisibility(View.VISIBLE);
			}
			// Ends the pull-to-refresh indicator whether or not the load succeeded.
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
}
