/*
 * Holds the nine values of a request as a serializable bean and converts it to and from a ksoap2
 * SoapObject. Callers fill it through the nine-argument constructor or the setters, then call
 * toSoapObject to get a tree with one child per field in a fixed order; the macData field is
 * nested as the SoapObject that MacData.toSoapObject builds. getInstance works the other way: it
 * reads each named property into a local and hands all of them to the nine-argument constructor.
 * equals and hashCode cover every field, and reach the nested MacData through its own equals and
 * hashCode.
 */
package com.ecom.XDivideTicketService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Eight fields are nullable Strings and one is a nested MacData; nothing is checked or normalised
 * on the way in, so setters and constructors store exactly what they are given.
 */
public class GetDivideTicketReqInfoForLib  implements java.io.Serializable {
    private java.lang.String deviceType;

    private java.lang.String deviceId;

    private java.lang.String deviceHash;

    private java.lang.String pnr;

    private java.lang.String allticketnum;

    private java.lang.String identifyid;

    private java.lang.String profile;

    private java.lang.String actionType;

    /**
     * This is the only optional child in the serialized form: when it is null, toSoapObject leaves
     * the MacData element out, while the String fields are written even when null.
     */
    private com.ecom.XDivideTicketService.MacData macData;

    /**
     * Every field starts as null, so toSoapObject on a fresh instance emits eight properties with
     * null values and no MacData child.
     */
    public GetDivideTicketReqInfoForLib() {
    }

    /**
     * getInstance passes its locals in this parameter order. Eight parameters share the String
     * type, so swapping two of them still compiles and would put values under the wrong property
     * names.
     */
    public GetDivideTicketReqInfoForLib(
           java.lang.String deviceType,
           java.lang.String deviceId,
           java.lang.String deviceHash,
           java.lang.String pnr,
           java.lang.String allticketnum,
           java.lang.String identifyid,
           java.lang.String profile,
           java.lang.String actionType,
           com.ecom.XDivideTicketService.MacData macData) {
           this.deviceType = deviceType;
           this.deviceId = deviceId;
           this.deviceHash = deviceHash;
           this.pnr = pnr;
           this.allticketnum = allticketnum;
           this.identifyid = identifyid;
           this.profile = profile;
           this.actionType = actionType;
           this.macData = macData;
    }


    /**
     * Gets the deviceType value for this GetDivideTicketReqInfoForLib.
     * 
     * @return deviceType
     */
    public java.lang.String getDeviceType() {
        return deviceType;
    }


    /**
     * Sets the deviceType value for this GetDivideTicketReqInfoForLib.
     * 
     * @param deviceType
     */
    public void setDeviceType(java.lang.String deviceType) {
        this.deviceType = deviceType;
    }


    /**
     * Gets the deviceId value for this GetDivideTicketReqInfoForLib.
     * 
     * @return deviceId
     */
    public java.lang.String getDeviceId() {
        return deviceId;
    }


    /**
     * Sets the deviceId value for this GetDivideTicketReqInfoForLib.
     * 
     * @param deviceId
     */
    public void setDeviceId(java.lang.String deviceId) {
        this.deviceId = deviceId;
    }


    /**
     * Gets the deviceHash value for this GetDivideTicketReqInfoForLib.
     * 
     * @return deviceHash
     */
    public java.lang.String getDeviceHash() {
        return deviceHash;
    }


    /**
     * Sets the deviceHash value for this GetDivideTicketReqInfoForLib.
     * 
     * @param deviceHash
     */
    public void setDeviceHash(java.lang.String deviceHash) {
        this.deviceHash = deviceHash;
    }


    /**
     * Gets the pnr value for this GetDivideTicketReqInfoForLib.
     * 
     * @return pnr
     */
    public java.lang.String getPnr() {
        return pnr;
    }


    /**
     * Sets the pnr value for this GetDivideTicketReqInfoForLib.
     * 
     * @param pnr
     */
    public void setPnr(java.lang.String pnr) {
        this.pnr = pnr;
    }


    /**
     * Gets the allticketnum value for this GetDivideTicketReqInfoForLib.
     * 
     * @return allticketnum
     */
    public java.lang.String getAllticketnum() {
        return allticketnum;
    }


    /**
     * Sets the allticketnum value for this GetDivideTicketReqInfoForLib.
     * 
     * @param allticketnum
     */
    public void setAllticketnum(java.lang.String allticketnum) {
        this.allticketnum = allticketnum;
    }


    /**
     * Gets the identifyid value for this GetDivideTicketReqInfoForLib.
     * 
     * @return identifyid
     */
    public java.lang.String getIdentifyid() {
        return identifyid;
    }


    /**
     * Sets the identifyid value for this GetDivideTicketReqInfoForLib.
     * 
     * @param identifyid
     */
    public void setIdentifyid(java.lang.String identifyid) {
        this.identifyid = identifyid;
    }


