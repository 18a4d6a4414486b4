/*
 * Holds an integer status code and a message from the session service, and converts them to and
 * from ksoap2 SoapObject trees whose properties are named Code and Message. getInstance reads a
 * response object with defaults of 0 and null, and toSoapObject writes the reverse. equals and
 * hashCode compare both fields.
 */
package com.ecom.ws.session;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Result  implements Serializable {
    private int code; 
    private String message; 

    /**
     * Reentrancy guards, set while equals or hashCode runs, so a nested call on the same object
     * returns early instead of recursing; the synchronized methods keep threads from seeing each
     * other's marks.
     */
    private Object __equalsCalc = null;
    private boolean __hashCodeCalc = false;

    public Result() {
    }

    public Result(
           int code, 
           String message) {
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
    public String getMessage() {
        return message;
    }


    /**
     * Sets the message value for this Result.
     * 
     * @param message
     */
    public void setMessage(String message) {
        this.message = message;
    }
    
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof Result)) return false;
        Result other = (Result) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // A nested call made while a comparison is in progress matches only the object already
        // being compared.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        _equals = true && 
            this.code == other.getCode() &&
            ((this.message==null && other.getMessage()==null) || 
             (this.message!=null &&
              this.message.equals(other.getMessage())));
        __equalsCalc = null;
        return _equals;
    }

    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = 1;
        // The hash is the sum of 1, the code and the message hash: code 3 with a null message
        // gives 4.
        _hashCode += getCode();
        if (getMessage() != null) {
            _hashCode += getMessage().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

	public SoapObject toSoapObject() {
		
		SoapObject root = new SoapObject("http://ecom.com/ws/session/",
					"Result");

			PropertyInfo prop1 = new PropertyInfo();
			prop1.setName("Code");
			// The code travels as decimal text, so 7 becomes "7", which getInstance parses back.
			prop1.setValue(Integer.toString(this.getCode()));

			root.addProperty(prop1);


			PropertyInfo prop2 = new PropertyInfo();
			prop2.setName("Message");
			prop2.setValue(this.getMessage());

			root.addProperty(prop2);


		return root;
	}

	   
	public static Result getInstance(SoapObject soapObject) {
		
		if(soapObject == null)
			return null;
		
		int code = 0;
		
		try { 
	        // A Code of "abc" makes parseInt throw NumberFormatException, which the catch absorbs,
	        // leaving code at 0.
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
		
	return new Result (
			code, 
			message);
	}

	
}
