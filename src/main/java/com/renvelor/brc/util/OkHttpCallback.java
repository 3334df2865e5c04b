/*
 * Marker interface that adds nothing to OkHttp's Callback, so implementers supply onFailure and
 * onResponse.
 */
package com.renvelor.brc.util;

import okhttp3.Callback;

public interface OkHttpCallback extends Callback {

}
