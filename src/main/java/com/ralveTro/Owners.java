/*
 * Holds one owner or household record: area, Wi-Fi and Bluetooth credentials, controller serial
 * and type, plus state fields. It is filled either one field at a time through setters or in one
 * step from a JSON string by the one-argument constructor. The JSON constructor also derives
 * unitSsid from the Wi-Fi SSID and the family id, so what the getters return depends on which
 * constructor built the object. getSingle hands out a lazily created shared instance, and objects
 * made with new are separate from it. Being Serializable, every non-static field is written with
 * the object.
 */
package com.ralveTro;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Owners implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * isDefault stores one of these two values; getIsDefault treats only 1 as true, so any other
     * stored integer reads as false.
     */
    public static final int DEFAULT_NO_OWNERS = 0;
    public static final int DEFAULT_OWNERS = 1;
    public static final int DEFAULT_NO_NETWORK = 0;
    public static final int DEFAULT_NETWORK = 1;
    private int id;
    private String familyid;
    private String areaName;
    /**
     * Default SSID kept by the no-arg and two-argument constructors until setAreaSsid or the JSON
     * constructor replaces it.
     */
    private String areaSsid = "FAST_D339D4";
    private String name;
    private String wifiPwd;
    private String bluetoochName;
    private String bluetoochPwd;
    private String unitSsid;
    private int isNetwork;
    private int isDefault;
    /**
     * Public as well as wrapped by a getter and setter; 0 means no serial has been set.
     */
    public long controllerSN = 0L;
    private String controllerSNPwd;
    private int controllerType = 0;
    private String communityName;
    private int mState = 0;
    private String projectId;
    /**
     * Created on the first getSingle call with the no-arg constructor and reused afterwards.
     */
    private static Owners instance = null;

    public static Owners getSingle() {
        if (instance == null) {
            instance = new Owners();
        }

        return instance;
    }

    public Owners(String familyid, String owenersName) {
        this.familyid = familyid;
        this.name = owenersName;
    }

    public String getProjectId() {
        return this.projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public Owners() {
    }

    public String getAreaName() {
        return this.areaName;
    }

    public String getAreaSsid() {
        return this.areaSsid;
    }

    public String getBluetoochName() {
        return this.bluetoochName;
    }

    public String getBluetoochPwd() {
        return this.bluetoochPwd;
    }

    public String getFamilyid() {
        return this.familyid;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Turns the stored int back into a boolean: isDefault(true) stores 1 and reads true, while
     * isDefault(false) or a never-set field (0) reads false.
     */
    public boolean getIsDefault() {
        boolean result = false;
        if (1 == this.isDefault) {
            result = true;
        }

        return result;
    }

    public int getIsNetwork() {
        return this.isNetwork;
    }

    public String getName() {
        return this.name;
    }

    public String getUnitSsid() {
        return this.unitSsid;
    }

    public String getWifiPwd() {
        return this.wifiPwd;
    }

    /**
     * A setter despite its name: converts the flag to DEFAULT_OWNERS or DEFAULT_NO_OWNERS.
     */
    public void isDefault(boolean isDefault) {
        this.isDefault = isDefault ? DEFAULT_OWNERS : DEFAULT_NO_OWNERS;
    }

    /**
     * Every value is read as a string, including IS_NETWORK, which is then converted to an int.
     */
    public Owners(String data) {
        try {
            JSONObject json = new JSONObject(data);
            this.areaName = json.getString("AREA_NAME");
            this.name = json.getString("NAME");
            this.familyid = json.getString("FID");
            String wifiSsid = json.getString("WIFI_SSID");
            this.areaSsid = wifiSsid;
            // unitSsid is the Wi-Fi SSID followed by the first 20 characters of FID; for example,
            // SSID "AB" and a 24-character FID give "AB" plus the FID's first 20 characters. FID
            // needs at least 20 characters, otherwise substring throws
            // StringIndexOutOfBoundsException, which the JSONException handler does not catch.
            this.unitSsid = wifiSsid + this.familyid.substring(0, 20);
            this.wifiPwd = json.getString("WIFI_PWD");
            this.bluetoochName = json.getString("BT_NAME");
            this.bluetoochPwd = json.getString("BT_PWD");
            // A non-numeric IS_NETWORK throws NumberFormatException, which also escapes the catch
            // below.
            this.isNetwork = Integer.valueOf(json.getString("IS_NETWORK"));
        } catch (JSONException e) {

            // A missing key stops parsing at that key: fields read before it stay set, later ones
            // keep their defaults, and the constructor still returns normally.
            e.printStackTrace();
        }

    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setAreaSsid(String areaSsid) {
        this.areaSsid = areaSsid;
    }

    public void setBluetoochName(String bluetoochName) {
        this.bluetoochName = bluetoochName;
    }

    public void setBluetoochPwd(String bluetoochPwd) {
        this.bluetoochPwd = bluetoochPwd;
    }

    public void setFamilyid(String familyid) {
        this.familyid = familyid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsNetwork(int isNetwork) {
        this.isNetwork = isNetwork;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnitSsid(String unitSsid) {
        this.unitSsid = unitSsid;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    public void setControllerSN(long ControllerSN) {
        this.controllerSN = ControllerSN;
    }

    public long getControllerSN() {
        return this.controllerSN;
    }

    public void setControllerSNPwd(String ControllerSNPwd) {
        this.controllerSNPwd = ControllerSNPwd;
    }

    public String getControllerSNPwd() {
        return this.controllerSNPwd;
    }

    public int getControllerType() {
        return this.controllerType;
    }

    public void setControllerType(int controllerType) {
        this.controllerType = controllerType;
    }

    public int getState() {
        return this.mState;
    }

    public void setState(int mState) {
        this.mState = mState;
    }

    public String getCommunityName() {
        return this.communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }
}
