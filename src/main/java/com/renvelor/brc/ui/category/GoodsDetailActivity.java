/*
 * Shows a goods page in a WebView with the title bar set and every button and price view of the
 * shared layout hidden. onCreate reads a title and a URL passed under keys "0" and "1", appends
 * the saved token to the URL as a query parameter, and sends that URL through the API client; the
 * reply's data.res array supplies the page actually loaded. Links inside the page keep loading in
 * the same WebView, the back key walks back through its history first, and pause and resume are
 * forwarded to the WebView through reflection.
 */
package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.Utils;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity {
	private WebView webView;
	private TextView tvProgress;

	private TextView priceOne;
	private TextView priceTwo;
	private Button buy;
	private RelativeLayout collect;
	private RelativeLayout comment;
	private RelativeLayout middle;
	private LinearLayout layout;

	private TextView tvTitle;
	private View btnBack;

	private String title = null;
    private String url = null;
	private String token = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_activity);
		title = (String) getVo("0");
        url = (String) getVo("1");

        // Unescapes HTML-encoded ampersands so the query separators are real before the token
        // parameter is added.
        url = url.replace("&amp;", "&");
		token = new SpUtil(this).getStringValue("token");

		if (url.indexOf("?") == -1) {
			url = url+"?token="+token;
		} else {
			url = url+"&token="+token;
		}

		initViews();
        MobclickAgent.onEvent(this, "goods");
        showLoading();
        ApiClient.getInstance().queryAd(url, new SimpleCallback() {
            @Override
            public void doExtra(JSONObject rawJson) {
                // If data or data.res is missing or empty, nothing is loaded and the WebView stays
                // blank; the loading indicator is hidden before this check so it ends in every
                // case that reaches doExtra.
                JSONObject data = rawJson.optJSONObject("data");
                JSONArray array = data != null ? data.optJSONArray("res") : null;
                hideLoading();
                if(array != null && array.length() > 0) {
                    try {
                        // Only the first element's "url" is used; this local shadows the field
                        // URL, which remains the one used for the request.
                        String url = array.getJSONObject(0).getString("url");
                        webView.loadUrl(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
	}

	private void initViews() {

		middle = (RelativeLayout) findViewById(R.id.middle);
		layout = (LinearLayout) findViewById(R.id.layout_buttons);
		layout.setVisibility(View.GONE);
		middle.setVisibility(View.GONE);

		btnBack = findViewById(R.id.return_btn);

		webView = (WebView) findViewById(R.id.webView);
		tvProgress = (TextView) findViewById(R.id.progress);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(title);

		priceOne = (TextView) findViewById(R.id.price_one);
		priceTwo = (TextView) findViewById(R.id.price_two);
		buy = (Button) findViewById(R.id.buy);

		comment = (RelativeLayout) findViewById(R.id.news_detail_comment);
		collect = (RelativeLayout) findViewById(R.id.news_detail_collect);

		priceOne.setVisibility(View.GONE);
		priceTwo.setVisibility(View.GONE);
		buy.setVisibility(View.GONE);
		comment.setVisibility(View.GONE);
		collect.setVisibility(View.GONE);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsDetailActivity.this.finish();
			}
		});

		Utils.initWebViewConfig(webView, tvProgress, this);

        // Returning true after loading the link itself keeps every navigation inside this WebView
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Looks up the WebView's public onPause by name and calls it; any lookup or invocation
			// failure is logged and the activity's own pause still completes.
			webView.getClass().getMethod("onPause")
					.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			webView.getClass().getMethod("onResume")
					.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history while there is any; only with no history left
		// does the key reach the activity and close it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
