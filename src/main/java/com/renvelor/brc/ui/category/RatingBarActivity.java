/*
 * Lets the user rate a repair or complaint record on speed, quality and attitude, add optional
 * remarks, and submit the result. The submit handler turns each star rating into a whole-number
 * string and rejects any rating still at zero. It then sends the data with one of two ApiClient
 * calls, chosen by the News className. Each call has its own callback, and each checks for success
 * in a different way. Success reports RESULT_OK through done(); the button is disabled while a
 * request is open and enabled again in every callback branch.
 */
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
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.vallevel.life.R;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 评价：给报修（className "Repire"）或投诉（"Complaint"）打速度、质量、态度星级并写评语；
 * "0" = 只有id和className的News
 */
public class RatingBarActivity extends BaseActivity {
	private RatingBar service_speed, service_quality, service_attitude;
	private EditText suggest;
	private Button submit;
	/**
	 * Only getId() and getClassName() are read, so the News under "0" needs just those two fields.
	 */
	private News news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating_bar_activity);
		news = (News) getVo("0");
		service_speed = (RatingBar) findViewById(R.id.service_speed);
		service_quality = (RatingBar) findViewById(R.id.service_quality);
		service_attitude = (RatingBar) findViewById(R.id.service_attitude);
		suggest = (EditText) findViewById(R.id.suggest);
		submit = (Button) findViewById(R.id.submit_suggest);
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The float rating is truncated to its integer part as text, e.g. 3.0 gives "3.0"
				// and then "3", and 2.5 gives "2"; an untouched bar gives "0".
				String speed = ("" + service_speed.getRating()).split("\\.")[0];
				String quality = ("" + service_quality.getRating()).split("\\.")[0];
				String attitude = ("" + service_attitude.getRating()).split("\\.")[0];
				String content = suggest.getText().toString();
				// Checks run in the order speed, quality, attitude, and only the first rating
				// still at zero is reported.
				if (speed.equals("0")) {
					toast("速度评分为空");
				} else if (quality.equals("0")) {
					toast("质量评分为空");
				} else if (attitude.equals("0")) {
					toast("态度评分为空");
				} else {
					showLoading();
					// Disabling the button blocks a second submission until a callback turns it
					// back on.
					submit.setClickable(false);
					if ("Complaint".equals(news.getClassName())) {
						// The complaint call takes the ratings in the order quality, speed,
						// attitude, unlike submitComment below, which takes speed, quality,
						// attitude.
						ApiClient.getInstance().submitComplainGrade(activity, news.getId(), content, "3", quality, speed, attitude, gradeCallback);
					} else {
						ApiClient.getInstance().submitComment(activity, news.getId(), content, speed, quality, attitude, repairCallback);
					}
				}
			}
		});
	}

	/**
	 * Shared success path for both endpoints: a toast, RESULT_OK to the caller, then the screen
	 * closes.
	 */
	private void done() {
		toast("评分完成");
		setResult(RESULT_OK);
		finish();
	}

	/** 报修评价（xt：r 0 成功，1 带 m） */
	private AjaxCallback<JSONObject> repairCallback = new AjaxCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			hideLoading();
			submit.setClickable(true);
			// Success needs HTTP 200, a parsed body and r equal to 0; any other r shows the
			// server's "m" text.
			if (200 == status.getCode() && object != null) {
				if (object.optInt("r") == 0) {
					done();
				} else {
					toast(object.optString("m"));
				}
			} else {
				toast(getString(R.string.network_error));
			}
		}
	};

	/** 投诉评价（portal：status 1 成功，否则 message） */
	private OkHttpJsonCallback gradeCallback = new OkHttpJsonCallback() {
		@Override
		public void onJsonError(boolean isFromCache, Call call, Response response, Exception exception) {
			hideLoading();
			submit.setClickable(true);
			toast(getString(R.string.network_error));
		}

		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject response, Request request, Response response1) {
			hideLoading();
			submit.setClickable(true);
			// Here success is status 1; a body with another status shows its "message". A null
			// body only restores the button and hides loading.
			if (response != null && response.optInt("status") == 1) {
				done();
			} else if (response != null) {
				toast(response.optString("message"));
			}
		}
	};
}