    /**
     * Gets the profile value for this GetDivideTicketReqInfoForLib.
     * 
     * @return profile
     */
    public java.lang.String getProfile() {
        return profile;
    }


    /**
     * Sets the profile value for this GetDivideTicketReqInfoForLib.
     * 
     * @param profile
     */
    public void setProfile(java.lang.String profile) {
        this.profile = profile;
    }


    /**
     * Gets the actionType value for this GetDivideTicketReqInfoForLib.
     * 
     * @return actionType
     */
    public java.lang.String getActionType() {
        return actionType;
    }


    /**
     * Sets the actionType value for this GetDivideTicketReqInfoForLib.
     * 
     * @param actionType
     */
    public void setActionType(java.lang.String actionType) {
        this.actionType = actionType;
    }


    /**
     * Gets the macData value for this GetDivideTicketReqInfoForLib.
     * 
     * @return macData
     */
    public com.ecom.XDivideTicketService.MacData getMacData() {
        return macData;
    }


    /**
     * Sets the macData value for this GetDivideTicketReqInfoForLib.
     * 
     * @param macData
     */
    public void setMacData(com.ecom.XDivideTicketService.MacData macData) {
        this.macData = macData;
    }

    // Object currently being compared; guards against endless recursion on cyclic references
    private java.lang.Object __equalsCalc = null; 
    /**
     * Two requests are equal when all nine fields match, where two nulls count as a match and
     * non-null values are compared with their own equals. The method is synchronized on this
     * instance, so concurrent calls on the same object cannot share the __equalsCalc marker.
     */
    public synchronized boolean equals(java.lang.Object obj) {
        if (obj instanceof GetDivideTicketReqInfoForLib) {
			GetDivideTicketReqInfoForLib other = (GetDivideTicketReqInfoForLib) obj;
			if (obj == null) return false;
			if (this == obj) return true;
			// A non-null marker means this object is already inside a comparison further up the
			// call stack. Answering by identity with the object being compared ends that nested
			// call without walking the fields again.
			if (__equalsCalc != null) {
				return (__equalsCalc == obj);
			}
			// The marker is set before the field comparisons and cleared after them. If it stayed
			// set, every later equals on this object would take the identity branch above.
			__equalsCalc = obj;
			boolean _equals;
			// The && chain stops at the first field that differs, so getters on other for the
			// later fields are not called. Example: deviceType "A" against "A" passes, then
			// deviceId null against "X" fails both alternatives, and the result is false.
			_equals = true && ((this.deviceType == null && other.getDeviceType() == null) || (this.deviceType != null && this.deviceType.equals(other.getDeviceType())))
					&& ((this.deviceId == null && other.getDeviceId() == null) || (this.deviceId != null && this.deviceId.equals(other.getDeviceId())))
					&& ((this.deviceHash == null && other.getDeviceHash() == null) || (this.deviceHash != null && this.deviceHash.equals(other.getDeviceHash())))
					&& ((this.pnr == null && other.getPnr() == null) || (this.pnr != null && this.pnr.equals(other.getPnr())))
					&& ((this.allticketnum == null && other.getAllticketnum() == null) || (this.allticketnum != null && this.allticketnum.equals(other.getAllticketnum())))
					&& ((this.identifyid == null && other.getIdentifyid() == null) || (this.identifyid != null && this.identifyid.equals(other.getIdentifyid())))
					&& ((this.profile == null && other.getProfile() == null) || (this.profile != null && this.profile.equals(other.getProfile())))
					&& ((this.actionType == null && other.getActionType() == null) || (this.actionType != null && this.actionType.equals(other.getActionType())))
					&& ((this.macData == null && other.getMacData() == null) || (this.macData != null && this.macData.equals(other.getMacData())));
			__equalsCalc = null;
			return _equals;
		} else {
			return false;
		} 
    }

