/*
 * Image names grouped by widget into string arrays, each kept in a fixed order so that a position
 * picks the image.
 */
package com.android.info;

public class ImgsInfo {
	
	/**
	 * Both entries name the same image, so either index returns the same picture.
	 */
	public final static String[] DialogBtnSImgs = {"btnshort","btnshort"};
	public final static String[] DialogBtnLImgs = {"btnlont","btnlont"};
	public final static String[] DownBtnImgs = {"btnlong"};
	/**
	 * Ten names: icons 1 to 5 with suffix w, then icons 1 to 5 with suffix h3. So index i and
	 * index i + 5 share an icon number; for example, 2 and 7 hold memu_icon3w and memu_icon3h3.
	 */
	public final static String[] MenuBarImgs = {"memu_icon1w","memu_icon2w",
												"memu_icon3w","memu_icon4w",
												"memu_icon5w","memu_icon1h3",
                                                "memu_icon2h3","memu_icon3h3",
                                                "memu_icon4h3","memu_icon5h3"};
	/**
	 * Same order as MenuBarImgs, with _en added to each name.
	 */
	public final static String[] MenuBarEnImgs = {"memu_icon1w_en","memu_icon2w_en",
                                                "memu_icon3w_en","memu_icon4w_en",
                                                "memu_icon5w_en","memu_icon1h3_en",
                                                "memu_icon2h3_en","memu_icon3h3_en",
                                                "memu_icon4h3_en","memu_icon5h3_en"};
	public final static String[] TicketBtnImgs = {"ticketbutton1","ticketbutton2"};
	public final static String[] TransBtnImgs = {"transbutton1","transbutton2",
                                                 "transbutton3","transbutton4",
                                                 "transbutton5","transbutton6",
                                                 "transbutton7","transbutton8"};
	public final static String[] RGImgs = {"lw","lo","lb","rw","ro","rb"};
}
