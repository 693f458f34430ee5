/*
 * Formats a Date as digit-only stamps in the China locale, with or without an underscore and the
 * time; a new formatter per call means no shared state.
 */
package com.telnoto.jbxt.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateHelper {

	public static String dateToyyyyMMdd_HHmmss(Date date) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(date);
	}

	public static String dateToyyyyMMdd(Date date) {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date);
	}
}
