/*
 * Carries a service result: the inherited ServiceResult status plus its own getTicketStr, pnr and
 * macData, with the same SoapObject conversion and field-by-field equals and hashCode as the other
 * beans in the package. toSoapObject always writes GetTicketStr and Pnr, then adds MacData and
 * ServiceResult only when they are present, each nested through its own toSoapObject.
 * getInstance_2 parses all four properties and passes serviceResult up to the ResultBase
 * constructor, and the static getInstance forwards to it.
 */
package com.ecom.XDivideTicketService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * serviceResult is private in ResultBase, so this class reaches it only through getServiceResult
 * and setServiceResult.
 */
public class GetDivideTicketResultForLib extends com.ecom.XDivideTicketService.ResultBase  implements java.io.Serializable {
    private java.lang.String getTicketStr;

    private java.lang.String pnr;

    private com.ecom.XDivideTicketService.MacData macData;

    public GetDivideTicketResultForLib() {
    }

    public GetDivideTicketResultForLib(
           com.ecom.XDivideTicketService.Result serviceResult,
           java.lang.String getTicketStr,
           java.lang.String pnr,
           com.ecom.XDivideTicketService.MacData macData) {
        // The superclass constructor stores the status. It comes first among the arguments here,
        // but it is written last in the serialized element.
        super(
            serviceResult);
        this.getTicketStr = getTicketStr;
        this.pnr = pnr;
        this.macData = macData;
    }


    /**
     * Gets the getTicketStr value for this GetDivideTicketResultForLib.
     * 
     * @return getTicketStr
     */
    public java.lang.String getGetTicketStr() {
        return getTicketStr;
    }


    /**
     * Sets the getTicketStr value for this GetDivideTicketResultForLib.
     * 
     * @param getTicketStr
     */
    public void setGetTicketStr(java.lang.String getTicketStr) {
        this.getTicketStr = getTicketStr;
    }


    /**
     * Gets the pnr value for this GetDivideTicketResultForLib.
     * 
     * @return pnr
     */
    public java.lang.String getPnr() {
        return pnr;
    }


    /**
     * Sets the pnr value for this GetDivideTicketResultForLib.
     * 
     * @param pnr
     */
    public void setPnr(java.lang.String pnr) {
        this.pnr = pnr;
    }


    /**
     * Gets the macData value for this GetDivideTicketResultForLib.
     * 
     * @return macData
     */
    public com.ecom.XDivideTicketService.MacData getMacData() {
        return macData;
    }


    /**
     * Sets the macData value for this GetDivideTicketResultForLib.
     * 
     * @param macData
     */
    public void setMacData(com.ecom.XDivideTicketService.MacData macData) {
        this.macData = macData;
    }

    // Object currently being compared; guards against endless recursion on cyclic references
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        if (obj instanceof GetDivideTicketResultForLib) {
			GetDivideTicketResultForLib other = (GetDivideTicketResultForLib) obj;
			if (obj == null) return false;
			if (this == obj) return true;
			if (__equalsCalc != null) {
				return (__equalsCalc == obj);
			}
			__equalsCalc = obj;
			boolean _equals;
			// super.equals compares the inherited serviceResult first. It runs while this class's
			// own __equalsCalc is already set, and ResultBase keeps a separate marker, because
			// each class declares its own private field with that name.
			_equals = super.equals(obj) &&
					((this.getTicketStr == null && other.getGetTicketStr() == null) ||
							(this.getTicketStr != null &&
									this.getTicketStr.equals(other.getGetTicketStr()))) &&
					((this.pnr == null && other.getPnr() == null) ||
							(this.pnr != null &&
									this.pnr.equals(other.getPnr()))) &&
					((this.macData == null && other.getMacData() == null) ||
							(this.macData != null &&
									this.macData.equals(other.getMacData())));
			__equalsCalc = null;
			return _equals;
		} else {
			return false;
		}
    }

    // Set while hashing; a re-entrant call returns 0 instead of recursing
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // The sum is seeded with ResultBase.hashCode, which is 1 plus the serviceResult hash, so
        // the result covers all four values. Example: with no serviceResult, getTicketStr "A"
        // (hash 65) and the other fields null, the result is 1 + 65 = 66.
        int _hashCode = super.hashCode();
        if (getGetTicketStr() != null) {
            _hashCode += getGetTicketStr().hashCode();
        }
        if (getPnr() != null) {
            _hashCode += getPnr().hashCode();
        }
        if (getMacData() != null) {
            _hashCode += getMacData().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

	/**
	 * This has the same signature as ResultBase.getInstance, so it hides that method rather than
	 * overriding it, and the class named in the call decides which parser runs. It returns the
	 * full subclass object typed as ResultBase; getInstance_2 gives the subclass type directly.
	 */
	public static ResultBase getInstance(SoapObject soapObject){
		return getInstance_2(soapObject);
	}

    public SoapObject toSoapObject(){
        SoapObject typeDesc = new SoapObject("http://ecom.com/XDivideTicketService/", "GetDivideTicketResultForLib");
        PropertyInfo field = new PropertyInfo();
        field.setName("GetTicketStr");
        field.setValue(getGetTicketStr());
        typeDesc.addProperty(field);
        field = new PropertyInfo();
        field.setName("Pnr");
        field.setValue(getPnr());
        typeDesc.addProperty(field);
        if(getMacData()!=null){
			field = new PropertyInfo();
			field.setName("MacData");
			field.setValue((SoapObject) getMacData().toSoapObject());
			typeDesc.addProperty(field);
		}
		// ServiceResult is appended after the subclass's own properties and is left out when no
		// status is set.
		if(getServiceResult()!=null){
			field = new PropertyInfo();
			field.setName("ServiceResult");
			field.setValue((SoapObject) getServiceResult().toSoapObject());
			typeDesc.addProperty(field);
		}
		return typeDesc;
    }

    public static GetDivideTicketResultForLib getInstance_2(SoapObject soapObject) {
        if(soapObject==null)return null;
		java.lang.String getTicketStr = null;
		try{if(soapObject.getProperty("GetTicketStr")!=null)getTicketStr = soapObject.getProperty("GetTicketStr").toString();}catch(RuntimeException e){}
		java.lang.String pnr = null;
		try{if(soapObject.getProperty("Pnr")!=null)pnr = soapObject.getProperty("Pnr").toString();}catch(RuntimeException e){}
		com.ecom.XDivideTicketService.MacData macData = null;
		try{if(soapObject.getProperty("MacData")!=null)macData = MacData.getInstance((SoapObject)soapObject.getProperty("MacData"));}catch(RuntimeException e){}
		com.ecom.XDivideTicketService.Result serviceResult = null;
		// The status is parsed by Result.getInstance. A missing ServiceResult, or one that is not
		// a SoapObject, leaves serviceResult null.
		try{if(soapObject.getProperty("ServiceResult")!=null)serviceResult = Result.getInstance((SoapObject)soapObject.getProperty("ServiceResult"));}catch(RuntimeException e){}
		return new GetDivideTicketResultForLib(
			serviceResult,
			getTicketStr,
			pnr,
			macData);
    }
}
