package com.cylelio.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 常用工具: number formatting, dp to px, input rules, network, keyboard, toasts, server dates.
 */
public final class CurstomUtils {

	private static CurstomUtils utils = new CurstomUtils();

	private CurstomUtils() {
	}

	public static CurstomUtils getInstance() {
		return utils;
	}

	/**
	 * Rounds half up to the given number of decimals: forNumber(12.35, 1) gives "12.4",
	 * forNumber(1234.5, 0) gives "1235".
	 */
	public String forNumber(double d, int digits) {
		return new BigDecimal(String.valueOf(d)).setScale(digits, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * The same for a number held as text. null gives "", and text that is not a number is
	 * returned as it is.
	 */
	public String forNumber(String d, int digits) {
		if (d == null) {
			return "";
		}
		try {
			return forNumber(Double.parseDouble(d.trim()), digits);
		} catch (NumberFormatException e) {
			return d;
		}
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 6-16位字母和数字 */
	public boolean Sixto16WordAndDig(String str) {
		return str != null && Pattern.matches("^[A-Za-z0-9]{6,16}$", str);
	}

	/** 11-digit mainland mobile number: 1, then 3-9, then nine digits. */
	public boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	public boolean isNetWorking(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void hideKeyBoard(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (focus != null && imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Called from afterTextChanged: keeps at most decimalDigits after the point and integerDigits
	 * before it, and puts a 0 before a leading point. setLimitDecimal(et, s, 1, 4) allows 9999.9.
	 */
	public void setLimitDecimal(EditText et, Editable s, int decimalDigits, int integerDigits) {
		String text = s.toString();
		if (text.startsWith(".")) {
			s.insert(0, "0");
			text = s.toString();
		}
		int dot = text.indexOf('.');
		int intEnd = dot < 0 ? text.length() : dot;
		boolean changed = false;
		if (dot >= 0 && text.length() - dot - 1 > decimalDigits) {
			s.delete(dot + 1 + decimalDigits, text.length());
			changed = true;
		}
		if (intEnd > integerDigits) {
			s.delete(integerDigits, intEnd);
			changed = true;
		}
		if (changed) {
			et.setSelection(s.length());
		}
	}

	/** "/Date(1420070400000)/" shown as 2015年01月01日 in the device's time zone. */
	public String getServerTime(String serverDate) {
		String time = serverDate.substring(6, serverDate.length() - 2);
		return DateFormat.format("yyyy年MM月dd日", new Date(Long.valueOf(time))).toString();
	}

	/** Colours the first occurrence of part inside full. */
	public SpannableStringBuilder getHightLightString(String full, String part, int color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(full);
		int index = TextUtils.isEmpty(part) ? -1 : full.indexOf(part);
		if (index >= 0) {
			builder.setSpan(new ForegroundColorSpan(color), index, index + part.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
