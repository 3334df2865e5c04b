// Stand-in for the UMeng social SDK: a social app's sign-in handler (none is ever registered here).
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
