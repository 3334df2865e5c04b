/*
 * Reads the door list saved as JSON under DoorConfig/DoorData, finds which doors are reachable now
 * and opens the one a caller picks. The parsers turn the projectDoorList and doorList arrays into
 * Owners records. The match steps keep records whose SSID wifiAdmin reports in its scan, or whose
 * CONTROL_PASS equals a discovered BLE device address, and broadcast a DoorID and DoorName for
 * each hit. Open calls read the result lists that the load calls last rebuilt, using that DoorID
 * as a 1-based index, so a load must come first. Config.isSupporBle() picks the BLE or WiFi path,
 * and opens are spaced at least 2 s apart.
 */
package com.ralveTro;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.util.Log;

import cn.com.reformer.rfBleService.BleDevContext;
import cn.com.reformer.rfBleService.BleService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据门数据进行wifi/蓝牙搜索，连接，并打开门，断开wifi
 */
public class LanOpenDoorUtils {
    /**
     * Single shared instance; whichever getSingle overload runs first decides whether it has an
     * Application and a context.
     */
    private static LanOpenDoorUtils instance;
    /**
     * When true, parsing and matching also log door names, SSIDs and serial strings; password
     * fields are logged only as ***.
     */
    public boolean debugEnabled = false;
    private Application application = null;
    /**
     * Refreshed from WifiAdmin.getSingle(context) by the WiFi load methods and disconnectWifi;
     * matchWifiDoors reads it, so a WiFi load must set it first.
     */
    WifiAdmin wifiAdmin = null;

    /**
     * Every record parsed by the last front (type 1) or cell (type 2) load, before filtering by
     * reachability.
     */
    ArrayList frontDoorList = null;
    ArrayList cellDoorList = null;

    /**
     * Reachable subsets from the last typed load; openSelectedDoor and the two-argument openDoor
     * index into these.
     */
    ArrayList frontDoorResults = null;
    ArrayList cellDoorResults = null;
    /**
     * Reachable doors from the last untyped load over all doors, read by openBleDoor and
     * openWifiDoor.
     */
    ArrayList doorResults = null;

    /**
     * Runs the search, connect and open runnables off the caller's thread; up to five run at once
     * and further ones wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Time of the last open attempt; the first open is never held back.
     */
    private long lastOpenTime = 0;

    /**
     * No method here assigns these; while rfBleKey is null, BLE matching finds nothing and
     * bindBleService cannot hand it keys.
     */
    BleService bleService = null;
    BleService.RfBleKey rfBleKey = null;


    /**
     * Leaves application and context null, so an instance made this way cannot read
     * SharedPreferences, send broadcasts or bind the BLE service.
     */
    private LanOpenDoorUtils() {

    }

    private LanOpenDoorUtils(Application application) {
        this.application = application;
        // Field initializers, including context = null and serviceConnection, run before this
        // body, so context is set here and the bindBleService call below can use both.
        context = application.getBaseContext();
        if(Config.isSupporBle()) {
            bindBleService();
        }
    }
    /**
     * Source of SharedPreferences, broadcasts and the WiFi and BLE helpers; its place after the
     * constructor does not matter, because this null initializer runs before the constructor body
     * assigns it.
     */
    Context context = null;

