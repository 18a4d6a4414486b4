package com.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.android.util.IDialogAction;

public class ShowProgressDialog {

	/**
	 * Building the object immediately shows the countdown dialog (its text is set through
	 * CMPprogressBarDialog.setSeconds). Pressing a volume key confirms: the dialog is dismissed
	 * and onDone(id) runs. The button dismisses it and calls onCancel(id).
	 */
	public ShowProgressDialog(Context context, final IDialogAction dialogaction,
			final int id, final Object param1, final Object param2,
			int widthpixs, String title, String msg, String btnmsg){

	    CMPprogressBarDialog.Builder proBuilder = new CMPprogressBarDialog.Builder(context);
	    // setOnKeyListener creates the dialog, so it must come before create().
	    proBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
	    			if (event.getAction() == KeyEvent.ACTION_UP) {
	    				dialog.dismiss();
	    				dialogaction.onDone(id,param1,param2);
	    			}
	    			return true;
	    		}
	    		return false;
	    	}
	    });
	    proBuilder.setWidthPix(widthpixs).setTitle(title).setMessage(msg)
	    .setPositiveButton(btnmsg,
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		            dialogaction.onCancel(id);
		        }
		    }
	    );
	    proBuilder.create().show();
	}
}
