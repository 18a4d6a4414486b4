/*
 * Named colors as packed 0xAARRGGBB integers with alpha in the top byte: 0xFF is opaque, while
 * liteBlack (0xBB) and fBlue (0xDD) are partly see-through.
 */
package com.android.info;

public class ColorInfo {

	public final static int liteBlack = 0xBB000000;
	public final static int liteGray = 0xFFCCCCCC;
	public final static int White = 0xFFFFFFFF;
	/**
	 * Same value as White, but a separate field, so changing one leaves the other as it is.
	 */
	public final static int bgColor = 0xFFFFFFFF;
	public final static int Gray = 0xFF444444;
	
	public final static int Red = 0xFFFF0000;
	public final static int Yellow = 0xFFFFFF00;
	public final static int Black = 0xFF000000;
	public final static int fBlue = 0xDD0000FF;
	public final static int liteGrayBg = 0xFFE0E0E0;
	public final static int ecomBlue = 0xFF003186; 
	/**
	 * Same value as sheavGray.
	 */
	public final static int TitleBlack = 0xFF262626; 
	public final static int NumKeyBlue = 0xFF0000FF; 
	public final static int heavGray = 0xFF363636;
	public final static int sheavGray = 0xFF262626;
	public final static int OtherBack = 0xFF222222;
	public final static int Thsrc = 0xFFFF6600;
	
}
