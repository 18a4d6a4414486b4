/*
 * Holds a status as an int code and a message, converts it to and from a ksoap2 SoapObject named
 * Result, and is nested as ServiceResult under ResultBase. The code is written as decimal text and
 * parsed back with Integer.parseInt, falling back to 0 when the property is absent or malformed.
 */
package com.ecom.XDivideTicketService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Result  implements java.io.Serializable {
    private int code;

    private java.lang.String message;

    public Result() {
    }

    public Result(
           int code,
           java.lang.String message) {
           this.code = code;
           this.message = message;
    }


    /**
     * Gets the code value for this Result.
     * 
     * @return code
     */
    public int getCode() {
        return code;
    }


    /**
     * Sets the code value for this Result.
     * 
     * @param code
     */
    public void setCode(int code) {
        this.code = code;
    }


    /**
     * Gets the message value for this Result.
     * 
     * @return message
     */
    public java.lang.String getMessage() {
        return message;
    }


    /**
     * Sets the message value for this Result.
     * 
     * @param message
     */
    public void setMessage(java.lang.String message) {
        this.message = message;
    }

    // Object currently being compared; guards against endless recursion on cyclic references
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        if (obj instanceof Result) {
			Result other = (Result) obj;
			if (obj == null) return false;
			if (this == obj) return true;
			if (__equalsCalc != null) {
				return (__equalsCalc == obj);
			}
			__equalsCalc = obj;
			boolean _equals;
			_equals = true &&
					this.code == other.getCode() &&
					((this.message == null && other.getMessage() == null) ||
							(this.message != null &&
									this.message.equals(other.getMessage())));
			__equalsCalc = null;
			return _equals;
		} else {
			return false;
		}
    }

    // Set while hashing; a re-entrant call returns 0 instead of recursing
    private boolean __hashCodeCalc = false;
    /**
     * Example: code 5 with a null message gives 1 + 5 = 6, and code 0 with a null message gives 1.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = 1;
        _hashCode += getCode();
        if (getMessage() != null) {
            _hashCode += getMessage().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

	public SoapObject toSoapObject(){
		SoapObject typeDesc = new SoapObject("http://ecom.com/XDivideTicketService/", "Result");
        PropertyInfo field = new PropertyInfo();
        field.setName("Code");
        // The code is always emitted, even when it is 0, because a primitive has no null state.
        field.setValue(Integer.toString(getCode()));
        typeDesc.addProperty(field);
        field = new PropertyInfo();
        field.setName("Message");
        field.setValue(getMessage());
        typeDesc.addProperty(field);
        return typeDesc;
	}

    public static Result getInstance(SoapObject soapObject) {
		if(soapObject==null)return null;
		int code = 0;
		// A missing or unparseable Code leaves 0, so a parsed Result with code 0 looks the same as
		// one whose Code element was absent.
		try{if(soapObject.getProperty("Code")!=null)code = Integer.parseInt(soapObject.getProperty("Code").toString());}catch(RuntimeException e){}
		java.lang.String message = null;
		try{if(soapObject.getProperty("Message")!=null)message = soapObject.getProperty("Message").toString();}catch(RuntimeException e){}
		return new Result(
			code,
			message);
    }
}
