/*
 * Wraps an optional Result as the common base for service replies, with value equality and
 * SoapObject conversion under the element name ResultBase, where the Result travels as a nested
 * ServiceResult element.
 */
package tw.com.norneria.APPVerifyService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ResultBase implements java.io.Serializable {
    private tw.com.norneria.APPVerifyService.Result serviceResult;

    public ResultBase() {
    }

    public ResultBase(
           tw.com.norneria.APPVerifyService.Result serviceResult) {
           this.serviceResult = serviceResult;
    }


    /**
     * Gets the serviceResult value for this ResultBase.
     * 
     * @return serviceResult
     */
    public tw.com.norneria.APPVerifyService.Result getServiceResult() {
        return serviceResult;
    }


    /**
     * Sets the serviceResult value for this ResultBase.
     * 
     * @param serviceResult
     */
    public void setServiceResult(tw.com.norneria.APPVerifyService.Result serviceResult) {
        this.serviceResult = serviceResult;
    }

    /**
     * Acts as a re-entrancy guard: while a comparison is in progress, a nested equals on this
     * instance compares by identity.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof ResultBase)) return false;
        ResultBase other = (ResultBase) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Two instances are equal when both results are null or when the results are equal by
        // Result.equals.
        _equals = true && 
            ((this.serviceResult==null && other.getServiceResult()==null) || 
             (this.serviceResult!=null &&
              this.serviceResult.equals(other.getServiceResult())));
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set while hashCode runs, so a nested call returns 0.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // The hash is 1 plus the Result's hash, or just 1 when there is no Result.
        int _hashCode = 1;
        if (getServiceResult() != null) {
            _hashCode += getServiceResult().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }
    public SoapObject toSoapObject()
	{
		SoapObject soapObj = new SoapObject("http://norneria.com.tw/APPVerifyService/", "ResultBase");
		// ServiceResult is left out entirely when it is null rather than being sent empty.
		if (getServiceResult() != null)
		{
			PropertyInfo pi = new PropertyInfo();
			pi.setName("ServiceResult");
			pi.setValue(getServiceResult().toSoapObject());
			soapObj.addProperty(pi);
		}
		return soapObj;
	}

	public static ResultBase getInstance(SoapObject soapObj)
	{
		if(soapObj == null) 
			return null;
		
		// Stays null when ServiceResult is absent or is not a structure, because the cast's
		// ClassCastException is a RuntimeException and is swallowed.
		Result cserviceResult = null;
		try
		{
			if (soapObj.getProperty("ServiceResult") != null)
				cserviceResult = Result.getInstance((SoapObject)soapObj.getProperty("ServiceResult"));
		} catch (RuntimeException e) {}
		
		return new ResultBase(
				cserviceResult
		);
	}




}
