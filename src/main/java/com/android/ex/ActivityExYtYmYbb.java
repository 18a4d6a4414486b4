/*
 * Builds a shared screen frame for subclass activities: a title bar with left and right title
 * buttons over a body background, plus a bottom menu bar of five touch buttons. onCreate measures
 * the display, picks the default or English menu image names, resolves them to drawable ids and
 * layers the views onto the window. The public setters then forward title, button and menu
 * settings to those views, so they only work after onCreate. Pressing a menu button highlights it,
 * and releasing it starts a new screen, with FormClass as the intent context.
 */
package com.android.ex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.ui.CMPmenuBarYbb;
import com.android.ui.CMPtitleBar;
import com.android.ui.CMPtitleButton;
import com.android.ui.CMPtitleRightButton;
import com.android.util.FieldRegular;
import com.ecom.thsrc.OtherForm;
import com.ecom.thsrc.PNRUpDateRefundListForm;
import com.ecom.thsrc.R;
import com.ecom.thsrc.TrainInquiryForm;
import com.ecom.thsrc.UnPaidGetListForm;
import com.ecom.thsrc.WelcomeForm;

import java.util.Calendar;

public abstract class ActivityExYtYmYbb extends ActivityEx {
	/**
	 * Context for the intents the menu buttons build; it stays null until setFormClass is called,
	 * so it must be set before any menu button is released.
	 */
	public Activity FormClass;

	public String mNowDateTime = "";
	public int iDisplayHeight = 0, iDisplayWidth = 0;

	/**
	 * Holds the drawable ids resolved from the image names; its ten slots match the ten images
	 * handed to setImg, so the name list is expected to hold ten entries.
	 */
	private int MenuBarImges[] = new int[10];
	/**
	 * Starts as the default name list and is replaced by the English list in onCreate when the
	 * language string is "1".
	 */
	private String MenuBarImgs[] = ImgsInfo.MenuBarImgs;
	private int img1 = 0, img2 = 0, img3 = 0, img4 = 0, img5 = 0, img6 = 0,
			img7 = 0, img8 = 0, img9 = 0, img10 = 0;

	protected CMPmenuBarYbb mb;
	public LinearLayout linearlayout;
	public CMPtitleButton btnLeft;
	public CMPtitleRightButton btnRight;

	private CMPtitleBar titleBar;

	/**
	 * Created with the activity object; mNowDateTime is formatted from it once in onCreate and is
	 * not refreshed later.
	 */
	private Calendar cal = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取得螢幕長寬
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取屏幕信息
		// The pixel size is kept because the menu buttons are later sized from the width.
		iDisplayHeight = dm.heightPixels;// 屏幕高
		iDisplayWidth = dm.widthPixels;// 屏幕宽

		mNowDateTime = FieldRegular.formatDate(cal, 6);

		if (getString(R.string.language).equals("1")) {// 1:英文
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;
		}

		titleBar = new CMPtitleBar(this);

		// 动态的生成一个线性布局
		linearlayout = new LinearLayout(this);
		linearlayout.setOrientation(linearlayout.VERTICAL);
		linearlayout.setBackgroundResource(R.drawable.backgroundbody);

		// 標題按鈕物件
		btnLeft = new CMPtitleButton(this);
		btnLeft.setApadding(5, 0, 10, 0);
		btnRight = new CMPtitleRightButton(this);
		btnRight.setApadding(265, 0, 5, 0);
		// Only the left title button gets a default handler, which closes this screen; no listener
		// is set on the right button here.
		btnLeft.setBtnOnClickListener(left);

		mb = new CMPmenuBarYbb(this);

		// 主選單按鈕(圖片)
		for (int i = 0; i < MenuBarImgs.length; i++) {
			// getIdentifier returns 0 when no drawable has the given name, so a missing image
			// leaves 0 in its slot instead of failing.
			MenuBarImges[i] = getResources().getIdentifier(MenuBarImgs[i],
					"drawable", getPackageName());
		}
		img1 = MenuBarImges[0];
		img2 = MenuBarImges[1];
		img3 = MenuBarImges[2];
		img4 = MenuBarImges[3];
		img5 = MenuBarImges[4];
		img6 = MenuBarImges[5];
		img7 = MenuBarImges[6];
		img8 = MenuBarImges[7];
		img9 = MenuBarImges[8];
		img10 = MenuBarImges[9];
		mb.setImg(img1, img2, img3, img4, img5, img6, img7, img8, img9,
				img10);

		// 取得通知未閱讀訊息數字
		mb.setIvNum(ConfInfo.rednum, -1, 52);

		// 設定主選單按鈕大小
		mb.setMenuBtnSize(iDisplayWidth / 5);

