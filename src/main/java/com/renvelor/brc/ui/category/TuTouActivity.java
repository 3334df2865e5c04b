/*
 * Shows a paged list of records fetched with the stored login token, loads further pages as the
 * user scrolls to the footer, and reloads from the search screen's result. onCreate, the scroll
 * listener and onActivityResult all send their requests to the one shared callback. That
 * callback's doExtra uses pageNo to decide whether to rebuild the adapter (page 1) or append to
 * it. pageNo, loadingMore and hasMoreData are shared between the listener and the callback, and
 * together they decide when another page may be requested.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.adapter.TuTouAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.DataItem;
import com.renvelor.brc.bean.Model;
import com.renvelor.brc.ui.ListViewRefreshActivity;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 途投查询列表
 */
public class TuTouActivity extends ListViewRefreshActivity{
	/**
	 * Request code for the search screen; onActivityResult compares this value with the result
	 * code, which the search screen sets to the same number, 18.
	 */
	public static final int SEARCH_ACTIVITY_FLAG = 18;

	private Button search;
	private View returnBtn;
	private ListView listView;
	private TuTouAdapter touAdapter;

	private TextView tutouTitle;
	private ProgressBar progressBar;

	private String token;
	
	/**
	 * Page most recently requested; at 1 the callback replaces the whole list, and at any higher
	 * value it appends.
	 */
	private int pageNo = 1;
	
