// Stand-in for xUtils' Selector: a query on the table of one bean class.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Only where builds a condition in this stub, while xUtils's Selector also offers and, or,
 * orderBy, limit and offset.
 */
public class Selector {

	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** 值总是作为 SQL 参数传入 */
	public Selector where(String columnName, String op, Object value) {
		where.append('"').append(columnName.replace("\"", "")).append("\" ").append(op).append(" ?");
		args.add(value == null ? null : String.valueOf(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value));
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String getWhere() {
		return where.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[0]);
	}
}