    // 解析所有的门
    private void parseAllDoorData(String strParams, ArrayList doorDataList) {
        // Parses both door arrays of one JSON string into Owners records appended to doorDataList:
        // front doors first, then cell doors. A JSONException stops parsing at that point but
        // keeps the records already added. Such an exception comes, for example, from a missing
        // key or from the empty string returned for an unset preference.
        try {
            Owners owners;
            String routerName;
            String routerPass;
            String routerMAC;
            String areaName;
            String computerMAC;
            String computerPass;
            String projID;
            String doorName;

            // 解析前门
            Log.i("WifiAdmin", "ParserFrontDoorParameters");
            JSONObject jsonObject = new JSONObject(strParams);
            JSONArray jsonArray = jsonObject.optJSONArray("projectDoorList");
            if (null != jsonArray) {
                Log.i("WifiAdmin", "ParserFrontDoorParameters jsonArray.length()=" + jsonArray.length());

                if (null != jsonArray && jsonArray.length() != 0) {
                    // Counting down stores a JSON order of A, B, C as C, B, A, and that reversed
                    // order becomes the DoorID order after matching.
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        owners = new Owners();
                        JSONObject subObject = jsonArray.getJSONObject(i);
                        routerName = subObject.getString("ROUTE_NAME");
                        routerPass = subObject.getString("ROUTE_PASS");
                        routerMAC = subObject.getString("ROUTE_MAC");
                        areaName = subObject.getString("CONTROL_SN");
                        // A CONTROL_SN that is not a number, for example "abc", falls back to 0
                        // just like "0"; either way the record gets controller type 1, and
                        // otherwise the type is not set here.
                        Long controlSN = 0L;
                        if (areaName != null) {
                            try {
                                controlSN = Long.parseLong(areaName);
                            } catch (NumberFormatException e) {
                                controlSN = 0L;
                                e.printStackTrace();
                            }
                        }

                        if (controlSN == 0) {
                            owners.setControllerType(1);
                        }

                        // The local names do not follow the keys: CONTROL_PASS becomes the
                        // controller password, which is later compared with BLE device addresses
                        // and turned into key bytes; ROUTE_MAC becomes the unit SSID and
                        // COMMUNITY_NAME the community name.
                        computerMAC = subObject.getString("CONTROL_PASS");

                        computerPass = subObject.getString("COMMUNITY_NAME");
                        doorName = subObject.getString("DOOR_NAME");
                        projID = subObject.getString("PROJECT_ID");

                        owners.setAreaSsid(routerName);
                        owners.setWifiPwd(routerPass);
                        owners.setUnitSsid(routerMAC);
                        owners.setControllerSN(controlSN);
                        owners.setControllerSNPwd(computerMAC);
                        owners.setName(doorName);
                        owners.setProjectId(projID);
                        owners.setCommunityName(computerPass);

                        doorDataList.add(owners);
                        if (debugEnabled) {
                            Log.i("WifiAdmin", "ParserFrontDoorParameters:DOOR_NAME=" + doorName);
                            Log.i("WifiAdmin", "ParserFrontDoorParameters: ROUTE_NAME=" + routerName);
                            Log.i("WifiAdmin", "ParserFrontDoorParameters:ROUTE_PASS=***");
                            Log.i("WifiAdmin", "ParserFrontDoorParameters:CONTROL_SN=" + areaName);
                        }
                    }
                }
                // 解析小区门（仅在存在前门列表时）
                jsonArray = jsonObject.optJSONArray("doorList");
                // Reuses jsonArray, so the cell records land in the same list after every front
                // record.
                if (null != jsonArray) {
                    Log.i("WifiAdmin", "ParserCellDoorParameters jsonArray.length()=" + jsonArray.length());
                    if (null != jsonArray && jsonArray.length() != 0) {
                        for (int i = jsonArray.length() - 1; i >= 0; i--) {
                            owners = new Owners();
                            JSONObject subObject = jsonArray.getJSONObject(i);
                            routerName = subObject.getString("ROUTE_NAME");
                            routerPass = subObject.getString("ROUTE_PASS");
                            routerMAC = subObject.getString("ROUTE_MAC");
                            areaName = subObject.getString("CONTROL_SN");

                            Long controlSN = 0L;
                            if (areaName != null) {
                                try {
                                    controlSN = Long.parseLong(areaName);
                                } catch (NumberFormatException e) {
                                    controlSN = 0L;
                                    e.printStackTrace();
                                }
                            }

                            if (controlSN == 0) {
                                owners.setControllerType(1);
                            }

                            computerMAC = subObject.getString("CONTROL_PASS");

                            computerPass = subObject.getString("COMMUNITY_NAME");
                            doorName = subObject.getString("DOOR_NAME");
                            projID = subObject.getString("PROJECT_ID");

                            owners.setAreaSsid(routerName);
                            owners.setWifiPwd(routerPass);
                            owners.setUnitSsid(routerMAC);
                            owners.setControllerSN(controlSN);
                            owners.setControllerSNPwd(computerMAC);
                            owners.setName(doorName);
                            owners.setProjectId(projID);
                            owners.setCommunityName(computerPass);

                            doorDataList.add(owners);
                            if (debugEnabled) {
                                Log.i("WifiAdmin", "ParserCellDoorParameters:DOOR_NAME=" + doorName);
                                Log.i("WifiAdmin", "ParserCellDoorParameters: ROUTE_NAME=" + routerName);
                                Log.i("WifiAdmin", "ParserCellDoorParameters:ROUTE_PASS=***");
                                Log.i("WifiAdmin", "ParserCellDoorParameters:CONTROL_SN=" + areaName);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // The error is only printed, so the caller goes on to matching with whatever records
            // were collected, possibly none.
            e.printStackTrace();
        }
    }

    // 蓝牙设备MAC和门列表进行匹配
    private void matchBleDoors(ArrayList doorDataList, ArrayList doorResults) {
        // Appends each door that matches a device discovered by rfBleKey to doorResults and
        // broadcasts a running DoorID, so DoorID n names the n-th entry added. Each device's nine
        // address values are joined into one hex string and compared with the door's CONTROL_PASS.
        Log.i("SearchBtDevice", "SearchBtDevice:DoorDataList.size()=" + doorDataList.size());
        // An empty door list broadcasts DoorID 0 and returns without submitting the door event
        // that the no-match case below sends.
        if (doorDataList.size() == 0) {
            if (debugEnabled) {
                Log.i("WifiAdmin", "SearchSNWifi:DisplayNum=0");
            }
            Intent intent = new Intent();
            intent.setAction("com.renvelor.brc.openDoor.SearchWifiReceiver");
            intent.putExtra("DoorID", 0);
            context.sendBroadcast(intent);
            return;
        }
        else {
            // Waits once for 3 s; if rfBleKey is still null afterwards every door is skipped, id
            // stays 0 and the no-match broadcast goes out. This wait blocks whichever thread
            // called the load method.
            if(rfBleKey == null) {
                try {
                    Log.i("SearchBtDevice", "SearchBtDevice rfBleKey == null");
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Counts hits, not doors: if two discovered devices give the same address, the same
            // door is added and broadcast twice.
            int id = 0;
            for (int i = 0; i < doorDataList.size(); i++) {
                Owners ownerstemp = (Owners) doorDataList.get(i);
                Log.i("WifiAdmin", "SearchBtDevice");
                if (ownerstemp != null && rfBleKey != null) {
                    //查找列表中是否有需要的设备
                    ArrayList<BleDevContext> dev = (ArrayList<BleDevContext>) rfBleKey.getDiscoveredDevices();
                    for (int j = 0; j < dev.size(); j++) {
                        // The built string is uppercased before comparing, so a stored
                        // CONTROL_PASS with lower-case letters never matches.
                        String macStr4Mathc = ownerstemp.getControllerSNPwd();
                        BleDevContext device = dev.get(j);
                        // padHex keeps exactly two hex digits per value, e.g. "a" becomes 0a and a
                        // sign-extended ffffffff becomes ff, so nine values always give 18
                        // characters.
                        StringBuffer mac = new StringBuffer();
                        mac.append(padHex(Integer.toHexString(device.mac[0])));
                        mac.append(padHex(Integer.toHexString(device.mac[1])));
                        mac.append(padHex(Integer.toHexString(device.mac[2])));
                        mac.append(padHex(Integer.toHexString(device.mac[3])));
                        mac.append(padHex(Integer.toHexString(device.mac[4])));
                        mac.append(padHex(Integer.toHexString(device.mac[5])));
                        mac.append(padHex(Integer.toHexString(device.mac[6])));
                        mac.append(padHex(Integer.toHexString(device.mac[7])));
                        mac.append(padHex(Integer.toHexString(device.mac[8])));
                        if ( mac.toString().toUpperCase().equals(macStr4Mathc)) {
                            doorResults.add(ownerstemp);
                            id++;
                            Intent intent = new Intent();
                            intent.setAction("com.renvelor.brc.openDoor.SearchWifiReceiver");
                            intent.putExtra("DoorID", id);
                            intent.putExtra("DoorName", ownerstemp.getName());
                            if (debugEnabled) {
                                Log.i("WifiAdmin", "SearchSNWifi:id=" + id);
                                Log.i("WifiAdmin", "SearchSNWifi:DoorName=" + ownerstemp.getName());
                            }
                            context.sendBroadcast(intent);
                        }
                    }
                }
            }

            // No hit across all doors broadcasts DoorID 0 and submits door event "3" through
            // Config.
            if (id == 0) {
                Log.i("WifiAdmin", "SearchSNWifi:DisplayNum=0");
                Intent intent = new Intent();
                intent.setAction("com.renvelor.brc.openDoor.SearchWifiReceiver");
                intent.putExtra("DoorID", id);
                context.sendBroadcast(intent);
                Config.submitDoorEvent(context, "3", null);
            }
        }
    }
    // 获取SSID和门列表进行匹配
    private void matchWifiDoors(List doorDataList, ArrayList doorResults) {
        // Same contract as the BLE match, except that a door is reachable when
        // wifiAdmin.isScanSsidExist accepts its ROUTE_NAME. Each door is checked once and so adds
        // at most one entry. An empty list falls straight through to the no-match broadcast and
        // event "3".
        Log.i("WifiAdmin", "SearchSNWifi:DoorDataList.size()=" + doorDataList.size());
        int id = 0;
        for (int i = 0; i < doorDataList.size(); i++) {
            Owners ownerstemp = (Owners) doorDataList.get(i);
            Log.i("WifiAdmin", "SearchSNWifi");
            if (ownerstemp != null) {
                //查找列表中是否有需要的网络
                if (wifiAdmin.isScanSsidExist(ownerstemp.getAreaSsid())) {
                    doorResults.add(ownerstemp);
                    id++;
                    Intent intent = new Intent();
                    intent.setAction("com.renvelor.brc.openDoor.SearchWifiReceiver");
                    intent.putExtra("DoorID", id);
                    intent.putExtra("DoorName", ownerstemp.getName());
                    if (debugEnabled) {
                        Log.i("WifiAdmin", "SearchSNWifi:id=" + id);
                        Log.i("WifiAdmin", "SearchSNWifi:DoorName=" + ownerstemp.getName());
                    }
                    context.sendBroadcast(intent);
                }
            }
        }

        if (id == 0) {
            Log.i("WifiAdmin", "SearchSNWifi:DisplayNum=0");
            Intent intent = new Intent();
            intent.setAction("com.renvelor.brc.openDoor.SearchWifiReceiver");
            intent.putExtra("DoorID", id);
            context.sendBroadcast(intent);
            Config.submitDoorEvent(context, "3", null);
        }
    }

    // 未配置该SSID时先添加配置，再连接
    boolean connectWifi(String ssid, String password) {
        // The given password is used only when no saved entry exists for this SSID.
        if (!WifiAdmin.isWifiConfigExist(ssid)) {
            WifiAdmin.addWifiConfig(ssid, password);
        }
        // Returns whatever wifiAdmin.connectSpecifiedSsid reports for the SSID.
        return wifiAdmin.connectSpecifiedSsid(ssid);
    }

    /**
     * Turns an 18-digit hex string into 9 signed bytes, e.g. "0A" to 10 and "FF" to -1. Any other
     * length returns null, and a pair that is not hex throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() != 18) {
            return null;
        }

        byte[] bts = new byte[hex.length() / 2];
        for (int i = 0; i < bts.length; i++) {
            String subStr = hex.substring(i * 2, i * 2 + 2);
            int intValue = Integer.valueOf(subStr, 16);
            // Byte.valueOf rejects values above 127, so those pairs are shifted into range by
            // subtracting 256: "80" gives 128 - 256 = -128 and "FF" gives 255 - 256 = -1.
            if (intValue > 127) {
                bts[i] = (byte) (Integer.valueOf(subStr, 16) - 255 - 1);
            } else {
                bts[i] = Byte.valueOf(subStr, 16);
            }
        }
        return bts;
    }
    /**
     * Normalizes a hex string to exactly two characters: longer input keeps its last two, e.g.
     * ffffff9c becomes 9c, and a single digit gets a leading zero, e.g. 7 becomes 07.
     */
    private static String padHex(String s) {
        if (s.length() > 2) {
            s = s.substring(s.length() - 2);
        }

        if (2 > s.length()) {
            s = "0000000000000000".substring(0, 2 - s.length())
                    + s;
        }

        return s;
    }

    // 解析前门参数
    private void parseFrontDoors(String strParams, ArrayList doorDataList) {
        // Parses only projectDoorList, with the same field mapping and reversed order as
        // parseAllDoorData; a missing array leaves doorDataList unchanged.
        try {
            Owners owners;
            String routerName;
            String routerPass;
            String routerMAC;
            String areaName;
            String computerMAC;
            String computerPass;
            String projID;
            String doorName;

            // 解析前门
            Log.i("WifiAdmin", "ParserFrontDoorParameters");
            JSONObject jsonObject = new JSONObject(strParams);
            JSONArray jsonArray = jsonObject.optJSONArray("projectDoorList");

            if (null != jsonArray) {
                Log.i("WifiAdmin", "ParserFrontDoorParameters jsonArray.length()=" + jsonArray.length());

                if (null != jsonArray && jsonArray.length() != 0) {
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        owners = new Owners();
                        JSONObject subObject = jsonArray.getJSONObject(i);
                        routerName = subObject.getString("ROUTE_NAME");
                        routerPass = subObject.getString("ROUTE_PASS");
                        routerMAC = subObject.getString("ROUTE_MAC");
                        areaName = subObject.getString("CONTROL_SN");
                        Long controlSN = 0L;
                        if (areaName != null) {
                            try {
                                controlSN = Long.parseLong(areaName);
                            } catch (NumberFormatException e) {
                                controlSN = 0L;
                                e.printStackTrace();
                            }
                        }

                        if (controlSN == 0) {
                            owners.setControllerType(1);
                        }

                        computerMAC = subObject.getString("CONTROL_PASS");

                        computerPass = subObject.getString("COMMUNITY_NAME");
                        doorName = subObject.getString("DOOR_NAME");
                        projID = subObject.getString("PROJECT_ID");

                        owners.setAreaSsid(routerName);
                        owners.setWifiPwd(routerPass);
                        owners.setUnitSsid(routerMAC);
                        owners.setControllerSN(controlSN);
                        owners.setControllerSNPwd(computerMAC);
                        owners.setName(doorName);
                        owners.setProjectId(projID);
                        owners.setCommunityName(computerPass);

                        doorDataList.add(owners);
                        if (debugEnabled) {
                            Log.i("WifiAdmin", "ParserFrontDoorParameters:DOOR_NAME=" + doorName);
                            Log.i("WifiAdmin", "ParserFrontDoorParameters: ROUTE_NAME=" + routerName);
                            Log.i("WifiAdmin", "ParserFrontDoorParameters:ROUTE_PASS=***");
                            Log.i("WifiAdmin", "ParserFrontDoorParameters:CONTROL_SN=" + areaName);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 解析小区门参数
    private void parseCellDoors(String strParams, ArrayList doorDataList) {
        // Parses only doorList; unlike parseAllDoorData, it does not depend on projectDoorList
        // being present.
        try {
            Owners owners;
            String routerName;
            String routerPass;
            String routerMAC;
            String areaName;
            String computerMAC;
            String computerPass;
            String projID;
            String doorName;

            // 解析小区门
            Log.i("WifiAdmin", "ParserParameters");
            JSONObject jsonObject = new JSONObject(strParams);
            JSONArray jsonArray = jsonObject.optJSONArray("doorList");
            if (null != jsonArray) {
                Log.i("WifiAdmin", "ParserCellDoorParameters jsonArray.length()=" + jsonArray.length());
                if (null != jsonArray && jsonArray.length() != 0) {
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        owners = new Owners();
                        JSONObject subObject = jsonArray.getJSONObject(i);
                        routerName = subObject.getString("ROUTE_NAME");
                        routerPass = subObject.getString("ROUTE_PASS");
                        routerMAC = subObject.getString("ROUTE_MAC");
                        areaName = subObject.getString("CONTROL_SN");

                        Long controlSN = 0L;
                        if (areaName != null) {
                            try {
                                controlSN = Long.parseLong(areaName);
                            } catch (NumberFormatException e) {
                                controlSN = 0L;
                                e.printStackTrace();
                            }
                        }

                        if (controlSN == 0) {
                            owners.setControllerType(1);
                        }

                        computerMAC = subObject.getString("CONTROL_PASS");

                        computerPass = subObject.getString("COMMUNITY_NAME");
                        doorName = subObject.getString("DOOR_NAME");
                        projID = subObject.getString("PROJECT_ID");

                        owners.setAreaSsid(routerName);
                        owners.setWifiPwd(routerPass);
                        owners.setUnitSsid(routerMAC);
                        owners.setControllerSN(controlSN);
                        owners.setControllerSNPwd(computerMAC);
                        owners.setName(doorName);
                        owners.setProjectId(projID);
                        owners.setCommunityName(computerPass);

                        doorDataList.add(owners);
                        if (debugEnabled) {
                            Log.i("WifiAdmin", "ParserCellDoorParameters:DOOR_NAME=" + doorName);
                            Log.i("WifiAdmin", "ParserCellDoorParameters: ROUTE_NAME=" + routerName);
                            Log.i("WifiAdmin", "ParserCellDoorParameters:ROUTE_PASS=***");
                            Log.i("WifiAdmin", "ParserCellDoorParameters:CONTROL_SN=" + areaName);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance only when none exists and an Application is given. With a null
     * Application and no instance it returns null, and once an instance exists the argument is
     * ignored.
     */
    public static LanOpenDoorUtils getSingle(Application application) {
        if (application != null && instance == null) {
            instance = new LanOpenDoorUtils(application);
        }
        return instance;
    }

    /**
     * Returns the existing instance or makes one without an Application; if this runs first,
     * context stays null from then on, because later calls with an Application return this same
     * instance.
     */
    public static LanOpenDoorUtils getSingle() {
        if (instance == null) {
            instance = new LanOpenDoorUtils();
        }
        return instance;
    }
    /**
     * Last door handed to an open path; each successful selection overwrites it before the work is
     * queued or sent.
     */
    Owners currentOwner = null;

    public void SearchAndOpenDoor() {
    // 查找门
        DoorSearchRunnable runnable = new DoorSearchRunnable(this);
        Thread thread = new Thread(runnable);
        // The Thread wrapper is used only as a Runnable: a pool thread calls its run method, which
        // runs the wrapped runnable, and the Thread object itself is never started.
        executor.execute(thread);
    }

    /**
     * Search entry with a fixed door type of 3; on the BLE path it first reloads keys and binds
     * the service on the caller's thread, then queues the command runnable.
     */
    public void SearchAndOpenDoorBySenSor() {
        if(Config.isSupporBle()) {
            // 绑定BLE服务
            bindBleService();
            DoorCommandRunnable runnable = new DoorCommandRunnable(this, 3);
            Thread thread = new Thread(runnable);
            executor.execute(thread);
        } else {
            OpenDoorRunnable runnable = new OpenDoorRunnable(this, 3);
            Thread thread = new Thread(runnable);
            executor.execute(thread);
        }
    }
    public static int sDoorCount = 0;

    /**
     * Parses front and cell doors together, whatever the name says, and rebuilds doorResults from
     * those wifiAdmin reports in range. The returned count is the highest index openWifiDoor
     * accepts.
     */
    public final int loadFrontDoorCount() {
        wifiAdmin = WifiAdmin.getSingle(context);
        int DisplayNum = 0;
        SharedPreferences doorPreferen = context.getSharedPreferences("DoorConfig",
                android.content.Context.MODE_PRIVATE);
        //查询所有道闸
        String strParams = doorPreferen.getString("DoorData", "");
        if (debugEnabled) {
            Log.i("WifiAdmin", "FrontDoorData length=" + strParams.length());
        }
        ArrayList doorDataList = new ArrayList();
        // A new list replaces the old one, so results from an earlier load are dropped even when
        // this load finds nothing.
        doorResults = new ArrayList();
        parseAllDoorData(strParams, doorDataList);
        //匹配在线的门
        matchWifiDoors(doorDataList, doorResults);
        DisplayNum = doorResults.size();
        return DisplayNum;
    }



    /**
     * Type 1 reloads the front lists and type 2 the cell lists, both from the same DoorData
     * string. Any other type returns 0 and leaves all lists as they were.
     */
    public final int loadDoorsByType(int doorType) {
        wifiAdmin = WifiAdmin.getSingle(context);
        int DisplayNum = 0;
        SharedPreferences doorPreferen = context.getSharedPreferences("DoorConfig",
                android.content.Context.MODE_PRIVATE);
        if (doorType == 1) {
            //查询前门道闸
            String strParams = doorPreferen.getString("DoorData", "");
            if (debugEnabled) {
                Log.i("WifiAdmin", "FrontDoorData length=" + strParams.length());
            }
            frontDoorList = new ArrayList();
            frontDoorResults = new ArrayList();
            parseFrontDoors(strParams, frontDoorList);
            //匹配在线的门
            matchWifiDoors(frontDoorList, frontDoorResults);
            // The count is the highest index the typed open methods accept for type 1; the branch
            // below does the same for type 2.
            DisplayNum = frontDoorResults.size();
        } else if (doorType == 2) {
            //查询小区道闸
            String strParams = doorPreferen.getString("DoorData", "");
            if (debugEnabled) {
                Log.i("WifiAdmin", "CellDoorDataList length=" + strParams.length());
            }
            cellDoorList = new ArrayList();
            cellDoorResults = new ArrayList();
            parseCellDoors(strParams, cellDoorList);
            //匹配在线的门
            matchWifiDoors(cellDoorList, cellDoorResults);
            DisplayNum = cellDoorResults.size();
        }
        return DisplayNum;
    }

    /**
     * Picks the door at 1-based doorIndex from the front (type 1) or cell (type 2) results and
     * queues a BtOpenDoorRunnable for it. An index past the end, another type, or no earlier typed
     * load leaves owners null, and nothing runs. Callers pass indices from 1: with three results,
     * 1 to 3 select entries 0 to 2 and 4 is ignored.
     */
    public final void openSelectedDoor(int doorType, int doorIndex) {
        //开门时间间隔不能小于2s
        if (System.currentTimeMillis() - lastOpenTime > 2000) {
            Owners owners = null;
            if (doorType == 1 && frontDoorResults != null) {
                int size = frontDoorResults.size();
                if (size > 0 && size > (doorIndex - 1))
                    owners = (Owners) frontDoorResults.get(doorIndex - 1);
            } else if (doorType == 2 && cellDoorResults != null) {
                int size = cellDoorResults.size();
                if (size > 0 && size > (doorIndex - 1))
                    owners = (Owners) cellDoorResults.get(doorIndex - 1);
            }

            if (owners != null) {
                currentOwner = owners;
                BtOpenDoorRunnable runnable = new BtOpenDoorRunnable(this, owners);
                Thread thread = new Thread(runnable);
                executor.execute(thread);
            }
        }
        // Updated even when the open was refused, so calls closer than 2 s apart keep extending
        // the wait.
        lastOpenTime = System.currentTimeMillis();
    }

    /**
     * BLE counterpart of loadFrontDoorCount: parses all doors and rebuilds doorResults from the
     * discovered devices. Because of the wait inside matchBleDoors, it can block its caller for 3
     * s.
     */
    public final int loadBleDoorCount() {

        int DisplayNum = 0;
        SharedPreferences doorPreferen = context.getSharedPreferences("DoorConfig",
                android.content.Context.MODE_PRIVATE);
        //查询所有道闸
        String strParams = doorPreferen.getString("DoorData", "");
        if (debugEnabled) {
            Log.i("SearchBtDevice", "FrontDoorData length=" + strParams.length());
        }
        ArrayList doorDataList = new ArrayList();
        doorResults = new ArrayList();
        parseAllDoorData(strParams, doorDataList);
        //匹配在线的门
        matchBleDoors(doorDataList, doorResults);
        DisplayNum = doorResults.size();
        return DisplayNum;
    }



    /**
     * BLE counterpart of loadDoorsByType, rebuilding frontDoorResults or cellDoorResults for
     * openSelectedDoor; the same 3 s wait can happen here.
     */
    public final int loadBleDoorsByType(int doorType) {
        int DisplayNum = 0;
        SharedPreferences doorPreferen = context.getSharedPreferences("DoorConfig",
                android.content.Context.MODE_PRIVATE);
        if (doorType == 1) {
            //查询前门道闸
            String strParams = doorPreferen.getString("DoorData", "");
            if (debugEnabled) {
                Log.i("SearchBtDevice", "FrontDoorData length=" + strParams.length());
            }
            frontDoorList = new ArrayList();
            frontDoorResults = new ArrayList();
            parseFrontDoors(strParams, frontDoorList);
            //匹配在线的门
            matchBleDoors(frontDoorList, frontDoorResults);
            DisplayNum = frontDoorResults.size();
        } else if (doorType == 2) {
            //查询小区道闸
            String strParams = doorPreferen.getString("DoorData", "");
            if (debugEnabled) {
                Log.i("SearchBtDevice", "CellDoorDataList length=" + strParams.length());
            }
            cellDoorList = new ArrayList();
            cellDoorResults = new ArrayList();
            parseCellDoors(strParams, cellDoorList);
            //匹配在线的门
            matchBleDoors(cellDoorList, cellDoorResults);
            DisplayNum = cellDoorResults.size();
        }
        return DisplayNum;
    }

    /**
     * Key bytes built from each door's CONTROL_PASS by bindBleService; an entry is null for a
     * value that is not 18 characters long.
     */
    ArrayList<byte[]> keyList = new ArrayList<byte[]>();
    /**
     * Loads the controller keys from DoorData, passes them to rfBleKey when it exists, and binds
     * BleService while no service is held. On the call from the constructor rfBleKey is still
     * null, so the keys reach it only on a later call, such as the ones the search methods make.
     */
    public void bindBleService(){
        if(!Config.isSupporBle()) return;
        SharedPreferences doorPreferen = context.getSharedPreferences("DoorConfig",
                android.content.Context.MODE_PRIVATE);
        String frontDoorData = doorPreferen.getString("DoorData", "");
        try {
            if (debugEnabled) {
                Log.i("WifiAdmin", "ParserFrontDoorParameters");
            }
            // If this throws, for example on an empty DoorData, the clear below is skipped, so the
            // keys from the previous call stay in keyList and are passed again in finally.
            JSONObject jsonObject = new JSONObject(frontDoorData);
            JSONArray frontDoorsJson = jsonObject.optJSONArray("projectDoorList");
            JSONArray cellDoorsJson = jsonObject.optJSONArray("doorList");
            if (debugEnabled) {
                Log.i("WifiAdmin", "ParserFrontDoorParameters jsonArray.length()="
                        + (frontDoorsJson == null ? 0 : frontDoorsJson.length()));
            }
            // Front keys come first, each array in reversed order, matching the order
            // parseAllDoorData uses.
            keyList.clear();
            if (null != frontDoorsJson && frontDoorsJson.length() != 0) {
                for (int i = frontDoorsJson.length() - 1; i >= 0; i--) {
                    JSONObject subObject = frontDoorsJson.getJSONObject(i);
                    String comPwdtemp = subObject.getString("CONTROL_PASS");
                    keyList.add(hexToBytes(comPwdtemp));
                    if (debugEnabled) {
                        Log.i("WifiAdmin", "ParserFrontDoorParameters:CONTROL_PASS=***");
                    }
                }
            }

            if (null != cellDoorsJson && cellDoorsJson.length() != 0) {
                for (int i = cellDoorsJson.length() - 1; i >= 0; i--) {
                    JSONObject subObject = cellDoorsJson.getJSONObject(i);
                    String comPwdtemp = subObject.getString("CONTROL_PASS");
                    keyList.add(hexToBytes(comPwdtemp));
                    if (debugEnabled) {
                        Log.i("WifiAdmin", "ParserCellDoorParameters:CONTROL_PASS=***");
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a JSONException partway through, so rfBleKey gets the keys collected
            // up to the failure; an empty list is never passed.
            if(keyList.size() > 0) {
                if (rfBleKey != null) {
                    rfBleKey.init(keyList);
                }

            }
        }

        // Nothing here assigns bleService, so while it stays null each call binds again;
        // serviceConnection was created with this instance.
        if(bleService == null){
            Intent intent = new Intent(context, BleService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unBindBleService() {
        if(!Config.isSupporBle()) return;

    }
    private final ServiceConnection serviceConnection = new BleServiceConnection(this);
    /**
     * Opens the door at 1-based doorIndex in doorResults right away on the caller's thread by
     * sending its CONTROL_PASS bytes through rfBleKey. It needs an earlier loadBleDoorCount and a
     * non-null rfBleKey.
     */
    public final void openBleDoor(int doorIndex) {
        //开门时间间隔不能小于2s
        if (System.currentTimeMillis() - lastOpenTime > 2000) {
            Owners owners = null;
            if (doorResults != null) {
                int size = doorResults.size();
                if (size > 0 && size > (doorIndex - 1))
                    owners = (Owners) doorResults.get(doorIndex - 1);
            }

            if (owners != null) {
                currentOwner = owners;
                // The 50 is passed unchanged to rfBleKey.openDoor; a CONTROL_PASS of the wrong
                // length arrives there as a null key.
                rfBleKey.openDoor(hexToBytes(owners.getControllerSNPwd()), 50);
            }
        }
        // lastOpenTime is shared by every open method, so any other open within 2 s of this call
        // is refused as well.
        lastOpenTime = System.currentTimeMillis();
    }

    // 打开选中的门
    public final void openWifiDoor(int doorIndex) {
        //开门时间间隔不能小于2s
        if (System.currentTimeMillis() - lastOpenTime > 2000) {
            Owners owners = null;
            if (doorResults != null) {
                int size = doorResults.size();
                if (size > 0 && size > (doorIndex - 1))
                    owners = (Owners) doorResults.get(doorIndex - 1);
            }

            if (owners != null) {
                currentOwner = owners;
                // Connecting and opening happen on a pool thread, so this method returns before
                // the door opens.
                ConnectWifiRunnable runnable = new ConnectWifiRunnable(this, owners);
                Thread thread = new Thread(runnable);
                executor.execute(thread);
            }
        }
        lastOpenTime = System.currentTimeMillis();
    }

    // 断开了网络
    public void disconnectWifi() {
        // Does nothing when BLE is enabled.
        if(Config.isSupporBle()) return;
        wifiAdmin = WifiAdmin.getSingle(context);
        // Drops the area SSID of Owners.getSingle(), not the SSID of currentOwner.
        WifiAdmin.disconnectWifi(Owners.getSingle().getAreaSsid());
    }

    // 开门指令，控制门开关
    public void openDoor(int doorIndex) {
        // Untyped open: pairs with loadBleDoorCount or loadFrontDoorCount, which fill doorResults.
        if(Config.isSupporBle()) {
            openBleDoor(doorIndex);
        } else {
            openWifiDoor(doorIndex);
        }
    }

    // 打开选中的门
    public void openDoor(int doorType, int doorIndex) {
        // Typed open: pairs with the typed loads. The BLE path goes through openSelectedDoor,
        // while the WiFi path repeats its selection and 2 s rule but queues ConnectWifiRunnable
        // instead.
        if(Config.isSupporBle()) {
            openSelectedDoor(doorType, doorIndex);
        } else {
            //开门时间间隔不能小于2s
            if (System.currentTimeMillis() - lastOpenTime > 2000) {
                Owners owners = null;
                if (doorType == 1 && frontDoorResults != null) {
                    int size = frontDoorResults.size();
                    if (size > 0 && size > (doorIndex - 1))
                        owners = (Owners) frontDoorResults.get(doorIndex - 1);
                } else if (doorType == 2 && cellDoorResults != null) {
                    int size = cellDoorResults.size();
                    if (size > 0 && size > (doorIndex - 1))
                        owners = (Owners) cellDoorResults.get(doorIndex - 1);
                }

                if (owners != null) {
                    currentOwner = owners;
                    ConnectWifiRunnable runnable = new ConnectWifiRunnable(this, owners);
                    Thread thread = new Thread(runnable);
                    executor.execute(thread);
                }
            }
            // Updated whether or not a door was picked, as in the other open methods.
            lastOpenTime = System.currentTimeMillis();
        }
    }

    /**
     * Starts a search for doorType on the pool; on the BLE path the keys are reloaded and the
     * service bound first, on the caller's thread.
     */
    public void startSearchSNWifi(int doorType) {
        if(Config.isSupporBle()) {
            // 绑定BLE服务
            bindBleService();
            DoorCommandRunnable runnable = new DoorCommandRunnable(this, doorType);
            Thread thread = new Thread(runnable);
            executor.execute(thread);
        } else {
            OpenDoorRunnable runnable = new OpenDoorRunnable(this, doorType);
            Thread thread = new Thread(runnable);
            executor.execute(thread);
        }
    }

}
