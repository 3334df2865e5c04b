/*
 * Sets up process-wide state once, when Android creates the application object. onCreate publishes
 * the instance and an AQuery helper through static fields. It reads the saved token and user id
 * and registers them as common headers on the OkHttpUtils client, then starts the community
 * module, its IM client and message service, and the map manager. The shake-to-open sensor service
 * starts only when its stored flag is on. The remaining methods pass objects between screens
 * through the community module, save and load serialized objects in private files, switch the
 * sensor service and check BLE support.
 */
package com.renvelor.brc;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.androidquery.AQuery;
import com.baidu.mapapi.BMapManager;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.service.MessageService;
import com.belsalin.community.utils.Utils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.HttpHeaders;
import com.ralveTro.SenSorService;
import com.renvelor.brc.util.InitUtil;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends Application {

	/**
	 * Assigned in onCreate, so getInstance returns null until the application object has been
	 * created.
	 */
	private static AppContext instance;

	public static AQuery aq;
	/** 当前登录的 token，登录后更新 */
	public static String sToken;
	/** 最近一次定位的经纬度，0 表示未知 */
	public static double Latitude, Longitude;
	public static boolean isPay, isParcelPay;

	private BrcApplication brcApplication;
	private BMapManager mBMapManager;

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		aq = new AQuery(this);

		// The token is read before the headers are built so that requests sent through OkHttpUtils
		// carry it. Later assignments to sToken do not change the header value registered here.
		sToken = InitUtil.getTokenString(this);
		HttpHeaders headers = new HttpHeaders();
		headers.put("token", sToken);
		headers.put("userId", InitUtil.getUserId(this));
		OkHttpUtils.getInstance().addCommonHeaders(headers);

		// 社区模块初始化（用户信息、图片加载）
		brcApplication = new BrcApplication(this);
		// The IM client is keyed by the id from Utils.getAvosUserId and kept in a static field on
		// BrcApplication for other screens to use.
		BrcApplication.imClient = AVIMClient.getInstance(Utils.getAvosUserId());
		startService(new Intent(this, MessageService.class));

		// 百度地图
		mBMapManager = new BMapManager(this);

		// 摇一摇开门
		SharedPreferences sp = getSharedPreferences("IsSensorOpenDoor", Context.MODE_PRIVATE);
		// The flag lives in its own preferences file. A missing key reads as 0 (off), and only the
		// value 1 starts the sensor service.
		if (sp.getInt("IsSensorOpenDoor", 0) == 1) {
			bindService();
		}
	}

	public void setIntentObject(String key, Object intentObject) {
		brcApplication.setIntentObject(key, intentObject);
	}

	public Object getIntentObject(String key) {
		return brcApplication.getIntentObject(key);
	}

	/**
	 * 保存对象到应用的 files 目录
	 */
	public boolean saveObject(Serializable ser, String file) {
		// MODE_PRIVATE replaces any existing file of the same name. Any exception gives false, and
		// an error while closing is ignored.
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE));
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取 saveObject 保存的对象，没有或读取失败时返回 null
	 */
	public Object readObject(String file) {
		// Returns null both when the file is absent and when reading or deserializing fails, so a
		// caller cannot tell these cases apart.
		if (!new File(getFilesDir(), file).exists())
			return null;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(openFileInput(file));
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (ois != null)
					ois.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 开启摇一摇开门服务
	 */
	public void bindService() {
		startService(new Intent(this, SenSorService.class));
	}

	/**
	 * 关闭摇一摇开门服务
	 */
	public void unBind() {
		stopService(new Intent(this, SenSorService.class));
	}

	/**
	 * 手机是否支持 BLE
	 */
	public boolean isSupporBle() {
		// BLE arrived in API level 18, so older devices report false before the package manager is
		// asked.
		return Build.VERSION.SDK_INT >= 18
				&& getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public BMapManager getBM() {
		return mBMapManager;
	}
}
