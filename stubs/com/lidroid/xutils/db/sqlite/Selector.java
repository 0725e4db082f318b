// Stand-in for xUtils 2's Selector (not served by any registry): a table and equality conditions for DbUtils.findAll.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub offers only where and and, unlike the xUtils 2 Selector, which also has orderBy, limit
 * and offset.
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

	public Selector where(String columnName, String op, Object value) {
		return add(" WHERE ", columnName, op, value);
	}

	public Selector and(String columnName, String op, Object value) {
		return add(" AND ", columnName, op, value);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** 以 " WHERE" 开头的条件，没有条件时为空串 */
	public String getWhereClause() {
		return where.toString();
	}

	public String[] getWhereArgs() {
		return args.toArray(new String[0]);
	}

	// 值作为参数绑定，数字样的字符串与整数列按 SQLite 的类型亲和性比较
	private Selector add(String joiner, String columnName, String op, Object value) {
		where.append(joiner).append('"').append(columnName).append("\" ").append(op).append(" ?");
		args.add(String.valueOf(value));
		return this;
	}
}
