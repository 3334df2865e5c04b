// Stand-in for the X5 (Tencent) browser SDK: a callback that receives one value, as the system WebView's.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
