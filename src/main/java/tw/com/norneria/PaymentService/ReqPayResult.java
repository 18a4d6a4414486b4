/*
 * Holds the eight values returned for a payment request, a nested PaymentResult plus seven
 * strings, and converts them to and from a ksoap2 SoapObject tree. toSoapObject writes a
 * ReqPayResult element under the service namespace using the property names that getInstance reads
 * back. The nested PaymentResult is delegated to its own toSoapObject and getInstance. equals and
 * hashCode compare by field value. They share two per-instance guard fields and run only while
 * holding this instance's lock.
 */
package tw.com.norneria.PaymentService;

@SuppressWarnings("serial")
public class ReqPayResult implements java.io.Serializable {
    /**
     * Holds the object being compared while equals is running on this instance. A re-entrant call
     * during the comparison then returns an identity check instead of comparing fields again.
     * Cleared to null once the comparison finishes.
     */
    private Object __equalsCalc = null;
    /**
     * True only while hashCode is running. A re-entrant call returns 0 rather than recursing
     * through nested objects.
     */
    private boolean __hashCodeCalc = false;
	private tw.com.norneria.PaymentService.PaymentResult result;

	private java.lang.String requestPayID;

	private java.lang.String terminalID;

	private java.lang.String terminalChkNum;

	private java.lang.String tacTime;

	private java.lang.String inAccountBankID;

	private java.lang.String inAccountNo;

	private java.lang.String transNo;

	public ReqPayResult() {
	}

	/**
	 * getInstance passes its parsed values positionally in this same order. Any change to the
	 * parameter order must be matched there, or strings land in the wrong fields without a compile
	 * error, since seven of them share the type String.
	 */
	public ReqPayResult(final tw.com.norneria.PaymentService.PaymentResult result,
			final java.lang.String requestPayID,
			final java.lang.String terminalID,
			final java.lang.String terminalChkNum,
			final java.lang.String tacTime,
			final java.lang.String inAccountBankID,
			final java.lang.String inAccountNo,
			final java.lang.String transNo) {
		this.result = result;
		this.requestPayID = requestPayID;
		this.terminalID = terminalID;
		this.terminalChkNum = terminalChkNum;
		this.tacTime = tacTime;
		this.inAccountBankID = inAccountBankID;
		this.inAccountNo = inAccountNo;
		this.transNo = transNo;
	}

	/**
	 * Gets the result value for this ReqPayResult.
	 * 
	 * @return result
	 */
	public tw.com.norneria.PaymentService.PaymentResult getResult() {
		return result;
	}

	/**
	 * Sets the result value for this ReqPayResult.
	 * 
	 * @param result
	 */
	public void setResult(final tw.com.norneria.PaymentService.PaymentResult result) {
		this.result = result;
	}

	/**
	 * Gets the requestPayID value for this ReqPayResult.
	 * 
	 * @return requestPayID
	 */
	public java.lang.String getRequestPayID() {
		return requestPayID;
	}

	/**
	 * Sets the requestPayID value for this ReqPayResult.
	 * 
	 * @param requestPayID
	 */
	public void setRequestPayID(final java.lang.String requestPayID) {
		this.requestPayID = requestPayID;
	}

	/**
	 * Gets the terminalID value for this ReqPayResult.
	 * 
	 * @return terminalID
	 */
	public java.lang.String getTerminalID() {
		return terminalID;
	}

	/**
	 * Sets the terminalID value for this ReqPayResult.
	 * 
	 * @param terminalID
	 */
	public void setTerminalID(final java.lang.String terminalID) {
		this.terminalID = terminalID;
	}

	/**
	 * Gets the terminalChkNum value for this ReqPayResult.
	 * 
	 * @return terminalChkNum
	 */
	public java.lang.String getTerminalChkNum() {
		return terminalChkNum;
	}

	/**
	 * Sets the terminalChkNum value for this ReqPayResult.
	 * 
	 * @param terminalChkNum
	 */
	public void setTerminalChkNum(final java.lang.String terminalChkNum) {
		this.terminalChkNum = terminalChkNum;
	}

	/**
	 * Gets the tacTime value for this ReqPayResult.
	 * 
	 * @return tacTime
	 */
	public java.lang.String getTacTime() {
		return tacTime;
	}

	/**
	 * Sets the tacTime value for this ReqPayResult.
	 * 
	 * @param tacTime
	 */
	public void setTacTime(final java.lang.String tacTime) {
		this.tacTime = tacTime;
	}

	/**
	 * Gets the inAccountBankID value for this ReqPayResult.
	 * 
	 * @return inAccountBankID
	 */
	public java.lang.String getInAccountBankID() {
		return inAccountBankID;
	}

	/**
	 * Sets the inAccountBankID value for this ReqPayResult.
	 * 
	 * @param inAccountBankID
	 */
	public void setInAccountBankID(final java.lang.String inAccountBankID) {
		this.inAccountBankID = inAccountBankID;
	}

	/**
	 * Gets the inAccountNo value for this ReqPayResult.
	 * 
	 * @return inAccountNo
	 */
	public java.lang.String getInAccountNo() {
		return inAccountNo;
	}

