package com.ecom.ksoap2;

/**
 * The transport the session and common-service stubs use: the ksoap2 HTTP transport under the
 * package of this project's ksoap2 helpers.
 */
public class HttpTransportSE extends org.ksoap2.transport.HttpTransportSE {

	public HttpTransportSE(String url, int timeout) {
		super(url, timeout);
	}
}
