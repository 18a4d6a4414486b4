/*
 * Holds the result of the divide-ticket call, adding an updated ticket string, a PNR and optional
 * MacData to the service result passed to ResultBase. getInstance_2 builds it from the response
 * SoapObject, and toSoapObject writes it back, adding the nested MacData and ServiceResult
 * elements only when present. equals and hashCode combine the superclass comparison and hash with
 * the three local fields, and they use per-instance guard fields against re-entry.
 */
package com.ecom.XDivideTicketService;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

	public class SetDivideTicketResultForLib extends ResultBase implements Serializable {
		/**
		 * Declared to return ResultBase but delegates to getInstance_2, which returns the concrete
		 * type; callers that need the extra fields use getInstance_2 or cast.
		 */
		public static ResultBase getInstance(SoapObject soapobject) {
			return getInstance_2(soapobject);
		}
		private String updateTicketStr;
		private String pnr;
		private MacData macData;

		public SetDivideTicketResultForLib() {
		}
		
		/**
		 * Passes serviceresult to the ResultBase constructor and stores the other arguments
		 * unchecked.
		 */
		public SetDivideTicketResultForLib(
			Result serviceresult,
			String updateTicketStr,
			String pnr,
			MacData macData) {
			super(serviceresult);
			this.updateTicketStr = updateTicketStr;
			this.pnr = pnr;
			this.macData = macData;
		}

		/**
		 * Gets the updateTicketStr value for this SetDivideTicketResultForLib.
		 * 
		 * @return updateTicketStr
		 */
		public String getUpdateTicketStr() {
			return updateTicketStr;
		}


		/**
		 * Sets the updateTicketStr value for this SetDivideTicketResultForLib.
		 * 
		 * @param updateTicketStr
		 */
		public void setUpdateTicketStr(String updateTicketStr) {
			this.updateTicketStr = updateTicketStr;
		}


		/**
		 * Gets the pnr value for this SetDivideTicketResultForLib.
		 * 
		 * @return pnr
		 */
		public String getPnr() {
			return pnr;
		}


		/**
		 * Sets the pnr value for this SetDivideTicketResultForLib.
		 * 
		 * @param pnr
		 */
		public void setPnr(String pnr) {
			this.pnr = pnr;
		}


		/**
		 * Gets the macData value for this SetDivideTicketResultForLib.
		 * 
		 * @return macData
		 */
		public MacData getMacData() {
			return macData;
		}


		/**
		 * Sets the macData value for this SetDivideTicketResultForLib.
		 * 
		 * @param macData
		 */
		public void setMacData(MacData macData) {
			this.macData = macData;
		}

		private Object __equalsCalc = null;
		public synchronized boolean equals(Object obj) {
			if (!(obj instanceof SetDivideTicketResultForLib)) return false;
			SetDivideTicketResultForLib other = (SetDivideTicketResultForLib) obj;
			if (obj == null) return false;
			if (this == obj) return true;
			// A re-entrant call during an ongoing comparison answers true only for the object
			// already being compared, which avoids endless recursion.
			if (__equalsCalc != null) {
				return (__equalsCalc == obj);
			}
			__equalsCalc = obj;
			boolean _equals;
			// super.equals runs first, so a mismatch in the inherited state ends the comparison
			// before any local field is read; after that, each local field matches when both sides
			// are null or equal.
			_equals = super.equals(other) &&
			((this.updateTicketStr==null && other.getUpdateTicketStr()==null) || 
			(this.updateTicketStr!=null &&
			this.updateTicketStr.equals(other.getUpdateTicketStr()))) &&
			((this.pnr==null && other.getPnr()==null) || 
			(this.pnr!=null &&
			this.pnr.equals(other.getPnr()))) &&
			((this.macData==null && other.getMacData()==null) || 
			(this.macData!=null &&
			this.macData.equals(other.getMacData())));
			__equalsCalc = null;
			return _equals;
		}

		private boolean __hashCodeCalc = false;
		public synchronized int hashCode() {
			if (__hashCodeCalc) {
				return 0;
			}
			__hashCodeCalc = true;
			// Starts from the superclass hash rather than 1, then adds the hash of each non-null
			// local field; null fields add nothing.
			int _hashCode = super.hashCode();
			if (getUpdateTicketStr() != null) {
				_hashCode += getUpdateTicketStr().hashCode();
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
		
		public SoapObject toSoapObject()
		{
			SoapObject result = new SoapObject("http://ecom.com/XDivideTicketService/","SetDivideTicketResultForLib");
			
			PropertyInfo pi = new PropertyInfo();
			pi.setName("UpdateTicketStr");
			pi.setValue(this.getUpdateTicketStr());
			result.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Pnr");
			pi.setValue(this.getPnr());
			result.addProperty(pi);
			
			if (this.getMacData() != null) {
			pi = new PropertyInfo();
			pi.setName("MacData");
			pi.setValue(this.getMacData().toSoapObject());
			result.addProperty(pi);
			}
			
			// ServiceResult is written last and only when set, so the element order is
			// UpdateTicketStr, Pnr, then the optional MacData and ServiceResult.
			if (super.getServiceResult() != null) {
			pi = new PropertyInfo();
			pi.setName("ServiceResult");
			pi.setValue(super.getServiceResult().toSoapObject());
			result.addProperty(pi);
			}
			
			return result;
		}
		
		/**
		 * Returns null for null input. Each property is read in its own try block, so one
		 * unreadable value leaves only that field null. The nested MacData and ServiceResult must
		 * be SoapObjects, or the swallowed cast failure leaves them unset.
		 */
		public static SetDivideTicketResultForLib getInstance_2(SoapObject soapobject) {
			if (soapobject == null) return null;
			SetDivideTicketResultForLib value = null;
			value = new SetDivideTicketResultForLib();
			
			try {
			if (soapobject.getProperty("UpdateTicketStr") != null) {
				value.setUpdateTicketStr(soapobject.getProperty("UpdateTicketStr").toString());
			}
			} catch (RuntimeException e) { }
			
			try {
			if (soapobject.getProperty("Pnr") != null) {
				value.setPnr(soapobject.getProperty("Pnr").toString());
			}
			} catch (RuntimeException e) { }
			
			try {
			if (soapobject.getProperty("MacData") != null) {
				value.setMacData(MacData.getInstance((SoapObject)soapobject.getProperty("MacData")));
			}
			} catch (RuntimeException e) { }
			
			try {
			if (soapobject.getProperty("ServiceResult") != null) {
				value.setServiceResult(Result.getInstance((SoapObject)soapobject.getProperty("ServiceResult")));
			}
			} catch (RuntimeException e) { }
			
			return value;
		}
	}
