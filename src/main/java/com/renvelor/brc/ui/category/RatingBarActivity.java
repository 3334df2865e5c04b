package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;

import org.json.JSONObject;

/**
 * 评价：给投诉或报修（"0" = 只有id和className的News）打星并写评语
 */
public class RatingBarActivity extends BaseActivity {
	private RatingBar ratingBar;
	private EditText input;
	private Button submit;
	private News news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating_bar_activity);
		news = (News) getVo("0");
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		input = (EditText) findViewById(R.id.layout_news_detail_input);
		submit = (Button) findViewById(R.id.layout_news_detail_submit);
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String star = (ratingBar.getRating() + "").split("\\.")[0];
				String content = input.getText().toString().trim();
				if ("0".equals(star)) {
					toast("请选择星级");
					return;
				}
				if (content.length() == 0) {
					toast(getString(R.string.str_shurupinglun));
					return;
				}
				showLoading();
				submit.setClickable(false);
				ApiClient.getInstance().submitComment(RatingBarActivity.this, Integer.parseInt(news.getId()),
						null, null, news.getClassName(), content, "1", star, new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject object, AjaxStatus status) {
								hideLoading();
								submit.setClickable(true);
								if (200 == status.getCode() && object != null) {
									if (object.optInt("r") == 0) {
										toast(getString(R.string.str_pinglunchenggong));
										setResult(RESULT_OK);
										finish();
									} else {
										toast(object.optString("m"));
									}
								} else {
									toast(getString(R.string.network_error));
								}
							}
						});
			}
		});
	}
}
