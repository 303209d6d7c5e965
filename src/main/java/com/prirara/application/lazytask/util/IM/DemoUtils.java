/*
 * Strips every non-digit character from a string, such as a phone number.
 */
package com.prirara.application.lazytask.util.IM;

/**
 * IM 相关的字符串工具
 */
public class DemoUtils {

	/**
	 * 去掉号码中的非数字字符，如 "+86 138-0000" 得到 "861380000"
	 */
	public static String filterUnNumber(String str) {
		return str.replaceAll("[^0-9]", "");
	}
}