	/**
	 * True from a scroll-triggered request until its callback runs, so a second scroll cannot
	 * start another request meanwhile.
	 */
	private boolean loadingMore = false;
	/**
	 * Turns false once a later page comes back empty, and only a search result sets it true again.
	 */
	private boolean hasMoreData = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutou_activity);
		initViews();
		
		// With no stored token (empty default) nothing is requested and the spinner is not shown.
		SharedPreferences tokenPrefs = getSharedPreferences("Token", MODE_PRIVATE);
		token = tokenPrefs.getString("token", "");
		if(!StringUtils.isEmpty(token)){
			ApiClient.getInstance().
			tutouQueryData(TuTouActivity.this, token, pageNo, tutouCallback);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initViews(){
		tutouTitle = (TextView) findViewById(R.id.tutou_title_name);
		listView = (ListView) findViewById(R.id.tutouListview);
		search = (Button) findViewById(R.id.search);
		returnBtn = findViewById(R.id.return_btn);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// The footer is added before any adapter so it sits after the last item; the scroll
		// listener checks its position.
		listView.addFooterView(lv_footer);
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3){
				// The footer also receives clicks: with 10 items it is position 10, which equals
				// getCount() and is ignored, as is any click before the first page has built an
				// adapter.
				if(touAdapter == null || position >= touAdapter.getCount()){
					return;
				}
				Model model = touAdapter.getItem(position);
				Intent intent = new Intent(TuTouActivity.this, FormsDetail.class);
				// The detail screen gets flag 1, the token and the tapped record's id.
				intent.putExtra("flag", 1);
				intent.putExtra("token", token);
				intent.putExtra("modelId", model.getModelID());
				startActivity(intent);
			}
		});
		
		listView.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){
				boolean scrollEnd = false;
                try {
                    // The list counts as scrolled to the end when the footer is the last visible
                    // row; any exception from the lookup counts as not at the end.
                    if (view.getPositionForView(lv_footer) == view
                            .getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                    scrollEnd = false;
                }
                if (scrollEnd && !loadingMore && hasMoreData && touAdapter != null) {
                	// The footer shows its loading text while the next page is fetched.
                	get_more_layout.setVisibility(View.VISIBLE);
                	tv_foot_more.setText(getString(R.string.str_jiazaizhong));
                	// Each such state change at the end advances the page and sends one request,
                	// unless one is pending or an empty page has been shown.
                	loadingMore = true;
                	pageNo = pageNo + 1;
                	ApiClient.getInstance()
            		.tutouQueryData(TuTouActivity.this, token, pageNo, tutouCallback);
                }
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3){}
		});
		
		search.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(TuTouActivity.this, TuTouSearchActivity.class);
				intent.putExtra("token", token);
				startActivityForResult(intent, SEARCH_ACTIVITY_FLAG);
			}
		});
		
		returnBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				finish();
			}
		});
	}
	
	AjaxCallback<JSONObject> tutouCallback = new SimpleCallback(){
		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			// Cleared on every response, before SimpleCallback's own handling, so a later scroll
			// may request the next page.
			loadingMore = false;
			super.callback(url, object, status);
		}

		@Override
		public void doExtra(JSONObject obj) {
			// Page 1 (first load or after a search) parses every record into a new list and a new
			// adapter, replacing whatever was shown; any exception here abandons the whole page
			// and keeps the old adapter.
			if(pageNo == 1){
				try{
					ArrayList<Model> models = new ArrayList<Model>();
					// The title comes from "mn"; each record in "ma" carries its id ("mi"), type
					// ("mt") and fields ("d"), and each field carries content, code, title and a
					// numeric type string.
					tutouTitle.setText(obj.optString("mn"));
					JSONArray ma = obj.getJSONArray("ma"); 
					for(int i = 0 ; i < ma.length() ; i++){
						Model model = new Model();
						ArrayList<DataItem> dataItems = new ArrayList<DataItem>();
						model.setModelID(ma.getJSONObject(i).optString("mi"));
						model.setModelType(ma.getJSONObject(i).optString("mt"));
						
						JSONArray jsonArray=ma.getJSONObject(i).getJSONArray("d");
						for(int j=0;j<jsonArray.length();j++){
							JSONObject job = jsonArray.getJSONObject(j);
							DataItem di = new DataItem();
							di.setContent(job.optString("c"));
							di.setCode(job.optString("cd"));
							di.setTitle(job.optString("tl"));
							di.setType(Integer.parseInt(job.optString("tp")));
							dataItems.add(di);
						}
						model.setDataItemList(dataItems);
						models.add(model);
					}
					
					touAdapter = new TuTouAdapter(TuTouActivity.this, models);
					listView.setAdapter(touAdapter);
				}catch(Exception e){
                    e.printStackTrace();
                }
			}else{
				// Later pages append to the existing adapter; an empty "ma" instead marks the end
				// in the footer and stops further scroll loads until a search resets hasMoreData.
				try {
					JSONArray ma = obj.getJSONArray("ma");
					if(ma == null || ma.length() == 0){
						tv_foot_more.setText(getString(R.string.have_no_more_data));
						hasMoreData = false;
					}
					else
					{
						for (int i = 0; i < ma.length(); i++) {
							Model model = new Model();
							ArrayList<DataItem> dataItems = new ArrayList<DataItem>();
							model.setModelID(ma.getJSONObject(i).optString("mi"));
							model.setModelType(ma.getJSONObject(i).optString("mt"));
							
							JSONArray jsonArray = ma.getJSONObject(i).getJSONArray(
									"d");
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject job = jsonArray.getJSONObject(j);
								DataItem di = new DataItem();
								di.setContent(job.optString("c"));
								di.setCode(job.optString("cd"));
								di.setTitle(job.optString("tl"));
								di.setType(Integer.parseInt(job
										.optString("tp")));
								dataItems.add(di);
							}
							model.setDataItemList(dataItems);
							touAdapter.addTuTouItem(model);
						}
						// One notify after the loop redraws the list once for the whole page.
						touAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs after either branch, including after a caught parse error, so the spinner is
			// hidden once the response is handled.
			progressBar.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only a result code of 18 reloads, and the request code is not checked. Resetting pageNo
		// to 1 makes the shared callback rebuild the list from the conditional query. Setting
		// hasMoreData to true lets scrolling page again.
		if(resultCode == SEARCH_ACTIVITY_FLAG){
			pageNo = 1;
			hasMoreData = true;
			ApiClient.getInstance()
			.tutouQueryDataByCondition(TuTouActivity.this, data, token, tutouCallback);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
}
