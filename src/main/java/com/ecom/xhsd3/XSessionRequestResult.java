/*
 * Pairs the xas bytes with a session id. Both are set only by the constructor, and the class has
 * no setters.
 */
package com.ecom.xhsd3;

public class XSessionRequestResult {
	private byte [] xas;
	private long sessionId;
	
	public XSessionRequestResult(byte [] xas, long sessionId) {
		this.xas = xas;
		this.sessionId = sessionId;
	}

	/**
	 * 获得交易会话授权码
	 * @return xas
	 */
	public byte[] getXas() {
		return xas;
	}

	/**
	 * 获得交易会话句柄
	 * @return sessionId
	 */
	public long getSessionId() {
		return sessionId;
	}
}
