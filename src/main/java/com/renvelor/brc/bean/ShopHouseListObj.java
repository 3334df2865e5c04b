/*
 * Serializable house record; the static makeJSONObject copies all twelve string fields into a new
 * org.json JSONObject keyed by field name, and isCheck is left out.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopHouseListObj implements Serializable {

    private static final long serialVersionUID = -8518979361987068523L;
    public String houseName;
    public String houseId;
    public String code;
    public String name;
    public String project;
    public String phone;
    public String area;
    public String areaId;
    public String build;
    public String corp;
    public String floor;
    public String codeType;
    public boolean isCheck;

    /**
     * Returns null rather than throwing when a put raises JSONException, so callers must check for
     * null. A null field removes or skips its key in org.json. A null obj throws
     * NullPointerException, which the catch does not cover.
     */
    public static JSONObject makeJSONObject(ShopHouseListObj obj) {
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            jo.put("area", obj.area);
            jo.put("houseName", obj.houseName);
            jo.put("code", obj.code);
            jo.put("houseId", obj.houseId);
            jo.put("areaId", obj.areaId);
            jo.put("codeType", obj.codeType);
            jo.put("corp", obj.corp);
            jo.put("phone", obj.phone);
            jo.put("build", obj.build);
            jo.put("name", obj.name);
            jo.put("project", obj.project);
            jo.put("floor", obj.floor);
        } catch (JSONException e) {
            e.printStackTrace();
            jo = null;
        }
        return jo;
    }
}
