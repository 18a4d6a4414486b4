/*
 * Carries the request for the divide-ticket call as a plain value object and converts it to and
 * from the ksoap2 SoapObject form sent over the wire. Callers fill the fields through the
 * constructor or the setters. toSoapObject then builds the outgoing element with ten string
 * properties followed by an optional nested MacData element. getInstance does the reverse, reading
 * each named property on its own so that one unreadable property leaves only its own field null.
 * equals and hashCode compare and hash all eleven fields and share per-instance guard fields,
 * which is why both are synchronized.
 */
package com.ecom.XDivideTicketService;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * All fields are strings except macData, including numeric-looking ones such as totalprice and
 * ticketcount, so nothing is parsed or range-checked here and values pass through exactly as
 * given.
 */
public class SetDivideTicketReqInfoForLib implements Serializable {
	private String deviceType;
	private String deviceId;
	private String deviceHash;
	private String appversion;
	private String parameterversion;
	private String pnr;
	private String identifyid;
	private String totalprice;
	private String ticketcount;
	private String allticketid;
	private MacData macData;
	
	/**
	 * Leaves every field null; getInstance relies on this constructor and then fills the fields
	 * one by one.
	 */
	public SetDivideTicketReqInfoForLib() {
	}

	/**
	 * Assigns each argument to the field of the same name without validation, so nulls are
	 * accepted and later sent as null-valued properties by toSoapObject.
	 */
	public SetDivideTicketReqInfoForLib(
		String deviceType,
		String deviceId,
		String deviceHash,
		String appversion,
		String parameterversion,
		String pnr,
		String identifyid,
		String totalprice,
		String ticketcount,
		String allticketid,
		MacData macData) {
		this.deviceType = deviceType;
		this.deviceId = deviceId;
		this.deviceHash = deviceHash;
		this.appversion = appversion;
		this.parameterversion = parameterversion;
		this.pnr = pnr;
		this.identifyid = identifyid;
		this.totalprice = totalprice;
		this.ticketcount = ticketcount;
		this.allticketid = allticketid;
		this.macData = macData;
	}

	/**
	 * Gets the deviceType value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @return deviceType
	 */
	public String getDeviceType() {
		return deviceType;
	}


