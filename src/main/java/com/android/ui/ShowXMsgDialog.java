package com.android.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.android.util.IDialogAction;

public class ShowXMsgDialog {

	/**
	 * Building the object immediately shows the dialog. Its only button dismisses it and then
	 * calls onDone(id) for every id, 0 included.
	 */
	public ShowXMsgDialog(Context context, final IDialogAction dialogaction,
			final int id, final Object param1, final Object param2,
			int widthpixs, String title, String msg, String btnmsg){

	    CMPxmsgDialog.Builder msgBuilder = new CMPxmsgDialog.Builder(context);
	    msgBuilder.setWidthPix(widthpixs).setTitle(title).setMessage(msg)
	    .setPositiveButton(btnmsg,
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            dialogaction.onDone(id,param1,param2);
		        }
		    }
	    );
	    msgBuilder.create().show();
	}
}
