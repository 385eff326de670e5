/*
 * Provides one process-wide instance of query helpers over ActiveAndroid's Select builder; each
 * call builds a fresh query on the given model class. The code argument is raw SQL for the where
 * clause, with obj bound to its ? placeholders in order.
 */
package com.garvito.www.db;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public final class DBUtils {

	private static DBUtils instance = new DBUtils();

	private DBUtils() {
	}
	

	public static DBUtils getInstance() {
		return instance;
	}

	public <T extends Model> T getSingle(Class<T> clazz, String code, Object... obj) {
		return new Select().from(clazz).where(code, obj).executeSingle();
	}
	
	/**
	 * An empty code loads every row and ignores obj. The rows are copied into a new ArrayList that
	 * the caller may change.
	 */
	public <T extends Model> ArrayList<T> getList(Class<T> clazz, String code, Object... obj) {
		ArrayList<T> list = new ArrayList<T>();
		List<T> temp; 
		if (code.equals(""))
			temp= new Select().from(clazz).execute();
		else
			temp= new Select().from(clazz).where(code, obj).execute();
		for (T item:temp) {
			list.add(item);
		}
		return list;
	}
	
	/**
	 * The order clause is added only together with a where clause, so an empty code returns all
	 * rows without the requested ordering.
	 */
	public <T extends Model> ArrayList<T> getListByOrder(Class<T> clazz, String code,String order, Object... obj) {
		ArrayList<T> list = new ArrayList<T>();
		List<T> temp; 
		if (code.equals(""))
			temp= new Select().from(clazz).execute();
		else
			temp= new Select().from(clazz).where(code, obj).orderBy(order).execute();
		for (T item:temp) {
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Here code is a single column name, because "= ?" is appended, and the first value in obj is
	 * bound to it.
	 */
	public <T extends Model> boolean isExist(Class<T> clazz, String code,Object... obj) {

		List<T> list = new Select().from(clazz).where(code+"= ?", obj).execute();
		return list.size() > 0 ? true : false;
	}
	
	/**
	 * Needs at least two values in obj: the first is matched against the code column and the
	 * second against the parent column; any extra values are ignored.
	 */
	public <T extends Model> boolean isExistInParent(Class<T> clazz, String code,String parent,String... obj) {
		List<T> list = new Select().from(clazz).where(
				code + "=? and "+parent+"=?", obj[0],obj[1])
				.execute();
		return list.size() > 0 ? true : false;
	}

}
