/*
 * Shows a pull-to-refresh list of parties of one type, fetched from a remote activity-list
 * endpoint and drawn with theme tags loaded from preferences in onCreate. newInstance stores the
 * type in the fragment arguments, and onCreate reads it back. initContentView builds the adapter
 * over partysList and starts the first fetch. onResume and pull-to-refresh fetch again, and
 * partyCallback replaces the list contents with the parsed response. Tapping a row hands the
 * chosen Party to PartyDetailActivity through AppContext under KEY_INTENT.
 */
package com.belsalin.community.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.PartyDetailActivity;
import com.belsalin.community.activity.adapter.LinliActiveAdapter;
import com.belsalin.community.model.Party;
import com.belsalin.community.model.PartyTheme;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.preference.PartyThemePreference;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.RTPullListView;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.ui.boundhouse.fragment.BaseFragment;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LinliActivityFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Argument key that newInstance writes and onCreate reads back.
	 */
	private static final String PARTY_TYPE = "PARTY_TYPE";
	/**
	 * Key for passing the clicked Party through AppContext's shared object store instead of Intent
	 * extras.
	 */
	public static final String KEY_INTENT = "party";

	private RTPullListView listView;
	private LinliActiveAdapter adapter;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place and never reassigned after
	 * initContentView.
	 */
	private List<Party> partysList;
	/**
	 * Scratch list the response is parsed into before it is copied into partysList.
	 */
	private List<Party> groupTemp = new ArrayList<Party>();
	private View tvEmpty;

	/**
	 * Loaded once in onCreate; it must exist before initContentView hands it to the adapter.
	 */
	private SparseArray<PartyTheme> tagArray;

	private int type;

	public static LinliActivityFragment newInstance(int type) {
		LinliActivityFragment fragment = new LinliActivityFragment();
		Bundle args = new Bundle();
		args.putInt(PARTY_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments, for example when the fragment is not built through newInstance, the
		// type falls back to 1.
		if (getArguments() != null) {
			type = getArguments().getInt(PARTY_TYPE);
		} else {
			type = 1;
		}

		PartyThemePreference partyThemePreference = new PartyThemePreference(
				getActivity());
		tagArray = partyThemePreference.getPartTheme();
	}

	@Override
	public int getContentView() {

		return R.layout.fragment_party;
	}

	@Override
	public void initContentView(View view) {
		tvEmpty = view.findViewById(R.id.tv_empty);
		listView = (RTPullListView) view.findViewById(R.id.fragment_party_list);

		partysList = new ArrayList<Party>();
		adapter = new LinliActiveAdapter(getActivity(), partysList, tagArray);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		// A pull fetches only when isLoginBrcServer returns false; otherwise it just shows a
		// toast.
		listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			public void onRefresh() {
				if (BrcApplication.isLoginBrcServer()) {
					Toast.makeText(getContext(), R.string.not_login_brc_server,
							Toast.LENGTH_LONG).show();
				} else {
					getParty();
				}
			}

		});

		getParty();
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		// adapter is set only by initContentView, so nothing is fetched before the views exist;
		// notifyDataSetChanged redraws the current rows while the request is pending.
		if (adapter != null) {
			getParty();
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	private void getParty() {
		// Hidden for the request; partyCallback shows it again only if the list is still empty
		// afterwards.
		tvEmpty.setVisibility(View.GONE);

		// Posts the user's uid, region, project and project name plus this fragment's type; the
		// reply goes to partyCallback.
		OkHttpUtils.post("https://act.example/api/activitybylist").tag(this)
				.params("uid", BrcApplication.userInfo.getUid())
				.params("region", String.valueOf(BrcApplication.userInfo.getRegion()))
				.params("project", String.valueOf(BrcApplication.userInfo.getProject()))
				.params("type", type + "")
				.params("projectname", BrcApplication.userInfo.getProjectname())
				.execute(partyCallback);
	}

	/**
	 * Both paths end in onRefreshComplete, which releases the pull-to-refresh header.
	 */
	private OkHttpJsonCallback partyCallback = new OkHttpJsonCallback() {
		@Override
		public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
			listView.onRefreshComplete();
		}

		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
			// A null body leaves the previous rows in place.
			if (object != null) {
				groupTemp.clear();
				String dataStr = ResponsePraseUtil.getDataFromJson(object.toString());
				groupTemp.addAll(JSON.parseArray(dataStr, Party.class));

				partysList.clear();
				partysList.addAll(groupTemp);
				adapter.notifyDataSetChanged();
			}

			if (partysList.isEmpty()) {
				tvEmpty.setVisibility(View.VISIBLE);
			}
			listView.onRefreshComplete();
		}
	};

	@Override
	public void onDetach() {

		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// isFastDoubleClick drops rapid repeat taps, so only one detail screen opens.
		if (!Utils.isFastDoubleClick()) {
			Intent intent = new Intent(getActivity(), PartyDetailActivity.class);
			// partysList index is position - 1, so list row 0 has no Party of its own.
			AppContext.getInstance().setIntentObject(KEY_INTENT,
					partysList.get(position - 1));

			getActivity().startActivity(intent);
		}
	}
}
