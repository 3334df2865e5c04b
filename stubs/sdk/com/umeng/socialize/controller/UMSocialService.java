// Stand-in for the UMeng social SDK: sharing goes through UMeng and the social apps, none of which is here,
// so the share panel does not open and no sign-in handler is registered.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
	private final Config config = new Config();

	public void setShareContent(String content) {
	}

	public void openShare(Activity activity, boolean forceShowPanel) {
	}

	public Config getConfig() {
		return config;
	}

	public static class Config {
		/** The sign-in handler for an activity result's request code: none here. */
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}
	}
}
