/*
 * Calls the two divide-ticket SOAP operations on a configured endpoint and turns the replies into
 * result objects. Each call wraps the request object as a single named parameter in a SOAP 1.1
 * envelope. It then posts it through a new HttpTransportSE with the stored endpoint and timeout
 * and parses the response element. A null response yields null, while transport and SOAP faults
 * propagate as exceptions.
 */
package com.ecom.XDivideTicketService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class XDivideTicketForLibWsSoapStub {

	/**
	 * Private, so a stub always gets an endpoint, a dotNet flag and a timeout through the public
	 * constructor.
	 */
	private XDivideTicketForLibWsSoapStub() {
	}

	private String _endPoint;
	private boolean _isDotNet;
	private int _timeout;

	public XDivideTicketForLibWsSoapStub(String endpoint, boolean isDotNet, int timeoutvalue) {
		this._endPoint = endpoint;
		this._isDotNet = isDotNet;
		this._timeout = timeoutvalue;
	}

	private static final String targetNamespace = "http://ecom.com/XDivideTicketService/";

	public SetDivideTicketResultForLib setDivideTicketForLib(SetDivideTicketReqInfoForLib setDTReqInfo) throws Exception {
		final String methodName = "SetDivideTicketForLib";
		// The SOAP action is the namespace followed directly by the method name, so the namespace
		// must keep its trailing slash.
		final String soapAction = targetNamespace + "SetDivideTicketForLib";
		SoapObject request = new SoapObject(targetNamespace, methodName);
		PropertyInfo pi;

		pi = new PropertyInfo();
		pi.setName("setDTReqInfo");
		pi.setValue(setDTReqInfo.toSoapObject());
		request.addProperty(pi);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// The dotNet flag, taken from the constructor, controls how ksoap2 encodes the envelope
		// for .NET-style services.
		envelope.dotNet = _isDotNet;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttp = new HttpTransportSE(_endPoint, _timeout);
		androidHttp.call(soapAction, envelope);

		// The response is cast to SoapObject, so a reply whose body is a plain primitive throws
		// ClassCastException here.
		SoapObject response = (SoapObject) envelope.getResponse();

		if(response != null) {
			return SetDivideTicketResultForLib.getInstance_2(response);
		} else {
			return null;
		}
	}

	public GetDivideTicketResultForLib getDivideTicketForLib(GetDivideTicketReqInfoForLib getDTReqInfo) throws Exception {
		final String methodName = "GetDivideTicketForLib";
		final String soapAction = targetNamespace + "GetDivideTicketForLib";
		SoapObject request = new SoapObject(targetNamespace, methodName);
		PropertyInfo pi;

		pi = new PropertyInfo();
		pi.setName("getDTReqInfo");
		pi.setValue(getDTReqInfo.toSoapObject());
		request.addProperty(pi);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = _isDotNet;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttp = new HttpTransportSE(_endPoint, _timeout);
		androidHttp.call(soapAction, envelope);

		SoapObject response = (SoapObject) envelope.getResponse();

		if(response != null) {
			return GetDivideTicketResultForLib.getInstance_2(response);
		} else {
			return null;
		}
	}
}
