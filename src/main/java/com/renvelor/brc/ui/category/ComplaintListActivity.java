/*
 * Lists complaints page by page and hides those with status "3". A row tap opens
 * ComplainCommentActivity with a News that carries the complaint's id and the class name
 * "Complaint", plus the Complaint itself. The button opens CommitComplaintInfo with flag 3 and
 * reloads page 1 when that screen returns RESULT_OK. BaseActivity calls LoadData, which runs
 * loadDataList, and the paging fields pageNum and isMoreData are shared by that method and the
 * request callback.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.adapter.ComplaintListAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Complaint;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okhttputils.OkHttpUtils;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintListActivity extends BaseActivity {
	
	@ViewInject(R.id.return_btn)
	private View back;
	@ViewInject(R.id.button)
	private Button button;
	@ViewInject(R.id.complaint_area)
	private View complaint_area;
	
	private ComplaintListAdapter adapter;
	
	@ViewInject(R.id.pullToRefreshListView)
	protected PullToRefreshListView listView;
    @ViewInject(R.id.title)
    private TextView title;
	/**
	 * Page number most recently requested; a failed request for a page above 1 lowers it by one.
	 */
	private int pageNum = 1;
	private boolean isMoreData = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		ViewUtils.inject(activity);
		
		adapter = new ComplaintListAdapter(new ArrayList<Complaint>(), activity, R.layout.complaint_item);
		initListView(adapter, listView, showBlankPagePage());
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The request code is not checked in onActivityResult, so only the result code
				// decides whether to reload.
				Intent it11=new Intent(activity,CommitComplaintInfo.class);  
				it11.putExtra("flag",3);	    		
				startActivityForResult(it11,1);  				
			}
		});
		
		complaint_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				skip(ComplaintRecordListActivity.class);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The item comes from the parent's adapter, so the position counts any header
				// rows; a null item, such as a header, is ignored.
				Complaint message = (Complaint) parent.getAdapter().getItem(position);
				if (message != null) {
					News news = new News();
					news.setId(message.getId());
					news.setClassName("Complaint");
					skip(ComplainCommentActivity.class, news,message);
				}
			}
		});
	}

	@Override
	public void LoadData(int type) {
		loadDataList(type);
	}
	
	public void loadDataList(int type) {
		if (type == 0) {
			pageNum = 1;
			isMoreData = false;
		} else {
			// Only isMoreData stops a next-page request here; no in-progress flag is kept.
			if (isMoreData) {
				return;
			}
			get_more_layout.setVisibility(View.VISIBLE);
			loadMore.setVisibility(View.VISIBLE);
			tv_foot_more.setText(getString(R.string.str_jiazaizhong));
			pageNum = pageNum + 1;
		}
		showLoading();
		queryList(pageNum);
	}
	
	/**
	 * The parameter hides the field, so the callback works with the page this request asked for.
	 * The error branch changes the field explicitly through ComplaintListActivity.this.
	 */
	private void queryList(final int pageNum) {
		ApiClient.getInstance().queryComplainListUoin(activity, 1,pageNum, new OkHttpJsonCallback() {
			@Override
			public void onJsonResponse(boolean isFromCache, JSONObject obj, Request request, Response response) {
				listView.onRefreshComplete();
				loadMore.setVisibility(View.GONE);
				hideLoading();
				int resultCode = response.code();
				try {
					if (resultCode == 200 && obj != null) {
						JSONArray array = obj.optJSONObject("data").optJSONArray("result");
						List<Complaint> listComplaint = new ArrayList<Complaint>();
						// Page 1 always replaces the rows and clears them when the result is
						// empty, unlike the comment screen.
						if (pageNum == 1) {
							if(array != null && array.length() != 0) {
								adapter.removeAll();
								for (int i = 0; i < array.length(); i++) {
									Complaint complaint = Complaint.parse(array.getJSONObject(i));
									// Rows with status "3" are dropped on the client, so a page
									// can add fewer rows than it returned. A page made only of
									// status-"3" rows still counts as non-empty and does not set
									// isMoreData.
									if(!"3".equals(complaint.getStatus()))
									listComplaint.add(complaint);
								}
								adapter.addItems(listComplaint);
							} else {
								adapter.removeAll();
							}
						} else if (array == null || array.length() == 0) {
							tv_foot_more.setText(getString(R.string.str_wugengduotousu));
							get_more_layout.setVisibility(View.VISIBLE);
							isMoreData = true;
						} else {
							for (int i = 0; i < array.length(); i++) {
								Complaint complaint = Complaint.parse(array.getJSONObject(i));
								if(!"3".equals(complaint.getStatus()))
									listComplaint.add(complaint);
							}
							adapter.addItems(listComplaint);
							get_more_layout.setVisibility(View.GONE);
							isMoreData = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
				listView.onRefreshComplete();
				loadMore.setVisibility(View.GONE);
				get_more_layout.setVisibility(View.GONE);
				// For example, a failed request for page 3 sets pageNum back to 2 so the next
				// attempt asks for page 3 again.
				if (pageNum > 1) {
					ComplaintListActivity.this.pageNum = pageNum - 1;
				}
				hideLoading();
				Toast.makeText(ComplaintListActivity.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode)  
		{  
		case RESULT_OK:  
			this.LoadData(0);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(activity);   
	}


}
