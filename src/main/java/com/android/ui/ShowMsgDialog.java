/*
 * As soon as it is constructed, builds and shows a CMPmsgDialog and routes its two buttons to an
 * IDialogAction. Both buttons dismiss the dialog first. The negative button then always calls
 * onCancel(id), while the positive one calls onDone(id, param1, param2) only for a non-zero id.
 */
package com.android.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.android.util.IDialogAction;

public class ShowMsgDialog {

	public ShowMsgDialog(Context context, final IDialogAction dialogaction, 
			final int id, final Object param1, final Object param2,
			int widthpixs, int dialogiconid,
			String title, String msg, String btnmsg1, String btnmsg2){
		
	    final CMPmsgDialog.Builder msgBuilder = new CMPmsgDialog.Builder(context);
	    msgBuilder.setTitle(title).setWidthPix(widthpixs).setIconId(dialogiconid).setMessage(msg)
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
	    	            // With id 0 a positive click only dismisses; with id 5 it dismisses and
	    	            // then calls onDone(5, param1, param2).
	    	            if (id != 0) { //id == 0: no action
	    	            	dialogaction.onDone(id,param1,param2);
	    	            }
	    	        }
	    	    }
	    	);
	    
	    msgBuilder.create().show();
	}
}
