// Stand-in for xUtils 2's DbUtils (not served by any registry): stores beans in one SQLite database, a table per class.
package com.lidroid.xutils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class DbUtils {

	private static DbUtils instance;

	private final Context app;
	private final SQLiteDatabase db;

	private DbUtils(Context app) {
		this.app = app;
		db = app.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
	}

	/** 整个应用共用一个数据库 */
	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new DbUtils(app);
		}
		return instance;
	}

	/** 表不存在时返回 null */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, "", new String[0]);
	}

	/** 表不存在时返回 null；元素是 Selector 所选的类 */
	@SuppressWarnings("rawtypes")
	public List findAll(Selector selector) throws DbException {
		return query(selector.getEntityType(), selector.getWhereClause(), selector.getWhereArgs());
	}

	/** 插入一行，生成的 id 写回 entity */
	public void save(Object entity) throws DbException {
		// The generated row id is written back into the entity here; in xUtils, save leaves the id
		// alone, and saveBindingId is the call that sets it.
		createTable(entity.getClass());
		Field id = idField(entity.getClass());
		try {
			long rowId = db.insertOrThrow(table(entity.getClass()), null, values(entity, id));
			id.set(entity, id.getType() == long.class || id.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** id 为 0 或 null 时插入，否则按 id 替换 */
	public void saveOrUpdate(Object entity) throws DbException {
		Object id = idValue(entity);
		if (id == null || ((Number) id).longValue() == 0) {
			save(entity);
			return;
		}
		createTable(entity.getClass());
		try {
			db.replaceOrThrow(table(entity.getClass()), null, values(entity, null));
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		if (!tableExists(entity.getClass())) {
			return;
		}
		Object id = idValue(entity);
		if (id == null) {
			throw new DbException("id is null");
		}
		db.delete(table(entity.getClass()), "\"" + idField(entity.getClass()).getName() + "\" = ?", new String[] { id.toString() });
	}

	public void deleteAll(List<?> entities) throws DbException {
		for (Object entity : entities) {
			delete(entity);
		}
	}

	private <T> List<T> query(Class<T> type, String where, String[] args) throws DbException {
		if (!tableExists(type)) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		List<Field> columns = columns(type);
		try (Cursor cursor = db.rawQuery("SELECT * FROM \"" + table(type) + "\"" + where, args)) {
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : columns) {
					int i = cursor.getColumnIndex(field.getName());
					if (i >= 0 && !cursor.isNull(i)) {
						field.set(entity, read(field.getType(), cursor, i));
					}
				}
				list.add(entity);
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
		return list;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object read(Class<?> type, Cursor cursor, int i) {
		if (type == String.class) {
			return cursor.getString(i);
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(i);
		} else if (type == short.class || type == Short.class) {
			return cursor.getShort(i);
		} else if (type == byte.class || type == Byte.class) {
			return (byte) cursor.getInt(i);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(i) != 0;
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(i);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(i);
		}
		return Enum.valueOf((Class<Enum>) type, cursor.getString(i));
	}

	/** 各列的值；skipId 不为空时不写该列（由数据库生成） */
	private static ContentValues values(Object entity, Field skipId) throws DbException {
		ContentValues cv = new ContentValues();
		try {
			for (Field field : columns(entity.getClass())) {
				if (field.equals(skipId)) {
					continue;
				}
				Object v = field.get(entity);
				String name = field.getName();
				if (v == null) {
					cv.putNull(name);
				} else if (v instanceof Boolean) {
					cv.put(name, (Boolean) v ? 1 : 0);
				} else if (v instanceof Float || v instanceof Double) {
					cv.put(name, ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					cv.put(name, ((Number) v).longValue());
				} else {
					cv.put(name, v instanceof Enum ? ((Enum<?>) v).name() : v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		return cv;
	}

	private void createTable(Class<?> type) throws DbException {
		Field id = idField(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table(type)).append("\" (");
		for (Field field : columns(type)) {
			Class<?> t = field.getType();
			sql.append('"').append(field.getName()).append("\" ").append(field.equals(id) ? "INTEGER PRIMARY KEY AUTOINCREMENT"
					: t == String.class || t.isEnum() ? "TEXT" : t == float.class || t == Float.class || t == double.class || t == Double.class ? "REAL" : "INTEGER").append(',');
		}
		sql.setCharAt(sql.length() - 1, ')');
		try {
			db.execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private boolean tableExists(Class<?> type) {
		try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table(type) })) {
			return cursor.moveToFirst();
		}
	}

	private static String table(Class<?> type) {
		// The simple class name is used and @Table is ignored, whereas xUtils takes the @Table
		// name or else the full class name with dots turned into underscores.
		return type.getSimpleName();
	}

	/** 表的列：类及父类中非 static、非 transient 的简单类型字段 */
	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Class<?> t = field.getType();
				// Date, char and byte[] fields are never stored here, unlike xUtils, whose column
				// converters handle them.
				boolean simple = t.isPrimitive() && t != char.class || t == String.class || t == Boolean.class || t.isEnum() || Number.class.isAssignableFrom(t) && t.getName().startsWith("java.lang.");
				if (simple && (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
					field.setAccessible(true);
					list.add(field);
				}
			}
		}
		return list;
	}

	/** 带 @Id 的字段，否则名为 id 的字段 */
	private static Field idField(Class<?> type) throws DbException {
		// Unlike xUtils, a field named _id is never taken as the id here.
		Field named = null;
		for (Field field : columns(type)) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			} else if (field.getName().equals("id")) {
				named = field;
			}
		}
		if (named == null) {
			throw new DbException("field 'id' not found in " + type.getName());
		}
		return named;
	}

	private static Object idValue(Object entity) throws DbException {
		try {
			return idField(entity.getClass()).get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}
}
