/*
 * Stand-in for afinal's FinalDb (afinal is served by no registry): a small ORM over SQLite.
 * An entity class is a table: named by @Table or else the class's simple name, made on first use,
 * with a column per non-static, non-transient field of type int, long, boolean, double or String
 * (other fields, such as lists, are not stored). The key is the @Id field (column from
 * @Id(column) when given), else the field "id", else "_id": INTEGER PRIMARY KEY AUTOINCREMENT.
 * save() leaves a key of 0 to SQLite and sets the assigned key back on the object; any other key
 * is stored as given. Where and order-by strings are used as the callers write them. The
 * database file opens on first use.
 */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

public class FinalDb {
	private final Context context;
	private SQLiteDatabase db;
	private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

	private FinalDb(Context context) {
		this.context = context;
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	public void save(Object entity) {
		TableInfo table = table(entity.getClass());
		ContentValues values = table.values(entity);
		if (values.getAsLong(table.keyColumn) == 0) {
			values.remove(table.keyColumn);
			long rowId = db.insertOrThrow(table.name, null, values);
			// This sets the new key back on every save; in afinal only saveBindId does that.
			table.set(table.key, entity, rowId);
		} else {
			db.insertOrThrow(table.name, null, values);
		}
	}

	/** Writes every column of the row with the object's key. */
	public void update(Object entity) {
		TableInfo table = table(entity.getClass());
		ContentValues values = table.values(entity);
		db.update(table.name, values, table.keyColumn + "=?", new String[] { values.getAsString(table.keyColumn) });
	}

	public <T> T findById(Object id, Class<T> clazz) {
		TableInfo table = table(clazz);
		List<T> list = query(clazz, "SELECT * FROM " + table.name + " WHERE " + table.keyColumn + "=?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, "SELECT * FROM " + table(clazz).name, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return query(clazz, "SELECT * FROM " + table(clazz).name + " ORDER BY " + orderBy, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return query(clazz, "SELECT * FROM " + table(clazz).name + " WHERE " + where, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
		return query(clazz, "SELECT * FROM " + table(clazz).name + " WHERE " + where + " ORDER BY " + orderBy, null);
	}

	public void deleteAll(Class<?> clazz) {
		String name = table(clazz).name;
		db.execSQL("DELETE FROM " + name);
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		String name = table(clazz).name;
		db.execSQL("DELETE FROM " + name + " WHERE " + where);
	}

	private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
		TableInfo table = table(clazz);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (int i = 0; i < table.fields.size(); i++) {
					int index = cursor.getColumnIndex(table.columns.get(i));
					Field field = table.fields.get(i);
					Class<?> type = field.getType();
					if (cursor.isNull(index)) {
						continue;
					} else if (type == String.class) {
						field.set(entity, cursor.getString(index));
					} else if (type == double.class) {
						field.setDouble(entity, cursor.getDouble(index));
					} else if (type == boolean.class) {
						field.setBoolean(entity, cursor.getInt(index) != 0);
					} else {
						table.set(field, entity, cursor.getLong(index));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private TableInfo table(Class<?> clazz) {
		if (db == null) {
			db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
		}
		TableInfo table = tables.get(clazz);
		if (table == null) {
			table = new TableInfo(clazz);
			db.execSQL(table.createSql());
			tables.put(clazz, table);
		}
		return table;
	}

	private static class TableInfo {
		final String name;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> columns = new ArrayList<String>();
		Field key;
		String keyColumn;

		TableInfo(Class<?> clazz) {
			Table annotation = clazz.getAnnotation(Table.class);
			// Without @Table this stub uses the simple name; afinal uses the full class name with
			// dots as underscores.
			name = annotation != null ? annotation.name() : clazz.getSimpleName();
			for (Field field : clazz.getDeclaredFields()) {
				Class<?> type = field.getType();
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
						|| !(type == int.class || type == long.class || type == boolean.class
								|| type == double.class || type == String.class)) {
					continue;
				}
				field.setAccessible(true);
				String column = field.getName();
				Id id = field.getAnnotation(Id.class);
				if (id != null) {
					key = field;
					if (id.column().length() > 0) {
						column = id.column();
					}
					keyColumn = column;
				}
				fields.add(field);
				columns.add(column);
			}
			for (String keyName : new String[] { "id", "_id" }) {
				for (int i = 0; key == null && i < fields.size(); i++) {
					if (columns.get(i).equals(keyName)) {
						key = fields.get(i);
						keyColumn = keyName;
					}
				}
			}
		}

		String createSql() {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
			for (int i = 0; i < fields.size(); i++) {
				Class<?> type = fields.get(i).getType();
				sql.append(i == 0 ? "" : ", ").append(columns.get(i));
				if (fields.get(i) == key) {
					sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					sql.append(type == String.class ? " TEXT" : type == double.class ? " REAL" : " INTEGER");
				}
			}
			return sql.append(")").toString();
		}

		ContentValues values(Object entity) {
			ContentValues values = new ContentValues();
			try {
				for (int i = 0; i < fields.size(); i++) {
					Object value = fields.get(i).get(entity);
					if (value instanceof Boolean) {
						value = (Boolean) value ? 1 : 0;
					}
					values.put(columns.get(i), value == null ? null : value.toString());
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			return values;
		}

		/** Sets an int or long field from a stored integer. */
		void set(Field field, Object entity, long value) {
			try {
				if (field.getType() == int.class) {
					field.setInt(entity, (int) value);
				} else {
					field.setLong(entity, value);
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
