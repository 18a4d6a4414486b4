/*
 * Wraps a single id string and converts it to and from a ksoap2 SoapObject named SessionID under
 * the service namespace. toSoapObject and getInstance both use the property name "Id", so a
 * written object reads back with the same value. equals and hashCode compare the id by value under
 * the instance lock, with guard fields against re-entrant calls.
 */
package tw.com.norneria.PaymentService;

@SuppressWarnings("serial")
public class SessionID implements java.io.Serializable {
    private Object __equalsCalc = null;
    private boolean __hashCodeCalc = false;
	private java.lang.String id;

	public SessionID() {
	}

	public SessionID(final java.lang.String id) {
		this.id = id;
	}

	/**
	 * Gets the id value for this SessionID.
	 * 
	 * @return id
	 */
	public java.lang.String getId() {
		return id;
	}

	/**
	 * Sets the id value for this SessionID.
	 * 
	 * @param id
	 */
	public void setId(final java.lang.String id) {
		this.id = id;
	}

	/**
	 * Equal when both ids are null or when this id equals the other's. The guard field makes a
	 * re-entrant call answer by identity.
	 */
	public synchronized boolean equals(final java.lang.Object obj) {
		if (!(obj instanceof tw.com.norneria.PaymentService.SessionID))
			return false;
		final tw.com.norneria.PaymentService.SessionID other = (tw.com.norneria.PaymentService.SessionID) obj;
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
				&& ((this.id == null && other.getId() == null) || (this.id != null && this.id
						.equals(other.getId())));
		__equalsCalc = null;
		return _equals;
	}

	/**
	 * Returns 1 plus the id's hash, or 1 when id is null. For id "A" that gives 1 + 65 = 66.
	 */
	public synchronized int hashCode() {
		if (__hashCodeCalc) {
			return 0;
		}
		__hashCodeCalc = true;
		int _hashCode = 1;
		if (getId() != null) {
			_hashCode += getId().hashCode();
		}
		__hashCodeCalc = false;
		return _hashCode;
	}
	
	public org.ksoap2.serialization.SoapObject toSoapObject() {
        final org.ksoap2.serialization.SoapObject serializeSoap = new org.ksoap2.serialization.SoapObject("http://paymentgateway.example/PaymentService/", "SessionID");
		final org.ksoap2.serialization.PropertyInfo IDProp = new org.ksoap2.serialization.PropertyInfo();
		// The property is named "Id", with a capital I, not after the field. getInstance reads the
		// same name, and the two must stay in step.
		IDProp.setName("Id");
		IDProp.setValue(getId());
		serializeSoap.addProperty(IDProp);
		return serializeSoap;
	}

	/**
	 * Returns null for null input. A missing, null or unreadable "Id" property yields a SessionID
	 * whose id is null.
	 */
	public static SessionID getInstance(final org.ksoap2.serialization.SoapObject soapObject) {
		if (soapObject == null) {
			return null;
		} else {
			String ID_ = null;
			try {
				if (soapObject.getProperty("Id") != null) {
					ID_ = soapObject.getProperty("Id").toString();
				}
			} catch (final RuntimeException e) {
			}
			return new SessionID(ID_);
		}
	}
}
