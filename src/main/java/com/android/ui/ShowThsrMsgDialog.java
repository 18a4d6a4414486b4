/*
 * Shows a message dialog with an icon and a single button, configuring CMPthsrMsgDialog.Builder
 * with width, icon and message and then creating and showing the dialog.
 */
package com.android.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.android.util.IDialogAction;

public class ShowThsrMsgDialog {

	/**
	 * Building the object immediately shows the dialog. Its only button dismisses it and then
	 * calls onCancel(id).
	 */
	public ShowThsrMsgDialog(Context context, final IDialogAction dialogaction,
			final int id, final Object param1, final Object param2,
			int widthpixs, int dialogiconid, String msg, String btnmsg){

	    CMPthsrMsgDialog.Builder msgBuilder = new CMPthsrMsgDialog.Builder(context);
	    msgBuilder.setWidthPix(widthpixs).setIconId(dialogiconid).setMessage(msg)
	    .setNegativeButton(btnmsg,
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            // The dialog is dismissed before onCancel runs, so the callback sees it
		            // already closed.
		            dialogaction.onCancel(id);
		        }
		    }
	    );
	    // The built dialog is not stored anywhere.
	    msgBuilder.create().show();
	}
}
