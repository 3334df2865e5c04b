/*
 * Shows the news items for an id passed to this screen. onCreate binds the views, sets up an empty
 * adapter and the row-tap routing, and then calls queryAct, whose reply appends the parsed items
 * to that adapter.
 */
package com.renvelor.brc.ui.realty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvelor.brc.adapter.NewsListAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.ImagesPagerActivity;
import com.renvelor.brc.ui.category.NewsDetailActivity;
import com.renvelor.brc.util.Utils;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActActivity extends BaseActivity {
	
	@ViewInject(R.id.act_list)
	private ListView listView;
	
	@ViewInject(R.id.return_btn)
    private View back;
	
	private NewsListAdapter adapter; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act);
		ViewUtils.inject(activity);
		
		back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
		// Read once from the values passed to this screen and only forwarded to queryAct; the cast
		// requires the stored value to be a String.
		String id = (String) getVo("0");
		
		// Starts empty so the list is usable at once; queryAct later appends to this same adapter.
		adapter = new NewsListAdapter(new ArrayList<News>(), activity, R.layout.news_item_text);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				News news = (News) adapter.getItem(position);
				// newstype must be a decimal integer string: 0 opens the text detail screen, 1
				// opens the image pager, and any other value leaves the tap without effect.
				int newsType = Integer.parseInt(news.getNewstype());
				Intent data = null;
				if (newsType == 0) {
					data = new Intent(activity, NewsDetailActivity.class);

				} else if (1 == newsType) {
					data = new Intent(activity, ImagesPagerActivity.class);
				} else {
					return;
				}
				data.putExtra("curNews", news);
				data.putExtra("Notify", "Notify");
				ActActivity.this.startActivity(data);
			}
		});
		
		queryAct(id);
	}
	
	private void queryAct(String id){
		showLoading();
		ApiClient.getInstance().queryAct(activity, id, new SimpleCallback() {

			@Override
			public void doExtra(JSONObject object) {
				// Runs before the status check, so the indicator from showLoading goes away on
				// both success and failure.
				hideLoading();
				if (200 == status.getCode()) {
					JSONObject data = object.optJSONObject("data");
					JSONArray arr = data == null ? null : data.optJSONArray("list");
					// A missing data object, a missing list or an empty list adds nothing and
					// shows no message.
					if (arr != null && arr.length() > 0) {
						List<News> list = new ArrayList<>();
						for (int i = 0; i < arr.length(); i++) {
							// Each element is parsed inside its own try, so one malformed entry is
							// skipped while the rest still reach the list.
							try {
								JSONObject json = arr.getJSONObject(i);
								if (json != null) {
									News news = News.parse(json);
									list.add(news);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (!Utils.isEmpty(list)) {
							adapter.addItems(list);
						}
					}

				} else {
					toast(getString(R.string.network_error));
				}
			}
			
		});
	}
	
}
