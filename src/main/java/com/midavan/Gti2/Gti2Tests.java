/*
 * Wraps one Gti2Tunnel with handler methods that each take an output TextView and a message array.
 * initial opens the tunnel with a fixed list of storage-root paths, passing mode 1 and the package
 * name when MyUtility.getSDKType() returns 1, and mode 0 with an empty string otherwise. finish
 * closes it and clears the init flag. runTests only verifies that state, while the command
 * handlers forward a numeric vendor command and the message array to sendVendorCmnd.
 */
package com.midavan.Gti2;

import android.widget.TextView;

import com.midavan.common.MyUtility;
import com.midavan.common.MidavanTunnelException;

/**
 * Every handler takes the output view and message array. Only runTests checks the init flag.
 */
public class Gti2Tests {
	// variables of Gti2Tunnel
	private Gti2Tunnel gti2 = new Gti2Tunnel();
	/**
	 * Set only after gti2.open returns in initial, and cleared in finish.
	 */
	private boolean isinited = false;

	public void initial(TextView msg, String[] mymsg)
			throws MidavanTunnelException {
		// ecom_white_list, ecom_initial_param_type, param
		String[] ecom_white_list = { "/mnt", "/sdcard", "/sdcard-ext",
				"/Removable", "/storage" };

		if (MyUtility.getSDKType() == 1) {
			gti2.open(ecom_white_list, 1, MyUtility.getPackageName());
		} else {
			gti2.open(ecom_white_list, 0, "");
		}

		// Reached only when open did not throw, so a failed open leaves the flag false and
		// runTests rejects later calls.
		isinited = true;
	}

	public void finish(TextView msg, String[] mymsg)
			throws MidavanTunnelException {
		gti2.close();
		isinited = false;
	}

	public void runTests(TextView msg, String[] mymsg)
			throws MidavanTunnelException {
		// Writes a status to msg and throws with code 0 when initial never completed or finish has
		// since run.
		if (gti2 == null || isinited == false) {
			msg.setText("null ptr or not inited");
			throw new MidavanTunnelException("bad state ", 0);
		}
	}

	public void getIcinfo(TextView msg, String[] mymsg)
			throws MidavanTunnelException {

		gti2.sendVendorCmnd(4, mymsg, true);

	}

	public void getUniqueId(TextView msg, String[] mymsg)
			throws MidavanTunnelException {

	}

	public void getStatus(TextView msg, String[] mymsg)
			throws MidavanTunnelException {
		if (gti2 == null) {
			msg.setText("null ptr");
			throw new MidavanTunnelException("bad state ", 0);
		}
		gti2.sendVendorCmnd(5, mymsg, true);
	}

	public void resetCardCmd(TextView msg, String[] mymsg)
			throws MidavanTunnelException {
		if (gti2 == null) {
			msg.setText("null ptr");
			throw new MidavanTunnelException("bad state ", 0);
		}

		// The status text is set before the command is sent, so it stays visible if sendVendorCmnd
		// throws.
		msg.setText("read...");

		gti2.sendVendorCmnd(1, mymsg, true);
	}

	public void timeoutCmd(TextView msg, String[] mymsg)
			throws MidavanTunnelException {
		if (gti2 == null) {
			msg.setText("null ptr");
			throw new MidavanTunnelException("bad state ", 0);
		}
		gti2.sendVendorCmnd(9, mymsg, true);
	}

	public void getAtrCmd(TextView msg, String[] mymsg)
			throws MidavanTunnelException {

		gti2.sendVendorCmnd(2, mymsg, true);

	}

}
