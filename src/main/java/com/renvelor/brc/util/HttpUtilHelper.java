/*
 * Sends form-encoded POST requests through one shared xUtils HttpUtils instance and reports each
 * outcome to a single HttpUtilHelperCallback, tagged with the caller's int tab so one callback can
 * tell its requests apart. webServiceHttp, doCommandHttp and getUploadUrl pass the reply through
 * UtilPullXml.parseXmlLogin before handing it on, while doCommandHttpJson and lanGuangInterface
 * forward the body as received. getUploadUrl yields an address a caller can pass to uploadImage,
 * which posts a file and reports the stored file's full address. Each method returns at once, and
 * the result arrives later through successCallback or errorCallback.
 */
package com.renvelor.brc.util;

import android.content.Context;

import com.renvelor.brc.AppConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONObject;

/**
 * 发送请求的help 工具类
 *
 * 包括 与 WebService通信的 ， 与 服务端文件 上传服务器通信接口
 */

public class HttpUtilHelper {

    /**
     * Receives every result; it is set only by the two-argument constructor, and all request
     * methods report through it.
     */
    private HttpUtilHelperCallback mCallback;
    private Context context;
    private HttpUtils httpUtils;
    /**
     * Folder prefix sent as the upload's Path field and also joined into the address that
     * uploadImage reports, so the two stay in step.
     */
    private String path = "Files/Client/";

    public HttpUtilHelper(Context context) {
        this.context = context;
        httpUtils = new HttpUtils();
    }

    public HttpUtilHelper(Context context, HttpUtilHelperCallback callback) {
        this.context = context;
        this.mCallback = callback;
        httpUtils = new HttpUtils();
    }

    /**
     * Posts sInput as the single form field "sInput" to URL. On success the reply text is logged,
     * unwrapped by UtilPullXml.parseXmlLogin and passed to successCallback with tab; a network
     * error or a parse exception goes to errorCallback instead.
     */
    public void webServiceHttp(String sInput, String URL, final int tab) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sInput", sInput);

        httpUtils.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                arg0.printStackTrace();
                mCallback.errorCallback(tab);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = "";
                try {
                    UIHelper.systemOut("获取数据", responseInfo.result);
                    result = UtilPullXml.parseXmlLogin(responseInfo.result);
                    // An exception thrown inside successCallback is caught by the same block, so
                    // errorCallback then also fires for this tab.
                    mCallback.successCallback(tab, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    mCallback.errorCallback(tab);
                }
            }
        });
    }

    /**
     * Same flow as webServiceHttp, with an extra form field "sCommandName" naming the server-side
     * command.
     */
    public void doCommandHttp(String sCommandName, String sInput, String URL, final int tab) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sCommandName", sCommandName);
        params.addBodyParameter("sInput", sInput);

        httpUtils.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                arg0.printStackTrace();
                mCallback.errorCallback(tab);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = "";
                try {
                    UIHelper.systemOut("获取数据", responseInfo.result);
                    result = UtilPullXml.parseXmlLogin(responseInfo.result);
                    mCallback.successCallback(tab, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    mCallback.errorCallback(tab);
                }
            }
        });
    }

    /***
     * 上传图片
     *
     * @param tab
     * @param filePath
     * @param UploadUrl 上传文件的地址
     */
    public void uploadImage(final int tab, String filePath, final String UploadUrl) {

        // Fixed form fields sent with every upload; the Filename field is always "userIcon.png",
        // whatever filePath names.
        RequestParams params = new RequestParams();
        params.addBodyParameter("width", "400");
        params.addBodyParameter("height", "400");
        params.addBodyParameter("CutMode", "Normal");
        params.addBodyParameter("LimitFileSize", "2048");
        params.addBodyParameter("Filename", "userIcon.png");
        // The file at filePath is attached as the Filedata part of the request.
        params.addBodyParameter("Filedata", new File(filePath));
        params.addBodyParameter("Path", path);

        httpUtils.send(HttpRequest.HttpMethod.POST, UploadUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String arg1) {
                mCallback.errorCallback(tab);
                exception.printStackTrace();
            }

            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // The reply must be JSON with a boolean "success"; a false value, a missing
                    // key or non-JSON text all end in errorCallback.
                    if (obj.getBoolean("success")) {
                        // The reported address keeps UploadUrl up to and including its last slash,
                        // then appends path and the server's "filename". For an UploadUrl ending
                        // "/svc/Upload" and a filename "a.png", it becomes
                        // ".../svc/Files/Client/a.png".
                        String sHeadImg = UploadUrl.substring(0, UploadUrl.lastIndexOf("/") + 1) + path + obj.getString("filename");
                        mCallback.successCallback(tab, sHeadImg);
                    } else {
                        mCallback.errorCallback(tab);
                    }
                } catch (Exception e) {
                    mCallback.errorCallback(tab);
                    e.printStackTrace();
                }

            }
        });
    }

    /***
     * 获取上传的服务器地址
     * @param tab
     */
    public void getUploadUrl(final int tab) {

        RequestParams params = new RequestParams();

        // Sends no form fields; the address comes from AppConfig.GetUploadUrl.
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.GetUploadUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String arg1) {
                mCallback.errorCallback(tab);
                exception.printStackTrace();
            }

            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The reply is first unwrapped by parseXmlLogin, and the unwrapped text must
                    // be a JSON object holding "UploadUrl"; that string is what successCallback
                    // receives.
                    String string = UtilPullXml.parseXmlLogin(responseInfo.result);
                    String UploadUrl = new JSONObject(string).getString("UploadUrl");
                    mCallback.successCallback(tab, UploadUrl);
                } catch (Exception e) {
                    mCallback.errorCallback(tab);
                    e.printStackTrace();
                }
            }
        });
    }


    /***
     * 请求接口返回json 数据
     *
     * @param sCommandName 请求功能名
     * @param sInput JSON数据
     */
    public void doCommandHttpJson(String sCommandName, String sInput, String URL, final int tab) {
        // Same request as doCommandHttp, but the reply body is logged and handed to
        // successCallback unchanged, with no XML unwrapping.
        RequestParams params = new RequestParams();
        params.addBodyParameter("sCommandName", sCommandName);
        params.addBodyParameter("sInput", sInput);

        httpUtils.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                arg0.printStackTrace();
                mCallback.errorCallback(tab);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    UIHelper.systemOut("获取数据", responseInfo.result);
                    mCallback.successCallback(tab, responseInfo.result);
                } catch (Exception e) {
                    e.printStackTrace();
                    mCallback.errorCallback(tab);
                }
            }
        });
    }


    /***
     * POST请求调用
     *
     * @param params 请求参数
     */
    public void lanGuangInterface(String sCommandName, RequestParams params, final int tab) {
        // The command name is appended straight onto AppConfig.LAN_GUANG_URL to form the address,
        // and the caller supplies the complete RequestParams; the reply body is forwarded
        // unchanged.
        String urlString = AppConfig.LAN_GUANG_URL + sCommandName;
        httpUtils.send(HttpRequest.HttpMethod.POST, urlString,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        arg0.printStackTrace();
                        mCallback.errorCallback(tab);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            UIHelper.systemOut("获取数据", responseInfo.result);
                            mCallback.successCallback(tab, responseInfo.result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mCallback.errorCallback(tab);
                        }
                    }
                });
    }

    /**
     * Implemented by the caller. tab echoes the value given to the request method, and result is
     * the unwrapped text, the raw body or the address string, depending on which method sent the
     * request.
     */
    public interface HttpUtilHelperCallback {
        void successCallback(int tab, String result);
        void errorCallback(int tab);
    }
}
