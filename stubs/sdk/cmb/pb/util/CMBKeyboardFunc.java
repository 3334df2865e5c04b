// Stand-in for the China Merchants Bank secure keyboard SDK: the bank's keyboard is not here, so it handles
// no page address and the page loads it as usual.
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

public class CMBKeyboardFunc {

	public CMBKeyboardFunc(Activity activity) {
	}

	/** Answers whether the keyboard took the address: never here. */
	public boolean HandleUrlCall(WebView view, String url) {
		return false;
	}
}
