package com.android.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.android.util.IDialogAction;

public class ShowVerifyDialog {

	/**
	 * Building the object immediately shows the dialog. The negative button only dismisses it;
	 * the positive one dismisses it and hands the entered code to onRun.
	 */
	public ShowVerifyDialog(Context context, final IDialogAction dialogaction,
			int widthpixs, String title, String hint, String btnmsg1, String btnmsg2){

	    final CMPverifyDialog.Builder verBuilder = new CMPverifyDialog.Builder(context);
	    verBuilder.setWidthPix(widthpixs).setTitle(title).setHint(hint)
	    .setNegativeButton(btnmsg1,
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		        }
		    }
	    )
	    .setPositiveButton(btnmsg2,
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            dialogaction.onRun(verBuilder.getVerifyCode());
		        }
		    }
	    );
	    verBuilder.create().show();
	}
}
