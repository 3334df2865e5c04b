// Stand-in for xUtils' DbUtils: one SQLite table per bean class, a column per field, found by reflection.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;
		private DbUpgradeListener dbUpgradeListener;

		public DaoConfig(Context context) {
			this.context = context.getApplicationContext();
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
			this.dbUpgradeListener = dbUpgradeListener;
		}
	}

	private final SQLiteDatabase database;

	private DbUtils(DaoConfig config) {
		database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
		int old = database.getVersion();
		if (old != config.dbVersion) {
			// Without an upgrade listener, a changed version leaves the old tables in place here,
			// while xUtils drops the database in that case.
			if (old != 0 && config.dbUpgradeListener != null)
				config.dbUpgradeListener.onUpgrade(this, old, config.dbVersion);
			database.setVersion(config.dbVersion);
		}
	}

	public static DbUtils create(DaoConfig config) {
		// Each call opens a new connection and reruns the version check, unlike xUtils, which
		// keeps one instance per database name.
		return new DbUtils(config);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void close() {
		database.close();
	}

	public void save(Object entity) throws DbException {
		try {
			createTable(entity.getClass());
			insert(entity);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty())
			return;
		database.beginTransaction();
		try {
			createTable(entities.get(0).getClass());
			for (Object entity : entities)
				insert(entity);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			database.endTransaction();
		}
	}

	/** 按 id 改这条记录的几列 */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		try {
			createTable(entity.getClass());
			ContentValues values = new ContentValues();
			String where = null;
			String[] args = null;
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (isId(f)) {
					where = "\"" + f.getName() + "\" = ?";
					args = new String[] { String.valueOf(v) };
				} else if (java.util.Arrays.asList(updateColumnNames).contains(f.getName())) {
					values.put(f.getName(), v == null ? null : String.valueOf(v));
				}
			}
			// With no column names given, values stays empty and Android's update throws, wrapped
			// as DbException, while xUtils then updates every column; a null id matches the text
			// "null" here, where xUtils throws.
			database.update(table(entity.getClass()), values, where, args);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			createTable(entityType);
			database.delete(table(entityType), null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			// A missing table is created here, so the answer is an empty list, where xUtils
			// returns null.
			createTable(type);
			String where = selector.getWhere();
			c = database.query(table(type), null, where.isEmpty() ? null : where, selector.getArgs(), null, null, null);
			while (c.moveToNext()) {
				T entity = newInstance(type);
				for (Field f : columns(type)) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i))
						f.set(entity, read(c, i, f.getType()));
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	private void insert(Object entity) throws Exception {
		ContentValues values = new ContentValues();
		Field autoId = null;
		for (Field f : columns(entity.getClass())) {
			Object v = f.get(entity);
			if (isAutoId(f) && (v == null || ((Number) v).longValue() == 0)) {
				autoId = f;
				continue;
			}
			if (v == null)
				values.putNull(f.getName());
			else if (v instanceof Boolean)
				values.put(f.getName(), (Boolean) v ? 1 : 0);
			else if (v instanceof java.util.Date)
				values.put(f.getName(), ((java.util.Date) v).getTime());
			else if (v instanceof byte[])
				values.put(f.getName(), (byte[]) v);
			else
				values.put(f.getName(), String.valueOf(v));
		}
		long rowId = database.insertOrThrow(table(entity.getClass()), null, values);
		// Plain save writes the new row id back into the entity here, as xUtils does only in
		// saveBindingId.
		if (autoId != null) {
			if (autoId.getType() == int.class || autoId.getType() == Integer.class)
				autoId.set(entity, (int) rowId);
			else
				autoId.set(entity, rowId);
		}
	}

	private void createTable(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table(type)).append("\" (");
		boolean first = true;
		boolean hasId = false;
		for (Field f : columns(type)) {
			if (!first)
				sql.append(", ");
			first = false;
			sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
			if (isId(f) && !hasId) {
				hasId = true;
				sql.append(isAutoId(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		database.execSQL(sql.append(')').toString());
	}

	private static String table(Class<?> type) {
		return type.getName().replace('.', '_').replace('$', '_');
	}

	private static boolean isId(Field f) {
		return f.getName().equals("id") || f.getName().equals("_id");
	}

	private static boolean isAutoId(Field f) {
		Class<?> t = f.getType();
		return isId(f) && (t == int.class || t == long.class || t == Integer.class || t == Long.class);
	}

	/** 非静态、非 transient 且能存成一列的字段，含父类的 */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null)
					continue;
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
				|| t == Boolean.class || t == java.util.Date.class)
			return "INTEGER";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class)
			return "REAL";
		if (t == String.class || t == char.class || t == Character.class)
			return "TEXT";
		if (t == byte[].class)
			return "BLOB";
		return null;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == int.class || t == Integer.class)
			return c.getInt(i);
		if (t == long.class || t == Long.class)
			return c.getLong(i);
		if (t == short.class || t == Short.class)
			return c.getShort(i);
		if (t == byte.class || t == Byte.class)
			return (byte) c.getInt(i);
		if (t == boolean.class || t == Boolean.class)
			return c.getInt(i) != 0;
		if (t == java.util.Date.class)
			return new java.util.Date(c.getLong(i));
		if (t == float.class || t == Float.class)
			return c.getFloat(i);
		if (t == double.class || t == Double.class)
			return c.getDouble(i);
		if (t == char.class || t == Character.class)
			return c.getString(i).charAt(0);
		if (t == byte[].class)
			return c.getBlob(i);
		return c.getString(i);
	}

	private static <T> T newInstance(Class<T> type) throws Exception {
		java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
		ctor.setAccessible(true);
		return ctor.newInstance();
	}
}
