/*
 * Handles Tencent XG push callbacks and acts on the custom JSON of each notification. That content
 * must hold a string under "extra" which itself parses to an object with a bType, and only "xqgg"
 * and "csds" lead to actions. On display it sets or clears the launcher badge from "all" and
 * broadcasts red-dot updates. On a click it opens the matching screen, or LoginActivity when no
 * token is stored, and asks ApiClient to cancel the unread event; UnreadEventCallBack rebroadcasts
 * that reply as a home-page update. Registration and text-message callbacks only log, toast or
 * parse.
 */
package com.renvelor.brc.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.renvelor.brc.AppContext;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.ui.MainTabActivity;
import com.renvelor.brc.ui.category.NewsDetailActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.ScoreToast;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.threelib.shortcutbadger.ShortcutBadger;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class XGNotificationReceiver extends XGPushBaseReceiver {

    public static final String LogTag = "XGPushReceiver";
    /**
     * Last toast made by toastScore.
     */
    private ScoreToast toast;

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) return;
        Log.v(LogTag, "推送点击 ：onNotifactionClickedResult");
        // Only action type 0 is handled; clicks of any other type do nothing.
        if (message.getActionType() == 0L) {
            String customContent = message.getCustomContent();
            if (customContent != null && customContent.length() != 0) {
                Log.v(LogTag, "推送点击  customContent：" + customContent);
                try {
                    JSONObject jsonObj = new JSONObject(customContent);
                    // isNull is true both for a missing key and for JSON null, and either one
                    // skips all handling.
                    if (!jsonObj.isNull("extra")) {
                        String extra = jsonObj.getString("extra");
                        SpUtil sp = new SpUtil(AppContext.getInstance());
                        // With no stored token, LoginActivity opens through skip 100 ms later, and
                        // the unread event is not cancelled.
                        if (StringUtils.isEmpty(sp.getStringValue("token"))) {
                            Intent i = new Intent();
                            i.setClass(context, LoginActivity.class);
                            // NEW_TASK is needed to start an activity from a non-activity context
                            // like this one.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            skip(context, i);
                        } else {
                            JSONObject jsonObjExtra = new JSONObject(extra);
                            // A missing bType throws JSONException, which is caught below, so
                            // nothing opens.
                            String bType = jsonObjExtra.getString("bType");

                            // 跳转到社区公告
                            if ("xqgg".equals(bType)) {
                                // Only the id, the article URL and empty text are set; both ids
                                // are URL-encoded into the query string.
                                News nw = new News();
                                String bIdStr = jsonObjExtra.getString("bId");
                                nw.setId(bIdStr);
                                nw.setUrl("http://portal.example/html/article/getArticleInfo?contentId=" + Uri.encode(bIdStr) + "&contactId=" + Uri.encode(sp.getStringValue("contactId")));
                                nw.setText("");
                                // Sent before the screen starts; the reply arrives later on
                                // UnreadEventCallBack.
                                ApiClient.getInstance().cancelUnreadEvent(context, "xqgg", UnreadEventCallBack);
                                Intent intent = new Intent(context, NewsDetailActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("curNews", nw);
                                intent.putExtra("title", "1");
                                intent.putExtra("Notify", "Notify");
                                context.startActivity(intent);

                            } else if ("csds".equals(bType)) {
                                Intent intent = new Intent(context, MainTabActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("firstShow", 3);
                                context.startActivity(intent);
                                // Same cancel call as the xqgg branch, but here it is sent after
                                // the screen is started.
                                ApiClient.getInstance().cancelUnreadEvent(context, "csds", UnreadEventCallBack);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) return;
        Log.v(LogTag, "通知展示：onNotifactionShowedResult");
        String customContent = notifiShowedRlt.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            Log.d(LogTag, "通知展示  customContent:" + customContent);
            try {
                JSONObject jsonObj = new JSONObject(customContent);
                if (!jsonObj.isNull("extra")) {
                    String extra = jsonObj.getString("extra");
                    JSONObject jsonObjExtra = new JSONObject(extra);
                    // 角标数目，为0时清空
                    String all = jsonObjExtra.optString("all");
                    if ("0".equals(all)) {
                        ShortcutBadger.removeCount(context);
                    } else if (!"0".equals(all) && !"".equals(all)) {
                        int num = Integer.parseInt(all);//角标数目
                        ShortcutBadger.applyCount(context, num);
                    }
                    // Read after the badge update, so a missing bType stops the red-dot broadcasts
                    // but not the badge change.
                    String bType = jsonObjExtra.getString("bType");

                    // 更新我的页面红点状态
                    if ("csds".equals(bType)) {
                        System.out.println("csds extraJson:" + jsonObjExtra.toString());
                        SpUtil up = new SpUtil(context);
                        // Written before the broadcast, so a listener reacting to the broadcast
                        // already finds the flag in SpUtil.
                        up.setValue("mseeageReddot", true);
                        Intent intent = new Intent();
                        // csds forwards the whole extra object, while xqgg forwards only its
                        // reddot child.
                        intent.putExtra("extra", jsonObjExtra.toString());
                        intent.setAction("com.renvelor.brc.updatemepage.action");
                        context.sendBroadcast(intent);
                        // 更新首页红点状态
                    } else if ("xqgg".equals(bType)) {
                        Intent intent = new Intent();
                        // A missing reddot throws JSONException, and no broadcast is sent.
                        intent.putExtra("extra", jsonObjExtra.getJSONObject("reddot").toString());
                        intent.setAction("com.renvelor.brc.updatehomepage.action");
                        context.sendBroadcast(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shared by both click branches. When r is "0", it forwards data.reddot as the home-page broadcast.
     * It sends through the application context because the callback holds no context of its own.
     */
    private OkHttpJsonCallback UnreadEventCallBack = new OkHttpJsonCallback() {
        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject response, Request request, Response rawResponse) {
            // Any other r, or none at all (optString gives ""), sends nothing.
            if ("0".equals(response.optString("r"))) {
                JSONObject data = response.optJSONObject("data");
                Intent intent = new Intent();
                intent.putExtra("extra", data.optJSONObject("reddot").toString());
                intent.setAction("com.renvelor.brc.updatehomepage.action");
                AppContext ap = AppContext.getInstance();
                ap.sendBroadcast(intent);
            }
        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response rawResponse, Exception e) {
        }
    };

    /**
     * Unregister and tag results get no handling.
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {}

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {}

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {}

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        Log.v(LogTag, "消息透传：onTextMessage");
        // Shown for every pass-through message, with the raw custom content, before any parsing.
        Toast.makeText(context, "收到推送消息了！！！" + message.getCustomContent(), Toast.LENGTH_LONG).show();
        // 获取自定义key-value
        try {
            String customContent = message.getCustomContent();
            if (customContent != null && customContent.length() != 0) {
                Log.v(LogTag, "消息透传   customContent：" + customContent);
                JSONObject jsonObj = new JSONObject(customContent);
                if (!jsonObj.isNull("extra")) {
                    String extra = jsonObj.getString("extra");
                    new JSONObject(extra);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) return;
        // The text is only logged; the token is not kept anywhere here.
        String text = "";
        if (errorCode == 0) {
            String token = message.getToken();
            text = "新的token:" + token;
            Log.v(LogTag, text);
        } else {
            text = "注册token失败   errorCode：" + errorCode;
            Log.v(LogTag, text);
        }
    }

    /**
     * Posts the start 100 ms later. new Handler() binds to the calling thread's Looper, so this
     * must run on a thread that has one, such as the main thread. context and i stay referenced
     * until the runnable runs.
     */
    public void skip(final Context context, final Intent i) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                context.startActivity(i);
            }
        }, 100);
    }

    public void toastScore(Context context, String str) {
        // A null context or text is ignored; otherwise the stored toast is replaced by a new
        // ScoreToast and shown.
        if (context == null || str == null) return;
        toast = ScoreToast.MakeText(context, str, false);
        toast.show();
    }
}
