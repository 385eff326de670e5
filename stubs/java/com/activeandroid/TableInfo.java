// Part of the ActiveAndroid replacement (com.activeandroid): maps a Model class to its table (one
// column per @Column field, plus an autoincrement Id), creates the table on first use, and moves
// values between fields and rows.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
	private static final Map<Class<?>, TableInfo> INFOS = new ConcurrentHashMap<Class<?>, TableInfo>();

	public final String name;
	private final Class<? extends Model> type;
	private final List<Field> fields = new ArrayList<Field>();

	private TableInfo(Class<? extends Model> type) {
		this.type = type;
		Table table = type.getAnnotation(Table.class);
		name = table != null ? table.name() : type.getSimpleName();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
				.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields) {
			sql.append(", ").append(column(f)).append(' ').append(sqlType(f.getType()));
		}
		ActiveAndroid.getDatabase().execSQL(sql.append(')').toString());
	}

	/**
	 * The table of type, created in the database if it isn't there yet. No lock is held while the
	 * table is created, since that waits for a transaction another thread may hold (CREATE TABLE IF
	 * NOT EXISTS makes a second creation harmless).
	 */
	public static TableInfo of(Class<? extends Model> type) {
		TableInfo info = INFOS.get(type);
		if (info == null) {
			info = new TableInfo(type);
			INFOS.put(type, info);
		}
		return info;
	}

	static void reset() {
		INFOS.clear();
	}

	private static String column(Field f) {
		String n = f.getAnnotation(Column.class).name();
		return n.length() > 0 ? n : f.getName();
	}

	private static String sqlType(Class<?> t) {
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		if (t == String.class) {
			return "TEXT";
		}
		return "INTEGER";
	}

	ContentValues values(Model model) {
		ContentValues v = new ContentValues();
		try {
			for (Field f : fields) {
				String c = column(f);
				Object o = f.get(model);
				if (o == null) {
					v.putNull(c);
				} else if (o instanceof Boolean) {
					v.put(c, (Boolean) o ? 1 : 0);
				} else if (o instanceof Double || o instanceof Float) {
					v.put(c, ((Number) o).doubleValue());
				} else if (o instanceof Number) {
					v.put(c, ((Number) o).longValue());
				} else {
					v.put(c, o.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return v;
	}

	/** A new instance of the table's class filled from the cursor's current row. */
	@SuppressWarnings("unchecked")
	public <T extends Model> T load(Cursor cursor) {
		try {
			Constructor<? extends Model> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			Model m = ctor.newInstance();
			m.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
			for (Field f : fields) {
				int i = cursor.getColumnIndexOrThrow(column(f));
				Class<?> t = f.getType();
				if (cursor.isNull(i)) {
					if (!t.isPrimitive()) {
						f.set(m, null);
					}
				} else if (t == String.class) {
					f.set(m, cursor.getString(i));
				} else if (t == int.class || t == Integer.class) {
					f.set(m, cursor.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(m, cursor.getLong(i));
				} else if (t == double.class || t == Double.class) {
					f.set(m, cursor.getDouble(i));
				} else if (t == float.class || t == Float.class) {
					f.set(m, cursor.getFloat(i));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(m, cursor.getInt(i) != 0);
				} else {
					throw new IllegalArgumentException("unsupported column type " + t + " of " + f);
				}
			}
			return (T) m;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
