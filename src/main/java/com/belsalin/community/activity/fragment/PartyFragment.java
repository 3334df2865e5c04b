/*
 * Shows a list of parties of one type, chosen by the fragment's arguments, and opens a detail
 * screen for the tapped entry. The list loads once when the view is created and again on
 * pull-to-refresh, always fetching the full list rather than pages. GetPartyTask posts the user's
 * fields and the type, then replaces partysList only when the server returns at least one item.
 * Party themes from preferences are handed to the adapter for rendering.
 */
package com.belsalin.community.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.BaseFragment;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.PartyDetailActivity;
import com.belsalin.community.activity.adapter.PartyListAdpater;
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

/**
 *  同乐活动
 */
public class PartyFragment extends BaseFragment  implements AdapterView.OnItemClickListener {
	
	public static final String KEY_INTENT = "party";
	private SparseArray<PartyTheme> tagArray;

    /**
     * Argument key under which newInstance stores the party type.
     */
    private static final String PARTY_TYPE= "PARTY_TYPE";

    private int type;
    private TextView tvEmpty;
	private RTPullListView listView;
	private PartyListAdpater adapter;
	private List<Party> partysList;

	public static PartyFragment newInstance(int type) {
		PartyFragment fragment = new PartyFragment();
		Bundle args = new Bundle();
		args.putInt(PARTY_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(PARTY_TYPE);
        }else{
        	// Without arguments the type defaults to 1.
        	type = 1;
        }
        // Themes are loaded before onCreateView, which passes them into the adapter.
        tagArray = new PartyThemePreference(getActivity()).getPartTheme();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_party, container, false);
		tvEmpty =(TextView) view.findViewById(R.id.tv_empty);
		listView = (RTPullListView) view.findViewById(R.id.fragment_party_list);
		partysList = new ArrayList<Party>();
		adapter = new PartyListAdpater(getActivity(), partysList,tagArray);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if(BrcApplication.isLoginBrcServer()){
					showToast(R.string.not_login_brc_server);
					return;
				}
				new GetPartyTask().execute();
			}
		});
		// The initial load runs without the check made in the refresh listener.
		new GetPartyTask().execute();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * 获取活动列表
	 */
	private class GetPartyTask extends AsyncTask<Integer, Integer, Boolean> {

		private List<Party> groupTemp = new ArrayList<Party>();
 

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean success = false;
			HashMap<String, Object> uploadParam = Utils.emptyHashMap();

			uploadParam.put("uid", BrcApplication.userInfo.getUid());
			uploadParam.put("region", String.valueOf(BrcApplication.userInfo.getRegion()));
			uploadParam.put("project", String.valueOf(BrcApplication.userInfo.getProject()));
			// The type from the arguments selects which parties the server returns.
			uploadParam.put("type", type);
			uploadParam.put("projectname", BrcApplication.userInfo.getProjectname());
			String responseStr = HttpConnaction.doPost("http://act.community.example/api/activitybylist",uploadParam);
			// Same success rule as the photo list: non-empty response and status 100.
			if (!TextUtils.isEmpty(responseStr) && ResponsePraseUtil.getStatusFromJson(responseStr) == 100) {
				
				String dataStr = ResponsePraseUtil.getDataFromJson(responseStr);
				groupTemp.clear();
				groupTemp.addAll(JSON.parseArray(dataStr, Party.class));
				success = true;
				
			}
			
			return success;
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
				// An empty successful result keeps the list already shown; the empty view appears
				// only if nothing is shown.
				if(!groupTemp.isEmpty()){
					partysList.clear();
					partysList.addAll(groupTemp);
					adapter.notifyDataSetChanged();
				}else{
					if(partysList.isEmpty()){
						tvEmpty.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A failed load also keeps the current list and shows the empty view only when it
				// is empty.
				if(partysList.isEmpty()){
					tvEmpty.setVisibility(View.VISIBLE);
				}
			}
			// Ends the pull-to-refresh animation whether the load succeeded or not.
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores a repeated tap that comes too soon, so the detail screen is not opened twice.
		if(!Utils.isFastDoubleClick()){
			Intent intent = new Intent(getActivity(),PartyDetailActivity.class);
			// List positions are one ahead of partysList indices, so position 1 maps to index 0;
			// the selected Party is passed through AppContext under KEY_INTENT rather than as an
			// intent extra.
			AppContext.getInstance().setIntentObject(KEY_INTENT, partysList.get(position - 1));
			getActivity().startActivity(intent);
		}
	}

}
