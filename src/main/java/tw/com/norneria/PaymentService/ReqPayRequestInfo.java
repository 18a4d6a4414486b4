/*
 * Holds the data for a payment request, two strings plus a nested RequestInfo, and converts it to
 * and from a ksoap2 SoapObject tree. toSoapObject builds a ReqPayRequestInfo element under the
 * service namespace. getInstance reads back the same property names, so an object written by one
 * can be rebuilt by the other. The nested RequestInfo is written and read by its own toSoapObject
 * and getInstance. equals and hashCode compare by field value and use two per-instance guard
 * fields, which they touch only while holding this instance's lock.
 */
package tw.com.norneria.PaymentService;

@SuppressWarnings("serial")
public class ReqPayRequestInfo implements java.io.Serializable {
    /**
     * Holds the object being compared while equals runs on this instance. A re-entrant equals
     * call, for example one reached through nested objects that point back here, then answers by
     * identity instead of recursing. It is reset to null before equals returns.
     */
    private Object __equalsCalc = null;
    /**
     * True only while hashCode is running on this instance, so that a re-entrant call returns 0
     * instead of recursing.
     */
    private boolean __hashCodeCalc = false;
	private java.lang.String outAccountBankID;
	private java.lang.String terminalCardID;
	private tw.com.norneria.PaymentService.RequestInfo requestInfo;

	public ReqPayRequestInfo() {
	}

	public ReqPayRequestInfo(final java.lang.String outAccountBankID,
			final java.lang.String terminalCardID,
			final tw.com.norneria.PaymentService.RequestInfo requestInfo) {
		this.outAccountBankID = outAccountBankID;
		this.terminalCardID = terminalCardID;
		this.requestInfo = requestInfo;
	}

	/**
	 * Gets the outAccountBankID value for this ReqPayRequestInfo.
	 * 
	 * @return outAccountBankID
	 */
	public java.lang.String getOutAccountBankID() {
		return outAccountBankID;
	}

	/**
	 * Sets the outAccountBankID value for this ReqPayRequestInfo.
	 * 
	 * @param outAccountBankID
	 */
	public void setOutAccountBankID(final java.lang.String outAccountBankID) {
		this.outAccountBankID = outAccountBankID;
	}

	/**
	 * Gets the terminalCardID value for this ReqPayRequestInfo.
	 * 
	 * @return terminalCardID
	 */
	public java.lang.String getTerminalCardID() {
		return terminalCardID;
	}

	/**
	 * Sets the terminalCardID value for this ReqPayRequestInfo.
	 * 
	 * @param terminalCardID
	 */
	public void setTerminalCardID(final java.lang.String terminalCardID) {
		this.terminalCardID = terminalCardID;
	}

	/**
	 * Gets the requestInfo value for this ReqPayRequestInfo.
	 * 
	 * @return requestInfo
	 */
	public tw.com.norneria.PaymentService.RequestInfo getRequestInfo() {
		return requestInfo;
	}

	/**
	 * Sets the requestInfo value for this ReqPayRequestInfo.
	 * 
	 * @param requestInfo
	 */
	public void setRequestInfo(
			final tw.com.norneria.PaymentService.RequestInfo requestInfo) {
		this.requestInfo = requestInfo;
	}

	/**
	 * A field matches when both sides are null or when this side's value equals the other's getter
	 * result. requestInfo defers to RequestInfo.equals. Synchronising on this instance keeps the
	 * guard field consistent across threads.
	 */
	public synchronized boolean equals(final java.lang.Object obj) {
		if (!(obj instanceof tw.com.norneria.PaymentService.ReqPayRequestInfo))
			return false;
		final tw.com.norneria.PaymentService.ReqPayRequestInfo other = (tw.com.norneria.PaymentService.ReqPayRequestInfo) obj;
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (__equalsCalc != null) {
			return (__equalsCalc == obj);
		}
		// Set before the field comparisons, so that any nested call back into this equals during
		// them stops at the check above.
		__equalsCalc = obj;
		boolean _equals;
		_equals = true
				&& ((this.outAccountBankID == null && other
						.getOutAccountBankID() == null) || (this.outAccountBankID != null && this.outAccountBankID
						.equals(other.getOutAccountBankID())))
				&& ((this.terminalCardID == null && other.getTerminalCardID() == null) || (this.terminalCardID != null && this.terminalCardID
						.equals(other.getTerminalCardID())))
				&& ((this.requestInfo == null && other.getRequestInfo() == null) || (this.requestInfo != null && this.requestInfo
						.equals(other.getRequestInfo())));
		__equalsCalc = null;
		return _equals;
	}

