/*
 * Checked exception that can carry a numeric code in the public m_errorCode field alongside its
 * message; only the message-and-code constructor sets that field, so every other constructor
 * leaves it at 0.
 */
package com.midavan.sfs2;

public class ECOMFISCJException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public int m_errorCode;
		
	public ECOMFISCJException(){
		super();
	}
	
	public ECOMFISCJException(String detailMessage, int errcode){
		super(detailMessage);
		m_errorCode = errcode;
	}
	
	public ECOMFISCJException(String detailMessage){
		super(detailMessage);
	}
	
	public ECOMFISCJException(Throwable throwable){
		super(throwable);		
	}
	
	public ECOMFISCJException(String detailMessage, Throwable throwable){
		super(detailMessage, throwable);
	}
};
