/*
 * Carries an integer status code and a message string from the payment service, and converts them
 * to and from a ksoap2 SoapObject. The code travels as a decimal string: toSoapObject formats it
 * and getInstance parses it back. equals and hashCode use the same re-entry guards as the other
 * service data types.
 */
package tw.com.norneria.PaymentService;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class PaymentResult
    implements Serializable
{

    // Guards against endless recursion in equals on cyclic object graphs
    private Object __equalsCalc;
    // Guards against endless recursion in hashCode on cyclic object graphs
    private boolean __hashCodeCalc;
    private int  Code;
    private String  Message;

    public PaymentResult()
    {
        __equalsCalc = null;
        __hashCodeCalc = false;
    }

    public PaymentResult(int code, String message)
    {
        __equalsCalc = null;
        __hashCodeCalc = false;
        Code = code;
        Message = message;
    }

    public int getCode()
    {
        return Code;
    }

    public void setCode(int code)
    {
        Code = code;
    }

    public String getMessage()
    {
        return Message;
    }

    public void setMessage(String message)
    {
        Message = message;
    }

    public synchronized boolean equals(Object obj)
    {
        if(!(obj instanceof PaymentResult))
            return false;
        PaymentResult other = (PaymentResult)obj;
        if(obj == null)
            return false;
        if(this == obj)
            return true;
        if(__equalsCalc != null)
            return __equalsCalc == obj;
        __equalsCalc = obj;
        // Codes must match exactly, and messages must be both null or equal strings.
        boolean equal = Code == other.getCode() && (Message == null && other.getMessage() == null || Message != null && Message.equals(other.getMessage()));
        __equalsCalc = null;
        return equal;
    }

    public synchronized int hashCode()
    {
        if(__hashCodeCalc)
            return 0;
        __hashCodeCalc = true;
        int hash = 1;
        // The hash sums 1, the code and the message hash, with int overflow wrapping. For example,
        // code 5 with a null message gives 6.
        hash += getCode();
        if(getMessage() != null)
            hash += getMessage().hashCode();
        __hashCodeCalc = false;
        return hash;
    }

    public SoapObject toSoapObject()
    {
        SoapObject soapObject = new SoapObject("http://payments.example/PaymentService/", "PaymentResult");
        PropertyInfo codeProperty = new PropertyInfo();
        codeProperty.setName("Code");
        // The code is sent as text, for example 200 becomes "200", rather than as a typed integer.
        codeProperty.setValue(Integer.toString(this.getCode()));
        soapObject.addProperty(codeProperty);
        PropertyInfo messageProperty = new PropertyInfo();
        messageProperty.setName("Message");
        messageProperty.setValue(getMessage());
        soapObject.addProperty(messageProperty);
        return soapObject;
    }
    /**
     * A null argument gives null. A missing or unparseable Code, such as "abc", ends in a
     * RuntimeException (parseInt's NumberFormatException is one), so the code stays at 0. A
     * Message that cannot be read stays null.
     */
    public static PaymentResult getInstance(SoapObject soap) {
    	  if(soap == null)
    	   return null;
    	  int _code = 0;
    	  try {
    	   if (soap.getProperty("Code")!=null)
    	    _code = Integer.parseInt(soap.getProperty("Code").toString());
    	  } catch (RuntimeException e) {}
    	  String _message = null;
    	  try {
    	   if (soap.getProperty("Message")!=null)
    	    _message = soap.getProperty("Message").toString();
    	  } catch(RuntimeException e) {}
    	  return new PaymentResult(_code,_message);
    	 }

}
