package com.ecom.hsd;

import com.ecom.xhsd3.HsdException;

import com.ecom.crypto.ISecureString;

public interface IHsdSession {
	/**
	 * Two overloads: one takes an explicit int sessionRole, the other does not. Both take the PIN
	 * as an ISecureString.
	 */
	void startSession(ISecureString pinCode, long userIdleTimeout) throws HsdException;

    void startSession(int sessionRole, ISecureString pinCode,
            long userIdleTimeout) throws HsdException;

    /**
     *	 Ends current HSD session.
     */
    void endSession() throws HsdException;

    /**
     *	 Get current session authorization role
     *	
     */
    int getCurrentSessionRole();

    /**
     * Change existing pin code to the new pin code for current active session.
     * 
     */
    void changePinCode(ISecureString oldPinCode,ISecureString newPinCode) throws HsdException;

    /**
     * Get HSD API version
     * 
     */
    VersionInfo getApiVersion();
    /**
     * Get HSD Firmware version
     * 
     */
    VersionInfo getFirmwareVersion();
}