	/**
	 * Sets the inAccountNo value for this ReqPayResult.
	 * 
	 * @param inAccountNo
	 */
	public void setInAccountNo(final java.lang.String inAccountNo) {
		this.inAccountNo = inAccountNo;
	}

	/**
	 * Gets the transNo value for this ReqPayResult.
	 * 
	 * @return transNo
	 */
	public java.lang.String getTransNo() {
		return transNo;
	}

	/**
	 * Sets the transNo value for this ReqPayResult.
	 * 
	 * @param transNo
	 */
	public void setTransNo(final java.lang.String transNo) {
		this.transNo = transNo;
	}

	/**
	 * Each of the eight fields must match: both null, or this side's value equals the other's
	 * getter result. result defers to PaymentResult.equals. The chain of && stops at the first
	 * mismatch.
	 */
	public synchronized boolean equals(final java.lang.Object obj) {
		if (!(obj instanceof tw.com.norneria.PaymentService.ReqPayResult))
			return false;
		final tw.com.norneria.PaymentService.ReqPayResult other = (tw.com.norneria.PaymentService.ReqPayResult) obj;
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		// Non-null only during an equals already in progress on this instance. Reaching here means
		// this is a nested call, so it answers by identity alone.
		if (__equalsCalc != null) {
			return (__equalsCalc == obj);
		}
		// Set before any field is compared, so that a comparison leading back into this method
		// hits the check above.
		__equalsCalc = obj;
		boolean _equals;
		_equals = true
				&& ((this.result == null && other.getResult() == null) || (this.result != null && this.result
						.equals(other.getResult())))
				&& ((this.requestPayID == null && other.getRequestPayID() == null) || (this.requestPayID != null && this.requestPayID
						.equals(other.getRequestPayID())))
				&& ((this.terminalID == null && other.getTerminalID() == null) || (this.terminalID != null && this.terminalID
						.equals(other.getTerminalID())))
				&& ((this.terminalChkNum == null && other.getTerminalChkNum() == null) || (this.terminalChkNum != null && this.terminalChkNum
						.equals(other.getTerminalChkNum())))
				&& ((this.tacTime == null && other.getTacTime() == null) || (this.tacTime != null && this.tacTime
						.equals(other.getTacTime())))
				&& ((this.inAccountBankID == null && other.getInAccountBankID() == null) || (this.inAccountBankID != null && this.inAccountBankID
						.equals(other.getInAccountBankID())))
				&& ((this.inAccountNo == null && other.getInAccountNo() == null) || (this.inAccountNo != null && this.inAccountNo
						.equals(other.getInAccountNo())))
				&& ((this.transNo == null && other.getTransNo() == null) || (this.transNo != null && this.transNo
						.equals(other.getTransNo())));
		// Cleared after the comparison so that later, independent equals calls compare fields
		// again.
		__equalsCalc = null;
		return _equals;
	}

	/**
	 * Starts at 1 and adds the hash of every non-null field. With requestPayID "A" and terminalID
	 * "B" the result is 1 + 65 + 66 = 132. Swapping those two values gives the same 132, because a
	 * plain sum ignores which field holds which value.
	 */
	public synchronized int hashCode() {
		if (__hashCodeCalc) {
			return 0;
		}
		// Set before any field hash is taken, so that a nested call back into this method returns
		// 0 through the check above.
		__hashCodeCalc = true;
		int _hashCode = 1;
		if (getResult() != null) {
			_hashCode += getResult().hashCode();
		}
		if (getRequestPayID() != null) {
			_hashCode += getRequestPayID().hashCode();
		}
		if (getTerminalID() != null) {
			_hashCode += getTerminalID().hashCode();
		}
		if (getTerminalChkNum() != null) {
			_hashCode += getTerminalChkNum().hashCode();
		}
		if (getTacTime() != null) {
			_hashCode += getTacTime().hashCode();
		}
		if (getInAccountBankID() != null) {
			_hashCode += getInAccountBankID().hashCode();
		}
		if (getInAccountNo() != null) {
			_hashCode += getInAccountNo().hashCode();
		}
		if (getTransNo() != null) {
			_hashCode += getTransNo().hashCode();
		}
		// Reset so that the next independent call computes the full sum again.
		__hashCodeCalc = false;
		return _hashCode;
	}
	
