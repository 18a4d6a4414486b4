/*
 * Wraps the string identifier of a session so it can be sent as a nested SessionID element with
 * one Id property and rebuilt from a response with getInstance; equals and hashCode depend on the
 * id alone.
 */
package com.ecom.ws.session;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SessionID  implements Serializable {
    private String id; 

    /**
     * Set only while equals or hashCode runs, so a reentrant call on this object returns early
     * instead of recursing.
     */
    private Object __equalsCalc = null;
    private boolean __hashCodeCalc = false;

    public SessionID() {
    }

    public SessionID(
           String id) {
           this.id = id;
    }


    /**
     * Gets the id value for this SessionID.
     * 
     * @return id
     */
    public String getId() {
        return id;
    }


    /**
     * Sets the id value for this SessionID.
     * 
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }
    
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof SessionID)) return false;
        SessionID other = (SessionID) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Two ids that are both null count as equal.
        _equals = true && 
            ((this.id==null && other.getId()==null) || 
             (this.id!=null &&
              this.id.equals(other.getId())));
        __equalsCalc = null;
        return _equals;
    }

    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // A null id gives 1; otherwise the result is 1 plus the string's hash.
        int _hashCode = 1;
        if (getId() != null) {
            _hashCode += getId().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

	public SoapObject toSoapObject() {
		
		SoapObject root = new SoapObject("http://ecom.com/ws/session/",
					"SessionID");

			PropertyInfo prop1 = new PropertyInfo();
			prop1.setName("Id");
			// A null id is added as a property with a null value rather than left out.
			prop1.setValue(this.getId());

			root.addProperty(prop1);
	
		return root;
	}

	   
	/**
	 * Returns null for a null object; an absent or unreadable Id leaves the id null rather than
	 * failing.
	 */
	public static SessionID getInstance(SoapObject soapObject) {
		
		if(soapObject == null)
			return null;
		
		String id = null;
		
		
		try { 
	        if(soapObject.getProperty("Id")!=null) 
	        	id = soapObject.getProperty("Id").toString();
		}
		catch(RuntimeException e) 
		{ 
			// keep the null if the field is not filled
		}
		
	return new SessionID (
			id); 
	}

	
}
