package com.android.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.android.util.IDialogAction;

public class ShowThsrMessageDialog {

	/**
	 * Building the object immediately shows the dialog. param1 is the url of the "more" link
	 * (no link when null or empty): tapping it dismisses the dialog and calls
	 * onDone(id, param1, param2). The button dismisses it and calls onCancel(id).
	 */
	public ShowThsrMessageDialog(Context context, final IDialogAction dialogaction,
			final int id, final Object param1, final Object param2,
			int widthpixs, int dialogiconid, String msg, String btnmsg){

	    CMPthsrMessageDialog.Builder msgBuilder = new CMPthsrMessageDialog.Builder(context);
	    msgBuilder.setWidthPix(widthpixs).setIconId(dialogiconid).setMessage(msg)
	    .setPositiveButton(param1 == null ? "" : param1.toString(),
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            dialogaction.onDone(id,param1,param2);
		        }
		    }
	    )
	    .setNegativeButton(btnmsg,
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            dialogaction.onCancel(id);
		        }
		    }
	    );
	    msgBuilder.create().show();
	}
}
