/*
 * Positioned byte stream over a device file, with mode, length, read, write, flush and close.
 */
package com.ecom.hsd;

import com.ecom.xhsd3.HsdException;

public interface IHsdStream {
		int length();

	    int getMode();

	    int getPosition() throws HsdException;

	    void setPosition(int pos) throws HsdException;

	    boolean canRead();

	    boolean canWrite();

	    void flush() throws HsdException;

	    /**
	     * The HsdSecureAccess copy loops stop only on a negative return and keep reading after a
	     * zero return.
	     */
	    int read(byte[] buffer, int offset, int count) throws HsdException;

	    int write(byte[] buffer, int offset, int count) throws HsdException;

	    void close() throws HsdException;
	}
