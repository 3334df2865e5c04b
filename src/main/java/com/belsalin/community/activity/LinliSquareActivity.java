/*
 * Shows the signed-in user's own posts in a paged list of 30 per request, adding author names and
 * avatars from one batched user-info lookup per page. pageNum selects the page: pull-to-refresh
 * and the refresh flag checked in onResume reset it to 0 so GetPhotoListTask replaces the list,
 * while a tap on the footer raises it so the task appends. listSize holds the list size after the
 * last successful load, letting onPostExecute tell how many rows a page added and whether to show
 * the footer. Photo tags come from PhotoTagPreference, and GetPhotoTagTask starts on creation.
 */
package com.belsalin.community.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.BaseActivity;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.adapter.EasyPhotoListAdpater;
import com.belsalin.community.model.BrcUserInfo;
import com.belsalin.community.model.EasyPhoto;
import com.belsalin.community.model.PhotoTag;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.preference.PhotoTagPreference;
import com.belsalin.community.task.GetPhotoTagTask;
import com.belsalin.community.utils.BrcUserInfoUtils;
import com.belsalin.community.utils.Constants;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.RTPullListView;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinliSquareActivity extends BaseActivity {
	public static final String KEY_INTENT_EASY_PHOTO = "easy_photo";
	private RTPullListView listView;
	private ProgressBar moreProgressBar;
	private RelativeLayout footerView;
	private List<EasyPhoto> easyPhotoList = new ArrayList<EasyPhoto>();
	private SparseArray<PhotoTag> photoTagArray;
	private EasyPhotoListAdpater adapter;
	private View tvEmpty;
	/**
	 * Size of easyPhotoList after the last successful load; its difference from the new size is
	 * the number of rows a page added.
	 */
	private int listSize = 0;
	/**
	 * Zero-based page sent as pagenum; raised before a footer load and lowered again when that
	 * page fails or adds nothing.
	 */
	private int pageNum = 0;
	private View return_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_square_center);
		super.onCreate(savedInstanceState);
		PhotoTagPreference photoTagPreference = new PhotoTagPreference(this);
		// Read before initView because the adapter is built with photoTagArray.
		photoTagArray = photoTagPreference.getPhotoTag();
		initView();
		new GetPhotoTagTask(this).execute();
	}

	@Override
	public void onResume() {
		// A shared static flag, cleared as soon as it is seen so each setting triggers one page-0
		// reload.
		if (Constants.LinliSquareFragment_REFRESH) {
			Constants.LinliSquareFragment_REFRESH = false;
			pageNum = 0;
			new GetPhotoListTask().execute();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void initView() {
		tvBack.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.my_invitation);
		listView = (RTPullListView) findViewById(R.id.fragment_main_listview);
		// This new list is the one handed to the adapter, so later loads change it in place rather
		// than assigning another list.
		easyPhotoList = new ArrayList<EasyPhoto>();
		adapter = new EasyPhotoListAdpater(this, photoTagArray, easyPhotoList);
		tvEmpty = findViewById(R.id.tv_empty);
		
		return_back = findViewById(R.id.return_back);
		return_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinliSquareActivity.this.finish();
				
			}
		});

		// create the footerview
		View listViewFooter = LayoutInflater.from(this).inflate(R.layout.list_footview, null);
		footerView = (RelativeLayout) listViewFooter.findViewById(R.id.list_footview);
		moreProgressBar = (ProgressBar) listViewFooter.findViewById(R.id.footer_progress);
		// The footer stays hidden until a page comes back with 30 rows.
		footerView.setVisibility(View.GONE);
		listView.addFooterView(footerView);

		listView.setAdapter(adapter);
		listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			public void onRefresh() {
				pageNum = 0;
				new GetPhotoListTask().execute();
			}
		});

		listViewFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moreProgressBar.setVisibility(View.VISIBLE);
				// The task reads pageNum when it runs, so it is raised before execute.
				pageNum++;
				new GetPhotoListTask().execute();
			}

		});
		new GetPhotoListTask().execute();
	}

	private class GetPhotoListTask extends AsyncTask<String, Integer, Boolean> {
		private List<EasyPhoto> photoListTemp = new ArrayList<EasyPhoto>();

		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			HashMap<String, Object> uploadParam = Utils.emptyHashMap();
			uploadParam.put("uid", BrcApplication.userInfo.getUid());
			uploadParam.put("pagenum", pageNum);
			uploadParam.put("projectname", BrcApplication.userInfo.getProjectname());
			// This 30 must match the thresholds in onPostExecute that decide whether another page
			// may exist.
			uploadParam.put("pagesize", 30);

			String responseStr = HttpConnaction.doPost("http://activity.example/api/getmypost", uploadParam);
			if (!TextUtils.isEmpty(responseStr)) {
				int status = ResponsePraseUtil.getStatusFromJson(responseStr);
				if (status == 100) {
					flag = true;
					String dataStr = ResponsePraseUtil.getDataFromJson(responseStr);
					photoListTemp.clear();
					photoListTemp.addAll(JSON.parseArray(dataStr, EasyPhoto.class));
					// An empty page still returns true, so onPostExecute sees no added rows.
					if (photoListTemp.isEmpty()) {
						return flag;
					}
					// 获取用户名和头像
					StringBuilder idsBuilder = new StringBuilder();
					for (EasyPhoto easyPhoto : photoListTemp) {
						// Comma-wrapped search keeps ids whole: with "7,15," built, uid 15 is
						// skipped because ",7,15," contains ",15,", while uid 5 is added.
						if (("," + idsBuilder).indexOf("," + easyPhoto.getUid() + ",") < 0) {
							idsBuilder.append(easyPhoto.getUid()).append(',');
						}
					}
					if (idsBuilder.length() > 0) {
						idsBuilder.deleteCharAt(idsBuilder.length() - 1);
					}
					List<BrcUserInfo> brcUserInfos = BrcUserInfoUtils.getBrcUserInfos(idsBuilder.toString());
					for (EasyPhoto easyPhoto : photoListTemp) {
						if (brcUserInfos != null && !brcUserInfos.isEmpty()) {
							for (BrcUserInfo brcUserInfo : brcUserInfos) {
								// The first profile whose client id equals the post's uid fills
								// its id, name and avatar; the nickname replaces uname only when
								// non-empty.
								if (brcUserInfo.getIClientID().equals(easyPhoto.getUid())) {
									easyPhoto.setSId(brcUserInfo.getID());
									easyPhoto.setSName(brcUserInfo.getSName());
									easyPhoto.setHeadPic(brcUserInfo.getSHeadImg());
									if (!TextUtils.isEmpty(brcUserInfo.getSNickName())) {
										easyPhoto.setUname(brcUserInfo.getSNickName());
									}
									break;
								}
							}
						}
					}
				}
			}
			return flag;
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
			// The pull indicator and the footer spinner stop on every outcome.
			listView.onRefreshComplete();
			moreProgressBar.setVisibility(View.GONE);

			if (result) {
				if (pageNum == 0) {
					// 如果是第0页，说明是刷新
					easyPhotoList.clear();
					easyPhotoList.addAll(photoListTemp);
					// A first page of fewer than 30 rows, say 12, hides the footer; a full 30
					// shows it.
					if (easyPhotoList.size() < 30) {
						// 说明只有一页，把footer隐藏
						footerView.setVisibility(View.GONE);
					} else {
						// 有超过一页数据，显示footer
						footerView.setVisibility(View.VISIBLE);
					}
					if (easyPhotoList.size() == 0) {
						tvEmpty.setVisibility(View.VISIBLE);
					}
					adapter.setReload(true);
				} else {
					easyPhotoList.addAll(photoListTemp);
					// No growth means the page added nothing, e.g. 30 rows before and after: the
					// footer is hidden and pageNum goes back to the last page that had rows.
					if (listSize == easyPhotoList.size()) {
						// 说明这一页没有数据返回，已经加载完全部数据
						showToast(R.string.load_failure);
						footerView.setVisibility(View.GONE);
						pageNum--;
					} else {
						// Growth below 30 marks the last page: going from 30 to 42 rows hides the
						// footer, while 30 to 60 keeps it.
						if (easyPhotoList.size() - listSize < 30) {
							// 这一页返回的数据不足30条，说明已经获取完全部数据
							footerView.setVisibility(View.GONE);
						} else {
							// 这一页返回了30条，说明可能还有下一页
							footerView.setVisibility(View.VISIBLE);
						}
					}
					adapter.setReload(false);
				}
				// Updated only on success; a failed page-0 load resets it to 0 below instead.
				listSize = easyPhotoList.size();
				adapter.notifyDataSetChanged();
			} else {
				// A failed refresh clears the list and shows the empty text; a failed later page
				// keeps the rows already shown.
				if (pageNum == 0) {
					tvEmpty.setVisibility(View.VISIBLE);
					easyPhotoList.clear();
					listSize = 0;
					adapter.notifyDataSetChanged();
				} else {
					// 加载失败，回退页码以便重试同一页
					pageNum--;
				}
				// Shown for any failed load, whatever the page.
				showToast(R.string.load_failure);
			}
			super.onPostExecute(result);
		}

	}

}
