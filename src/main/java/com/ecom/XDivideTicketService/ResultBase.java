/*
 * Wraps one optional Result under the property name ServiceResult and is the superclass of
 * GetDivideTicketResultForLib, which reuses its equals and hashCode for the inherited field.
 * toSoapObject emits an element named ResultBase and adds a nested ServiceResult child only when
 * one is set. getInstance reads that child back through Result.getInstance.
 */
package com.ecom.XDivideTicketService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ResultBase  implements java.io.Serializable {
    private com.ecom.XDivideTicketService.Result serviceResult;

    public ResultBase() {
    }

    public ResultBase(
           com.ecom.XDivideTicketService.Result serviceResult) {
           this.serviceResult = serviceResult;
    }


    /**
     * Gets the serviceResult value for this ResultBase.
     * 
     * @return serviceResult
     */
    public com.ecom.XDivideTicketService.Result getServiceResult() {
        return serviceResult;
    }


    /**
     * Sets the serviceResult value for this ResultBase.
     * 
     * @param serviceResult
     */
    public void setServiceResult(com.ecom.XDivideTicketService.Result serviceResult) {
        this.serviceResult = serviceResult;
    }

    // Object currently being compared; guards against endless recursion on cyclic references
    private java.lang.Object __equalsCalc = null;
    /**
     * Subclass instances also pass this instanceof test, so this comparison looks only at
     * serviceResult. Subclasses compare their own fields on top of it through super.equals.
     */
    public synchronized boolean equals(java.lang.Object obj) {
        if (obj instanceof ResultBase) {
			ResultBase other = (ResultBase) obj;
			if (obj == null) return false;
			if (this == obj) return true;
			if (__equalsCalc != null) {
				return (__equalsCalc == obj);
			}
			__equalsCalc = obj;
			boolean _equals;
			_equals = true &&
					((this.serviceResult == null && other.getServiceResult() == null) ||
							(this.serviceResult != null &&
									this.serviceResult.equals(other.getServiceResult())));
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
        // Example: a serviceResult with code 5 and a null message hashes to 6, so this returns 1 +
        // 6 = 7; with no serviceResult it returns 1.
        int _hashCode = 1;
        if (getServiceResult() != null) {
            _hashCode += getServiceResult().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    public SoapObject toSoapObject(){
		SoapObject typeDesc = new SoapObject("http://ecom.com/XDivideTicketService/", "ResultBase");
		// A null serviceResult gives an empty ResultBase element with no children.
		if(getServiceResult()!=null){
			PropertyInfo field = new PropertyInfo();
			field.setName("ServiceResult");
			field.setValue((SoapObject) getServiceResult().toSoapObject());
			typeDesc.addProperty(field);
		}
		return typeDesc;
	}

    public static ResultBase getInstance(SoapObject soapObject) {
		if(soapObject==null)return null;
		com.ecom.XDivideTicketService.Result serviceResult = null;
		// A missing ServiceResult, one that is not a SoapObject, or one whose read throws leaves
		// the field null. Result.getInstance reads the properties inside it.
		try{if(soapObject.getProperty("ServiceResult")!=null)serviceResult = Result.getInstance((SoapObject)soapObject.getProperty("ServiceResult"));}catch(RuntimeException e){}
		return new ResultBase(serviceResult);
    }
}
