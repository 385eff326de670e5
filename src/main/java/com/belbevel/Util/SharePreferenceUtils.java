/*
 * Reads and writes single typed values in named private SharedPreferences files, and wipes two
 * fixed files. Every method takes the Context and file name on each call, so the shared instance
 * keeps no state of its own. Writers put one value, or a batch, on an Editor and commit() it
 * synchronously before returning. Readers fall back to false, null or 0 when the key is missing.
 */
package com.belbevel.Util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharePreferenceUtils {

	/**
	 * Created eagerly and handed out by getInstance(); since the class holds no fields beyond
	 * this, every caller can share it.
	 */
	private static SharePreferenceUtils util = new SharePreferenceUtils();

	private SharePreferenceUtils() {
	}

	public static SharePreferenceUtils getInstance() {
		return util;
	}

	/**
	 * 保存boolean类型数据
	 */
	public void saveBooleanPreference(Context mcontext, String xmlPath,
			String argument, boolean b) {
		SharedPreferences sp = mcontext.getSharedPreferences(xmlPath,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(argument, b);
		// commit() writes before returning, so a read made right after sees the new value; its
		// boolean result is ignored.
		editor.commit();
	}

	/**
	 * 保存String类型数据
	 */
	public void saveStringPreference(Context mcontext, String xmlPath,
			String argument, String value) {
		SharedPreferences sp = mcontext.getSharedPreferences(xmlPath,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(argument, value);
		editor.commit();
	}

	/**
	 * 批量保存String类型数据
	 */
	public void saveStringPreference(Context mcontext, String xmlPath,
			String[] arguments, String[] values) {
		SharedPreferences sp = mcontext.getSharedPreferences(xmlPath,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Keys and values are paired by index, so values must be at least as long as arguments or
		// an ArrayIndexOutOfBoundsException is thrown before anything is committed; extra values
		// are ignored.
		for (int i = 0; i < arguments.length; i++) {
			editor.putString(arguments[i], values[i]);
		}
		editor.commit();
	}

	/**
	 * 保存Long类型数据
	 */
	public void saveLongPreference(Context mcontext, String xmlPath,
			String argument, long value) {
		SharedPreferences sp = mcontext.getSharedPreferences(xmlPath,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(argument, value);
		editor.commit();
	}

	/**
	 * 保存Integer类型数据
	 */
	public void saveIntegerPreference(Context mcontext, String xmlPath,
			String argument, int value) {
		SharedPreferences sp = mcontext.getSharedPreferences(xmlPath,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(argument, value);
		editor.commit();
	}

	/**
	 * 读取boolean类型数据
	 */
	public boolean readBooleanPreference(Context mcontext, String xmlPath,
			String argument) {
		SharedPreferences sp = mcontext.getSharedPreferences(xmlPath,
				Context.MODE_PRIVATE);
		// A missing key reads as false; use the overload with a default to choose another
		// fallback.
		return sp.getBoolean(argument, false);
	}
	
	/**
	 * 读取添加默认值的 boolean类型数据
	 */
	public boolean readBooleanPreference(Context mcontext, String xmlPath,
			String argument, boolean defalut) {
		SharedPreferences sp = mcontext.getSharedPreferences(xmlPath,
				Context.MODE_PRIVATE);
		return sp.getBoolean(argument, defalut);
	}

	/**
	 * 读取String类型数据
	 */
	public String readStringPreference(Context mcontext, String xmlPath,
			String argument) {
		SharedPreferences mSharedPreferences = mcontext.getSharedPreferences(
				xmlPath, Context.MODE_PRIVATE);
		// Returns null for a missing key, so callers must null-check the result.
		return mSharedPreferences.getString(argument, null);
	}

	/**
	 * 读取Long类型数据
	 */
	public long readLongPreference(Context mcontext, String xmlPath,
			String argument) {
		SharedPreferences mSharedPreferences = mcontext.getSharedPreferences(
				xmlPath, Context.MODE_PRIVATE);
		// A missing key reads as 0, which cannot be told apart from a stored 0.
		return mSharedPreferences.getLong(argument, 0);
	}

	/**
	 * 读取Integer类型数据
	 */
	public int readIntegerPreference(Context mcontext, String xmlPath,
			String argument) {
		SharedPreferences sp = mcontext.getSharedPreferences(xmlPath,
				Context.MODE_PRIVATE);
		return sp.getInt(argument, 0);
	}

	/**
	 * 清除 个人或企业账户下对应的值
	 */
	public void clearSP(Context mcontext) {
		/*** 用户账号信息 */
		SharedPreferences sp = mcontext.getSharedPreferences("user_path",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Clears every key in "user_path", then does the same for "office_path" below; each file
		// is committed on its own, so the first is already cleared whatever the second commit
		// returns.
		editor.clear();
		editor.commit();

		/*** 企业账号信息 */
		SharedPreferences sp1 = mcontext.getSharedPreferences("office_path",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = sp1.edit();
		editor1.clear();
		editor1.commit();
	}
}
