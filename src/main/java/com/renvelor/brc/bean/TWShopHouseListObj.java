/*
 * Serializable room record; makeJSONObject copies its six string fields into a JSONObject keyed by
 * field name.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TWShopHouseListObj implements Serializable {

    private static final long serialVersionUID = -8518979361987068523L;
    public String RoomID;
    public String RoomSign;
    public String CommName;
    public String _Mobile;
    public String CommID;
    public String CorpID;
    /**
     * Selection flag only; makeJSONObject does not write it.
     */
    public boolean isCheck;

    /**
     * Returns null when a put throws JSONException; a null obj throws NullPointerException, which
     * the catch does not cover.
     */
    public static JSONObject makeJSONObject(TWShopHouseListObj obj) {
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            jo.put("RoomSign", obj.RoomSign);
            jo.put("CommName", obj.CommName);
            jo.put("RoomID", obj.RoomID);
            jo.put("_Mobile", obj._Mobile);
            jo.put("CommID", obj.CommID);
            jo.put("CorpID", obj.CorpID);
        } catch (JSONException e) {
            e.printStackTrace();
            jo = null;
        }
        return jo;
    }
}
