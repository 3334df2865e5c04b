/*
 * Shows a lottery activity's web page in a ProgressWebView. The URL is built from the activity id
 * handed in by the list screen plus the token, project id and contact id read from SpUtil.
 * LotteryWebClient treats two fixed URLs as signals from the page: one shows a re-login dialog and
 * the other closes the screen. Any other URL is loaded in the same view.
 */
package com.renvelor.brc.ui.category;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.util.BaseWebClient;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.widget.ProgressWebView;
import com.vallevel.life.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class LotteryListDetailActivity extends BaseActivity {
    
	private View returnBtn;
	private ProgressWebView mWebView;
	private String activityId;
	private Button shareBtn;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_webview_activity);
		initViews();
		// The id passed as the extra argument of the list screen's skip call.
		activityId = (String)getVo("0");
		WebSettings mWebSettings = mWebView.getSettings(); 
		mWebSettings.setJavaScriptEnabled(true); 
        mWebSettings.setLightTouchEnabled(true);
        mWebView.setScrollBarStyle(0);
        SpUtil spUtil = new SpUtil(activity);
        String token = spUtil.getStringValue("token");
        String projectId = spUtil.getStringValue("projectId");
        String contactId = spUtil.getStringValue("contactId");
        // The contact id is sent as userId, alongside the token, project and activity ids.
        String strUrl = "http://activity.lottery.example/view/" + "activity" + "?userId=" + contactId + "&token=" + token + "&projectId=" + projectId + "&activityId=" + activityId+"&version=110";
        mWebView.loadUrl(strUrl);
        mWebView.setWebViewClient(new LotteryWebClient(mWebView));
	}

	private void initViews() {
		returnBtn= findViewById(R.id.return_btn);
	    mWebView = (ProgressWebView) findViewById(R.id.webView);
	    shareBtn=(Button)findViewById(R.id.shareBtn);
	    returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}	
	public class LotteryWebClient extends BaseWebClient{

		public LotteryWebClient(ProgressWebView mWebView) {
			super(mWebView);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// This URL asks the app to log in again, so it opens the dialog instead of loading.
			if(url.equals("http://toapplogin/")){
		        showForceAlert();
			}else if(url.equals("http://toappactivitylist/")){
				finish(); 
			}else{
				view.loadUrl(url);
				return false;
			}
			// Returning true stops the view from loading the two signal URLs.
			return true;
		}
		
	}
    private void showForceAlert() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("提醒");
        builder.setMessage("授权过期,请重新登录");
        // The dialog can't be dismissed by back or an outside tap. Both buttons close this screen,
        // and OK also opens the login screen.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
               finish();
               skip(LoginActivity.class);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
               finish();
            }
        });
        builder.show();
	}
}
