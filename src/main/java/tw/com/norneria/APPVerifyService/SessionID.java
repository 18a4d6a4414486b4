/*
 * Carries a session identifier string, with value equality and conversion to and from a SoapObject
 * element named SessionID that holds one Id property; IXModeOperationServiceStub.requestXAC sends
 * it in this form.
 */
package tw.com.norneria.APPVerifyService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SessionID implements java.io.Serializable {
    private java.lang.String id;

    public SessionID() {
    }

    public SessionID(
           java.lang.String id) {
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
    public void setId(java.lang.String id) {
        this.id = id;
    }

    /**
     * While equals runs, this holds the other object, so a re-entrant comparison answers by
     * identity.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof SessionID)) return false;
        SessionID other = (SessionID) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // The ids must both be null or be equal strings.
        _equals = true && 
            ((this.id==null && other.getId()==null) || 
             (this.id!=null &&
              this.id.equals(other.getId())));
       
        __equalsCalc = null;
        return _equals;
    }

    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // The hash is 1 plus the id's hash, or 1 when id is null; a re-entrant call returns 0.
        int _hashCode = 1;
        if (getId() != null) {
            _hashCode += getId().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }


	public SoapObject toSoapObject()
	{
		SoapObject soapObj = new SoapObject("http://norneria.com.tw/APPVerifyService/", "SessionID");
		{
		PropertyInfo pi = new PropertyInfo();
		pi.setName("Id");
		// Id is added even when it is null.
		pi.setValue(getId());
		soapObj.addProperty(pi);
		}
		return soapObj;
	}

	public static SessionID getInstance(SoapObject soapObj)
	{
		if(soapObj == null) 
			return null;
		
		// Id stays null when it is absent or when reading it throws a RuntimeException, which is
		// swallowed.
		java.lang.String cid = null;
		try
		{
			if (soapObj.getProperty("Id") != null)
				cid = soapObj.getProperty("Id").toString();
		} catch (RuntimeException e) {}
		
		return new SessionID(
				cid
		);
	}


}
