/*
 * Extends the shared service result with an XAC value string and is the reply type of both
 * IXModeOperationServiceStub calls. getInstance_2 reads XacValue and a nested ServiceResult from a
 * response SoapObject, and toSoapObject writes them back. equals and hashCode fold in the
 * inherited ServiceResult comparison and hash.
 */
package tw.com.norneria.APPVerifyService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class XModeResult extends tw.com.norneria.APPVerifyService.ResultBase implements java.io.Serializable {
    private java.lang.String xacValue;

    // Hides ResultBase.getInstance so that an XModeResult is built instead
    public static ResultBase getInstance(SoapObject soapObj) {
        // The declared return type stays ResultBase, so callers that need getXacValue must cast
        // the result or call getInstance_2 directly.
        return getInstance_2(soapObj);
    }

    public XModeResult() {
    }

    public XModeResult(
           tw.com.norneria.APPVerifyService.Result serviceResult,
           java.lang.String xacValue) {
        super(
            serviceResult);
        this.xacValue = xacValue;
    }


    /**
     * Gets the xacValue value for this XModeResult.
     * 
     * @return xacValue
     */
    public java.lang.String getXacValue() {
        return xacValue;
    }


    /**
     * Sets the xacValue value for this XModeResult.
     * 
     * @param xacValue
     */
    public void setXacValue(java.lang.String xacValue) {
        this.xacValue = xacValue;
    }

    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof XModeResult)) return false;
        XModeResult other = (XModeResult) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // super.equals compares the ServiceResult parts through ResultBase's own guard, and then
        // the XAC values must both be null or be equal.
        _equals = super.equals(obj) && 
            ((this.xacValue==null && other.getXacValue()==null) || 
             (this.xacValue!=null &&
              this.xacValue.equals(other.getXacValue())));
        __equalsCalc = null;
        return _equals;
    }

    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts from ResultBase's hash (for example, 1 with no ServiceResult) and adds the XAC
        // value's hash.
        int _hashCode = super.hashCode();
        if (getXacValue() != null) {
            _hashCode += getXacValue().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    public SoapObject toSoapObject()
 	{
		SoapObject soapObj = new SoapObject("http://norneria.com.tw/APPVerifyService/", "XModeResult");
		{
		PropertyInfo pi = new PropertyInfo();
		// XacValue is always written, even when it is null, and comes before ServiceResult, which
		// is written only when present.
		pi.setName("XacValue");
		pi.setValue(getXacValue());
		soapObj.addProperty(pi);
		}
		if (getServiceResult() != null)
		{
			PropertyInfo pi = new PropertyInfo();
			pi.setName("ServiceResult");
			pi.setValue(getServiceResult().toSoapObject());
			soapObj.addProperty(pi);
		}
		return soapObj;
	}

	public static XModeResult getInstance_2(SoapObject soapObj)
	{
		if(soapObj == null) 
			return null;
		
		// Each field is read on its own: a RuntimeException while reading XacValue, or a
		// ServiceResult that is not a structure, is swallowed and leaves that field null without
		// affecting the other.
		java.lang.String cxacValue = null;
		try
		{
			if (soapObj.getProperty("XacValue") != null)
				cxacValue = soapObj.getProperty("XacValue").toString();
		} catch (RuntimeException e) {}
		Result cserviceResult = null;
		try
		{
			if (soapObj.getProperty("ServiceResult") != null)
				cserviceResult = Result.getInstance((SoapObject)soapObj.getProperty("ServiceResult"));
		} catch (RuntimeException e) {}
		
		return new XModeResult(
				cserviceResult,
				cxacValue
		);
	}


}
