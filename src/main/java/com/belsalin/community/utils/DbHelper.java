/*
 * Enum singleton that shares one xUtils DbUtils handle for brcCommunity.db and counts its users.
 * Each getDbUtil call increments the count and should be matched by one close call. The database
 * closes when the count drops back to zero. Both methods are synchronized on the single instance,
 * so reopening and counting never interleave.
 */
package com.belsalin.community.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库操作辅助类，基于xUtil
 * 
 */
public enum DbHelper implements Serializable, DbUtils.DbUpgradeListener{
	/**
	 * 定义实例
	 */
	INTANCE;
	
	/**
	 * 数据库操作类
	 */
	private DbUtils dbUtils;
	/**
	 * 数据库名称
	 */
	private final String dbName = "brcCommunity.db";
	/**
	 * 数据库版本号
	 */
	private final int version = 1;
	
	/**
	 * 记录db被引用的次数
	 */
	private AtomicInteger dbUseCount = new AtomicInteger(0);
	/**
	 * 获得数据库操作类实例
	 * @param context 上下文
	 * @return 数据库操作类实例
	 */
	public synchronized DbUtils getDbUtil(Context context) {
		// A handle closed by the last close() is rebuilt here and the count restarted at zero
		// before the increment below.
		if (dbUtils == null || !dbUtils.getDatabase().isOpen()) {
			DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(context);
			daoConfig.setDbName(dbName);
			daoConfig.setDbVersion(version);
			daoConfig.setDbUpgradeListener(this); 
			dbUtils = DbUtils.create(daoConfig);
			dbUseCount.set(0);
		} 
		dbUseCount.incrementAndGet();
		return dbUtils;
	}
	
	/**
	 * 关闭数据库
	 */
	public synchronized void close(){
		if(dbUseCount.decrementAndGet() == 0)
		{
			if (dbUtils != null && dbUtils.getDatabase().isOpen()) {
				dbUtils.close();
			}
		}
		else if(dbUseCount.intValue() < 0)
		{
			// An unmatched close drives the count to -1; clamping it back to zero lets the next
			// getDbUtil start again at one.
			dbUseCount.set(0);
		}
		
	}

	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
	}
}
