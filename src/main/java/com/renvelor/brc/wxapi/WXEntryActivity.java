/*
 * Receives share results from WeChat through the callback base class, shows a success toast when
 * errCode is 0 and a failure toast for any other code, then closes itself.
 */
package com.renvelor.brc.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.vallevel.life.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0) {
			Toast.makeText(this, getString(R.string.str_wxfenxiangchenggong),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getString(R.string.str_wxfenxiangshibai),
					Toast.LENGTH_SHORT).show();
		}
		finish();
	}

}
