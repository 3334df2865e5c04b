/*
 * Gives community fragments one loading indicator and one reusable toast, and both check
 * getActivity() first so that a call made while the fragment has no activity does nothing.
 */
package com.belsalin.community;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.renvelor.brc.widget.CommonLoading;

/**
 * 社区 Fragment 基类: 加载框和提示
 */
public class BaseFragment extends Fragment {

	private CommonLoading loading;
	private Toast mToast;

	protected void showDialog() {
		// A second call while a loading box is already held shows nothing new.
		if (loading == null && getActivity() != null) {
			loading = new CommonLoading(getActivity());
			loading.show();
		}
	}

	protected void cancelDialog() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		// The reference is cleared even when the box was not showing, so the next showDialog
		// creates a fresh one.
		loading = null;
	}

	protected void showToast(int resId) {
		if (getActivity() == null) {
			return;
		}
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}
		mToast.show();
	}
}