	/**
	 * Sets the deviceType value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @param deviceType
	 */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}


	/**
	 * Gets the deviceId value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @return deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}


	/**
	 * Sets the deviceId value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @param deviceId
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


	/**
	 * Gets the deviceHash value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @return deviceHash
	 */
	public String getDeviceHash() {
		return deviceHash;
	}


	/**
	 * Sets the deviceHash value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @param deviceHash
	 */
	public void setDeviceHash(String deviceHash) {
		this.deviceHash = deviceHash;
	}


	/**
	 * Gets the appversion value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @return appversion
	 */
	public String getAppversion() {
		return appversion;
	}


	/**
	 * Sets the appversion value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @param appversion
	 */
	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}


	/**
	 * Gets the parameterversion value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @return parameterversion
	 */
	public String getParameterversion() {
		return parameterversion;
	}


	/**
	 * Sets the parameterversion value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @param parameterversion
	 */
	public void setParameterversion(String parameterversion) {
		this.parameterversion = parameterversion;
	}


	/**
	 * Gets the pnr value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @return pnr
	 */
	public String getPnr() {
		return pnr;
	}


	/**
	 * Sets the pnr value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @param pnr
	 */
	public void setPnr(String pnr) {
		this.pnr = pnr;
	}


	/**
	 * Gets the identifyid value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @return identifyid
	 */
	public String getIdentifyid() {
		return identifyid;
	}


	/**
	 * Sets the identifyid value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @param identifyid
	 */
	public void setIdentifyid(String identifyid) {
		this.identifyid = identifyid;
	}


	/**
	 * Gets the totalprice value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @return totalprice
	 */
	public String getTotalprice() {
		return totalprice;
	}


	/**
	 * Sets the totalprice value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @param totalprice
	 */
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}


	/**
	 * Gets the ticketcount value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @return ticketcount
	 */
	public String getTicketcount() {
		return ticketcount;
	}


	/**
	 * Sets the ticketcount value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @param ticketcount
	 */
	public void setTicketcount(String ticketcount) {
		this.ticketcount = ticketcount;
	}


	/**
	 * Gets the allticketid value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @return allticketid
	 */
	public String getAllticketid() {
		return allticketid;
	}


	/**
	 * Sets the allticketid value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @param allticketid
	 */
	public void setAllticketid(String allticketid) {
		this.allticketid = allticketid;
	}


	/**
	 * Gets the macData value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @return macData
	 */
	public MacData getMacData() {
		return macData;
	}


	/**
	 * Sets the macData value for this SetDivideTicketReqInfoForLib.
	 * 
	 * @param macData
	 */
	public void setMacData(MacData macData) {
		this.macData = macData;
	}

	/**
	 * Holds the object currently being compared while equals runs, and is reset to null before
	 * equals returns, so only a nested call reaching this same instance during that comparison
	 * sees it set.
	 */
	private Object __equalsCalc = null;
	public synchronized boolean equals(Object obj) {
		if (!(obj instanceof SetDivideTicketReqInfoForLib)) return false;
		SetDivideTicketReqInfoForLib other = (SetDivideTicketReqInfoForLib) obj;
		if (obj == null) return false;
		if (this == obj) return true;
		// A re-entrant call made while a comparison is in progress does not compare fields again;
		// it answers true only for the very object already being compared, which stops endless
		// recursion through cyclic references.
		if (__equalsCalc != null) {
			return (__equalsCalc == obj);
		}
		__equalsCalc = obj;
		boolean _equals;
		// Each field matches when both sides are null or when this side's value equals the
		// other's, and the && chain stops at the first mismatch, so later fields are not read. For
		// example, deviceType null against null passes, while null against "x" fails.
		_equals = true && 
		((this.deviceType==null && other.getDeviceType()==null) || 
		(this.deviceType!=null &&
		this.deviceType.equals(other.getDeviceType()))) &&
		((this.deviceId==null && other.getDeviceId()==null) || 
		(this.deviceId!=null &&
		this.deviceId.equals(other.getDeviceId()))) &&
		((this.deviceHash==null && other.getDeviceHash()==null) || 
		(this.deviceHash!=null &&
		this.deviceHash.equals(other.getDeviceHash()))) &&
		((this.appversion==null && other.getAppversion()==null) || 
		(this.appversion!=null &&
		this.appversion.equals(other.getAppversion()))) &&
		((this.parameterversion==null && other.getParameterversion()==null) || 
		(this.parameterversion!=null &&
		this.parameterversion.equals(other.getParameterversion()))) &&
		((this.pnr==null && other.getPnr()==null) || 
		(this.pnr!=null &&
		this.pnr.equals(other.getPnr()))) &&
		((this.identifyid==null && other.getIdentifyid()==null) || 
		(this.identifyid!=null &&
		this.identifyid.equals(other.getIdentifyid()))) &&
		((this.totalprice==null && other.getTotalprice()==null) || 
		(this.totalprice!=null &&
		this.totalprice.equals(other.getTotalprice()))) &&
		((this.ticketcount==null && other.getTicketcount()==null) || 
		(this.ticketcount!=null &&
		this.ticketcount.equals(other.getTicketcount()))) &&
		((this.allticketid==null && other.getAllticketid()==null) || 
		(this.allticketid!=null &&
		this.allticketid.equals(other.getAllticketid()))) &&
		((this.macData==null && other.getMacData()==null) || 
		(this.macData!=null &&
		this.macData.equals(other.getMacData())));
		// Cleared before returning so that the next top-level comparison is not treated as a
		// re-entrant one.
		__equalsCalc = null;
		return _equals;
	}

	/**
	 * Set while hashCode is running so that a re-entrant call returns 0 instead of recursing.
	 */
	private boolean __hashCodeCalc = false;
	public synchronized int hashCode() {
		if (__hashCodeCalc) {
			return 0;
		}
		__hashCodeCalc = true;
		// Starts at 1 and adds the hash of each non-null field, while null fields add nothing; int
		// overflow simply wraps around. For example, with only deviceType set to "a" (hash 97) the
		// result is 98. Because it is a plain sum, swapping values between two string fields gives
		// the same hash.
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
		if (getAppversion() != null) {
			_hashCode += getAppversion().hashCode();
		}
		if (getParameterversion() != null) {
			_hashCode += getParameterversion().hashCode();
		}
		if (getPnr() != null) {
			_hashCode += getPnr().hashCode();
		}
		if (getIdentifyid() != null) {
			_hashCode += getIdentifyid().hashCode();
		}
		if (getTotalprice() != null) {
			_hashCode += getTotalprice().hashCode();
		}
		if (getTicketcount() != null) {
			_hashCode += getTicketcount().hashCode();
		}
		if (getAllticketid() != null) {
			_hashCode += getAllticketid().hashCode();
		}
		if (getMacData() != null) {
			_hashCode += getMacData().hashCode();
		}
		__hashCodeCalc = false;
		return _hashCode;
	}
	
	/**
	 * Builds the element in the service namespace and adds properties in a fixed order, which is
	 * the order in which they appear in the serialized request.
	 */
	public SoapObject toSoapObject()
	{
		SoapObject result = new SoapObject("http://ecom.com/XDivideTicketService/","SetDivideTicketReqInfoForLib");
		
		// The ten string properties are always added, even when their value is null, so the
		// element always carries these names.
		PropertyInfo pi = new PropertyInfo();
		pi.setName("DeviceType");
		pi.setValue(this.getDeviceType());
		result.addProperty(pi);
		pi = new PropertyInfo();
		pi.setName("DeviceId");
		pi.setValue(this.getDeviceId());
		result.addProperty(pi);
		pi = new PropertyInfo();
		pi.setName("DeviceHash");
		pi.setValue(this.getDeviceHash());
		result.addProperty(pi);
		pi = new PropertyInfo();
		pi.setName("Appversion");
		pi.setValue(this.getAppversion());
		result.addProperty(pi);
		pi = new PropertyInfo();
		pi.setName("Parameterversion");
		pi.setValue(this.getParameterversion());
		result.addProperty(pi);
		pi = new PropertyInfo();
		pi.setName("Pnr");
		pi.setValue(this.getPnr());
		result.addProperty(pi);
		pi = new PropertyInfo();
		pi.setName("Identifyid");
		pi.setValue(this.getIdentifyid());
		result.addProperty(pi);
		pi = new PropertyInfo();
		pi.setName("Totalprice");
		pi.setValue(this.getTotalprice());
		result.addProperty(pi);
		pi = new PropertyInfo();
		pi.setName("Ticketcount");
		pi.setValue(this.getTicketcount());
		result.addProperty(pi);
		pi = new PropertyInfo();
		pi.setName("Allticketid");
		pi.setValue(this.getAllticketid());
		result.addProperty(pi);
		
		// MacData is added only when present and is nested as the SoapObject returned by its own
		// toSoapObject; a null macData produces no MacData element at all.
		if (this.getMacData() != null) {
		pi = new PropertyInfo();
		pi.setName("MacData");
		pi.setValue(this.getMacData().toSoapObject());
		result.addProperty(pi);
		}
		
		return result;
	}
	
	/**
	 * Returns null for a null input; otherwise it always returns a new instance, whose fields may
	 * all be null if nothing could be read.
	 */
	public static SetDivideTicketReqInfoForLib getInstance(SoapObject soapobject) {
		if (soapobject == null) return null;
		SetDivideTicketReqInfoForLib value = null;
		value = new SetDivideTicketReqInfoForLib();
		
		// Each property sits in its own try block, so a RuntimeException while reading it is
		// swallowed and leaves only that field null. Values are converted with toString, so a
		// primitive value arrives as its text form.
		try {
		if (soapobject.getProperty("DeviceType") != null) {
			value.setDeviceType(soapobject.getProperty("DeviceType").toString());
		}
		} catch (RuntimeException e) { }
		
		try {
		if (soapobject.getProperty("DeviceId") != null) {
			value.setDeviceId(soapobject.getProperty("DeviceId").toString());
		}
		} catch (RuntimeException e) { }
		
		try {
		if (soapobject.getProperty("DeviceHash") != null) {
			value.setDeviceHash(soapobject.getProperty("DeviceHash").toString());
		}
		} catch (RuntimeException e) { }
		
		try {
		if (soapobject.getProperty("Appversion") != null) {
			value.setAppversion(soapobject.getProperty("Appversion").toString());
		}
		} catch (RuntimeException e) { }
		
		try {
		if (soapobject.getProperty("Parameterversion") != null) {
			value.setParameterversion(soapobject.getProperty("Parameterversion").toString());
		}
		} catch (RuntimeException e) { }
		
		try {
		if (soapobject.getProperty("Pnr") != null) {
			value.setPnr(soapobject.getProperty("Pnr").toString());
		}
		} catch (RuntimeException e) { }
		
		try {
		if (soapobject.getProperty("Identifyid") != null) {
			value.setIdentifyid(soapobject.getProperty("Identifyid").toString());
		}
		} catch (RuntimeException e) { }
		
		try {
		if (soapobject.getProperty("Totalprice") != null) {
			value.setTotalprice(soapobject.getProperty("Totalprice").toString());
		}
		} catch (RuntimeException e) { }
		
		try {
		if (soapobject.getProperty("Ticketcount") != null) {
			value.setTicketcount(soapobject.getProperty("Ticketcount").toString());
		}
		} catch (RuntimeException e) { }
		
		try {
		if (soapobject.getProperty("Allticketid") != null) {
			value.setAllticketid(soapobject.getProperty("Allticketid").toString());
		}
		} catch (RuntimeException e) { }
		
		try {
		// The MacData value must be a SoapObject; any other value makes the cast throw
		// ClassCastException, which the catch swallows, leaving macData null.
		if (soapobject.getProperty("MacData") != null) {
			value.setMacData(MacData.getInstance((SoapObject)soapobject.getProperty("MacData")));
		}
		} catch (RuntimeException e) { }
		
		return value;
	}
}
