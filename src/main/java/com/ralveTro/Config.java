/*
 * Records the outcome of each door-open attempt, posts it as JSON to a statistics endpoint, and
 * keeps the records that failed to send in SharedPreferences so they can be sent again later.
 * builtAndSendData builds one record from SpUtil login and project values and from the given
 * Owners, or from blanks when there is none. It posts the record as {"params":[record]}, and on a
 * non-200 reply saveDoorDataStatistics appends it to the JSON array stored under
 * "DoorDataStatistics". uploadingDoorDataStatistics posts that whole array and, on 200, removes as
 * many leading entries as it sent. The methods that change the store are synchronized on the
 * class, so their read-modify-write steps never interleave.
 */
package com.ralveTro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.AppConfig;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数配置类
 */
public class Config {
    public static final String OPENDOOR_RESULT_ACTION = "com.renvelor.brc.openDoor.result";
    public static final String SEARCH_DEVICE_ACTION = "com.renvelor.brc.openDoor.SearchDeviceReceiver";
    public static final String DOORCONFIG = "DoorConfig";
    /**
     * Copied once, when the class initializes; later changes to AppConfig.isDebug do not reach
     * this field.
     */
    public static boolean isDebug = AppConfig.isDebug;

    /**
     * 手机是否支持ble
     *
     * @return true表示支持ble
     */
    public static boolean isSupporBle() {
        return AppContext.getInstance().isSupporBle();
    }

    /**
     * 提交开门计数统计
     */
    public static void submitDoorCountData(String type, String subType, String count, String remark) {
        ApiClient.getInstance().submitDoorCountData(type, subType, count, remark);
    }

    /**
     * 提交开门事件数据
     *
     * @param type 开门结果
     */
    public static void submitDoorEvent(Context context, String type, Owners curOwner) {
        // Passes straight through; only the argument order differs from builtAndSendData.
        builtAndSendData(context, curOwner, type);
    }