    // Set while hashing; a re-entrant call returns 0 instead of recursing
    private boolean __hashCodeCalc = false;
    /**
     * Starts at 1 and adds the String hash of each non-null field plus the MacData hash; null
     * fields add nothing, and int addition wraps silently on overflow. Because the hash is a plain
     * sum, swapping the values of two String fields gives the same hash. Example: with only pnr
     * set to "AB", the String hash is 65*31+66 = 2081, so the result is 1 + 2081 = 2082.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = 1;
        if (getDeviceType() != null) {
            _hashCode += getDeviceType().hashCode();
        }
        if (getDeviceId() != null) {
            _hashCode += getDeviceId().hashCode();
        }
        if (getDeviceHash() != null) {
            _hashCode += getDeviceHash().hashCode();
        }
        if (getPnr() != null) {
            _hashCode += getPnr().hashCode();
        }
        if (getAllticketnum() != null) {
            _hashCode += getAllticketnum().hashCode();
        }
        if (getIdentifyid() != null) {
            _hashCode += getIdentifyid().hashCode();
        }
        if (getProfile() != null) {
            _hashCode += getProfile().hashCode();
        }
        if (getActionType() != null) {
            _hashCode += getActionType().hashCode();
        }
        if (getMacData() != null) {
            _hashCode += getMacData().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    /**
     * Builds the element named GetDivideTicketReqInfoForLib. Properties are appended in the order
     * shown, and that is the order of the child elements in the tree; the property names use a
     * leading capital, unlike the field names.
     */
    public SoapObject toSoapObject(){
        SoapObject typeDesc = new SoapObject("http://ecom.com/XDivideTicketService/", "GetDivideTicketReqInfoForLib");
        PropertyInfo field;

        // A new PropertyInfo is made for each field so that every added entry carries its own name
        // and value. The eight String properties are added even when their value is null.
        field = new PropertyInfo();
        field.setName("DeviceType");
        field.setValue(getDeviceType());
        typeDesc.addProperty(field);

        field = new PropertyInfo();
        field.setName("DeviceId");
        field.setValue(getDeviceId());
        typeDesc.addProperty(field);

        field = new PropertyInfo();
        field.setName("DeviceHash");
        field.setValue(getDeviceHash());
        typeDesc.addProperty(field);

        field = new PropertyInfo();
        field.setName("Pnr");
        field.setValue(getPnr());
        typeDesc.addProperty(field);

        field = new PropertyInfo();
        field.setName("Allticketnum");
        field.setValue(getAllticketnum());
        typeDesc.addProperty(field);

        field = new PropertyInfo();
        field.setName("Identifyid");
        field.setValue(getIdentifyid());
        typeDesc.addProperty(field);

        field = new PropertyInfo();
        field.setName("Profile");
        field.setValue(getProfile());
        typeDesc.addProperty(field);

        field = new PropertyInfo();
        field.setName("ActionType");
        field.setValue(getActionType());
        typeDesc.addProperty(field);

        // Only this property depends on a condition: a null macData produces no MacData child, and
        // a present one is nested as the SoapObject its toSoapObject returns.
        if(getMacData()!=null){
			field = new PropertyInfo();
			field.setName("MacData");
			field.setValue((SoapObject) getMacData().toSoapObject());
			typeDesc.addProperty(field);
		}
		return typeDesc;
    }

    /**
     * Rebuilds a request from a SoapObject, and a null tree gives null rather than an empty bean.
     * Each property is read in its own try block, so a RuntimeException while reading one name,
     * from the lookup or from the conversion, leaves only that field null and the rest are still
     * read.
     */
    public static GetDivideTicketReqInfoForLib getInstance(SoapObject soapObject) {
        if(soapObject==null)return null;
		java.lang.String deviceType = null;
		// The property is looked up twice, once for the null test and once for the value. A
		// non-null property is stored in its toString form, and a null one leaves the local at
		// null.
		try{if(soapObject.getProperty("DeviceType")!=null)deviceType = soapObject.getProperty("DeviceType").toString();}catch(RuntimeException e){}
		java.lang.String deviceId = null;
		try{if(soapObject.getProperty("DeviceId")!=null)deviceId = soapObject.getProperty("DeviceId").toString();}catch(RuntimeException e){}
		java.lang.String deviceHash = null;
		try{if(soapObject.getProperty("DeviceHash")!=null)deviceHash = soapObject.getProperty("DeviceHash").toString();}catch(RuntimeException e){}
		java.lang.String pnr = null;
		try{if(soapObject.getProperty("Pnr")!=null)pnr = soapObject.getProperty("Pnr").toString();}catch(RuntimeException e){}
		java.lang.String allticketnum = null;
		try{if(soapObject.getProperty("Allticketnum")!=null)allticketnum = soapObject.getProperty("Allticketnum").toString();}catch(RuntimeException e){}
		java.lang.String identifyid = null;
		try{if(soapObject.getProperty("Identifyid")!=null)identifyid = soapObject.getProperty("Identifyid").toString();}catch(RuntimeException e){}
		java.lang.String profile = null;
		try{if(soapObject.getProperty("Profile")!=null)profile = soapObject.getProperty("Profile").toString();}catch(RuntimeException e){}
		java.lang.String actionType = null;
		try{if(soapObject.getProperty("ActionType")!=null)actionType = soapObject.getProperty("ActionType").toString();}catch(RuntimeException e){}
		com.ecom.XDivideTicketService.MacData macData = null;
		// The MacData property must be a SoapObject. Any other type makes the cast throw
		// ClassCastException, which the catch absorbs, leaving macData null; a SoapObject is
		// parsed by MacData.getInstance.
		try{if(soapObject.getProperty("MacData")!=null)macData = MacData.getInstance((SoapObject)soapObject.getProperty("MacData"));}catch(RuntimeException e){}

		// The arguments follow the nine-parameter constructor's order, so each parsed local lands
		// in the field of the same name.
		return new GetDivideTicketReqInfoForLib(
			deviceType,
			deviceId,
			deviceHash,
			pnr,
			allticketnum,
			identifyid,
			profile,
			actionType,
			macData);
    }
}
