/*
 * Character codes for three content kinds: video, flash and article.
 */
package com.telnoto.jbxt.util;

public class Const {
	public static final char VIDEO = '1';
	public static final char FLASH = '2';
	public static final char ARTICLE = '3';
}