	/**
	 * Starts at 1 and adds the hash of each non-null field. With only outAccountBankID set to "A"
	 * the result is 1 + 65 = 66. With every field null it is 1.
	 */
	public synchronized int hashCode() {
		if (__hashCodeCalc) {
			return 0;
		}
		__hashCodeCalc = true;
		int _hashCode = 1;
		if (getOutAccountBankID() != null) {
			_hashCode += getOutAccountBankID().hashCode();
		}
		if (getTerminalCardID() != null) {
			_hashCode += getTerminalCardID().hashCode();
		}
		if (getRequestInfo() != null) {
			_hashCode += getRequestInfo().hashCode();
		}
		__hashCodeCalc = false;
		return _hashCode;
	}
	
	/**
	 * Both string properties are added even when their value is null. requestInfo is added only
	 * when present, and then as its own nested SoapObject rather than as text.
	 */
	public org.ksoap2.serialization.SoapObject toSoapObject() {
        final org.ksoap2.serialization.SoapObject serializeSoap = new org.ksoap2.serialization.SoapObject("http://paymentgateway.example/PaymentService/", "ReqPayRequestInfo");
		final org.ksoap2.serialization.PropertyInfo OutAccountBankIDProp = new org.ksoap2.serialization.PropertyInfo();
		OutAccountBankIDProp.setName("outAccountBankID");
		OutAccountBankIDProp.setValue(getOutAccountBankID());
		serializeSoap.addProperty(OutAccountBankIDProp);
		final org.ksoap2.serialization.PropertyInfo TerminalCardIDProp = new org.ksoap2.serialization.PropertyInfo();
		TerminalCardIDProp.setName("terminalCardID");
		TerminalCardIDProp.setValue(getTerminalCardID());
		serializeSoap.addProperty(TerminalCardIDProp);
		if (getRequestInfo() != null) {
			final org.ksoap2.serialization.PropertyInfo RequestInfoProp = new org.ksoap2.serialization.PropertyInfo();
			RequestInfoProp.setName("requestInfo");
			RequestInfoProp.setValue(getRequestInfo().toSoapObject());
			serializeSoap.addProperty(RequestInfoProp);
		}		
		return serializeSoap;
	}
	
	/**
	 * Returns null for null input. Otherwise each property is read on its own: a null value, or a
	 * RuntimeException while reading it, leaves just that field null, and the rest of the object
	 * is still built.
	 */
	public static ReqPayRequestInfo getInstance(final org.ksoap2.serialization.SoapObject soapObject) {
		if (soapObject == null) {
			return null;
		} else {
			String OutAccountBankID_ = null;
			try {
				if (soapObject.getProperty("outAccountBankID") != null) {
					OutAccountBankID_ = soapObject.getProperty("outAccountBankID").toString();
				}
			} catch (final RuntimeException e) {
			}
		
			String TerminalCardID_ = null;
			try {
				if (soapObject.getProperty("terminalCardID") != null) {
					TerminalCardID_ = soapObject.getProperty("terminalCardID").toString();
				}
			} catch (final RuntimeException e) {
			}
			
			RequestInfo RequestInfo_ = null;
			try {
				if (soapObject.getProperty("requestInfo") != null) {
					// The cast expects the nested value to be a SoapObject. If it is something
					// else, the ClassCastException is caught below and requestInfo stays null.
					RequestInfo_ = RequestInfo.getInstance((org.ksoap2.serialization.SoapObject) soapObject.getProperty("requestInfo"));
				}
			} catch (final RuntimeException e) {
			}
			
			return new ReqPayRequestInfo(OutAccountBankID_, TerminalCardID_, RequestInfo_);
		}
	}	
}