    /**
     * 组装数据提交到服务器，失败时保存到本地
     *
     * @param type 开门结果
     */
    public static void builtAndSendData(final Context context, Owners curOwner, String type) {
        SpUtil spUtil = new SpUtil(context);
        String phoneNum = spUtil.getStringValue("loginPhone");
        String projectId = spUtil.getStringValue("projectId");
        String projectName = spUtil.getStringValue("projectName");
        try {
            JSONObject param = new JSONObject();
            JSONArray arr = new JSONArray();
            final JSONObject object = new JSONObject();
            object.put("projectId", projectId);
            // Without an owner, projectName comes from the stored preferences and the door fields
            // are empty strings, so every record has the same set of keys.
            if (curOwner != null) {
				object.put("projectName", curOwner.getCommunityName());
				object.put("doorName", curOwner.getName());// 门号
				object.put("doorSn", curOwner.getAreaSsid());// 门的SSID
				object.put("doorPwd", curOwner.getWifiPwd());// 门的password
				object.put("doorMac", curOwner.getUnitSsid());// 门的MAC
				object.put("controlPass", curOwner.getControllerSNPwd());// 梯控密码
				object.put("controlSn", curOwner.getControllerSN());// 梯控SN
            } else {// 没有门禁数据，使用默认的
            	object.put("projectName", projectName);
            	object.put("doorName", "");// 门号
            	object.put("doorSn", "");// 门的SSID
            	object.put("doorPwd", "");// 门的password
            	object.put("doorMac", "");// 门的MAC
            	object.put("controlPass", "");// 梯控密码
            	object.put("controlSn", "");// 梯控SN
            }
            object.put("phoneNum", phoneNum);
            object.put("phoneModel", Build.MODEL);
            // openSignModel is "1" when the phone supports BLE and "2" otherwise; bluetoothState
            // is "1" or "0" depending on whether Bluetooth is on now.
            if (isSupporBle()) {
                object.put("openSignModel", "1");
            } else {
                object.put("openSignModel", "2");
            }
            if(OkoDoorActivity.isBtEnabled()){
                object.put("bluetoothState", "1");
            } else {
                object.put("bluetoothState", "0");
            }
            // openStartTime is whatever OkoDoorActivity last stored in its static field;
            // openSuccessfulTime is when this record is built, for failed results too.
            object.put("openStartTime", OkoDoorActivity.openStartTime);
            object.put("openSuccessfulTime", OkoDoorActivity.getNowDateString());
            object.put("openResults", type);
            arr.put(object);
            param.put("params", arr);
            String statisticsIp = "https://stats.example/api/stat/open/door";
            // The post is asynchronous, so this method returns before the reply arrives. The
            // record is final so the callback can store that same object when the status code is
            // anything other than 200.
            AppContext.aq.post(statisticsIp, param, JSONObject.class, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (200 != status.getCode()) {
                        saveDoorDataStatistics(context, object);
                    }
                }
            });

        } catch (Exception e) {
            // A JSON error here means the event is neither sent nor stored.
            e.printStackTrace();
        }
    }

    /**
     * 将失败的门禁开门参数保存起来
     *
     * @param context
     * @param object
     */
    synchronized public static void saveDoorDataStatistics(Context context, JSONObject object){
        // Both branches end with a JSON array that has the record appended, written with a
        // synchronous commit. An empty store starts a new array. If the stored text does not
        // parse, a JSONException skips the write and this record is lost.
        SharedPreferences spf = context.getSharedPreferences("DoorDataStatistics", Context.MODE_PRIVATE);
        String str = spf.getString("DoorDataStatistics", "");
        JSONArray arr;
        try {
            if (StringUtils.isEmpty(str)) {
                JSONArray array = new JSONArray();
                array.put(object);
                str = array.toString();
                SharedPreferences.Editor editor = spf.edit();
                editor.putString("DoorDataStatistics", str);
                editor.commit();
            } else{
                arr = new JSONArray(str);
                if(arr != null){
                    arr.put(object);
                    str = arr.toString();
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putString("DoorDataStatistics", str);
                    editor.commit();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends every stored record in one request and does nothing when the store is empty.
     */
    public static void uploadingDoorDataStatistics(final Context context){
        SharedPreferences spf = context.getSharedPreferences("DoorDataStatistics", Context.MODE_PRIVATE);
        String str = spf.getString("DoorDataStatistics", "");
        if(!StringUtils.isEmpty(str)){
            try {
                JSONObject object = new JSONObject();
                final JSONArray arr = new JSONArray(str);
                object.put("params", arr);
                if(object != null){
                    String statisticsIp = "https://stats.example/api/stat/open/door";
                    AppContext.aq.post(statisticsIp, object, JSONObject.class, new AjaxCallback<JSONObject>() {

                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            if (200 == status.getCode()) {
                                // Removes only the count captured when sending. Example: 3 records
                                // are sent, 2 more fail and are saved meanwhile, so 5 are stored;
                                // deleting 3 leaves the 2 newer ones.
                                delDoorDataStatistics(context, arr.length());
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the whole queue by writing an empty string, which the other methods treat as no
     * stored data.
     */
    synchronized public static void delDoorDataStatistics(Context context){
        SharedPreferences spf = context.getSharedPreferences("DoorDataStatistics", Context.MODE_PRIVATE);
        String str = spf.getString("DoorDataStatistics", "");
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("DoorDataStatistics", "");
        editor.commit();
    }

    /**
     * Keeps the entries from index count onward. A count at or past the length leaves nothing, and
     * an empty result is stored as "".
     */
    synchronized private static void delDoorDataStatistics(Context context, int count){
        SharedPreferences spf = context.getSharedPreferences("DoorDataStatistics", Context.MODE_PRIVATE);
        String str = spf.getString("DoorDataStatistics", "");
        JSONArray rest = new JSONArray();
        if (!StringUtils.isEmpty(str)) {
            try {
                JSONArray arr = new JSONArray(str);
                for (int i = count; i < arr.length(); i++) {
                    rest.put(arr.get(i));
                }
            } catch (JSONException e) {
                // If parsing fails, nothing is written and the store is left unchanged.
                e.printStackTrace();
                return;
            }
        }
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("DoorDataStatistics", rest.length() == 0 ? "" : rest.toString());
        editor.commit();
    }
}
