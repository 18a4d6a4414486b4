/*
 * Checked exception that can carry an integer error code in the public m_errorCode field; only the
 * message-and-code constructor sets it, so every other constructor leaves it zero.
 */
package com.midavan.sfs3;

public class ECOMFISCJException extends Exception {
	private static final long serialVersionUID = 1L;
	public int m_errorCode;

	public ECOMFISCJException() {
		super();
	}


	public ECOMFISCJException(String detailMessage, int errcode) {
		super(detailMessage);
		m_errorCode = errcode;
	}

	public ECOMFISCJException(String detailMessage) {
		super(detailMessage);
	}


	public ECOMFISCJException(Throwable throwable) {
		super(throwable);
	}


	public ECOMFISCJException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}




}
