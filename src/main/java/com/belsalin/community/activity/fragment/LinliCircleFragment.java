/*
 * Shows the user's community circles in a pull-to-refresh list, with a footer button that opens
 * ApplyGroupActivity. GetGroupTask posts the user's identifiers to the team-list endpoint off the
 * main thread and fills each group's unread count, last message time and last message from
 * GroupTempPreferences. Back on the main thread it replaces groupsList, sorts it with
 * groupCompatator and inserts section header rows through addTypeItem. onResume re-applies cached
 * message data through refresh, and refetches once when Constants.LinliCircleFragment_REFRESH is
 * set. A tap opens a detail screen, a chat or a toast, depending on the group's status and
 * membership.
 */
package com.belsalin.community.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.ApplyGroupActivity;
import com.belsalin.community.activity.ChatActivity;
import com.belsalin.community.activity.GroupDetailActivity;
import com.belsalin.community.activity.adapter.GroupListAdpater;
import com.belsalin.community.model.Group;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.preference.GroupTempPreferences;
import com.belsalin.community.task.GetGroupTypeTask;
import com.belsalin.community.utils.Constants;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.RTPullListView;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.ui.boundhouse.fragment.BaseFragment;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class LinliCircleFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private RTPullListView listView;
	private GroupListAdpater adapter;
	private List<Group> groupsList;
	private GroupTempPreferences preference;
	private Button btnCreateGroup;
	private TextView tvEmpty;

	/**
	 * Groups with status 1 come before all others. Between two status-1 groups, one with memstatus
	 * 1 comes first, and two with memstatus 1 are ordered by lastmsgtime, newest first. All other
	 * pairs compare equal, and because Collections.sort is stable they keep their response order.
	 */
	private Comparator<Group> groupCompatator = new Comparator<Group>() {
		@Override
		public int compare(Group arg0, Group arg1) {
			if (arg0.getStatus() == 1 && arg1.getStatus() != 1) {
				return -1;
			}

			if (arg0.getStatus() != 1 && arg1.getStatus() == 1) {
				return 1;
			}

			if (arg0.getStatus() == 1 && arg1.getStatus() == 1) {
				if (arg0.getMemstatus() == 1 && arg1.getMemstatus() != 1) {
					// Both statuses are 1 at this point, so this always yields -1 and arg0 sorts
					// first.
					return arg0.getStatus() != 1 ? 1 : -1;
				}

				if (arg1.getMemstatus() == 1 && arg0.getMemstatus() != 1) {
					// Both statuses are 1 here too, so this always yields 1 and arg1 sorts first.
					return arg1.getStatus() == 1 ? 1 : -1;
				}

				if (arg0.getMemstatus() == 1 && arg1.getMemstatus() == 1) {
					// Example: lastmsgtime 200 against 100 gives -1, so the group with the newer
					// message comes first.
					return arg0.getLastmsgtime() == arg1.getLastmsgtime() ? 0
							: arg0.getLastmsgtime() < arg1.getLastmsgtime() ? 1 : -1;
				}

			}
			return 0;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_group;
	}

	@Override
	public void initContentView(View view) {
		tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		listView = (RTPullListView) view
				.findViewById(R.id.fragment_group_listview);
		groupsList = new ArrayList<>();

		// The adapter takes the IM client id, so BrcApplication.imClient must already be set when
		// the views are built.
		adapter = new GroupListAdpater(getActivity(), groupsList,
				BrcApplication.imClient.getClientId());
		View footer = LayoutInflater.from(getContext()).inflate(
				R.layout.item_list_group_footer, null);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);

		listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			public void onRefresh() {
				new GetGroupTask().execute();
			}
		});

		listView.setOnItemClickListener(this);

		btnCreateGroup = (Button) footer
				.findViewById(R.id.item_list_group_footer_btn_create);
		btnCreateGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					Intent intent = new Intent(getActivity(),
							ApplyGroupActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});

		// Created before the first GetGroupTask, which reads it in doInBackground; refresh depends
		// on it as well.
		preference = new GroupTempPreferences(getActivity(),
				BrcApplication.imClient.getClientId());
		new GetGroupTask().execute();

	}

	@Override
	public void onStart() {
		// Runs GetGroupTypeTask on every start, separately from the group-list fetch.
		new GetGroupTypeTask(getActivity()).execute();
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!Utils.isFastDoubleClick()) {
			// Index is position - 1 to skip the first list row. Header rows added by addTypeItem
			// have type 1 or 2, so only type-0 rows react to taps.
			final Group group = groupsList.get(position - 1);

			if (group.getType() == 0) {
				Intent intent;

				// Status 0 opens the detail screen, status 1 checks ownership and membership,
				// status 2 shows a rejection toast, and other values do nothing.
				switch (group.getStatus()) {
				case 0:
					AppContext.getInstance().setIntentObject(
							Group.class.getSimpleName(), group);
					intent = new Intent(getActivity(), GroupDetailActivity.class);
					getActivity().startActivity(intent);
					break;
				case 1:
					// 创建者或者已经加入

					if (BrcApplication.userInfo.getUid().equals(
							"" + group.getGroupowner())
							|| group.getMemstatus() == 1) {

						// For the owner or a joined member, imClient is replaced with a fresh
						// instance for the current user id and opened. The chat starts only once
						// open succeeds; a failure shows a network toast instead.
						BrcApplication.imClient = AVIMClient.getInstance(Utils
								.getAvosUserId());
						BrcApplication.imClient.open(new AVIMClientCallback() {

							@Override
							public void done(AVIMClient arg0, AVIMException arg1) {
								if (arg1 != null) {
									Toast.makeText(getContext(),
											R.string.check_network,
											Toast.LENGTH_LONG).show();
								} else {
									// group is final so the asynchronous callback can still pass
									// it on after onItemClick returns.
									AppContext.getInstance().setIntentObject(
											Group.class.getSimpleName(), group);
									Intent intent = new Intent(getActivity(),
											ChatActivity.class);
									getActivity().startActivity(intent);
								}
							}
						});

					} else {
						// 未加入
						switch (group.getMemstatus()) {
						case 0:
						case -1:
							AppContext.getInstance().setIntentObject(
									Group.class.getSimpleName(), group);
							intent = new Intent(getActivity(),
									GroupDetailActivity.class);
							getActivity().startActivity(intent);
							break;
						case 1:// 已加入
							AppContext.getInstance().setIntentObject(
									Group.class.getSimpleName(), group);
							intent = new Intent(getActivity(),
									ChatActivity.class);
							getActivity().startActivity(intent);
							break;
						default:
							break;
						}
					}

					break;

				case 2:
					Toast.makeText(getContext(), "您创建圈子被拒绝", Toast.LENGTH_LONG)
							.show();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Re-applies the cached unread counts and last messages on every resume without
		// re-sorting.
		refresh();
		if (Constants.LinliCircleFragment_REFRESH) {
			// The flag is cleared before fetching, so one request to refresh triggers exactly one
			// refetch.
			Constants.LinliCircleFragment_REFRESH = false;
			new GetGroupTask().execute();
		}
		super.onResume();

	}

	/**
	 * Reads each group's cached values by its avosid. The order from the last fetch stays even
	 * when lastmsgtime changes.
	 */
	public void refresh() {
		for (Group group : groupsList) {
			group.setUnreadNum(preference.getUnreadNum(group.getAvosid()));
			group.setLastmsgtime(preference.getLastMsgTime(group.getAvosid()));
			group.setLastmsg(preference.getLastMsg(group.getAvosid()));
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private class GetGroupTask extends AsyncTask<Integer, Integer, Boolean> {
		/**
		 * Each task parses into its own buffer, so groupsList is touched only in onPostExecute on
		 * the main thread.
		 */
		private List<Group> groupTemp = new ArrayList<>();

		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean b = false;
			HashMap<String, Object> uploadParam = Utils.emptyHashMap();
			uploadParam.put("uid", BrcApplication.userInfo.getUid());
			uploadParam.put("region", String.valueOf(BrcApplication.userInfo.getRegion()));
			uploadParam.put("project", String.valueOf(BrcApplication.userInfo.getProject()));
			uploadParam.put("projectname", BrcApplication.userInfo.getProjectname());
			String responseStr = HttpConnaction.doPost(
					"https://act.example/api/teamlist", uploadParam);
			// Success needs a non-empty response whose status is 100; anything else returns false.
			if (!TextUtils.isEmpty(responseStr)
					&& ResponsePraseUtil.getStatusFromJson(responseStr) == 100) {
				String dataStr = ResponsePraseUtil
						.getDataFromJson(responseStr);
				groupTemp.clear();
				groupTemp.addAll(JSON.parseArray(dataStr, Group.class));
				for (Group group : groupTemp) {
					group.setUnreadNum(preference.getUnreadNum(group
							.getAvosid()));
					group.setLastmsgtime(preference.getLastMsgTime(group
							.getAvosid()));
					group.setLastmsg(preference.getLastMsg(group.getAvosid()));
				}
				b = true;
			}

			return b;

		}

		@Override
		protected void onPreExecute() {
			tvEmpty.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			listView.onRefreshComplete();
			// A failed or empty fetch clears groupsList and shows the empty view, so rows shown
			// earlier disappear too.
			if (result && !groupTemp.isEmpty()) {
				groupsList.clear();
				groupsList.addAll(groupTemp);

				// Sorting must come before addTypeItem, because the headers are placed by scanning
				// the sorted order.
				Collections.sort(groupsList, groupCompatator);
				addTypeItem(groupsList);
			} else {
				groupsList.clear();
				tvEmpty.setVisibility(View.VISIBLE);
			}

			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	/**
	 * Inserts at most one type-1 header, always at index 0, and one type-2 header just before the
	 * first group whose memstatus is not 1. Example: [A(1), B(1), C(0)] becomes [J, A, B, C] at
	 * i=0, then [J, A, B, U, C] at i=3.
	 */
	private void addTypeItem(List<Group> list) {
		boolean isAddIoinGroup = false;
		boolean isAddUnIoinGroup = false;
		// list.size() is read on every pass, so the loop also visits the items shifted right by
		// each insertion.
		for (int i = 0; i < list.size(); i++) {
			Group item = list.get(i);
			if (item.getMemstatus() == 1 && !isAddIoinGroup) {
				Group joinGroup = new Group();
				joinGroup.setType(1);
				list.add(0, joinGroup);
				isAddIoinGroup = true;
			} else if (item.getMemstatus() != 1 && !isAddUnIoinGroup) {
				Group unjoinGroup = new Group();
				unjoinGroup.setType(2);
				list.add(i, unjoinGroup);
				isAddUnIoinGroup = true;
			}
		}
	}
}
