/*
 * Stores an endpoint, a .NET encoding flag and a transport timeout through its public constructor,
 * in the same way as ISessionServiceStub, but defines no service calls.
 */
package com.ecom.ws.session;

public class SessionWebServiceSoapStub 
{ 
    private static final String targetNamespace = "http://ecom.com/ws/session/";  
        
    private String _endPoint = null;
    private boolean _isDotNet = false;
    private int _timeout;
    
    private SessionWebServiceSoapStub() 
    { }

    
    
    public SessionWebServiceSoapStub(String endPoint, boolean isDotNet, int timeoutvalue)
    {
    	_endPoint = endPoint;
        _isDotNet = isDotNet;  
    	_timeout = timeoutvalue;
    }
}
