/*
 * Adapts okhttputils' AbsCallback to JSON. The body is read as text and parsed into a JSONObject,
 * which is then handed to the subclass through onJsonResponse; errors reach onJsonError after the
 * base class has handled them.
 */
package com.renvelor.brc.util;

import android.text.TextUtils;
import android.util.Log;

import com.lzy.okhttputils.callback.AbsCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class OkHttpJsonCallback extends AbsCallback<JSONObject> {

    public abstract void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response);
    public abstract void onJsonError(boolean isFromCache, Call call, Response response, Exception e);

    @Override
    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
        super.onError(isFromCache, call, response, e);
        onJsonError(isFromCache, call, response, e);
    }

    @Override
    public void onResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
        try {
            // An exception thrown by the subclass is caught and only logged under "JSONERROR", so
            // it never reaches the library.
            onJsonResponse(isFromCache, object, request, response);
        } catch (Exception e){
            Log.e("JSONERROR", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public JSONObject parseNetworkResponse(Response response) throws Exception {
        String responseData = response.body().string();
        // An empty body gives null rather than an exception, so onJsonResponse can receive a null
        // object; text that is not a JSON object throws here.
        return TextUtils.isEmpty(responseData) ? null : new JSONObject(responseData);
    }
}
