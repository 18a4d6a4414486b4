/*
 * Extends the code and message result with the session identifier and seed that requestSession
 * returns. getInstance_2 builds it from a response, reading SessionId as a nested SessionID object
 * and Seed, Code and Message as text, each falling back to null or 0 on its own. toSoapObject
 * writes the same fields back. equals and hashCode combine the inherited fields with the two new
 * ones.
 */
package com.ecom.ws.session;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SessionRequestResult  extends Result  implements Serializable {
    private SessionID sessionId; 
    private String seed; 

    /**
     * Separate from the guard fields in Result, which are private there, so the super calls in
     * equals and hashCode run with their own marks.
     */
    private Object __equalsCalc = null;
    private boolean __hashCodeCalc = false;

    /**
     * Hides Result.getInstance so that a lookup through this class yields the subclass, though
     * typed as Result.
     */
    public static Result getInstance(SoapObject object) {
        return getInstance_2(object);
    }

    public SessionRequestResult() {
    }

    public SessionRequestResult(
           int code, 
           String message, 
           SessionID sessionId, 
           String seed) {
        super(
            code, 
            message);
        this.sessionId = sessionId;
        this.seed = seed;
    }


    /**
     * Gets the sessionId value for this SessionRequestResult.
     * 
     * @return sessionId
     */
    public SessionID getSessionId() {
        return sessionId;
    }


    /**
     * Sets the sessionId value for this SessionRequestResult.
     * 
     * @param sessionId
     */
    public void setSessionId(SessionID sessionId) {
        this.sessionId = sessionId;
    }


    /**
     * Gets the seed value for this SessionRequestResult.
     * 
     * @return seed
     */
    public String getSeed() {
        return seed;
    }


    /**
     * Sets the seed value for this SessionRequestResult.
     * 
     * @param seed
     */
    public void setSeed(String seed) {
        this.seed = seed;
    }
    
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof SessionRequestResult)) return false;
        SessionRequestResult other = (SessionRequestResult) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Inherited code and message are compared first; sessionId is compared through
        // SessionID.equals, and null matches only null.
        _equals = super.equals(obj) && 
            ((this.sessionId==null && other.getSessionId()==null) || 
             (this.sessionId!=null &&
              this.sessionId.equals(other.getSessionId()))) &&
            ((this.seed==null && other.getSeed()==null) || 
             (this.seed!=null &&
              this.seed.equals(other.getSeed())));
        __equalsCalc = null;
        return _equals;
    }

    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Builds on Result's sum: code 2, null message, null session id and seed "ab" give 3 +
        // 3105 = 3108.
        int _hashCode = super.hashCode();
        if (getSessionId() != null) {
            _hashCode += getSessionId().hashCode();
        }
        if (getSeed() != null) {
            _hashCode += getSeed().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

	public SoapObject toSoapObject() {
		
		SoapObject root = new SoapObject("http://ecom.com/ws/session/",
					"SessionRequestResult");

		// SessionId is left out when null, while Seed, Code and Message are always added, possibly
		// with null values.
		if(this.getSessionId()!=null) {
			PropertyInfo prop2 = new PropertyInfo();
			prop2.setName("SessionId");
			prop2.setValue(this.getSessionId().toSoapObject());

			root.addProperty(prop2);
		}

			PropertyInfo prop1 = new PropertyInfo();
			prop1.setName("Seed");
			prop1.setValue(this.getSeed());

			root.addProperty(prop1);

			PropertyInfo prop2 = new PropertyInfo();
			prop2.setName("Code");
			prop2.setValue(Integer.toString(this.getCode()));

			root.addProperty(prop2);

			PropertyInfo prop3 = new PropertyInfo();
			prop3.setName("Message");
			prop3.setValue(this.getMessage());

			root.addProperty(prop3);

		return root;
	}

	   
	/**
	 * Used by ISessionServiceStub.requestSession; returns null only for a null argument.
	 */
	public static SessionRequestResult getInstance_2(SoapObject soapObject) {
		
		if(soapObject == null)
			return null;
		
		SessionID sessionId = null;
		
		
		try { 
	        // If SessionId is not a nested SoapObject, the cast throws ClassCastException, which
	        // the catch absorbs, and the session id stays null.
	        if(soapObject.getProperty("SessionId")!=null) 
	        	sessionId = SessionID.getInstance((SoapObject) soapObject.getProperty("SessionId"));
		}
		catch(RuntimeException e) 
		{ 
			// keep the null if the field is not filled
		}
		
		String seed = null;
		
		
		try { 
	        if(soapObject.getProperty("Seed")!=null) 
	        	seed = soapObject.getProperty("Seed").toString();
		}
		catch(RuntimeException e) 
		{ 
			// keep the null if the field is not filled
		}
		
		int code = 0;
		
		try { 
	        // Code "12" becomes 12; empty or non-numeric text leaves 0.
	        if(soapObject.getProperty("Code")!=null) 
	        	code = Integer.parseInt(soapObject.getProperty("Code").toString()); // 0 for null
		}
		catch(RuntimeException e) 
		{ 
			// keep 0 if the field is missing or invalid
		}
		
		String message = null;
		
		
		try { 
	        if(soapObject.getProperty("Message")!=null) 
	        	message = soapObject.getProperty("Message").toString();
		}
		catch(RuntimeException e) 
		{ 
			// keep the null if the field is not filled
		}
		
	return new SessionRequestResult (
			code, 
			message, 
			sessionId,
			seed);
	}

}
