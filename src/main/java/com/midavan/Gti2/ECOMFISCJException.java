/*
 * Checked exception that can carry an int code in the public field m_errorCode; only the
 * message-and-code constructor sets it, so the other constructors leave it at 0.
 */
package com.midavan.Gti2;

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
