/*
 * Base screen that wires a shared header (back button, title, control text, menu), reports resume
 * and pause to the analytics agent, and offers one reused toast and a loading indicator.
 * Subclasses set their layout before calling super.onCreate so the header lookups find views, then
 * make visible the header parts they need. onStop dismisses any loading indicator still showing.
 */
package com.belsalin.community;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsalin.community.view.CustomProgressDialog;
import com.renvelor.brc.widget.CommonLoading;
import com.vallevel.life.R;
import com.umeng.analytics.MobclickAgent;

/**
 * <基类>
 */
public  abstract class BaseActivity extends Activity{
	protected RelativeLayout ivMenu;
	protected RelativeLayout tvBack;
	protected TextView tvTitle;
	protected TextView tvControl;
    
    /**
     * One toast shared by both showToast overloads, so a new message replaces the current text
     * instead of queueing another toast.
     */
    private Toast mToast;
    protected abstract void initView();
    private CustomProgressDialog pd = null;

	protected CommonLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must already be set, because these lookups return null otherwise and the
        // setVisibility calls below would throw.
        tvBack=(RelativeLayout) findViewById(R.id.head_view_back);
		tvTitle = (TextView) findViewById(R.id.head_view_title);
        tvControl=(TextView)findViewById(R.id.head_view_control);
        ivMenu = (RelativeLayout) findViewById(R.id.header_view_menu);
		
        // All three header controls start hidden; a subclass shows only the ones it uses.
        tvBack.setVisibility(View.INVISIBLE);
        tvControl.setVisibility(View.INVISIBLE);
        ivMenu.setVisibility(View.INVISIBLE);
        tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    }
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        cancelDialog();
        super.onStop();
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * 显示Toast
     * @param str 提示字符串
     */
    protected void showToast(String str){
        if(mToast==null){
            mToast=Toast.makeText(this, str,Toast.LENGTH_SHORT);
        }else{
            mToast.setText(str);
        }
        mToast.show();
    }
    protected void showToast(int resId){
        if(mToast==null){
            mToast=Toast.makeText(this, resId,Toast.LENGTH_SHORT);
        }else{
            mToast.setText(resId);
        }
        mToast.show();
    }

    /**
     * 显示dialog
     */

	protected void showDialog(){
		// Builds and shows an indicator only when none is held, so repeated calls while a request
		// runs don't stack indicators.
		if(loading == null){
			loading = new CommonLoading(this);
			loading.show();
		}
	}
	protected void cancelDialog(){
		
		// The reference is cleared after dismissing, so the next showDialog builds a fresh
		// indicator.
		if(loading != null && loading.isShowing()){
			loading.dismiss();
			loading = null;
		}
	}
    
    
}
