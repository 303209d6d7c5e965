package com.prirara.application.lazytask.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.prirara.application.lazytask.base.BaseApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small UI helpers.
 */
public class UIUtils {

	/**
	 * @return the app's versionName, or "" if it cannot be read
	 */
	public static String getVersion() {
		// Uses the application instance, so callers need no context.
		Context context = BaseApplication.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * @return the screen height in pixels
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Colours every run of digits in the text, e.g. the count in "共12条".
	 */
	public static CharSequence formatStringWithNumber(String text, int color) {
		SpannableString span = new SpannableString(text);
		// Each run of digits gets its own span: "共12条共3页" colours "12" and "3".
		Matcher m = Pattern.compile("\\d+").matcher(text);
		while (m.find()) {
			span.setSpan(new ForegroundColorSpan(color), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * Masks the middle four digits of an 11-digit phone number: 13812345678 gives 138****5678.
	 * Other text is returned unchanged.
	 */
	public static String telNum(String tel) {
		// Anchored, so the whole string must be exactly 11 digits; "+8613812345678" or a number
		// with spaces comes back unchanged.
		return tel.replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2");
	}
}