	/**
	 * Builds properties in a fixed order: result first, then the seven strings in declaration
	 * order.
	 */
	public org.ksoap2.serialization.SoapObject toSoapObject() {
        final org.ksoap2.serialization.SoapObject serializeSoap = new org.ksoap2.serialization.SoapObject("http://paymentgateway.example/PaymentService/", "ReqPayResult");
        // result is written only when present, as a nested SoapObject built by PaymentResult. When
        // it is absent, no result property appears at all.
        if (getResult() != null) {
        	final org.ksoap2.serialization.PropertyInfo resultProp = new org.ksoap2.serialization.PropertyInfo();
        	resultProp.setName("result");
        	resultProp.setValue(getResult().toSoapObject());
        	serializeSoap.addProperty(resultProp);
        }
        // Each string property is always added even when its value is null, so the element always
        // carries these seven names.
        final org.ksoap2.serialization.PropertyInfo requestPayIDProp = new org.ksoap2.serialization.PropertyInfo();
        requestPayIDProp.setName("requestPayID");
        requestPayIDProp.setValue(getRequestPayID());
        serializeSoap.addProperty(requestPayIDProp);
          
        final org.ksoap2.serialization.PropertyInfo terminalIDProp = new org.ksoap2.serialization.PropertyInfo();
        terminalIDProp.setName("terminalID");
        terminalIDProp.setValue(getTerminalID());
        serializeSoap.addProperty(terminalIDProp);
          
        final org.ksoap2.serialization.PropertyInfo terminalChkNumProp = new org.ksoap2.serialization.PropertyInfo();
        terminalChkNumProp.setName("terminalChkNum");
        terminalChkNumProp.setValue(getTerminalChkNum());
        serializeSoap.addProperty(terminalChkNumProp);
          
        final org.ksoap2.serialization.PropertyInfo tacTimeProp = new org.ksoap2.serialization.PropertyInfo();
        tacTimeProp.setName("tacTime");
        tacTimeProp.setValue(getTacTime());
        serializeSoap.addProperty(tacTimeProp);
          
        final org.ksoap2.serialization.PropertyInfo inAccountBankIDProp = new org.ksoap2.serialization.PropertyInfo();
        inAccountBankIDProp.setName("inAccountBankID");
        inAccountBankIDProp.setValue(getInAccountBankID());
        serializeSoap.addProperty(inAccountBankIDProp);
          
        final org.ksoap2.serialization.PropertyInfo inAccountNoProp = new org.ksoap2.serialization.PropertyInfo();
        inAccountNoProp.setName("inAccountNo");
        inAccountNoProp.setValue(getInAccountNo());
        serializeSoap.addProperty(inAccountNoProp);
          
        final org.ksoap2.serialization.PropertyInfo transNoProp = new org.ksoap2.serialization.PropertyInfo();
        transNoProp.setName("transNo");
        transNoProp.setValue(getTransNo());
        serializeSoap.addProperty(transNoProp);
		return serializeSoap;
	}

	/**
	 * Returns null for null input. Otherwise each of the eight properties is read in its own try
	 * block, so that one missing or malformed value leaves only that field null.
	 */
	public static ReqPayResult getInstance(final org.ksoap2.serialization.SoapObject soapObject) {
		if (soapObject == null) {
			return null;
		} else {
			PaymentResult Result_ = null;
			try {
				// getProperty is called twice, once for the null test and once for the value. A
				// RuntimeException from either call is caught below.
				if (soapObject.getProperty("result") != null) {
					// If the result property is not a SoapObject, the cast throws
					// ClassCastException, which is caught, and Result_ stays null.
					Result_ = PaymentResult.getInstance((org.ksoap2.serialization.SoapObject) soapObject.getProperty("result"));
				}
			} catch (final RuntimeException e) {
			}
		
			String RequestPayID_ = null;
			try {
				if (soapObject.getProperty("requestPayID") != null) {
					// toString turns whatever value the property holds into text, so non-string
					// values still yield a string.
					RequestPayID_ = soapObject.getProperty("requestPayID").toString();
				}
			} catch (final RuntimeException e) {
			}
			
			String TerminalID_ = null;
			try {
				if (soapObject.getProperty("terminalID") != null) {
					TerminalID_ = soapObject.getProperty("terminalID").toString();
				}
			} catch (final RuntimeException e) {
			}
			
			String TerminalChkNum_ = null;
			try {
				if (soapObject.getProperty("terminalChkNum") != null) {
					TerminalChkNum_ = soapObject.getProperty("terminalChkNum").toString();
				}
			} catch (final RuntimeException e) {
			}
			
			String TacTime_ = null;
			try {
				if (soapObject.getProperty("tacTime") != null) {
					TacTime_ = soapObject.getProperty("tacTime").toString();
				}
			} catch (final RuntimeException e) {
			}
			
			String InAccountBankID_ = null;
			try {
				if (soapObject.getProperty("inAccountBankID") != null) {
					InAccountBankID_ = soapObject.getProperty("inAccountBankID").toString();
				}
			} catch (final RuntimeException e) {
			}
			
			String InAccountNo_ = null;
			try {
				if (soapObject.getProperty("inAccountNo") != null) {
					InAccountNo_ = soapObject.getProperty("inAccountNo").toString();
				}
			} catch (final RuntimeException e) {
			}
			
			String TransNo_ = null;
			try {
				if (soapObject.getProperty("transNo") != null) {
					TransNo_ = soapObject.getProperty("transNo").toString();
				}
			} catch (final RuntimeException e) {
			}
			
			// Any field whose property was missing, null or unreadable reaches the constructor as
			// null.
			return new ReqPayResult(Result_, RequestPayID_, TerminalID_, TerminalChkNum_,
					TacTime_, InAccountBankID_, InAccountNo_, TransNo_);
		}
	}
}
