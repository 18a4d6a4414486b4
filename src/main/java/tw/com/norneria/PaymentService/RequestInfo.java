/*
 * Holds the two strings, macData and vendorID, that travel inside a ReqPayRequestInfo, and
 * converts them to and from a ksoap2 SoapObject. toSoapObject writes a RequestInfo element under
 * the service namespace, and getInstance reads the same two property names back. equals and
 * hashCode compare by value and use per-instance guard fields under the instance lock.
 */
package tw.com.norneria.PaymentService;

@SuppressWarnings("serial")
public class RequestInfo implements java.io.Serializable {
    /**
     * Holds the object under comparison while equals runs, so that a re-entrant call answers by
     * identity instead of comparing fields again. Reset to null afterwards.
     */
    private Object __equalsCalc = null;
    /**
     * True only while hashCode runs. A nested call returns 0.
     */
    private boolean __hashCodeCalc = false;
	private java.lang.String macData;
	private java.lang.String vendorID;

	public RequestInfo() {
	}

	public RequestInfo(final java.lang.String macData,
			final java.lang.String vendorID) {
		this.macData = macData;
		this.vendorID = vendorID;
	}

	/**
	 * Gets the macData value for this RequestInfo.
	 * 
	 * @return macData
	 */
	public java.lang.String getMacData() {
		return macData;
	}

	/**
	 * Sets the macData value for this RequestInfo.
	 * 
	 * @param macData
	 */
	public void setMacData(final java.lang.String macData) {
		this.macData = macData;
	}

	/**
	 * Gets the vendorID value for this RequestInfo.
	 * 
	 * @return vendorID
	 */
	public java.lang.String getVendorID() {
		return vendorID;
	}

	/**
	 * Sets the vendorID value for this RequestInfo.
	 * 
	 * @param vendorID
	 */
	public void setVendorID(final java.lang.String vendorID) {
		this.vendorID = vendorID;
	}

	/**
	 * Both fields must match: both null, or this side's value equals the other's getter result.
	 * ReqPayRequestInfo.equals relies on this to compare its requestInfo field.
	 */
	public synchronized boolean equals(final java.lang.Object obj) {
		if (!(obj instanceof tw.com.norneria.PaymentService.RequestInfo))
			return false;
		final tw.com.norneria.PaymentService.RequestInfo other = (tw.com.norneria.PaymentService.RequestInfo) obj;
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (__equalsCalc != null) {
			return (__equalsCalc == obj);
		}
		__equalsCalc = obj;
		boolean _equals;
		_equals = true
				&& ((this.macData == null && other.getMacData() == null) || (this.macData != null && this.macData
						.equals(other.getMacData())))
				&& ((this.vendorID == null && other.getVendorID() == null) || (this.vendorID != null && this.vendorID
						.equals(other.getVendorID())));
		__equalsCalc = null;
		return _equals;
	}

	/**
	 * Starts at 1 and adds each non-null field's hash. With macData "A" and vendorID null the
	 * result is 1 + 65 = 66. With both null it is 1.
	 */
	public synchronized int hashCode() {
		if (__hashCodeCalc) {
			return 0;
		}
		__hashCodeCalc = true;
		int _hashCode = 1;
		if (getMacData() != null) {
			_hashCode += getMacData().hashCode();
		}
		if (getVendorID() != null) {
			_hashCode += getVendorID().hashCode();
		}
		__hashCodeCalc = false;
		return _hashCode;
	}
	
	/**
	 * Both properties are added even when null, so the element always carries macData and
	 * vendorID.
	 */
	public org.ksoap2.serialization.SoapObject toSoapObject() {
        final org.ksoap2.serialization.SoapObject serializeSoap = new org.ksoap2.serialization.SoapObject("http://paymentgateway.example/PaymentService/", "RequestInfo");
		final org.ksoap2.serialization.PropertyInfo MacDataProp = new org.ksoap2.serialization.PropertyInfo();
		MacDataProp.setName("macData");
		MacDataProp.setValue(getMacData());
		serializeSoap.addProperty(MacDataProp);
  
        final org.ksoap2.serialization.PropertyInfo VendorIDProp = new org.ksoap2.serialization.PropertyInfo();
        VendorIDProp.setName("vendorID");
        VendorIDProp.setValue(getVendorID());
        serializeSoap.addProperty(VendorIDProp);
		return serializeSoap;
	}

	/**
	 * Returns null for null input. Otherwise each property is read separately, and a null value or
	 * a RuntimeException leaves only that field null.
	 */
	public static RequestInfo getInstance(final org.ksoap2.serialization.SoapObject soapObject) {
		if (soapObject == null) {
			return null;
		} else {
			String MacData_ = null;
			try {
				if (soapObject.getProperty("macData") != null) {
					// toString turns the stored property value into text, whatever type it holds.
					MacData_ = soapObject.getProperty("macData").toString();
				}
			} catch (final RuntimeException e) {
			}
			
			String VendorID_ = null;
			try {
				if (soapObject.getProperty("vendorID") != null) {
					VendorID_ = soapObject.getProperty("vendorID").toString();
				}
			} catch (final RuntimeException e) {
			}
			return new RequestInfo(MacData_, VendorID_);
		}
	}
}
