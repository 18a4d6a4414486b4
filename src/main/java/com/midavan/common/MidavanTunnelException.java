package com.midavan.common;

/**
 * 自定义异常类，
 * 
 * 
 */
public class MidavanTunnelException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 错误标记码
	 */
	public int m_errorCode;
	
	/**
	 * No message and an error code of 0.
	 */
	public MidavanTunnelException() {
		super();
	}

	/**
	 * 指明异常信息和标记码
	 * 
	 * @param detailMessage
	 * @param errcode
	 */
	public MidavanTunnelException(String detailMessage, int errcode) {
		super(detailMessage);
		
		m_errorCode=errcode;
	}
	/**
	 * 指明异常信息
	 * 
	 * @param detailMessage
	 */
	public MidavanTunnelException(String detailMessage) {
		super(detailMessage);
	}
	/**
	 * 指明异常基类
	 * 
	 * @param throwable
	 */
	public MidavanTunnelException(Throwable throwable) {
		super(throwable);
	}
	/**
	 * 指明异常信息和异常基类
	 * 
	 * @param detailMessage
	 * @param throwable
	 */
	public MidavanTunnelException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
}
