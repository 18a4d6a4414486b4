/*
 * Pairs a PaymentResult with a captcha identifier and a captcha image string, and converts the
 * three to and from a ksoap2 SoapObject named PaymentCaptchaResultInfo. The result is nested
 * through PaymentResult.toSoapObject and read back through PaymentResult.getInstance, so this
 * class's SOAP form depends on that class keeping its own format. equals and hashCode cover all
 * three fields and use per-instance reentrancy guards, which is why both are synchronized.
 */
package tw.com.norneria.PaymentService;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("serial")
public class PaymentCaptchaResultInfo implements Serializable {
    public PaymentCaptchaResultInfo() {
    }

    /**
     * Stores all three values as given, and any of them may be null.
     */
    public PaymentCaptchaResultInfo(PaymentResult result, String captchaID,
                                    String captchaImg) {
        this.result = result;
        this.captchaID = captchaID;
        this.captchaImg = captchaImg;
    }

    private PaymentResult result;

    private String captchaID;

    private String captchaImg;

    public PaymentResult getResult() {
        return result;
    }

    public void setResult(PaymentResult result) {
        this.result = result;
    }

    public String getCaptchaID() {
        return captchaID;
    }

    public void setCaptchaID(String captchaID) {
        this.captchaID = captchaID;
    }

    public String getCaptchaImg() {
        return captchaImg;
    }

    public void setCaptchaImg(String captchaImg) {
        this.captchaImg = captchaImg;
    }

    /**
     * Holds the object being compared while equals runs, so a re-entrant call on this instance
     * answers by identity instead of recursing.
     */
    private Object __equalsCalc = null;

    /**
     * All three fields are compared null-safely: null matches only null, the result through
     * PaymentResult.equals, and the strings through String.equals. The guard is reset before
     * returning so that the next comparison starts fresh.
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof PaymentCaptchaResultInfo))
            return false;
        PaymentCaptchaResultInfo other = (PaymentCaptchaResultInfo)obj;
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
         _equals =
                 ((this.result == null && other.getResult() == null) ||
                        (this.result != null &&
                         this.result.equals(other.getResult()))) &&
                        ((this.captchaID == null && other.getCaptchaID() == null) ||
                         (this.captchaID != null &&
                          this.captchaID.equals(other.getCaptchaID()))) &&
                        ((this.captchaImg == null && other.getCaptchaImg() == null) ||
                         (this.captchaImg != null &&
                          this.captchaImg.equals(other.getCaptchaImg())));
         
         __equalsCalc = null;
         return _equals;
     }

    private boolean __hashCodeCalc = false;

    /**
     * Sums a base of 1 with the hash of each non-null field; overflow wraps. An object with all
     * three fields null hashes to 1.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = 1;
        if (getResult() != null) {
            _hashCode += getResult().hashCode();
        }
        if (getCaptchaID() != null) {
            _hashCode += getCaptchaID().hashCode();
        }
        if (getCaptchaImg() != null) {
            _hashCode += getCaptchaImg().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }
    
    /**
     * result is nested only when non-null, while captchaID and captchaImg are always added, even
     * when null.
     */
    public SoapObject toSoapObject() {
        String namespace = "http://norneria.com.tw/PaymentService/";
        String objectName = "PaymentCaptchaResultInfo";
        SoapObject serializeSoap = new SoapObject(namespace, objectName);
        
        PropertyInfo propertyInfo;
        PaymentResult resultInfo = this.getResult();
        if (resultInfo != null) {
            propertyInfo = new PropertyInfo();
            propertyInfo.setName("result");
            propertyInfo.setValue(resultInfo.toSoapObject());
            serializeSoap.addProperty(propertyInfo);

        }

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("captchaID");
        propertyInfo.setValue(this.getCaptchaID());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("captchaImg");
        propertyInfo.setValue(this.getCaptchaImg());
        serializeSoap.addProperty(propertyInfo);

        return serializeSoap;
    }
    
    /**
     * Returns null for a null input. Each property is read in its own try block, so a missing
     * property, or a result that is not a SoapObject and fails the cast, leaves just that field
     * null.
     */
    public static PaymentCaptchaResultInfo getInstance(SoapObject soapObject) {
        if (soapObject == null) {
            return null;
        }
        /* -- result -- */
        PaymentResult result = null;
        try{ 
            if(soapObject.getProperty("result") != null)
            {
                result =  PaymentResult.getInstance((SoapObject)soapObject.getProperty("result"));
            }
        }catch(RuntimeException runtimeException){}

        /* -- captchaID -- */
        String captchaID = null;
        try{ 
            if(soapObject.getProperty("captchaID") != null)
            {
                captchaID = soapObject.getProperty("captchaID").toString();
            }
        }catch(RuntimeException runtimeException){}

        /* -- captchaImg -- */
        String captchaImg = null;
        try{ 
            if(soapObject.getProperty("captchaImg") != null)
            {
                captchaImg = soapObject.getProperty("captchaImg").toString();
            }
        }catch(RuntimeException runtimeException){}

        // The arguments are passed in the three-argument constructor's order.
        return new PaymentCaptchaResultInfo(result, captchaID, captchaImg);
    }
    
}
