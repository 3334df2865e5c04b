/*
 * Static helpers that turn server JSON text into booleans, strings, beans and lists, using
 * org.json to pick out a key and fastjson to bind the value to a class. Most helpers catch parse
 * errors, print them and return null or an empty value instead of throwing.
 */
package com.renvelor.brc.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilJSONHelper {



    /***
     * 判断返回的 服务器结果
     * @param result
     * @return
     */
    public static boolean isSuccess(String result) {
        // The result is true only when result is a JSON object whose "success" reads as true. A
        // missing key, non-JSON text or any other exception gives false, because the return in
        // finally discards whatever was thrown.
        boolean isRult = false;
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getBoolean("success")) {
                isRult = true;
            } else {
                isRult = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return isRult;
        }
    }

    /***
     * 获取单个bean ，在json字符串中取
     * @param jsonStr
     * @return bean
     */
    public static <T> T getSingleBean(String jsonStr, String key, Class<T> bean) throws Exception {
        T t = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optString yields an empty string for a missing key, and fastjson then binds the
            // value to bean; any failure is printed and null is returned.
            t = JSON.parseObject(jsonObject.optString(key), bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static <T> T getSingleBean(String jsonStr, Class<T> bean) {
        // There is no catch here, so fastjson's parse errors reach the caller.
        return JSON.parseObject(jsonStr, bean);
    }

    /***
     * 获取String 字符串
     * @param jsonStr
     * @return String
     */
    public static String getString(String jsonStr, String key) throws Exception {
        String st = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String json = jsonObject.optString(key);
            // A missing key gives an empty string; a failure to parse jsonStr is printed and also
            // yields an empty string.
            st = json != null ? new String(json.getBytes(), "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return st;
    }

    /***
     * 获取列表，从json对象中按key取json数组
     * @param json 含JSONARRAY 的数据
     * @param key JSONARRAY 的标签
     * @return
     * @throws Exception
     */
    public static <T> List<T> getList(String json, String key, Class<T> clazz) throws Exception {
        List<T> t = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The array under key is bound element by element to clazz; a parse failure returns
            // null.
            t = JSON.parseArray(jsonObject.optString(key), clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /***
     * 获取列表，最外层为 json数组
     * @param json 直接是 JSONARRAY 的数据
     * @return
     * @throws Exception
     */
    public static <T> List<T> getList(String json) throws Exception {
        JSONArray t = null;
        try {
            // Elements stay as fastjson's own parsed values, such as JSONObject for objects, and
            // nothing converts them to T; a parse failure returns null.
            t = JSON.parseArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (List<T>) t;
    }


    /***
     * 讲Bean对象转为Json 字符串
     *
     * @param object 列表 or bean or String
     * @return
     */
    public static String toJson(Object object) {
        // A null object gives null rather than the text "null".
        if (object == null) return null;
        return JSON.toJSONString(object);
    }
}
