/*
 * Plain int text sizes for titles, subtitles, buttons and the m101A message and button.
 */
package com.android.info;

/**
 * 字型大小
 *
 */
public class TextSizeInfo {
	public static final int TitleSize = 22;
	public static final int SubTitleSize = 18;
	public static final int ButtonSize = 18;
	public static final int m101A_Msg = 20;
	public static final int m101A_BtnMsg = 20;
}
