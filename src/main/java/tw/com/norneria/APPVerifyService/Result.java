/*
 * Holds a numeric code and a text message from the service, with value equality and conversion to
 * and from a ksoap2 SoapObject whose properties are named Code and Message.
 */
package tw.com.norneria.APPVerifyService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Result implements java.io.Serializable {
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

    /**
     * Holds the object being compared while equals runs; a nested call on the same instance then
     * answers by identity instead of recursing again.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof Result)) return false;
        Result other = (Result) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // The codes must match, and the messages must both be null or be equal strings.
        _equals = true && 
            this.code == other.getCode() &&
            ((this.message==null && other.getMessage()==null) || 
             (this.message!=null &&
              this.message.equals(other.getMessage())));
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set while hashCode runs, so a re-entrant call returns 0 rather than recursing.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds the code and the message hash; for example, code 3 with no message
        // gives 4.
        int _hashCode = 1;
        _hashCode += getCode();
        if (getMessage() != null) {
            _hashCode += getMessage().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }
    
    public SoapObject toSoapObject()
	{
		SoapObject soapObj = new SoapObject("http://norneria.com.tw/APPVerifyService/", "Result");
		{
		PropertyInfo pi = new PropertyInfo();
		pi.setName("Code");
		// Code is written as a decimal string, and Message is added even when it is null.
		pi.setValue(Integer.toString(getCode()));
		soapObj.addProperty(pi);
		}
		{
		PropertyInfo pi = new PropertyInfo();
		pi.setName("Message");
		pi.setValue(getMessage());
		soapObj.addProperty(pi);
		}
		return soapObj;
	}

	public static Result getInstance(SoapObject soapObj)
	{
		if(soapObj == null) 
			return null;
		
		// Missing or unparseable values fall back to 0 and null, because any RuntimeException from
		// a lookup or from parseInt (for example, Code "abc") is swallowed and the default is
		// kept.
		int ccode = 0;
		try
		{
			if (soapObj.getProperty("Code") != null)
				ccode = Integer.parseInt(soapObj.getProperty("Code").toString());
		} catch (RuntimeException e) {}
		
		java.lang.String cmessage = null;
		try
		{
			if (soapObj.getProperty("Message") != null)
				cmessage = soapObj.getProperty("Message").toString();
		} catch (RuntimeException e) {}
		
		return new Result(
				ccode,
				cmessage
		);
	}



}
