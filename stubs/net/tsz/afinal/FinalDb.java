// Stand-in for the afinal library's FinalDb: one SQLite table per class, named after it, with a
// column per field and "id" as the key. Only the members the app calls.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class FinalDb {
	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * debug is ignored in this stub; in afinal it turns on logging of each SQL statement.
	 */
	public static FinalDb create(Context context, boolean debug) {
		return new FinalDb(context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null));
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static boolean isInteger(Class<?> t) {
		return t == int.class || t == long.class || t == boolean.class;
	}

	private void createTable(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + type.getSimpleName()
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields(type)) {
			if (!f.getName().equals("id"))
				sql.append(", ").append(f.getName()).append(isInteger(f.getType()) ? " INTEGER" : " TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}

	public void save(Object entity) {
		createTable(entity.getClass());
		ContentValues values = new ContentValues();
		Field idField = null;
		try {
			for (Field f : fields(entity.getClass())) {
				Object v = f.get(entity);
				if (f.getName().equals("id")) {
					idField = f;
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				} else if (v != null) {
					values.put(f.getName(), v.toString());
				}
			}
			long id = db.insert(entity.getClass().getSimpleName(), null, values);
			// This stub writes the new row id back into an int id field on save, which afinal's
			// save does not do; afinal does that only in saveBindId.
			if (idField != null && idField.getType() == int.class)
				idField.setInt(entity, (int) id);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public <T> List<T> findAll(Class<T> type) {
		createTable(type);
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(type.getSimpleName(), null, null, null, null, null, "id");
		try {
			while (c.moveToNext()) {
				T item = type.newInstance();
				for (Field f : fields(type)) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i))
						continue;
					if (f.getType() == int.class)
						f.setInt(item, c.getInt(i));
					else if (f.getType() == long.class)
						f.setLong(item, c.getLong(i));
					else if (f.getType() == boolean.class)
						f.setBoolean(item, c.getInt(i) != 0);
					else if (f.getType() == String.class)
						f.set(item, c.getString(i));
				}
				list.add(item);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}
}
