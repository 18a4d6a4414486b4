/*
 * Holds macValue, an int randomNum and mobileDate, and converts them to and from a ksoap2
 * SoapObject named MacData, which the request and result beans nest as a child. toSoapObject
 * writes all three properties and turns the int into decimal text, which getInstance parses back
 * with Integer.parseInt. equals and hashCode cover all three values, and the int is compared by
 * value.
 */
package com.ecom.XDivideTicketService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MacData  implements java.io.Serializable {
    private java.lang.String macValue;

    /**
     * Being primitive, this defaults to 0 and can never be absent. getInstance also uses 0 when
     * the property is missing or cannot be parsed.
     */
    private int randomNum;

    private java.lang.String mobileDate;

    public MacData() {
    }

    public MacData(
           java.lang.String macValue,
           int randomNum,
           java.lang.String mobileDate) {
           this.macValue = macValue;
           this.randomNum = randomNum;
           this.mobileDate = mobileDate;
    }


    /**
     * Gets the macValue value for this MacData.
     * 
     * @return macValue
     */
    public java.lang.String getMacValue() {
        return macValue;
    }


    /**
     * Sets the macValue value for this MacData.
     * 
     * @param macValue
     */
    public void setMacValue(java.lang.String macValue) {
        this.macValue = macValue;
    }


    /**
     * Gets the randomNum value for this MacData.
     * 
     * @return randomNum
     */
    public int getRandomNum() {
        return randomNum;
    }


    /**
     * Sets the randomNum value for this MacData.
     * 
     * @param randomNum
     */
    public void setRandomNum(int randomNum) {
        this.randomNum = randomNum;
    }


    /**
     * Gets the mobileDate value for this MacData.
     * 
     * @return mobileDate
     */
    public java.lang.String getMobileDate() {
        return mobileDate;
    }


    /**
     * Sets the mobileDate value for this MacData.
     * 
     * @param mobileDate
     */
    public void setMobileDate(java.lang.String mobileDate) {
        this.mobileDate = mobileDate;
    }

    // Object currently being compared; guards against endless recursion on cyclic references
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        if (obj instanceof MacData) {
			MacData other = (MacData) obj;
			if (obj == null) return false;
			if (this == obj) return true;
			if (__equalsCalc != null) {
				return (__equalsCalc == obj);
			}
			__equalsCalc = obj;
			boolean _equals;
			// randomNum is compared with ==, while the two Strings use the null-aware pattern in
			// which two nulls count as equal.
			_equals = true &&
					((this.macValue == null && other.getMacValue() == null) ||
							(this.macValue != null &&
									this.macValue.equals(other.getMacValue()))) &&
					this.randomNum == other.getRandomNum() &&
					((this.mobileDate == null && other.getMobileDate() == null) ||
							(this.mobileDate != null &&
									this.mobileDate.equals(other.getMobileDate())));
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
        int _hashCode = 1;
        if (getMacValue() != null) {
            _hashCode += getMacValue().hashCode();
        }
        // The int is added directly. Example: with macValue and mobileDate null and randomNum 7,
        // the result is 1 + 7 = 8; a negative randomNum lowers the sum, and large values wrap
        // around.
        _hashCode += getRandomNum();
        if (getMobileDate() != null) {
            _hashCode += getMobileDate().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    public SoapObject toSoapObject(){
        SoapObject typeDesc = new SoapObject("http://ecom.com/XDivideTicketService/", "MacData");
        PropertyInfo field = new PropertyInfo();
        field.setName("MacValue");
        field.setValue(getMacValue());
        typeDesc.addProperty(field);
        field = new PropertyInfo();
        field.setName("RandomNum");
        // The int is written as decimal text, so 42 becomes "42", which is the form getInstance
        // parses.
        field.setValue(Integer.toString(getRandomNum()));
        typeDesc.addProperty(field);
        field = new PropertyInfo();
        field.setName("MobileDate");
        field.setValue(getMobileDate());
        typeDesc.addProperty(field);
        return typeDesc;
    }

    public static MacData getInstance(SoapObject soapObject) {
        if (soapObject == null) {
            return null;
        }
        java.lang.String macValue = null;
        try {
            if (soapObject.getProperty("MacValue") != null) macValue = soapObject.getProperty("MacValue").toString();
        } catch (RuntimeException e) {
        }
        int randomNum = 0;
        try {
            // Integer.parseInt throws NumberFormatException for text such as "4.2" or "abc". That
            // exception is a RuntimeException, so the catch keeps randomNum at 0, while "42" gives
            // 42.
            if (soapObject.getProperty("RandomNum") != null) randomNum = Integer.parseInt(soapObject.getProperty("RandomNum").toString());
        } catch (RuntimeException e) {
        }
        java.lang.String mobileDate = null;
        try {
            if (soapObject.getProperty("MobileDate") != null) mobileDate = soapObject.getProperty("MobileDate").toString();
        } catch (RuntimeException e) {
        }
        return new MacData(
                macValue,
                randomNum,
                mobileDate);
    }
}
