/*
 * Shows a paged list of photos fetched from the server, 30 per page, with pull-to-refresh and a
 * footer that loads the next page when tapped. Refresh and the first view load request page 0 and
 * replace the list. A footer tap increments pageNum and appends the next page. Every request runs
 * in a GetPhotoListTask that copies pageNum when it is created. Its onPostExecute decides, from
 * how much the shared easyPhotoList grew, whether to show the footer, show the empty view, or roll
 * pageNum back. The party button opens PartyActivity.
 */
package com.belsalin.community.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.BaseFragment;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.PartyActivity;
import com.belsalin.community.activity.adapter.EasyPhotoListAdpater;
import com.belsalin.community.model.EasyPhoto;
import com.belsalin.community.model.PhotoTag;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.preference.PhotoTagPreference;
import com.belsalin.community.task.GetPhotoTagTask;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.RTPullListView;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页拍照Fragment
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

	public static final String KEY_INTENT_EASY_PHOTO = "easy_photo";

	private EasyPhotoListAdpater adapter;
	/**
	 * The adapter holds this exact list instance, so after onCreateView it must be changed in
	 * place (clear/addAll), never reassigned.
	 */
	private List<EasyPhoto> easyPhotoList = new ArrayList<EasyPhoto>();
	private ProgressBar moreProgressBar;
	private RelativeLayout footerView;

	/**
	 * Size of easyPhotoList after the last successful load; a later page compares against it to
	 * learn how many items it added.
	 */
	private int listSize = 0;
	/**
	 * Zero-based page number; raised before loading more, lowered again when a later page adds
	 * nothing or fails.
	 */
	private int pageNum = 0; //当前页
	private RTPullListView listView;
	Activity myActivity;
	private TextView tvEmpty;
	private SparseArray<PhotoTag> photoTagArray;

	public static MainFragment newInstance() {
		MainFragment fragment = new MainFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tags are read here because onCreateView passes them into the adapter it builds.
		photoTagArray = new PhotoTagPreference(getActivity()).getPhotoTag();
		new GetPhotoTagTask(getActivity()).execute();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		listView = (RTPullListView) view.findViewById(R.id.fragment_main_listview);
		// A new list is created with each view, paired with the new adapter below.
		easyPhotoList = new ArrayList<EasyPhoto>();
		adapter = new EasyPhotoListAdpater(getActivity(), photoTagArray, easyPhotoList);
		listView.setAdapter(adapter);
		tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		View listViewFooter = inflater.inflate(R.layout.list_footview, null);
		footerView = (RelativeLayout) listViewFooter.findViewById(R.id.list_footview);
		moreProgressBar = (ProgressBar) listViewFooter.findViewById(R.id.footer_progress);
		// The footer stays hidden until a load returns a full page of 30.
		footerView.setVisibility(View.GONE);

		listView.addFooterView(footerView);
		listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 0 makes onPostExecute replace the list instead of appending.
				pageNum = 0;
				new GetPhotoListTask().execute();
			}
		});
		listViewFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreProgressBar.setVisibility(View.VISIBLE);
				// The increment must come before the task is constructed, since the task copies
				// pageNum in its field initializer.
				pageNum += 1;
				new GetPhotoListTask().execute();
			}
		});
		view.findViewById(R.id.fragment_main_btn_group).setOnClickListener(this);
		view.findViewById(R.id.fragment_main_btn_party).setOnClickListener(this);
		new GetPhotoListTask().execute();
		return view;
	}

	@Override
	public void onResume() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
		super.onResume();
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
	 * 获取最新拍照
	 */
	private class GetPhotoListTask extends AsyncTask<String, Integer, Boolean> {

		private List<EasyPhoto> photoListTemp = new ArrayList<EasyPhoto>();
		/**
		 * This snapshot is taken on the main thread when the task is created, so later changes to
		 * pageNum do not alter this request.
		 */
		private final int page = pageNum;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;
			HashMap<String, Object> uploadParam = Utils.emptyHashMap();
			uploadParam.put("uid", BrcApplication.userInfo.getUid());
			uploadParam.put("pagenum", page);
			uploadParam.put("projectname", BrcApplication.userInfo.getProjectname());
			// Matches the 30-item threshold onPostExecute uses to decide whether more pages exist.
			uploadParam.put("pagesize", 30);
			String responseStr = HttpConnaction.doPost("http://act.community.example/api/matearticlebylist", uploadParam);
			// Success needs a non-empty response with status 100; otherwise photoListTemp stays
			// empty and false is returned.
			if (!TextUtils.isEmpty(responseStr) && ResponsePraseUtil.getStatusFromJson(responseStr) == 100) {
				String dataStr = ResponsePraseUtil.getDataFromJson(responseStr);

				photoListTemp.clear();
				photoListTemp.addAll(JSON.parseArray(dataStr, EasyPhoto.class));
				success = true;
			} 
			return success;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog();
			tvEmpty.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			cancelDialog();
			tvEmpty.setVisibility(View.GONE);
			listView.onRefreshComplete();
			moreProgressBar.setVisibility(View.GONE);
			if (result) {
				if (page == 0) {

					easyPhotoList.clear();
					easyPhotoList.addAll(photoListTemp);
					// Fewer than 30 items on the first page means there is nothing further to
					// load, so the footer is hidden.
					if (easyPhotoList.size() < 30) {
						footerView.setVisibility(View.GONE);
					} else {
						footerView.setVisibility(View.VISIBLE);
					}

					if (easyPhotoList.size() == 0) {
						tvEmpty.setVisibility(View.VISIBLE);
					}
					adapter.setReload(true);
				} else {
					easyPhotoList.addAll(photoListTemp);
					// If appending changed nothing, the page was empty: the footer is hidden and
					// pageNum is stepped back so a later tap asks for the same page.
					if (listSize == easyPhotoList.size()) {
						showToast(R.string.load_failure);
						footerView.setVisibility(View.GONE);
						pageNum -= 1;
					} else {
						// Items added by this page, e.g. listSize 30 and new size 42 gives 12,
						// fewer than 30, so this was the last page.
						if (easyPhotoList.size() - listSize < 30) {
							footerView.setVisibility(View.GONE);
						} else {
							footerView.setVisibility(View.VISIBLE);
						}
					}
					adapter.setReload(false);
				}
				// Updated only on success, so a failed page leaves the baseline for the next
				// comparison unchanged.
				listSize = easyPhotoList.size();
				adapter.notifyDataSetChanged();
			} else {
				// A failed first page empties the list and shows the empty view. A failed later
				// page steps pageNum back only if it still equals this task's page, i.e. no newer
				// tap has moved it since.
				if (page == 0) {
					tvEmpty.setVisibility(View.VISIBLE);
					easyPhotoList.clear();
					adapter.notifyDataSetChanged();
				} else if (pageNum == page) {
					// 加载失败，回退页码
					pageNum -= 1;
				}
				showToast(R.string.load_failure);
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 最新团购
		case R.id.fragment_main_btn_group:
			break;
		// 同乐活动
		case R.id.fragment_main_btn_party:
			// Opens the party screen from the host activity.
			Intent intent = new Intent(getActivity(), PartyActivity.class);
			getActivity().startActivity(intent);
			break;
		}
	}
	
}
