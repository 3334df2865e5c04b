/*
 * Builds and sends the app's requests to several backend services, one public method per server
 * operation, through the single shared instance returned by getInstance. Each method reads session
 * values such as token, contactId, loginPhone, loginName and projectId from SpUtil at call time,
 * combines them with its arguments into a JSON body or a query string, and passes the request to
 * one of two HTTP stacks. Callers holding an AjaxCallback go through the shared AQuery object
 * AppContext.aq, and callers holding an AbsCallback go through OkHttpUtils. Nearly every method
 * returns nothing and hands the response to the caller's callback without looking at it, so a
 * request always carries whatever values were last stored under the SpUtil keys. When an exception
 * is caught while a request is being built, it is printed or dropped, no request goes out and the
 * callback never runs.
 */
package com.renvelor.brc.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.belsalin.community.BrcApplication;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.bean.Model;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.util.UIHelper;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.request.GetRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现与服务器交互功能的工具类
 */
public class ApiClient {

    /**
     * 单例模式，双重检测锁
     */
    private volatile static ApiClient uniqueInstance;

    /**
     * Double-checked locking. The first null test keeps the common path free of locks. The second
     * test, inside the lock, stops two threads that both saw null from each creating an instance.
     * The volatile field makes sure a thread that sees a non-null reference also sees a fully
     * constructed object.
     */
    public static ApiClient getInstance() {
        if (uniqueInstance == null) {
            synchronized (ApiClient.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new ApiClient();
                }
            }
        }
        return uniqueInstance;
    }

    //登录
    public void login(Context context, String loginDataStr, String passwordStr, AbsCallback<JSONObject> cb) {
        try {
            // The value sent as xingeToken comes from its own preferences file, XGToken, and not
            // from SpUtil. Until something is stored under xgToken the default empty string is
            // sent, so the key is always in the body.
            SharedPreferences sharedPreferences = context.getSharedPreferences("XGToken", Context.MODE_PRIVATE);
            String xgTokenStr = sharedPreferences.getString("xgToken", "");
            JSONObject input = new JSONObject();
            JSONObject params = new JSONObject();
            // Credentials are nested under params. putOpt skips null values, so a null loginName
            // or password sends params without that key instead of a JSON null.
            params.putOpt("loginName", loginDataStr);
            params.putOpt("password", passwordStr);
            params.putOpt("xingeToken", xgTokenStr);
            input.putOpt("params", params);
            // Sent as a raw JSON string through OkHttpUtils. The context tag groups the request
            // with the calling screen's other tagged requests so they can be cancelled together.
            // Anything thrown in this block is printed only, and cb is not called on that path.
            OkHttpUtils.post("https://portal.example/api/customer/userLogin").tag(context).postJson(input.toString()).execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //商户登录
    public void merchantLogin(Context context, String userName, String password, AjaxCallback<JSONObject> cb) {
        try {
            JSONObject input = new JSONObject();
            // Flat body with the short keys l and p for user name and password. No stored
            // preferences are read, unlike login.
            input.putOpt("l", userName);
            input.putOpt("p", password);
            // AQuery's post with a JSONObject sends that object as the request body. The parsed
            // response JSONObject, null on failure, reaches cb together with an AjaxStatus that
            // carries the HTTP code.
            AppContext.aq.post("https://api.example/app/loginBussiness.htm", input, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //土地信息查询
    public void tutouQueryData(Context context, String token, int page, AjaxCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String contactId = spUtil.getStringValue("contactId");
        try {
            JSONObject input = new JSONObject();

            // The server takes query conditions as an array of name/value pairs, each {"n": name,
            // "v": value}. Here every filter except page is sent as an empty string, so the query
            // is unfiltered and only the page number changes between calls.
            JSONObject c = new JSONObject();
            c.putOpt("n", "startDate");
            c.putOpt("v", "");

            JSONObject c1 = new JSONObject();
            c1.putOpt("n", "endDate");
            c1.putOpt("v", "");

            JSONObject c2 = new JSONObject();
            c2.putOpt("n", "landClassifyId");
            c2.putOpt("v", "");

            JSONObject c3 = new JSONObject();
            c3.putOpt("n", "minArea");
            c3.putOpt("v", "");

            JSONObject c4 = new JSONObject();
            c4.putOpt("n", "maxArea");
            c4.putOpt("v", "");

            JSONObject c5 = new JSONObject();
            c5.putOpt("n", "location");
            c5.putOpt("v", "");

            JSONObject c6 = new JSONObject();
            c6.putOpt("n", "adminAreaName");
            c6.putOpt("v", "");

            JSONObject c7 = new JSONObject();
            c7.putOpt("n", "page");
            // page is the only condition with a real value, and it is sent as a JSON number. For
            // example, page 3 produces {"n":"page","v":3}, while pageSize stays "".
            c7.putOpt("v", page);

            JSONObject c8 = new JSONObject();
            c8.putOpt("n", "pageSize");
            c8.putOpt("v", "");

            // Conditions are added in the same fixed order as in tutouQueryDataByCondition, so
            // both methods send the same nine names at the same positions of c.
            JSONArray ca = new JSONArray();
            ca.put(c);
            ca.put(c1);
            ca.put(c2);
            ca.put(c3);
            ca.put(c4);
            ca.put(c5);
            ca.put(c6);
            ca.put(c7);
            ca.put(c8);
            // T carries the session token, which the caller supplies here, and tp names the
            // server-side query service. The land query, its filter options and the chart options
            // all share this query endpoint and differ only in tp and c.
            input.putOpt("T", token);
            input.putOpt("tp", "queryLandInfoService");
            input.putOpt("c", ca);
            input.putOpt("newQuery", "1");
            input.putOpt("contactId", contactId);

            // Only JSONException from putOpt is caught here. A runtime exception from SpUtil or
            // from post would reach the caller.
            AppContext.aq.post("http://pm.example:8098/xt/app/query.app", input, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //按条件查询土地信息
    public void tutouQueryDataByCondition(Context context, Intent intent, String token, AjaxCallback<JSONObject> cb) {
        // contactId comes from SpUtil, while every filter value comes from the Intent's extras.
        // This lets a filter screen pass its choices back without a separate parameter list.
        SpUtil spUtil = new SpUtil(context);
        String contactId = spUtil.getStringValue("contactId");

        try {
            JSONObject input = new JSONObject();

            JSONObject c = new JSONObject();
            c.putOpt("n", "startDate");
            // intent.getExtras() is called once per condition and must return a Bundle. A null
            // Bundle throws NullPointerException, which the JSONException handler does not catch.
            // A missing key returns null from getString, and putOpt then leaves out v, so the
            // condition arrives as {"n":"startDate"} with no value.
            c.putOpt("v", intent.getExtras().getString("startDate"));

            JSONObject c1 = new JSONObject();
            c1.putOpt("n", "endDate");
            c1.putOpt("v", intent.getExtras().getString("endDate"));

            JSONObject c2 = new JSONObject();
            c2.putOpt("n", "landClassifyId");
            c2.putOpt("v", intent.getExtras().getString("landClassifyId"));

            JSONObject c3 = new JSONObject();
            c3.putOpt("n", "minArea");
            c3.putOpt("v", intent.getExtras().getString("minArea"));

            JSONObject c4 = new JSONObject();
            c4.putOpt("n", "maxArea");
            c4.putOpt("v", intent.getExtras().getString("maxArea"));

            JSONObject c5 = new JSONObject();
            c5.putOpt("n", "location");
            c5.putOpt("v", intent.getExtras().getString("location"));

            JSONObject c6 = new JSONObject();
            c6.putOpt("n", "adminAreaName");
            c6.putOpt("v", intent.getExtras().getString("adminAreaName"));

            JSONObject c7 = new JSONObject();
            c7.putOpt("n", "page");
            // Paging is not set in this method: page and pageSize are both sent as empty strings,
            // so this call cannot ask for a page past the one the server returns by default.
            c7.putOpt("v", "");

            JSONObject c8 = new JSONObject();
            c8.putOpt("n", "pageSize");
            c8.putOpt("v", "");

            JSONArray ca = new JSONArray();
            ca.put(c);
            ca.put(c1);
            ca.put(c2);
            ca.put(c3);
            ca.put(c4);
            ca.put(c5);
            ca.put(c6);
            ca.put(c7);
            ca.put(c8);
            input.putOpt("T", token);
            input.putOpt("tp", "queryLandInfoService");
            input.putOpt("c", ca);
            // contactId and newQuery are added in the reverse order from tutouQueryData. JSON
            // object members are unordered, so the two bodies carry the same fields.
            input.putOpt("contactId", contactId);
            input.putOpt("newQuery", "1");

            AppContext.aq.post("http://pm.example:8098/xt/app/query.app", input, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //字典项查询
    public void tutouDictData(String token, String dicType, AjaxCallback<JSONObject> cb) {

        // This method takes no Context, so it reads contactId through the application instance
        // from AppContext.getInstance(). That makes it callable from code that has no Activity at
        // hand.
        SpUtil spUtil = new SpUtil(AppContext.getInstance());
        String contactId = spUtil.getStringValue("contactId");

        try {
            JSONObject input = new JSONObject();
            input.putOpt("T", token);
            input.putOpt("tp", "appDictService");

            // A single condition named c carries the requested dictionary type. For example,
            // dicType "x" yields "c":[{"n":"c","v":"x"}] with tp set to appDictService.
            JSONObject ca = new JSONObject();
            ca.putOpt("n", "c");
            ca.putOpt("v", dicType);

            JSONArray c = new JSONArray();
            c.put(ca);

            input.putOpt("c", c);
            input.putOpt("contactId", contactId);
            input.putOpt("newQuery", "1");

            AppContext.aq.post("http://pm.example:8098/xt/app/query.app", input, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //土地信息查询筛选条件
    public void tutouQueryCondition(Context context, String token, AjaxCallback<JSONObject> cb) {


        SpUtil spUtil = new SpUtil(context);
        String contactId = spUtil.getStringValue("contactId");

        try {
            JSONObject input = new JSONObject();

            input.putOpt("T", token);
            input.putOpt("tp", "appConditionService");

            // Same single-condition shape as tutouDictData, but tp selects the condition service
            // and the value is fixed to landInfoQueryCondition. Callers cannot choose which
            // condition set is fetched.
            JSONObject ca = new JSONObject();
            ca.putOpt("n", "c");
            ca.putOpt("v", "landInfoQueryCondition");

            JSONArray c = new JSONArray();
            c.put(ca);

            input.putOpt("c", c);
            input.putOpt("contactId", contactId);
            input.putOpt("newQuery", "1");

            AppContext.aq.post("http://pm.example:8098/xt/app/query.app", input, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通用数据查询
    public void getCommonData(String token, String modelId, String modelType, AjaxCallback<JSONObject> cb) {

        // Posts to the fetch endpoint. mt names the model type, mi a particular model id, and
        // newType "1" goes with both. The two-argument overload below sends the same body without
        // mi.
        try {
            JSONObject input = new JSONObject();
            input.putOpt("T", token);
            input.putOpt("mi", modelId);
            input.putOpt("mt", modelType);
            input.putOpt("newType", "1");

            AppContext.aq.post("http://pm.example:8098/xt/app/fetch.app", input, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通用数据查询
    public void getCommonData(String token, String modelType, AjaxCallback<JSONObject> cb) {

        // Identical to the overload above except that mi is never set, for fetches addressed only
        // by model type.
        try {
            JSONObject input = new JSONObject();
            input.putOpt("T", token);
            input.putOpt("mt", modelType);
            input.putOpt("newType", "1");

            AppContext.aq.post("http://pm.example:8098/xt/app/fetch.app", input, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询用户所属项目
    public void getFeedbackCommonData(String token, String modelType, AjaxCallback<JSONObject> cb) {

        // Builds exactly the body of the two-argument getCommonData and posts it to the same
        // endpoint. Only the method name differs, so modelType alone decides what is requested.
        try {
            JSONObject input = new JSONObject();
            input.putOpt("T", token);
            input.putOpt("mt", modelType);
            input.putOpt("newType", "1");
            AppContext.aq.post("http://pm.example:8098/xt/app/fetch.app", input, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交图片或者文件（一起提交）
     */
    public void formPhotoAndFileUpload(Context context, String token, String type, String fk, String fn, String mi, String stream, AjaxCallback<JSONObject> cb) {
        // The file travels inline as the string a, beside its model type mt, model id mi, fk and
        // fn. Nothing is read from SpUtil, so the caller must supply the token.
        try {
            JSONObject input = new JSONObject();
            input.putOpt("T", token);
            input.putOpt("mt", type);
            input.putOpt("mi", mi);
            input.putOpt("fk", fk);
            input.putOpt("fn", fn);
            input.putOpt("a", stream);

            // The dialog from UIHelper is handed to AQuery's progress, which shows it while the
            // upload runs and dismisses it when the response arrives. The text comes from a string
            // resource, so context must be able to resolve resources.
            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_shangchuanzhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/upload.app", input, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交模型数据
     */
    public void dataForUpdate(Context context, String token, Model tt, JSONArray dObj, AjaxCallback<JSONObject> cb) {
        // Wraps the row array dObj together with the Model's name, execute type, description, id
        // and type under mo. put is used here instead of putOpt; on Android a null value removes
        // the key, so a null getter result just leaves that field out. A null tt throws inside the
        // try, where it is caught and nothing is sent.
        try {
            JSONObject input = new JSONObject();
            JSONObject obj1 = new JSONObject();
            obj1.put("d", dObj);
            obj1.put("mn", tt.getModelName());
            obj1.put("et", tt.getExecuteType());
            obj1.put("md", tt.getModelDesc());
            obj1.put("mi", tt.getModelID());
            obj1.put("mt", tt.getModelType());

            input.put("mo", obj1);
            // The token sits at the top level as T beside mo. Every submit-endpoint call in this
            // class uses this same mo-plus-T envelope.
            input.put("T", token);

            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/submit.app", input, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //图表查询条件查询
    public void tutouChartQueryCondition(Context context, String token, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String contactId = spUtil.getStringValue("contactId");

        try {
            JSONObject input = new JSONObject();

            input.putOpt("T", token);
            input.putOpt("tp", "appConditionService");

            // Differs from tutouQueryCondition only in the fixed condition value
            // landInfoReportQueryCondition. Everything else, including the endpoint and newQuery,
            // is the same.
            JSONObject ca = new JSONObject();
            ca.putOpt("n", "c");
            ca.putOpt("v", "landInfoReportQueryCondition");

            JSONArray c = new JSONArray();
            c.put(ca);

            input.putOpt("c", c);
            input.putOpt("contactId", contactId);
            input.putOpt("newQuery", "1");

            AppContext.aq.post("http://pm.example:8098/xt/app/query.app", input, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //欠费账单查询
    public void queryDeats(Context context, String resourceId, int pType, AjaxCallback<JSONObject> cb) {

        // From here on most methods take the token from SpUtil instead of a parameter, so the
        // stored session decides which user the request runs as.
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        try {
            JSONObject input = new JSONObject();
            input.putOpt("T", token);
            input.putOpt("resourceId", resourceId);
            // A pType of 0 means no project filter, and projectId is left out entirely. For
            // example, pType 0 sends only T and resourceId, while pType 7 adds "projectId":7 as a
            // number.
            if (pType != 0) {
                input.putOpt("projectId", pType);
            }
            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/arrearList.app", input, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //缴费查询
    public void queryPaied(Context context, String resourceId, String startTime, String endTime, int page, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        // The dialog is created before the try, so it exists even when building the body fails.
        // AQuery only shows it once post is reached.
        ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_chaxunzhong), false);
        try {
            JSONObject input = new JSONObject();
            input.putOpt("T", token);
            input.putOpt("resourceId", resourceId);
            input.putOpt("startDate", startTime);
            input.putOpt("endDate", endTime);
            input.putOpt("page", page);
            // Page size is fixed at 20, so callers control only page. startDate and endDate are
            // passed through as given, and a null date is left out by putOpt.
            input.putOpt("pageSize", 20);

            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/paymentList.app", input, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //缴费详情查询
    public void queryPaiedDetail(Context context, String resourceId, String paymentId, int page, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        // Same token handling and fixed page size of 20 as queryPaied, narrowed to one payment by
        // paymentId instead of a date range.
        ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_chaxunzhong), false);
        try {
            JSONObject input = new JSONObject();
            input.putOpt("T", token);
            input.putOpt("resourceId", resourceId);
            input.putOpt("paymentId", paymentId);
            input.putOpt("page", page);
            input.putOpt("pageSize", 20);

            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/paymentDetailList.app", input, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //业主缴费
    public void managementPaied(Context context, int paymentMethod, int payWay, String resourceId, String arrId, AbsCallback<JSONObject> cb) {

        // Reads token, contactId and the stored loginPhone, which goes out as mobile. The caller
        // then only has to pass the payment choice and the identifiers of the bill.
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String contactId = spUtil.getStringValue("contactId");
        String mobile = spUtil.getStringValue("loginPhone");

        try {
            JSONObject input = new JSONObject();
            input.putOpt("T", token);
            // payWay is sent as pt. paymentMethod itself is never put in the body; it only picks
            // the endpoint below.
            input.putOpt("pt", payWay);
            input.putOpt("rid", resourceId);
            input.putOpt("aid", arrId);
            input.putOpt("contactId", contactId);
            input.putOpt("mobile", mobile);


            String url = "";

            // paymentMethod values 1 to 5 each map to one endpoint; for example, 1 selects
            // fetchBankParamNew. Case 5 points at a different host from the other four.
            switch (paymentMethod) {
                case 1:
                    url = "http://pm.example:8098/xt/app/fetchBankParamNew.app";
                    break;
                case 2:
                    url = "http://pm.example:8098/xt/app/fetchTenpayParam.app";
                    break;
                case 3:
                    url = "http://pm.example:8098/xt/app/fetchAlipayParamNew.app";
                    break;
                case 4:
                    url = "http://pm.example:8098/xt/app/fetchBankParamWeixinNew.app";
                    break;
                case 5:
                    url = "http://pay.example/api/cmb/CmbBill";
                    break;
            }

            // Goes through OkHttpUtils so that an AbsCallback receives the result. The overload
            // below covers methods 1 to 3 with AQuery and an AjaxCallback instead.
            OkHttpUtils
                    .post(url)
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //业主购买支付
    public void managementPaied(Context context, int paymentMethod, int payWay, String resourceId, String userBuyId, String buyName, String amount, AjaxCallback<JSONObject> cb) {

        // Same session fields as the bill overload, but the body describes a purchase, with ubid
        // for userBuyId and bn for buyName, and carries an amount a instead of an arrears id.
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String contactId = spUtil.getStringValue("contactId");
        String mobile = spUtil.getStringValue("loginPhone");

        try {
            JSONObject input = new JSONObject();
            input.putOpt("T", token);
            input.putOpt("pt", payWay);
            input.putOpt("rid", resourceId);
            input.putOpt("ubid", userBuyId);
            input.putOpt("bn", buyName);
            input.putOpt("a", amount);
            input.putOpt("contactId", contactId);
            input.putOpt("mobile", mobile);

            // Only paymentMethod 1, 2 and 3 post, each to the endpoint the bill overload uses for
            // that number. Any other value falls to default, nothing is sent and cb never runs.
            switch (paymentMethod) {
                case 1:
                    AppContext.aq.post("http://pm.example:8098/xt/app/fetchBankParamNew.app", input, JSONObject.class, cb);
                    break;
                case 2:
                    AppContext.aq.post("http://pm.example:8098/xt/app/fetchTenpayParam.app", input, JSONObject.class, cb);
                    break;
                case 3:
                    AppContext.aq.post("http://pm.example:8098/xt/app/fetchAlipayParamNew.app", input, JSONObject.class, cb);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    //业主房产查询
    public void queryContactChargeResource(Context context, AbsCallback<JSONObject> cb) {

        // Uses the tp-style query endpoint of the land queries but sends it through OkHttpUtils.
        // tp is queryContactChargeResource, and no condition array is included.
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String contactId = spUtil.getStringValue("contactId");

        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            queryParam.putOpt("T", token);
            queryParam.putOpt("tp", "queryContactChargeResource");
            queryParam.putOpt("contactId", contactId);
            queryParam.putOpt("newQuery", "1");
            OkHttpUtils
                    .post("http://pm.example:8098/xt/app/query.app")
                    .tag(context)
                    .postJson(queryParam.toString())
                    .execute(cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //查询全部内容ID
    public void queryAllContentIds(Context context, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        // A GET whose URL is built by concatenation. The token is appended without URL encoding
        // and contentType is fixed at 13; for example, token abc yields ?token=abc&contentType=13.
        String url = "http://pm.example:8098/xt/app/queryAllContentIds.app" + "?token=" + token + "&contentType=13";
        // aq.ajax with only a URL and a result type performs a GET and parses the response body as
        // a JSONObject for cb.
        AppContext.aq.ajax(url, JSONObject.class, cb);
    }

    //提交用户评论
    public void submitComment(Context context, int contentId, String parentId, String contactId, String contentCode, String content, String isJudgement, String star, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            // ij and s are sent together or not at all. Both are added only when isJudgement is
            // not "0" and "0" does not end with star. isJudgement "1" with star "4" adds both,
            // while star "0" or isJudgement "0" leaves both out. A null star throws from endsWith,
            // and the JSONException handler does not catch that.
            if (!"0".equals(isJudgement) && !"0".endsWith(star)) {
                queryParam.putOpt("ij", isJudgement);
                queryParam.putOpt("s", star);
            }
            // cid and p are optional. When StringUtils.isEmpty reports the argument empty, the key
            // is left out rather than sent with an empty value.
            if (!StringUtils.isEmpty(contactId)) {
                queryParam.putOpt("cid", contactId);
            }

            if (!StringUtils.isEmpty(parentId)) {
                queryParam.putOpt("p", parentId);
            }
            queryParam.putOpt("T", token);
            // contentId is an int, so it goes out as a JSON number, while contentCode and content
            // are strings under o and c.
            queryParam.putOpt("i", contentId);
            queryParam.putOpt("o", contentCode);
            queryParam.putOpt("c", content);

            AppContext.aq.post("http://pm.example:8098/xt/app/userComment.app", queryParam, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //提交评论
    public void submitComplainComment(Context context, String id, String comment, String commentType, String workQuality, String resProccess, String attitudeWork, AbsCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String contactid = spUtil.getStringValue("contactId");
        try {
            // Follows the portal body layout: fields are nested under params, and the session
            // token sits beside params under the key token rather than T.
            JSONObject input = new JSONObject();
            JSONObject obj = new JSONObject();
            obj.putOpt("bizId", id);
            obj.putOpt("contactId", contactid);
            obj.putOpt("commentType", commentType);
            obj.putOpt("commentContent", comment);
            input.put("params", obj);
            input.put("token", token);
            OkHttpUtils
                    .post("http://portal.example/api/comments/app/save/comments")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //业主信息查询
    public void queryInfo(Context context, AbsCallback<JSONObject> cb) {

        // Sends the same body getCommonData(token, "contactInfoService", cb) would build, but
        // reads the token from SpUtil and goes through OkHttpUtils so an AbsCallback receives the
        // result.
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            queryParam.putOpt("T", token);
            queryParam.putOpt("mt", "contactInfoService");
            queryParam.putOpt("newType", "1");
            OkHttpUtils
                    .post("http://pm.example:8098/xt/app/fetch.app")
                    .tag(context)
                    .postJson(queryParam.toString())
                    .execute(cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //业主资料修改
    public void updateInfo(Context context, JSONObject info, AjaxCallback<JSONObject> cb) {

        try {
            SpUtil spUtil = new SpUtil(context);
            String token = spUtil.getStringValue("token");

            // The caller's info object is placed under mo unchanged, so the submit endpoint gets
            // exactly what the caller built. A null info is skipped by putOpt, and mo is then
            // absent.
            JSONObject input = new JSONObject();
            input.putOpt("T", token);
            input.putOpt("mo", info);
            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/submit.app", input, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //查询列表内容
    public void queryListContent(Context context, int contentType, int parentId, int pageNum, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        // Query values are concatenated without URL encoding, so callers must pass values that
        // need none. pagesize is fixed at 20. For example, contentType 2, parentId 5 and page 1
        // yield &contentType=2&parentId=5&page=1&pagesize=20.
        String url = "http://pm.example:8098/xt/app/listContent.app" + "?token=" + token + "&contentType=" + contentType + "&parentId=" + parentId + "&page=" + pageNum + "&pagesize=" + 20;
        AppContext.aq.ajax(url, JSONObject.class, cb);
    }

    //查询评论列表
    public void queryCommentList(Context context, int contentType, long parentId, int pageNum, String bizCode, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        // Same list endpoint, with a long parentId and bizCode appended last. Concatenation turns
        // a null bizCode into the text null in the URL.
        String url = "http://pm.example:8098/xt/app/listContent.app" + "?token=" + token + "&contentType=" + contentType + "&parentId=" + parentId + "&page=" + pageNum + "&pagesize=" + 20 + "&bizCode=" + bizCode;
        AppContext.aq.ajax(url, JSONObject.class, cb);
    }

    //查询子评论列表
    public void queryChildCommentList(Context context, int contentType, int parentId, int commentId, int pageNum, String bizCode, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        // Adds commentId as the final parameter and uses a pagesize of 100 instead of 20.
        String url = "http://pm.example:8098/xt/app/listContent.app" + "?token=" + token + "&contentType=" + contentType + "&parentId=" + parentId + "&page=" + pageNum + "&pagesize=" + 100 + "&bizCode=" + bizCode + "&commentId=" + commentId;
        AppContext.aq.ajax(url, JSONObject.class, cb);
    }

    //查询列表内容
    public void queryClientList(Context context, int contentType, int pageNum, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        // Like queryListContent but without parentId; the parameter is left out of the URL
        // entirely rather than sent empty.
        String url = "http://pm.example:8098/xt/app/listContent.app" + "?token=" + token + "&contentType=" + contentType + "&page=" + pageNum + "&pagesize=" + 20;
        AppContext.aq.ajax(url, JSONObject.class, cb);
    }

    //查询列表内容（不带父ID）
    public void queryListContentNoParentId(Context context, int contentType, int pageNum, int pageSize, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        // Same URL shape as queryClientList, but the caller sets pagesize instead of the fixed 20.
        String url = "http://pm.example:8098/xt/app/listContent.app" + "?token=" + token + "&contentType=" + contentType + "&page=" + pageNum + "&pagesize=" + pageSize;
        AppContext.aq.ajax(url, JSONObject.class, cb);
    }

    //查询二手房和租房列表
    public void queryHouseForSaleOrRentListContent(Context context, String contentType, String orgId, String priceRegion, String pageNum, String pageSize, AjaxCallback<JSONObject> cb) {

        // No token or other stored value is read. orgId is sent as houseArea and priceRegion as
        // housePrice, and pageNum and pageSize go out as the strings the caller gave.
        JSONObject queryParam = new JSONObject();
        try {
            queryParam.putOpt("targetType", contentType);
            queryParam.putOpt("houseArea", orgId);
            queryParam.putOpt("housePrice", priceRegion);
            queryParam.putOpt("pageNum", pageNum);
            queryParam.putOpt("pageSize", pageSize);
            AppContext.aq.post("http://api.example/appHouse/queryHouseList4AppHouse.json", queryParam, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //查询收藏
    public void queryCollectList(Context context, int contentType, String bizCode, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        // Always asks for page 1 with a pagesize of 1000, so the client gets the whole collection
        // in one response up to 1000 entries and never pages.
        String url = "http://pm.example:8098/xt/app/listContent.app" + "?token=" + token + "&contentType=" + contentType + "&page=1" + "&pagesize=1000" + "&bizCode=" + bizCode;
        AppContext.aq.ajax(url, JSONObject.class, cb);
    }

    //查询帖子详情
    public void queryContentDetail(Context context, int contentType, int contentId, AbsCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        // Parameters travel in the query string, while the POST body is the serialized empty
        // object {}.
        String url = "http://portal.example/api/album/app/query/list" + "?token=" + token + "&contentType=" + contentType + "&contentId=" + contentId;
        OkHttpUtils
                .post(url)
                .tag(context)
                .postJson(new JSONObject().toString())
                .execute(cb);
    }

    //查询购物列表
    public void queryPurchaseList(Context context, int contentType, String parentId, int pageNum, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String userType = spUtil.getStringValue("userType");

        // parentId gets a value only when the stored userType is "4"; for any other userType the
        // URL carries parentId= with nothing after it. No pagesize is sent.
        String url = "http://pm.example:8098/xt/app/listContent.app" + "?token=" + token + "&contentType=" + contentType + "&parentId=" + ("4".equals(userType) ? parentId : "") + "&page=" + pageNum;
        AppContext.aq.ajax(url, JSONObject.class, cb);
    }

    //查询投诉列表
    public void queryComplainList(Context context, int contentType, int pageNum, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        // Fixed pagesize of 100 per page, with only contentType and page chosen by the caller.
        String url = "http://pm.example:8098/xt/app/listContent.app" + "?token=" + token + "&contentType=" + contentType + "&page=" + pageNum + "&pagesize=" + 100;
        AppContext.aq.ajax(url, JSONObject.class, cb);
    }

    //查询投诉列表
    public void queryComplainListUnio(Context context, int status, int pageNum, AbsCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String contactid = spUtil.getStringValue("contactId");

        try {
            JSONObject input = new JSONObject();
            JSONObject obj = new JSONObject();
            obj.putOpt("contactId", contactid);
            // status and pageNum are turned into strings with String.valueOf before sending. For
            // example, status 2 and page 1 become "2" and "1", next to the fixed pageSize "20".
            obj.putOpt("status", String.valueOf(status));
            obj.putOpt("pageSize", "20");
            obj.putOpt("page", String.valueOf(pageNum));
            input.put("params", obj);
            input.put("token", token);

            OkHttpUtils
                    .post("http://portal.example/api/requirement/app/query/requirements")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //查询投诉列表
    public void queryComplainListUoin(Context context, int status, int pageNum, AbsCallback<JSONObject> cb) {

        // Builds exactly the same request as queryComplainListUnio and sends it to the same
        // endpoint.
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String contactid = spUtil.getStringValue("contactId");

        try {
            JSONObject input = new JSONObject();
            JSONObject obj = new JSONObject();
            obj.putOpt("contactId", contactid);
            obj.putOpt("status", String.valueOf(status));
            obj.putOpt("pageSize", "20");
            obj.putOpt("page", String.valueOf(pageNum));
            input.put("params", obj);
            input.put("token", token);
            OkHttpUtils
                    .post("http://portal.example/api/requirement/app/query/requirements")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询通用内容
    public void getCommonContent(Context context, String url, int type, int page, int count, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        try {
            // The caller supplies the base URL, which must not already hold a query string because
            // ?token= is appended. For example, base /list with type 3, page 1 and count 10 yields
            // /list?token=…&contentType=3&page=1&pagesize=10.
            String urlPath = url + "?token=" + token + "&contentType=" + type + "&page=" + page + "&pagesize=" + count;
            AppContext.aq.ajax(urlPath, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询周边商户详情
    public void getBestShop(Context context, String url, int type, int page, int count, double lgt, double lat, String distance, String op, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        // The option ">5000" is clamped to the plain number 5000 before it goes into the URL.
        // Every other distance passes through unchanged.
        if (">5000".equals(distance)) {
            distance = "5000";
        }


        String token = spUtil.getStringValue("token");
        try {
            // op is the parameter name for the distance, chosen by the caller. op "radius" with
            // distance ">5000" appends &radius=5000. lgt and lat are doubles and print in Java's
            // default form, for example 121.5.
            String urlPath = url + "?token=" + token + "&contentType=" + type + "&page=" + page + "&pagesize=" + count + "&longitude=" + lgt + "&latitude=" + lat + "&" + op + "=" + distance;
            AppContext.aq.ajax(urlPath, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询周边商户详情
    public void getBestShops(Context context, String url, int page, int count, double lgt, double lat, String distance, String op, AjaxCallback<JSONObject> cb) {
        if (">5000".equals(distance)) {
            distance = "5000";
        }

        String finalUrl;
        // Here url must already contain its query string, since everything is appended starting
        // with &, and no token is added. A distance of "0" leaves the distance pair out, so only
        // paging and coordinates are sent. Any other value adds op=distance as in getBestShop.
        if ("0".equals(distance)) {
            finalUrl = url + "&page=" + page + "&pagesize=" + count + "&longitude=" + lgt + "&latitude=" + lat;
        } else {
            finalUrl = url + "&page=" + page + "&pagesize=" + count + "&longitude=" + lgt + "&latitude=" + lat + "&" + op + "=" + distance;
        }

        AppContext.aq.ajax(finalUrl, JSONObject.class, cb);

    }

    //收藏
    public void collect(Context context, String contentId, String bizCode, AjaxCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        try {
            // contentId, token and bizCode go in the query string of a GET. cancelCollect below
            // builds the same URL against a different endpoint.
            String url = "http://pm.example:8098/xt/app/collectContent.app" + "?contentId=" + contentId + "&token=" + token + "&bizCode=" + bizCode;
            AppContext.aq.ajax(url, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //取消收藏
    public void cancelCollect(Context context, String contentId, String bizCode, AjaxCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        try {
            String url = "http://pm.example:8098/xt/app/cancelCollectContent.app" + "?contentId=" + contentId + "&token=" + token + "&bizCode=" + bizCode;
            AppContext.aq.ajax(url, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询3D全景
    public void query3DPhoto(String url, AjaxCallback<JSONObject> cb) {

        // A plain GET of a URL the caller supplies, with the response parsed as JSON. queryAd
        // below does the same.
        AppContext.aq.ajax(url, JSONObject.class, cb);

    }

    //购买商品
    public void buyGoods(Context context, String bizCode, String bizId, AjaxCallback<JSONObject> cb) {


        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        try {
            // This GET form carries only bizCode, bizId and token. If building the URL throws, the
            // exception is dropped without a trace and cb is not called.
            String url = "http://pm.example:8098/xt/app/userBuy.app" + "?bizCode=" + bizCode + "&bizId=" + bizId + "&token=" + token;
            AppContext.aq.ajax(url, JSONObject.class, cb);
        } catch (Exception e) {
        }
    }

    //购买商品
    public void buyGoods(Context context, String bizCode, String bizId, String name, String phone, String addr, String count, String msg, AjaxCallback<JSONObject> cb) {


        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        try {
            String url = "http://pm.example:8098/xt/app/userBuy.app" + "?bizCode=" + bizCode + "&bizId=" + bizId + "&token=" + token;

            // Uses the same URL as the GET form, but posts the order details. The server therefore
            // receives the identifiers in the query string and the receiver, phone, address, count
            // and message in the JSON body.
            JSONObject queryParam = new JSONObject();
            queryParam.putOpt("receiver", name);
            queryParam.putOpt("linkNo", phone);
            queryParam.putOpt("receiveAddress", addr);
            queryParam.putOpt("itemCount", count);
            queryParam.putOpt("leaveMessage", msg);

            AppContext.aq.post(url, queryParam, JSONObject.class, cb);
        } catch (Exception e) {
        }
    }

    //查询最新活动
    public void queryAct(Context context, String actId, AjaxCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        // contentType is fixed at 1 and classId at 6, with actId sent as propertyId. No paging
        // parameters are added.
        String url = "http://pm.example:8098/xt/app/listContent.app" + "?token=" + token + "&contentType=1" + "&classId=6" + "&propertyId=" + actId;
        AppContext.aq.ajax(url, JSONObject.class, cb);
    }

    //查询广告图片
    public void queryAd(String url, AjaxCallback<JSONObject> cb) {
        // Just a GET of the given URL; nothing from the session is added.
        AppContext.aq.ajax(url, JSONObject.class, cb);
    }

    //业主请求提交留言
    public void submitLeaveMessage(Context context, String id, String content, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            queryParam.putOpt("T", token);
            // id is sent as representativeId and content as content, with the stored token as T.
            queryParam.putOpt("representativeId", id);
            queryParam.putOpt("content", content);
            AppContext.aq.post("http://pm.example:8098/xt/app/leaveMessage.app", queryParam, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //业主查询留言
    public void queryLeaveMessages(Context context, String id, String userId, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            queryParam.putOpt("T", token);
            // id goes as representativeId and userId as contactId, so the request names both sides
            // of a message thread.
            queryParam.putOpt("representativeId", id);
            queryParam.putOpt("contactId", userId);
            AppContext.aq.post("http://pm.example:8098/xt/app/leaveMessageList.app", queryParam, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //业主留言回复接口
    public void replyUserMessage(Context context, String id, String content, AjaxCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            queryParam.putOpt("T", token);
            // Here id is sent as contactId, not representativeId as in submitLeaveMessage, so the
            // same argument name means a different party.
            queryParam.putOpt("contactId", id);
            queryParam.putOpt("content", content);
            AppContext.aq.post("http://pm.example:8098/xt/app/replyMessage.app", queryParam, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    //业主留言查询用户列表
    public void queryLeaveMessagesUsers(Context context, String id, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            queryParam.putOpt("T", token);
            AppContext.aq.post("http://pm.example:8098/xt/app/leaveMessageUserList.app", queryParam, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //查询附件列表
    public void loadPic(Context context, String modelId, String mt, AjaxCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        try {
            // modelId becomes mi and mt names the model type, the same keys getCommonData uses.
            // Exceptions here are dropped without logging, and cb is not invoked.
            JSONObject input = new JSONObject();
            input.putOpt("T", token);
            input.putOpt("mt", mt);
            input.putOpt("mi", modelId);

            AppContext.aq.post("http://pm.example:8098/xt/app/attachmentList.app", input, JSONObject.class, cb);

        } catch (Exception e) {
        }
    }

    //查询投诉图片
    public void loadComlaintPic(Context context, String id, String type, AbsCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        spUtil.getStringValue("contactId");

        try {
            JSONObject input = new JSONObject();
            // Asks for the first page of up to 10 pictures for one requirement. The ids are nested
            // under params and the token sits beside them.
            JSONObject paramsJo = new JSONObject();
            paramsJo.putOpt("requirementId", id);
            paramsJo.putOpt("pageSize", "10");
            paramsJo.putOpt("page", "1");
            input.put("params", paramsJo);
            input.put("token", token);
            OkHttpUtils
                    .post("http://portal.example/api/pictures/app/query/pictures")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //下载附件
    public void LoadAccessory(Context context, String ai, AjaxCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        try {
            JSONObject input = new JSONObject();
            // The body holds only the stored token and the ai value.
            input.putOpt("T", token);
            input.putOpt("ai", ai);
            AppContext.aq.post("http://pm.example:8098/xt/app/download.app", input, JSONObject.class, cb);

        } catch (Exception e) {
        }
    }

    //切换房产
    public void switchResource(Context context, String id, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        // A GET with resourceId and token in the query string, both appended without URL encoding.
        String url = "http://pm.example:8098/xt/app/switchResource.app" + "?resourceId=" + id + "&token=" + token;

        AppContext.aq.ajax(url, JSONObject.class, cb);
    }

    //发布房源需求
    public void submitHouseSource(Context context, int demandType, String userName, String phoneNum, String demandTitle, int houseType, String priceRegion, int paymentMode, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        spUtil.getStringValue("token");

        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            // The common fields go out for every demandType, with phoneNum sent as l and userName
            // as n. The extra field depends on demandType: 1 or 2 add ht, 4 adds pr, 3 adds pm,
            // and any other value sends only the common fields. For example, demandType 4 sends
            // dt, l, n, de and pr.
            queryParam.putOpt("dt", demandType);
            queryParam.putOpt("l", phoneNum);
            queryParam.putOpt("n", userName);
            queryParam.putOpt("de", demandTitle);
            if (demandType == 2 || demandType == 1) {
                queryParam.putOpt("ht", houseType);
            }
            if (demandType == 4) {
                queryParam.putOpt("pr", priceRegion);
            }
            if (demandType == 3) {
                queryParam.putOpt("pm", paymentMode);
            }
            AppContext.aq.post("http://api.example/app/publishHouseDemand.app", queryParam, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //查询组织机构
    public void queryOrgList(Context context, AjaxCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        try {
            JSONObject queryParam = new JSONObject();
            queryParam.putOpt("T", token);
            AppContext.aq.post("http://api.example/app/listOrg.app", queryParam, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //业主关联房屋查询
    public void getObjectList(Context context, AjaxCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        // Looks up by the stored login phone instead of the token or contactId, and posts it as
        // phone.
        String phone = spUtil.getStringValue("loginPhone");

        try {
            JSONObject queryParam = new JSONObject();
            queryParam.putOpt("phone", phone);
            AppContext.aq.post("http://api.example/yiruan/getObjectByPhone.json", queryParam, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //商户查询缴费详情
    public void queryMerchantFeeDetail(Context context, String resourceId, String page, String count, AjaxCallback<JSONObject> cb) {

        try {
            JSONObject input = new JSONObject();
            // accountId is always sent as an empty string. page and pageSize are strings from the
            // caller and carry no token.
            input.putOpt("resourceId", resourceId);
            input.putOpt("accountId", "");
            input.putOpt("page", page);
            input.putOpt("pageSize", count);
            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://api.example/yiruan/getFeeDetail.json", input, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //商户缴费选择
    public void merchantPaied(Context context, int wayIndex, JSONArray paramJS, String payType, String accountId, String objectId, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        spUtil.getStringValue("token");

        try {
            JSONObject input = new JSONObject();
            input.putOpt("resultSet", paramJS);
            // wayIndex 2 sends no payType and adds source_type "211" instead, while 1 and 3 send
            // payType. Values other than 1 to 3 build the body but post nothing, so cb never runs.
            if (wayIndex != 2) {
                input.putOpt("payType", payType);
            }
            input.putOpt("accountId", accountId);
            input.putOpt("objectId", objectId);
            switch (wayIndex) {
                case 1:
                    AppContext.aq.post("http://api.example/yiruan/createPayInfoBank.json", input, JSONObject.class, cb);
                    break;
                case 2:
                    input.putOpt("source_type", "211");
                    AppContext.aq.post("http://api.example/yiruan/createPayInfoTen.json", input, JSONObject.class, cb);
                    break;
                case 3:
                    AppContext.aq.post("http://api.example/yiruan/createPayInfo.json", input, JSONObject.class, cb);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //提交购包选择数据
    public void submitHandBagsData(Context context, String name, String phone, String area, String budget, String houseName, String sex, String style, AjaxCallback<JSONObject> cb) {
        try {
            JSONObject queryParam = new JSONObject();
            queryParam.putOpt("customerName", name);
            queryParam.putOpt("phoneNumber", phone);
            queryParam.putOpt("area", area);
            queryParam.putOpt("budget", budget);
            // houseName is sent under the key remark. This method and its exception handler drop
            // failures without logging.
            queryParam.putOpt("remark", houseName);
            queryParam.putOpt("customerSex", sex);
            queryParam.putOpt("exceptedStyle", style);
            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, "提交中", false);
            AppContext.aq.progress(ajaxDialog).post("http://api.example/baglive/saveBagLiveInfo.json", queryParam, JSONObject.class, cb);
        } catch (Exception e) {
        }
    }

    //商户城市查询
    public void queryCityData(Context context, AjaxCallback<JSONObject> cb) {

        // A GET with no parameters. The loading dialog is shown until the response arrives.
        ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
        AppContext.aq.progress(ajaxDialog).ajax("http://pm.example:8098/xt/app/getAreaInfo.json", JSONObject.class, cb);
    }

    //商户项目列表查询
    public void queryProjectData(Context context, String areaid, AjaxCallback<JSONObject> cb) {

        try {
            JSONObject queryParam = new JSONObject();
            // Posts only areaid, with a loading dialog attached through AQuery's progress.
            queryParam.putOpt("areaid", areaid);
            final ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/getProjectByCity.json", queryParam, JSONObject.class, cb);
        } catch (Exception e) {
        }
    }

    //商户查询房屋门牌号
    public void queryHouseNumData(Context context, String pid, AjaxCallback<JSONObject> cb) {

        try {
            JSONObject queryParam = new JSONObject();
            // Posts only pid, with the same loading dialog handling as queryProjectData.
            queryParam.putOpt("pid", pid);
            final ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/getObjectByProject.json", queryParam, JSONObject.class, cb);
        } catch (Exception e) {
        }
    }

    //商户身份信息查询
    public void queryIdentityData(Context context, String objectid, AjaxCallback<JSONObject> cb) {

        try {
            JSONObject queryParam = new JSONObject();
            // Posts only objectid and shows the loading dialog until the response.
            queryParam.putOpt("objectid", objectid);
            final ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/getUserInfoByObjId.json", queryParam, JSONObject.class, cb);
        } catch (Exception e) {
        }
    }

    //商户亲属关系数据
    public void queryRelationData(Context context, AjaxCallback<JSONObject> cb) {

        // A parameterless GET with a loading dialog, like queryCityData.
        final ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
        AppContext.aq.progress(ajaxDialog).ajax("http://pm.example:8098/xt/app/getRelation.json", JSONObject.class, cb);

    }

    //天气查询
    public void queryWeather(Context context, String local, AbsCallback<JSONObject> cb) {
        try {
            JSONObject queryParam = new JSONObject();
            // location is passed through as given, and no session values are sent.
            queryParam.putOpt("location", local);
            OkHttpUtils
                    .post("http://api.example/weather/queryWeatherInfo.json")
                    .tag(context)
                    .postJson(queryParam.toString())
                    .execute(cb);
        } catch (Exception e) {
        }
    }

    //首页信息查询
    public void queryHomeInfo(Context context, AbsCallback<JSONObject> cb) {
        try {
            JSONObject queryParam = new JSONObject();
            // The body is the fixed object {"l":"l"}; no session values are sent.
            queryParam.putOpt("l", "l");

            UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            OkHttpUtils
                    .post("http://sys.example/appHouse/queryHomeInfo4AppHouse.json")
                    .tag(context)
                    .postJson(queryParam.toString())
                    .execute(cb);
        } catch (Exception e) {
        }
    }

    //查询房屋组织机构
    public void queryHouseOrgList(Context context, AjaxCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");

        try {
            JSONObject queryParam = new JSONObject();
            // The body carries only the stored token as T.
            queryParam.putOpt("T", token);
            AppContext.aq.post("http://api.example/appHouse/queryOrgList4AppHouse.json", queryParam, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //房屋价格列表查询
    public void queryPriceList(Context context, String type, AjaxCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        spUtil.getStringValue("token");
        try {
            JSONObject queryParam = new JSONObject();
            // type is sent as queryType; no session value goes into the body.
            queryParam.putOpt("queryType", type);
            AppContext.aq.post("http://api.example/appHouse/queryPriceList4AppHouse.json", queryParam, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //根据Id查询房屋信息
    public void queryHouseDetailInfo(Context context, String id, AjaxCallback<JSONObject> cb) {
        try {
            JSONObject queryParam = new JSONObject();
            // Posts only the house id; no token is read.
            queryParam.putOpt("id", id);
            AppContext.aq.post("http://api.example/appHouse/queryHouseInfoById.json", queryParam, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //提交房屋数据
    public void submitHouseData(Context context, String t, String n, String l, String p, String ac, String co, AjaxCallback<JSONObject> cb) {

        // The stored contactId is sent as publisher, and the short parameters map as follows: t to
        // demandType, n to customerName, l to customerPhone, p to housePrice, ac to houseArea and
        // co to demandTitle.
        String userId = new SpUtil(context).getStringValue("contactId");

        try {
            JSONObject queryParam = new JSONObject();
            queryParam.putOpt("demandType", t);
            queryParam.putOpt("customerName", n);
            queryParam.putOpt("customerPhone", l);
            queryParam.putOpt("housePrice", p);
            queryParam.putOpt("houseArea", ac);
            queryParam.putOpt("demandTitle", co);
            queryParam.putOpt("publisher", userId);
            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, "提交中", false);
            AppContext.aq.progress(ajaxDialog).post("http://api.example/appHouse/publishHouseInfo.json", queryParam, JSONObject.class, cb);
        } catch (Exception e) {
        }
    }

    //提交房屋数据（带图片）
    public void submitHouseImageData(Context context, String t, String n, String l, String p, String ac, String co, String ht, String pm, AjaxCallback<JSONObject> cb) {

        // Same mapping and endpoint as submitHouseData, plus ht sent as houseType and pm as
        // picturesStr.
        String userId = new SpUtil(context).getStringValue("contactId");

        try {
            JSONObject queryParam = new JSONObject();
            queryParam.putOpt("demandType", t);
            queryParam.putOpt("customerName", n);
            queryParam.putOpt("customerPhone", l);
            queryParam.putOpt("housePrice", p);
            queryParam.putOpt("houseArea", ac);
            queryParam.putOpt("demandTitle", co);
            queryParam.putOpt("houseType", ht);
            queryParam.putOpt("picturesStr", pm);
            queryParam.putOpt("publisher", userId);

            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, "提交中", false);
            AppContext.aq.progress(ajaxDialog).post("http://api.example/appHouse/publishHouseInfo.json", queryParam, JSONObject.class, cb);
        } catch (Exception e) {
        }
    }

    //查询房屋列表
    public void queryArrayList(Context context, AbsCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String contactId = spUtil.getStringValue("contactId");

        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            // Same T, tp and contactId as queryContactChargeResource, without newQuery, sent to a
            // different endpoint.
            queryParam.putOpt("T", token);
            queryParam.putOpt("tp", "queryContactChargeResource");
            queryParam.putOpt("contactId", contactId);
            OkHttpUtils
                    .post("http://pm.example:8098/xt/app/queryArrayListNew.json")
                    .tag(context)
                    .postJson(queryParam.toString())
                    .execute(cb);
        } catch (Exception e) {
        }
    }

    //项目代码下财务余额查询
    public void searchBalanceMoney(Context context, AbsCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        // All four ids come from SpUtil, with the stored resourceId sent as objectId. The query
        // therefore reflects whichever balance, project and resource were last saved.
        String balanceId = spUtil.getStringValue("balanceId");
        String projectId = spUtil.getStringValue("projectId");
        String objectId = spUtil.getStringValue("resourceId");
        String contactId = spUtil.getStringValue("contactId");

        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            queryParam.putOpt("balanceId", balanceId);
            queryParam.putOpt("projectId", projectId);
            queryParam.putOpt("objectId", objectId);
            queryParam.putOpt("contactId", contactId);
            OkHttpUtils
                    .post("http://pm.example:8098/xt/app/searchBalanceMoneyNew.json")
                    .tag(context)
                    .postJson(queryParam.toString())
                    .execute(cb);
        } catch (Exception e) {
        }
    }

    //查询缴费链接
    public void searchPayLine(Context context, AjaxCallback<JSONObject> cb) {

        // Only the stored balanceId is sent; no token is read.
        String balanceId = new SpUtil(context).getStringValue("balanceId");

        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            queryParam.putOpt("balanceId", balanceId);

            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, "加载中", false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/searchPayLine.json", queryParam, JSONObject.class, cb);
        } catch (Exception e) {
        }
    }

    //生成支付信息
    public void createPayInfo(Context context, int paymentMethod, String money, String balanceId, String projectId, String resourceId, AbsCallback<JSONObject> cb) {

        // Only contactId comes from SpUtil. The other ids are passed by the caller, with
        // resourceId sent as objectId and money as payMoney.
        String contactId = new SpUtil(context).getStringValue("contactId");

        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            queryParam.putOpt("balanceId", balanceId);
            queryParam.putOpt("projectId", projectId);
            queryParam.putOpt("objectId", resourceId);
            queryParam.putOpt("contactId", contactId);
            queryParam.putOpt("payMoney", money);

            String url = "";

            // paymentMethod values 1, 3 and 4 each select one of three payInfo endpoints, and no
            // other value selects one. The numbering here differs from managementPaied, where 4
            // picks a different endpoint.
            switch (paymentMethod) {
                case 3:
                    url = "http://pm.example:8098/xt/app/createPayInfo.json";
                    break;
                case 1:
                    url = "http://pm.example:8098/xt/app/createPayInfoBank.json";
                    break;
                case 4:
                    url = "http://pm.example:8098/xt/app/createPayInfoTen.json";
                    break;
                default:
                    break;
            }

            OkHttpUtils
                    .post(url)
                    .tag(context)
                    .postJson(queryParam.toString())
                    .execute(cb);
        } catch (Exception e) {
        }
    }

    //历史账单查询
    public void queryArrearageRecord(Context context, String id, AjaxCallback<JSONObject> cb) {

        new SpUtil(context);

        JSONObject queryParam;
        try {
            // No token is read; resourceId alone picks the bills.
            queryParam = new JSONObject();
            queryParam.putOpt("resourceId", id);

            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/arrearListByResourceId.json", queryParam, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //缴费记录查询
    public void paymentListNew(Context context, String id, String startTime, String endTime, int p, AjaxCallback<JSONObject> cb) {

        new SpUtil(context);
        JSONObject queryParam;
        try {
            // Same date range and fixed pageSize of 20 as queryPaied, but carries no token.
            queryParam = new JSONObject();
            queryParam.putOpt("resourceId", id);
            queryParam.putOpt("startDate", startTime);
            queryParam.putOpt("endDate", endTime);
            queryParam.putOpt("page", p);
            queryParam.putOpt("pageSize", 20);
            final ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/paymentListNew.json", queryParam, JSONObject.class, cb);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    //缴费详情查询
    public void paymentDetailListNew(Context context, String resourceId, String paymentId, AjaxCallback<JSONObject> cb) {

        new SpUtil(context);
        JSONObject queryParam;
        try {
            // Unlike queryPaiedDetail, sends no paging and no token, only resourceId and
            // paymentId.
            queryParam = new JSONObject();
            queryParam.putOpt("resourceId", resourceId);
            queryParam.putOpt("paymentId", paymentId);

            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/paymentDetailListByResourceId.json", queryParam, JSONObject.class, cb);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    //房屋收藏
    public void houseCollect(Context context, String houseId, String state, AjaxCallback<JSONObject> cb) {

        String userId = new SpUtil(context).getStringValue("contactId");
        JSONObject queryParam;
        try {
            // The stored contactId is sent as userId, and state is passed through as the caller's
            // string.
            queryParam = new JSONObject();
            queryParam.putOpt("userId", userId);
            queryParam.putOpt("houseId", houseId);
            queryParam.putOpt("state", state);

            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://api.example/appHouse/houseCollect.json", queryParam, JSONObject.class, cb);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    //房屋查询收藏列表
    public void queryHouseCollect(Context context, String pageNum, String pageSize, AjaxCallback<JSONObject> cb) {

        String userId = new SpUtil(context).getStringValue("contactId");
        JSONObject queryParam;
        try {
            // pageNum and pageSize are strings from the caller; the stored contactId is sent as
            // userId.
            queryParam = new JSONObject();
            queryParam.putOpt("userId", userId);
            queryParam.putOpt("pageNum", pageNum);
            queryParam.putOpt("pageSize", pageSize);

            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://api.example/appHouse/queryHouseCollection.json", queryParam, JSONObject.class, cb);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    //评价提交
    public void submitComplainGrade(Context context, String id, String comment, String commentType, String workQuality, String resProccess, String attitudeWork, AbsCallback<JSONObject> cb) {
        String token = new SpUtil(context).getStringValue("token");
        try {
            JSONObject input = new JSONObject();
            // Ratings map as follows: workQuality to qualityStar, resProccess to speedStar and
            // attitudeWork to attitudeStar. The comment text is sent as description, under params
            // with the token beside them.
            JSONObject obj = new JSONObject();
            obj.putOpt("bizId", id);
            obj.putOpt("description", comment);
            obj.putOpt("qualityStar", workQuality);
            obj.putOpt("speedStar", resProccess);
            obj.putOpt("attitudeStar", attitudeWork);
            input.put("params", obj);
            input.put("token", token);
            OkHttpUtils
                    .post("http://portal.example/api/grades/app/save/grades")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //评价查询
    public void getComplainGrade(Context context, String id, AbsCallback<JSONObject> cb) {
        String token = new SpUtil(context).getStringValue("token");
        try {
            JSONObject input = new JSONObject();
            JSONObject obj = new JSONObject();
            // Only bizId is sent under params, so the grade is looked up by the same id
            // submitComplainGrade stores it under.
            obj.putOpt("bizId", id);
            input.put("params", obj);
            input.put("token", token);
            OkHttpUtils
                    .post("http://portal.example/api/grades/app/find/grade")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询投诉留言列表
    public void queryCommentList1(Context context, String pageNum, String bizCode, AbsCallback<JSONObject> cb) {
        String token = new SpUtil(context).getStringValue("token");
        try {
            JSONObject input = new JSONObject();
            JSONObject obj = new JSONObject();
            // bizCode is sent under the key bizId, with page from the caller and pageSize fixed at
            // "20".
            obj.putOpt("bizId", bizCode);
            obj.putOpt("page", pageNum);
            obj.putOpt("pageSize", "20");
            input.put("params", obj);
            input.put("token", token);
            OkHttpUtils
                    .post("http://portal.example/api/comments/app/query/comments")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //查询绑定房屋信息
    public void getHouse(Context context, String contactId, AbsCallback<JSONObject> cb) {

        try {
            JSONObject input = new JSONObject();
            // contactId is sent under the lowercase key contactid, as in requstScore, while most
            // other bodies here use contactId.
            input.putOpt("contactid", contactId);
            OkHttpUtils
                    .post("http://portal.example/api/commons/getBindHouseInfo")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //查询我的发布列表
    public void queryHousePublish(Context context, String pageNum, String pageSize, AbsCallback<JSONObject> cb) {

        // The stored contactId is sent as publisher, the same key submitHouseData writes, so this
        // lists what the current user has published.
        String userId = new SpUtil(context).getStringValue("contactId");
        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            queryParam.putOpt("publisher", userId);
            queryParam.putOpt("pageNum", pageNum);
            queryParam.putOpt("pageSize", pageSize);
            OkHttpUtils
                    .post("http://api.example/appHouse/queryHousePublish.json")
                    .tag(context)
                    .postJson(queryParam.toString())
                    .execute(cb);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    //查询热门活动
    public void queryHotActivityByList(Context context, String projectname, AbsCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String uid = spUtil.getStringValue("contactId");
        String projectName = spUtil.getStringValue("projectName");
        // A non-null projectname argument takes precedence; null falls back to the stored
        // projectName. For example, null with a stored projectName "X" appends projectname=X. This
        // is the only request built with OkHttpUtils.get.
        String url = "http://act.example/api/newhotactivitybylist" + "?uid=" + uid + "&projectname=" + (projectname != null ? projectname : projectName);
        ((GetRequest)
                OkHttpUtils.get(url)
                        .tag(context))
                .execute(cb);
    }

    //查询我的收藏列表
    public void getMyCollect(Context context, int pagenum, int pagesize, AjaxCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        // uid comes from the static BrcApplication.userInfo, not from SpUtil. That object must be
        // set before this call, or a NullPointerException is thrown that nothing here catches.
        String uid = BrcApplication.userInfo.getUid();
        spUtil.getStringValue("projectName");

        String url = "http://act.example/api/getmycollectpost" + "?uid=" + uid + "&pagenum=" + pagenum + "&pagesize=" + pagesize;
        AppContext.aq.ajax(url, JSONObject.class, cb);
    }

    //切换当前房产
    public void setCurrentResource(Context context, String contactid, String resourceId, AbsCallback<JSONObject> cb) {
        new SpUtil(context).getStringValue("token");
        try {
            // The body carries only params with resourceId and contactId; no token is added to it.
            JSONObject input = new JSONObject();
            JSONObject obj = new JSONObject();
            obj.putOpt("resourceId", resourceId);
            obj.putOpt("contactId", contactid);
            input.putOpt("params", obj);
            OkHttpUtils
                    .post("http://portal.example/api/customer/changeBindHouse")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //请求积分
    public void requstScore(Context context, String url) {
        try {
            // The caller supplies the endpoint. The stored contactId is sent under the lowercase
            // key contactid.
            SpUtil spUtil = new SpUtil(context);
            String contactid = spUtil.getStringValue("contactId");
            JSONObject input = new JSONObject();
            input.putOpt("contactid", contactid);

            // The response goes to an inline callback, so no result reaches the caller.
            AppContext.aq.post(url, input, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (200 == status.getCode()) {
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //业主在线报修提交
    public void dataForUpdate(Context context, String token, String content, String mi, String time, AjaxCallback<JSONObject> cb) {


        SpUtil spUtil = new SpUtil(context);
        String contactid = spUtil.getStringValue("contactId");
        String username = spUtil.getStringValue("loginName");

        try {
            JSONObject input = new JSONObject();
            JSONObject obj1 = new JSONObject();
            JSONObject obj2 = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Builds the submit envelope for a new repair. d holds one row with cd "1", an empty
            // title, the content and problemLevel "1", and mo adds op add, et "1", mi, and the
            // stored contactId and loginName as userId and userName.
            obj2.put("cd", "1");
            obj2.put("title", "");
            obj2.put("content", content);
            obj2.put("problemLevel", "1");
            jsonArray.put(obj2);

            obj1.put("d", jsonArray);
            obj1.put("mn", "业主在线报修");
            obj1.put("et", "1");
            obj1.put("op", "add");
            obj1.put("mi", mi);
            obj1.put("mt", "appNewRepireService");
            obj1.put("userId", contactid);
            obj1.put("userName", username);
            // time is sent as reservDate exactly as given; no format is checked here.
            obj1.put("reservDate", time);
            input.put("mo", obj1);
            input.put("T", token);

            AppContext.aq.post("http://pm.example:8098/xt/app/submit.app", input, JSONObject.class, cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //提交诉求
    public void dataForUpdateUoin(Context context, String token, String content, String projectId, String mi, String dataType, String resourceName, AbsCallback<JSONObject> cb) {


        SpUtil spUtil = new SpUtil(context);
        String contactid = spUtil.getStringValue("contactId");
        try {
            JSONObject input = new JSONObject();

            JSONObject obj = new JSONObject();
            obj.putOpt("contactId", contactid);
            // mi is sent under the key type, not mi. The token comes from the caller and sits
            // beside params.
            obj.putOpt("type", mi);
            obj.putOpt("projectId", projectId);
            obj.putOpt("dataType", dataType);
            obj.putOpt("content", content);
            obj.putOpt("resourceName", resourceName);

            input.put("params", obj);
            input.put("token", token);
            OkHttpUtils
                    .post("http://portal.example/api/requirement/app/save/requirements")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    //查询未评价的报修
    public void queryRepairsList(Context context, String s, AbsCallback<JSONObject> cb) {


        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String contactid = spUtil.getStringValue("contactId");
        String username = spUtil.getStringValue("loginName");

        try {
            JSONObject input = new JSONObject();

            // The list is queried through the submit endpoint with op userQuery. isEval is "0",
            // pagesize "100" and page comes from s. Unlike the submit calls, et sits at the top
            // level beside T instead of inside mo.
            JSONObject obj1 = new JSONObject();
            obj1.put("mn", "业主在线报修查询");
            obj1.put("cd", "1");
            obj1.put("op", "userQuery");
            obj1.put("mi", "");
            obj1.put("mt", "appNewRepireService");
            obj1.put("userId", contactid);
            obj1.put("userName", username);
            obj1.put("page", s);
            obj1.put("pagesize", "100");
            obj1.put("isEval", "0");

            input.put("mo", obj1);
            input.put("T", token);
            input.put("et", "1");
            OkHttpUtils
                    .post("http://pm.example:8098/xt/app/submit.app")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //查询已经完成的状态报修
    public void queryRepairsRecordList(Context context, String s, AbsCallback<JSONObject> cb) {


        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String contactid = spUtil.getStringValue("contactId");
        String username = spUtil.getStringValue("loginName");

        try {
            JSONObject input = new JSONObject();

            JSONObject obj1 = new JSONObject();
            obj1.put("mn", "业主在线报修查询");
            obj1.put("cd", "1");
            obj1.put("op", "userQuery");
            obj1.put("mi", "");
            obj1.put("mt", "appNewRepireService");
            obj1.put("userId", contactid);
            obj1.put("userName", username);
            obj1.put("page", s);
            obj1.put("pagesize", "100");
            // status "1" and isEval "1" are the only differences from queryRepairsList, which
            // sends no status and isEval "0".
            obj1.put("status", "1");
            obj1.put("isEval", "1");


            input.put("mo", obj1);
            input.put("T", token);
            input.put("et", "1");
            OkHttpUtils
                    .post("http://pm.example:8098/xt/app/submit.app")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //工程意见列表查询
    public void queryFeedBackList(Context context, String pagenum, AbsCallback<JSONObject> cb) {


        String contactid = new SpUtil(context).getStringValue("contactId");

        try {
            JSONObject input = new JSONObject();
            // type is fixed at "3" and pagesize at "20". The stored contactId is the only identity
            // sent, with no token.
            input.put("contactId", contactid);
            input.put("type", "3");
            input.put("page", pagenum);
            input.put("pagesize", "20");
            OkHttpUtils
                    .post("http://pm.example:8098/xt/app/getRequirementByContactInfo.json")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //提交评价
    public void submitComment(Context context, String id, String content, String effive, String result, String attitude, AjaxCallback<JSONObject> cb) {


        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String contactid = spUtil.getStringValue("contactId");
        String username = spUtil.getStringValue("loginName");

        try {
            JSONObject input = new JSONObject();
            JSONObject obj1 = new JSONObject();
            // This overload is told apart from the content-comment submitComment by its parameter
            // list. Here id becomes problemId, and the three ratings map effive to
            // serviceEfficiency, result to serviceResult and attitude to serviceAttitude.
            obj1.put("mn", "业主评价");
            obj1.put("mt", "appNewRepireService");
            obj1.put("op", "userVisit");
            obj1.put("userId", contactid);
            obj1.put("content", content);
            obj1.put("problemId", id);
            obj1.put("userName", username);
            obj1.put("serviceResult", result);
            obj1.put("serviceAttitude", attitude);
            obj1.put("serviceEfficiency", effive);

            input.put("mo", obj1);
            input.put("T", token);
            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/submit.app", input, JSONObject.class, cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //业主留言接口
    public void commitMessage(Context context, String id, String content, AjaxCallback<JSONObject> cb) {


        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String contactid = spUtil.getStringValue("contactId");
        String username = spUtil.getStringValue("loginName");

        try {
            JSONObject input = new JSONObject();
            JSONObject obj1 = new JSONObject();
            // et sits at the top level beside T, and id is sent as problemId, the repair the
            // message belongs to.
            input.put("T", token);
            input.put("et", "1");
            obj1.put("mn", "业主留言");
            obj1.put("op", "userComment");
            // mi is a fixed value in this message envelope and is not taken from the caller.
            obj1.put("mi", "4388275");
            obj1.put("mt", "appNewRepireService");
            obj1.put("userId", contactid);
            obj1.put("userName", username);
            obj1.put("content", content);
            obj1.put("problemId", id);

            input.put("mo", obj1);

            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/submit.app", input, JSONObject.class, cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //业主报修图片
    public void formPhotoAndFileUpload(Context context, String id, String content, AjaxCallback<JSONObject> cb) {
        String token = new SpUtil(context).getStringValue("token");
        try {
            JSONObject input = new JSONObject();
            input.putOpt("T", token);
            // The image travels as the string picStream, keyed to problemId. The endpoint differs
            // from the model-upload overload with the same name.
            input.putOpt("problemId", id);
            input.putOpt("picStream", content);
            AppContext.aq.post("http://api.example/per/getProblemPic.app", input, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //生成报修缴费参数
    public void createRepairsPayInfo(Context context, int payType, String id, String money, AjaxCallback<JSONObject> cb) {

        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            queryParam.putOpt("problemId", id);
            queryParam.putOpt("payTotal", money);

            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, "加载中", false);
            // payType 3 and 1 each select a payment-info endpoint. For any other payType nothing
            // is posted and cb never runs, though the dialog has already been created.
            if (payType == 3) {
                AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/createAliPayInfo.app", queryParam, JSONObject.class, cb);
            } else if (payType == 1) {
                AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/createBankPayInfo.app", queryParam, JSONObject.class, cb);
            }
        } catch (Exception e) {
        }
    }

    //检查完毕提交
    public void affirmRepairsFinish(Context context, String id, String validate, String validateContent, AjaxCallback<JSONObject> cb) {

        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String contactid = spUtil.getStringValue("contactId");
        String username = spUtil.getStringValue("loginName");

        try {
            JSONObject input = new JSONObject();
            JSONObject obj1 = new JSONObject();
            // validate and validateContent are passed through unchanged with op userValiate,
            // together with the stored contactId and loginName.
            obj1.put("mn", "业主检查报修");
            obj1.put("op", "userValiate");
            obj1.put("mt", "appNewRepireService");
            obj1.put("userId", contactid);
            obj1.put("userName", username);
            obj1.put("problemId", id);
            obj1.put("validate", validate);
            obj1.put("validateContent", validateContent);
            input.put("mo", obj1);
            input.put("T", token);
            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/submit.app", input, JSONObject.class, cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //查询留言
    public void queryRepairsCommentList(Context context, String id, String p, AjaxCallback<JSONObject> cb) {

        String token = new SpUtil(context).getStringValue("token");

        try {
            JSONObject input = new JSONObject();
            JSONObject object = new JSONObject();
            // No pagesize is sent, unlike queryRepairsTrackRecord, which fixes it at "100".
            object.put("mn", "留言查询");
            object.put("op", "queryComment");
            object.put("mt", "appNewRepireService");
            object.put("problemId", id);
            object.put("page", p);
            input.put("mo", object);
            input.put("T", token);

            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/submit.app", input, JSONObject.class, cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //查询报修跟踪记录
    public void queryRepairsTrackRecord(Context context, String id, String p, AjaxCallback<JSONObject> cb) {

        String token = new SpUtil(context).getStringValue("token");

        try {
            JSONObject input = new JSONObject();
            JSONObject object = new JSONObject();
            // Same envelope as queryRepairsCommentList with op staffQueryProcess and a fixed
            // pagesize of "100".
            object.put("mn", "员工过程记录查询");
            object.put("op", "staffQueryProcess");
            object.put("mt", "appNewRepireService");
            object.put("problemId", id);
            object.put("page", p);
            object.put("pagesize", "100");
            input.put("mo", object);
            input.put("T", token);
            ProgressDialog ajaxDialog = UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            AppContext.aq.progress(ajaxDialog).post("http://pm.example:8098/xt/app/submit.app", input, JSONObject.class, cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //投诉图片上传
    public void commitComplaintPic(Context context, String pId, String type, String image, AjaxCallback<JSONObject> cb) {
        String token = new SpUtil(context).getStringValue("token");
        try {
            JSONObject input = new JSONObject();

            JSONObject object = new JSONObject();
            // The single image string is wrapped in a one-element array imgs, so the server always
            // receives a list, even for one picture.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(image);

            object.putOpt("problemId", pId);
            object.putOpt("type", type);
            object.putOpt("imgs", jsonArray);

            input.put("params", object);
            input.put("token", token);

            AppContext.aq.post("http://portal.example/api/upload/img", input, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //查询小区列表
    public void getProjectInfo(Context context, AbsCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String contactid = spUtil.getStringValue("contactId");

        try {
            JSONObject input = new JSONObject();
            JSONObject paramsJo = new JSONObject();
            paramsJo.putOpt("contactId", contactid);
            // pageSize 100 goes out as a number while page is the string "1", so only the first
            // page is ever requested.
            paramsJo.putOpt("pageSize", 100);
            paramsJo.putOpt("page", "1");
            input.put("params", paramsJo);
            input.put("token", token);
            OkHttpUtils
                    .post("http://portal.example/api/compro/app/query/projects")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点击计数上报
    public void submitCountData(String type, String subType, String count) {

        try {
            // No session values and no callback from the caller. The inline callback keeps the
            // response, and exceptions are dropped.
            JSONObject object = new JSONObject();
            object.putOpt("type", type);
            object.putOpt("subType", subType);
            object.putOpt("count", count);

            AppContext.aq.post("http://api.example/logClick.app", object, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (200 == status.getCode()) {
                    }

                }
            });
        } catch (Exception ex) {
        }
    }

    //取消未读消息
    public void cancelUnreadEvent(Context context, String type, AbsCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String userId = spUtil.getStringValue("contactId");

        try {
            JSONObject input = new JSONObject();
            // The stored contactId is sent as userId, together with the caller's clientType.
            input.putOpt("userId", userId);
            input.putOpt("clientType", type);
            OkHttpUtils
                    .post("http://notice.example:8082/notice-webapp/notice/click.do")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
        }
    }

    //请求未读消息
    public void fetchUnreadEvent(Context context, AbsCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String userId = spUtil.getStringValue("contactId");

        try {
            JSONObject input = new JSONObject();
            // Sends only the stored contactId as userId.
            input.putOpt("userId", userId);
            OkHttpUtils
                    .post("http://notice.example:8082/notice-webapp/notice/fetch.do")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
        }
    }

    //取包记录查询
    public void queryHandbagList(Context context, String pagenum, AbsCallback<JSONObject> cb) {

        String contactid = new SpUtil(context).getStringValue("contactId");

        try {
            JSONObject input = new JSONObject();
            input.put("contactId", contactid);
            input.put("page", pagenum);
            // page comes from the caller, pagesize is fixed at "20", and the stored contactId
            // identifies the user.
            input.put("pagesize", "20");

            UIHelper.createProgressDialog(context, null, context.getString(R.string.str_jiazaizhong), false);
            OkHttpUtils
                    .post("http://pm.example:8098/xt/app/appTakeBagList.app")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //包费用生成
    public void createHandbagPayInfo(Context context, int payType, String payComment, String money, String projectId, String resourceId, AbsCallback<JSONObject> cb) {

        String contactId = new SpUtil(context).getStringValue("contactId");

        JSONObject queryParam;
        try {
            queryParam = new JSONObject();
            queryParam.putOpt("payMoney", money);
            queryParam.putOpt("payComment", payComment);
            queryParam.putOpt("projectId", projectId);
            queryParam.putOpt("resourceId", resourceId);
            queryParam.putOpt("contactId", contactId);

            String url = "";
            // payType 3, 1 and 4 select the endpoint, the same numbering createPayInfo uses.
            switch (payType) {
                case 3:
                    url = "http://pm.example:8098/xt/app/alipayForTakeBag.app";
                    break;
                case 1:
                    url = "http://pm.example:8098/xt/app/yinlianForTakeBag.app";
                    break;
                case 4:
                    url = "http://pm.example:8098/xt/app/weixinForTakeBag.app";
                    break;
                default:
                    break;
            }

            OkHttpUtils
                    .post(url)
                    .tag(context)
                    .postJson(queryParam.toString())
                    .execute(cb);
        } catch (Exception e) {
        }

    }

    //点击计数上报（带备注）
    public void submitDoorCountData(String type, String subType, String count, String remark) {

        try {
            JSONObject object = new JSONObject();
            object.putOpt("type", type);
            object.putOpt("subType", subType);
            object.putOpt("count", count);
            // Same request as submitCountData plus remark, with the same inline callback and
            // silent exception handling.
            object.putOpt("remark", remark);

            AppContext.aq.post("http://api.example/logClick.app", object, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (200 == status.getCode()) {
                    }

                }
            });
        } catch (Exception ex) {
        }
    }

    //请求抽奖活动
    public void getActivityList(Context context, int page, AbsCallback<JSONObject> cb) {
        String projectId = new SpUtil(context).getStringValue("projectId");
        try {
            JSONObject input = new JSONObject();
            input.put("projectId", projectId);
            // page is an int and goes out as a JSON number, together with the stored projectId.
            input.put("page", page);
            OkHttpUtils
                    .post("http://activity.example/api/getActivitys")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //抽奖记录
    public void queryAwardHistory(Context context, String p, AbsCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String projectId = spUtil.getStringValue("projectId");
        String contactId = spUtil.getStringValue("contactId");

        try {
            JSONObject input = new JSONObject();
            input.put("token", token);
            input.put("userId", contactId);
            input.put("projectId", projectId);
            input.put("page", p);
            // Sends a fixed version string along with the stored token, contactId as userId and
            // projectId, plus the caller's page.
            input.put("version", "110");
            OkHttpUtils
                    .post("http://activity.example/api/myAwardHistory")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //升级查询
    public void checkVersion(Context context, AbsCallback<JSONObject> cb) {
        // A POST with no body and no session data; only the context tag is set.
        OkHttpUtils
                .post("http://portal.example/api/version/check")
                .tag(context)
                .execute(cb);
    }

    //提交生成邀请二维码数据
    public void getInviterData(Context context, String name, String sex, AbsCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String projectName = spUtil.getStringValue("projectName");
        try {
            JSONObject input = new JSONObject();

            JSONObject obj = new JSONObject();
            obj.put("name", name);
            obj.put("sex", sex);
            // areaName is filled from the stored projectName, not from a parameter.
            obj.put("areaName", projectName);
            input.put("params", obj);
            input.put("token", token);

            OkHttpUtils
                    .post("http://portal.example/api/commons/create2Code")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询广告和商铺数据
    public void getAdAndShopsData(Context context, AbsCallback<JSONObject> cb) {
        String projectId = new SpUtil(context).getStringValue("projectId");
        try {
            JSONObject input = new JSONObject();
            // Only the stored projectId is sent.
            input.put("projectId", projectId);
            OkHttpUtils
                    .post("http://portal.example/api/frontAd")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询工程意见小区名称
    public void getFeedBackProject(Context context, AbsCallback<JSONObject> cb) {
        String token = new SpUtil(context).getStringValue("token");
        try {
            JSONObject input = new JSONObject();
            // A tp-style query through OkHttpUtils with tp queryContactProject. Unlike the other
            // tp queries, it sends no newQuery and no condition array.
            input.put("T", token);
            input.put("tp", "queryContactProject");

            OkHttpUtils
                    .post("http://pm.example:8098/xt/app/query.app")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //工程意见提交
    public void uploadFeedBackProject(Context context, String projectId, String content, AbsCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String contactId = spUtil.getStringValue("contactId");
        String mobileNo = spUtil.getStringValue("loginPhone");
        try {
            JSONObject input = new JSONObject();
            input.put("contactId", contactId);
            input.put("projectId", projectId);
            input.put("content", content);
            // The stored loginPhone is sent as mobileNo, next to the caller's projectId and
            // content.
            input.put("mobileNo", mobileNo);
            OkHttpUtils
                    .post("http://pm.example:8098/xt/app/submitSuggestion.app")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新用户信息
    public void updateUserInfo(Context context, JSONObject input, AbsCallback<JSONObject> cb) {
        try {
            // No context tag is set, so this request cannot be cancelled by tag like the others.
            // The caller's input is posted as is.
            OkHttpUtils
                    .post("http://openapi.example:8392/members/saveUserInfo")
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询用户信息
    public void getUserInfo(Context context, String id, AbsCallback<JSONObject> cb) {
        try {
            JSONObject input = new JSONObject();
            input.putOpt("sCommandName", "getMember");
            // sInput is JSON text carried inside a string field. JSONObject.quote adds the quotes
            // and escapes id, so id 42 yields {"ID":"42"}, and a quote inside id stays escaped.
            input.putOpt("sInput", "{\"ID\":" + JSONObject.quote(id) + "}");
            OkHttpUtils
                    .post("http://openapi.example:8392/members/member")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //大屏广告
    public void getAdData(Context context, AbsCallback<JSONObject> cb) {
        SpUtil spUtil = new SpUtil(context);
        String token = spUtil.getStringValue("token");
        String project_id = spUtil.getStringValue("projectId");
        String user_id = spUtil.getStringValue("contactId");
        try {
            JSONObject input = new JSONObject();

            JSONObject object = new JSONObject();
            // token, user_id and project_id are all nested under params here, unlike the portal
            // calls that put token beside params.
            object.put("token", token);
            object.put("user_id", user_id);
            object.put("project_id", project_id);

            input.put("params", object);

            OkHttpUtils
                    .post("http://portal.example/api/advertising/power/query/single")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询大楼
    public void getBuilding(Context context, String projectId, AbsCallback<JSONObject> cb) {
        try {
            JSONObject input = new JSONObject();

            JSONObject object = new JSONObject();
            // Sends projectId under params with no token. The three lookups below have the same
            // shape and add pageNum.
            object.putOpt("projectId", projectId);
            input.putOpt("params", object);
            OkHttpUtils
                    .post("http://portal.example/api/getBuilding")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询单元
    public void getHouseByBuild(Context context, String buildId, String page, AbsCallback<JSONObject> cb) {
        try {
            JSONObject input = new JSONObject();

            JSONObject object = new JSONObject();
            // buildId and pageNum go under params, both as the strings the caller gave.
            object.putOpt("buildId", buildId);
            object.putOpt("pageNum", page);
            input.putOpt("params", object);

            OkHttpUtils
                    .post("http://portal.example/api/getHouseByBuild")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询单元下的房屋和楼层
    public void getUnitHouseAndCenByUnitId(Context context, String unitId, String page, AbsCallback<JSONObject> cb) {
        try {
            JSONObject input = new JSONObject();

            JSONObject object = new JSONObject();
            // unitId and pageNum go under params, with no session values.
            object.putOpt("unitId", unitId);
            object.putOpt("pageNum", page);
            input.putOpt("params", object);

            OkHttpUtils
                    .post("http://portal.example/api/getUnitHouseAndCenByUnitId")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询房号
    public void getCenHouseAndCenByCenId(Context context, String cenId, String page, AbsCallback<JSONObject> cb) {
        try {
            JSONObject input = new JSONObject();

            JSONObject object = new JSONObject();
            // cenId and pageNum go under params, with no session values.
            object.putOpt("cenId", cenId);
            object.putOpt("pageNum", page);
            input.putOpt("params", object);

            OkHttpUtils
                    .post("http://portal.example/api/getCenHouseAndCenByCenId")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询房屋认证手机号
    public void getRenZhenMobile(Context context, String resourceId, AbsCallback<JSONObject> cb) {
        try {
            JSONObject input = new JSONObject();

            JSONObject object = new JSONObject();
            // Only resourceId goes under params; no token is read.
            object.putOpt("resourceId", resourceId);
            input.putOpt("params", object);

            OkHttpUtils
                    .post("http://portal.example/api/getRenZhenMobile")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据经纬度查询当前城市
    public void getCurrentCity(Context context, String lgt, String lat, AbsCallback<JSONObject> cb) {
        try {
            JSONObject input = new JSONObject();

            JSONObject object = new JSONObject();
            // Longitude and latitude are strings sent under the plural keys longitudes and
            // latitudes.
            object.putOpt("longitudes", lgt);
            object.putOpt("latitudes", lat);
            input.putOpt("params", object);

            OkHttpUtils
                    .post("http://portal.example/api/query/division/location")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询广告
    public void getAds(Context context, String type, AbsCallback<JSONObject> cb) {
        try {
            SpUtil spUtil = new SpUtil(context);
            JSONObject input = new JSONObject();

            input.putOpt("type", type);
            // projectId is read from SpUtil inside the try, so a failure while reading it is
            // caught and printed like any other.
            input.putOpt("projectId", spUtil.getStringValue("projectId"));

            OkHttpUtils
                    .post("http://portal.example/api/ads")
                    .tag(context)
                    .postJson(input.toString())
                    .execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
