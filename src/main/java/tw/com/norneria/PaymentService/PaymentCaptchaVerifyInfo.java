/*
 * Holds a captcha identifier and the value the user typed for it, and converts both to and from a
 * ksoap2 SoapObject in the payment service namespace. toSoapObject writes the two strings as named
 * properties, and getInstance reads them back by the same names. equals and hashCode compare both
 * strings null-safely. They are synchronized and use guard fields, so a call that re-enters them
 * during a comparison returns early instead of recursing.
 */
package tw.com.norneria.PaymentService;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class PaymentCaptchaVerifyInfo
    implements Serializable
{
    // Guards against endless recursion in equals on cyclic object graphs
    private Object __equalsCalc;
    // Guards against endless recursion in hashCode on cyclic object graphs
    private boolean __hashCodeCalc;
    private String captchaID;
    private String captchaInputValue;

    public PaymentCaptchaVerifyInfo()
    {
        __equalsCalc = null;
        __hashCodeCalc = false;
    }

    public PaymentCaptchaVerifyInfo(String captchaID, String captchaInputValue)
    {
        __equalsCalc = null;
        __hashCodeCalc = false;
        this.captchaID = captchaID;
        this.captchaInputValue = captchaInputValue;
    }

    public String getCaptchaID()
    {
        return captchaID;
    }

    public void setCaptchaID(String captchaID)
    {
        this.captchaID = captchaID;
    }

    public String getCaptchaInputValue()
    {
        return captchaInputValue;
    }

    public void setCaptchaInputValue(String captchaInputValue)
    {
        this.captchaInputValue = captchaInputValue;
    }

    /**
     * Two instances are equal when each field pair is either both null or equal by String.equals.
     */
    public synchronized boolean equals(Object obj)
    {
        if(!(obj instanceof PaymentCaptchaVerifyInfo))
            return false;
        PaymentCaptchaVerifyInfo other = (PaymentCaptchaVerifyInfo)obj;
        if(obj == null)
            return false;
        if(this == obj)
            return true;
        // A comparison already running on this object answers by identity with its partner, which
        // stops a cyclic comparison from looping.
        if(__equalsCalc != null)
            return __equalsCalc == obj;
        __equalsCalc = obj;
        boolean equal = (captchaID == null && other.getCaptchaID() == null || captchaID != null && captchaID.equals(other.getCaptchaID())) && (captchaInputValue == null && other.getCaptchaInputValue() == null || captchaInputValue != null && captchaInputValue.equals(other.getCaptchaInputValue()));
        __equalsCalc = null;
        return equal;
    }

    /**
     * Result is 1 plus the String hash of each non-null field, so two null fields give 1. Equal
     * field values therefore give equal hashes, which keeps this consistent with equals.
     */
    public synchronized int hashCode()
    {
        // Re-entry while the hash is being computed yields 0 rather than recursing.
        if(__hashCodeCalc)
            return 0;
        __hashCodeCalc = true;
        int hash = 1;
        if(getCaptchaID() != null)
            hash += getCaptchaID().hashCode();
        if(getCaptchaInputValue() != null)
            hash += getCaptchaInputValue().hashCode();
        __hashCodeCalc = false;
        return hash;
    }

    /**
     * Null field values are passed to the property unchanged, and the property names must match
     * the names getInstance reads.
     */
    public SoapObject toSoapObject()
    {
        SoapObject soapObject = new SoapObject("http://payments.example/PaymentService/", "PaymentCaptchaVerifyInfo");
        PropertyInfo captchaIDProperty = new PropertyInfo();
        captchaIDProperty.setName("captchaID");
        captchaIDProperty.setValue(getCaptchaID());
        soapObject.addProperty(captchaIDProperty);
        PropertyInfo captchaInputValueProperty = new PropertyInfo();
        captchaInputValueProperty.setName("captchaInputValue");
        captchaInputValueProperty.setValue(getCaptchaInputValue());
        soapObject.addProperty(captchaInputValueProperty);
        return soapObject;
    }
	 /**
	  * A null argument gives null. Each property is read inside its own try, so a RuntimeException
	  * from one read leaves only that field null and still builds the object.
	  */
	 public static PaymentCaptchaVerifyInfo getInstance(SoapObject soap) {
		  if(soap == null)
		   return null;
		  String _captchaID = null;
		  try {
		   if (soap.getProperty("captchaID")!=null)
		    _captchaID = soap.getProperty("captchaID").toString();
		  } catch (RuntimeException e) {}
		  String _captchaInputValue = null;
		  try {
		   if (soap.getProperty("captchaInputValue")!=null)
		    _captchaInputValue = soap.getProperty("captchaInputValue").toString();
		  } catch (RuntimeException e) {}
		  return new PaymentCaptchaVerifyInfo(_captchaID,_captchaInputValue);
		 }
    

}
