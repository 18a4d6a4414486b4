/*
 * Holds one int color constant, written as eight hex digits.
 */
package com.android.info;

/**
 * 顏色
 *
 */
public class UiColorInfo {
	public static final int DownButton = 0xffffffff;
}