		// The five menu buttons, each sized above to a fifth of the screen width (a 480 px wide
		// screen gives 96 px each), share one touch listener, which tells them apart by view id.
		mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);

		linearlayout.addView(titleBar, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Each addContentView call layers its view above those added before, so the title buttons
		// overlay the title bar and the full-screen menu bar is drawn over everything.
		addContentView(linearlayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		addContentView(btnLeft, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addContentView(btnRight, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addContentView(mb, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	// 左上按鈕：關閉目前畫面
	private OnClickListener left = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	// 主選單處理
	public void setBtnOnClickListener(OnClickListener leftlistener,
			OnClickListener rightlistener) {
		mb.setBtnOnClickListener(leftlistener, rightlistener);
	}

	// 設定標題
	public void setTitle(String title, int Size, int color) {
		titleBar.setText(title, Size, color);
	}

	// 設定標題按鈕Visibility狀態
	public void setBtnStatus(boolean LeftStatus, boolean RightStatus) {
		// This method only hides: passing true leaves a button as it is, so a button hidden by an
		// earlier call stays gone.
		if (!LeftStatus) {
			btnLeft.setVisibility(View.GONE);
		}
		if (!RightStatus) {
			btnRight.setVisibility(View.GONE);
		}
	}

	// 設定返回title的按鈕文字
	public void setLeftBtnText(String text) {
		btnLeft.setText(text, 16, Color.WHITE);

		// For example, "返回" (two characters) gets titlebuttonleft2, "Back" gets titlebuttonleft3,
		// and "Cancel" or "Home" gets titlebuttonleft4.
		if (text.length() == 2)// 中英文
		{
			btnLeft.setImg(R.drawable.titlebuttonleft2);
		} else if (text.equals("Back")) {
			btnLeft.setImg(R.drawable.titlebuttonleft3);
		} else {
			btnLeft.setImg(R.drawable.titlebuttonleft4);
		}

	}

	// 設定返回title的按鈕文字
	public void setLeftBtnText(String text, String btntype) {
		btnLeft.setText(text, 16, Color.WHITE);

		// A btntype of "<" selects a titlebuttonleft image and any other value selects a
		// titlebuttonright one; text of two characters takes the 2 variant and any other length
		// the 4 variant, with no special case for "Back".
		if (text.length() == 2)// 中英文
		{
			if (btntype.equals("<")) {
				btnLeft.setImg(R.drawable.titlebuttonleft2);
			} else {
				btnLeft.setImg(R.drawable.titlebuttonright2);
			}
		} else {
			if (btntype.equals("<")) {
				btnLeft.setImg(R.drawable.titlebuttonleft4);
			} else {
				btnLeft.setImg(R.drawable.titlebuttonright4);
			}
		}

	}

	// 設定右title的按鈕文字
	public void setRightBtnText(String text) {
		btnRight.setText(text, 16, Color.WHITE);
		// Text of two characters gets titlebuttonright2; any other length gets titlebuttonright4.
		if (text.length() == 2)// 中英文
		{
			btnRight.setImg(R.drawable.titlebuttonright2);
		} else {
			btnRight.setImg(R.drawable.titlebuttonright4);
		}
	}

	public int getMenuBarHeight() {
		return mb.getMenuBarHeight();

	}

	public void setTrBackgroundResource(int res) {
		mb.setTrBackgroundResource(res);
	}

	// =======================下方按鈕文字設定============================================
	public void setDownLeftBtnText(String text, int Size, int color) {
		mb.setDownLeftBtnText(text, Size, color);
	}

	public void setDownRightBtnText(String text, int Size, int color) {
		mb.setDownRightBtnText(text, Size, color);
	}

	public void setMenuBarAt(int menuid) {
		// Applies the same pressed image that the touch listener sets on ACTION_DOWN, so a screen
		// can mark its own menu item.
		mb.setImgDown(menuid);
	}

	private OnTouchListener maintouch = new OnTouchListener() {
		// Returning true consumes every event, so the button's own click handling never runs; only
		// press and release act, and other actions such as move or cancel change nothing.
		public boolean onTouch(View v, MotionEvent event) {
			// Ids 1 to 4 pick a
			// screen, and any other id opens OtherForm.
			int btnId = v.getId();
			Intent intent;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mb.setImgDown(btnId);
				break;
			case MotionEvent.ACTION_UP: {
				intent = new Intent();
				if (btnId == 1) {
					// 首頁
					intent.setClass(FormClass, WelcomeForm.class);
				} else if (btnId == 2) {
					intent.setClass(FormClass, TrainInquiryForm.class);
				} else if (btnId == 3) {
					intent.setClass(FormClass, UnPaidGetListForm.class);
					Bundle bd = new Bundle();
					// For example, releasing the button with id 3 starts UnPaidGetListForm with
					// iUnPaidGet = 0.
					bd.putInt("iUnPaidGet", 0);
					intent.putExtras(bd);
				} else if (btnId == 4) {
					intent.setClass(FormClass, PNRUpDateRefundListForm.class);
					Bundle bd = new Bundle();
					bd.putInt("iUpDateRefund", 0);
					intent.putExtras(bd);
				} else {
					intent.setClass(FormClass, OtherForm.class);
				}
				// This activity is not finished here, so the new screen opens on top of it.
				startActivity(intent);
			}
				break;

			}
			return true;
		}
	};

	public void setFormClass(Activity formclass) {
		FormClass = formclass;
	}
}
