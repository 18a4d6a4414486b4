/*
 * As soon as it is constructed, builds and shows a CMPcheckDialog from two titles, two codes and a
 * button text; the button only dismisses the dialog.
 */
package com.android.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.android.util.IDialogAction;

public class ShowCheckDialog {

	public ShowCheckDialog(Context context, final IDialogAction dialogaction, 
			int widthpixs, String title1, String title2, 
			String code1, String code2,String btnmsg){

	    CMPcheckDialog.Builder verBuilder = new CMPcheckDialog.Builder(context);
	    verBuilder.setWidthPix(widthpixs).setTitle1(title1).setTitle2(title2).setCode1(code1).setCode2(code2)
	    .setPositiveButton( btnmsg, 
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		        }
		    }
	    );
	    verBuilder.create().show();
	}
}
