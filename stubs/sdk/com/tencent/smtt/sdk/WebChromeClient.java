// Stand-in for the X5 (Tencent) browser SDK: progress, title and file chooser callbacks of an X5 WebView.
package com.tencent.smtt.sdk;

import android.net.Uri;

public class WebChromeClient {

	public void onProgressChanged(WebView view, int newProgress) {
	}

	public void onReceivedTitle(WebView view, String title) {
	}

	/** Asks for a file to upload; the default gives none. */
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
		uploadFile.onReceiveValue(null);
	}
}
