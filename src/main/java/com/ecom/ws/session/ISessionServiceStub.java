/*
 * Client for a SOAP session service with three calls: requestSession, startSession and endSession.
 * Each call builds a SoapObject request in the service namespace, wraps it in a SOAP 1.1 envelope,
 * sends it through a new HttpTransportSE made from the stored endpoint and timeout, and maps the
 * reply into Result or SessionRequestResult. Between calls the stub keeps only this configuration,
 * so no connection or session state lives here. The SessionID that startSession and endSession
 * take is the type found in the result of requestSession.
 */
package com.ecom.ws.session;

import com.ecom.ksoap2.HttpTransportSE;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ISessionServiceStub  
{ 
    /**
     * Serves as the namespace of each request element and, with the method name appended, as the
     * SOAPAction value.
     */
    private static final String targetNamespace = "http://ecom.com/ws/session/";  
        
    private String _endPoint = null;
    private boolean _isDotNet = false;
    /**
     * Passed to each transport; it is separate from the timeout argument of requestSession, which
     * is sent to the service as data.
     */
    private int _timeout;
    
    private ISessionServiceStub() 
    { }

    
    
    public ISessionServiceStub(String endPoint, boolean isDotNet, int timeoutvalue)
    {
    	_endPoint = endPoint;
        _isDotNet = isDotNet;  
    	_timeout = timeoutvalue;
    }

	
	   
    /**
     * Sends the key and the requested timeout as two named fields, then parses the reply with
     * SessionRequestResult.getInstance_2 so the seed and session id are kept along with code and
     * message.
     */
    public SessionRequestResult requestSession(java.lang.String apiKeyID,long timeout) throws Exception
    {
	String METHOD_NAME = "requestSession";
	String SOAP_ACTION = targetNamespace+"requestSession";
	SoapObject request = new SoapObject(targetNamespace, METHOD_NAME);
	        
		PropertyInfo _apiKeyID_ = new PropertyInfo();
		_apiKeyID_.setName("apiKeyID");
		_apiKeyID_.setType(String.class);
		_apiKeyID_.setValue(apiKeyID);
		            
		request.addProperty(_apiKeyID_);
		
		
		PropertyInfo _timeout_ = new PropertyInfo();
		_timeout_.setName("timeout");
		_timeout_.setType(long.class);
		_timeout_.setValue(timeout);
		            
		request.addProperty(_timeout_);      
		
        
        
        
        //set up envelope
		SoapSerializationEnvelope envelope = 
		        new SoapSerializationEnvelope( SoapSerializationEnvelope.VER11 );
		        
		// Switches on ksoap2's .NET-compatible encoding when the stub was built with isDotNet set.
		envelope.dotNet = _isDotNet;
		envelope.setOutputSoapObject(request);

        //set up transport
		HttpTransportSE androidHttpTransport = new HttpTransportSE(_endPoint,_timeout);
		// Any exception from this call propagates unchanged, since the method declares throws
		// Exception.
		androidHttpTransport.call(SOAP_ACTION, envelope);

		// get response
		SoapObject result = (SoapObject) envelope.getResponse();
		// An empty response yields null rather than a Result; a response that is not a SoapObject
		// fails at the cast above with ClassCastException.
		if (result == null) {
			return null;
		}

		return SessionRequestResult.getInstance_2(result);
	    }  
	           
    public Result startSession(SessionID sessionID, java.lang.String vector) throws Exception
    {
	String METHOD_NAME = "startSession";
	String SOAP_ACTION = targetNamespace+"startSession";
	SoapObject request = new SoapObject(targetNamespace, METHOD_NAME);
	        
		PropertyInfo _sessionID_ = new PropertyInfo();
		_sessionID_.setName("sessionID");
		// A null sessionID throws NullPointerException here, before any request is sent; no type
		// is set because the value is a nested SoapObject.
		_sessionID_.setValue(sessionID.toSoapObject());
		            
		request.addProperty(_sessionID_);
		
		
		PropertyInfo _vector_ = new PropertyInfo();
		_vector_.setName("vector");
		_vector_.setType(String.class);
		_vector_.setValue(vector);
		            
		request.addProperty(_vector_);      
		
        
        
        
        //set up envelope
		SoapSerializationEnvelope envelope = 
		        new SoapSerializationEnvelope( SoapSerializationEnvelope.VER11 );
		        
		envelope.dotNet = _isDotNet;
		envelope.setOutputSoapObject(request);

        //set up transport
		HttpTransportSE androidHttpTransport = new HttpTransportSE(_endPoint,_timeout);
		androidHttpTransport.call(SOAP_ACTION, envelope);

		// get response
		SoapObject result = (SoapObject) envelope.getResponse();
		if (result == null) {
			return null;
		}

		return Result.getInstance(result);
	    }  
	           
    public Result endSession(SessionID sessionID) throws Exception
    {
	String METHOD_NAME = "endSession";
	String SOAP_ACTION = targetNamespace+"endSession";
	SoapObject request = new SoapObject(targetNamespace, METHOD_NAME);
	        
		PropertyInfo _sessionID_ = new PropertyInfo();
		_sessionID_.setName("sessionID");
		_sessionID_.setValue(sessionID.toSoapObject());
		            
		request.addProperty(_sessionID_);      
		
        
        
        
        //set up envelope
		SoapSerializationEnvelope envelope = 
		        new SoapSerializationEnvelope( SoapSerializationEnvelope.VER11 );
		        
		envelope.dotNet = _isDotNet;
		envelope.setOutputSoapObject(request);

        //set up transport
		HttpTransportSE androidHttpTransport = new HttpTransportSE(_endPoint,_timeout);
		androidHttpTransport.call(SOAP_ACTION, envelope);

		// get response
		SoapObject result = (SoapObject) envelope.getResponse();
		if (result == null) {
			return null;
		}

		return Result.getInstance(result);
	    }  
	    
}
