package com.android.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.android.util.IDialogAction;

public class ShowNumKeyBoardDialog {

	/**
	 * Building the object immediately shows the keypad. Negative dismisses it and calls
	 * onCancel(id); positive dismisses it and calls onDone(id), which reads the entry from
	 * CMPNumKeyBoardDialog.getCode()/getSecureString().
	 */
	public ShowNumKeyBoardDialog(Context context, final IDialogAction dialogaction,
			final int id, final Object param1, final Object param2,
			int widthpixs, String title, String captchaimg, String code,
			String btnmsg1, String btnmsg2){

	    CMPNumKeyBoardDialog.Builder numBuilder = new CMPNumKeyBoardDialog.Builder(context);
	    numBuilder.setWidthPix(widthpixs).setTitle(title).setcaptchaRes(captchaimg).setCode(code)
	    .setNegativeButton(btnmsg1,
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            dialogaction.onCancel(id);
		        }
		    }
	    )
	    .setPositiveButton(btnmsg2,
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            dialogaction.onDone(id,param1,param2);
		        }
		    }
	    );
	    numBuilder.create().show();
	}
}
