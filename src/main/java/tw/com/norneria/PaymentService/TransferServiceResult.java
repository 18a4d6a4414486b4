/*
 * Holds the outcome of one transfer as a serializable bean of eighteen fields and converts it to
 * and from ksoap2 SoapObject trees. toSoapObject writes each field as a named property under one
 * namespace. The static getInstance reads the same property names back, parsing numbers from text
 * and falling back to null or zero for anything missing or unreadable. The nested result field is
 * handed in both directions to PaymentResult's own toSoapObject and getInstance. equals and
 * hashCode cover all fields and each keeps a per-instance re-entry guard, so both are synchronized
 * on the instance.
 */
package tw.com.norneria.PaymentService;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Instances are mutable and unvalidated: every field has a public setter, so any reference field
 * may be null and any number may be zero when read.
 */
public class TransferServiceResult  implements Serializable {
	   
	/**
	 * Nested status object. It is the only field serialized as a child SoapObject, and the only
	 * one left out of the SOAP output when null.
	 */
	private PaymentResult result;
	   
	private String vendorID;
	   
	private String orderID;
	   
	private String orderDateTime;
	   
	private String transSeq;
	   
	private String bankTransSeq;
	   
	private String bankProcTime;
	   
	private String bankResultCode;
	   
	/**
	 * The same spelling is the SOAP property key in both toSoapObject and getInstance. Renaming
	 * this field alone leaves the wire name unchanged, while changing the key in only one of those
	 * methods breaks the round trip.
	 */
	private String bankResultMessaage;
	   
	/**
	 * Sent as Double.toString text, so 100 goes out as "100.0", and read back with
	 * Double.parseDouble.
	 */
	private double transAmount;
	   
	/**
	 * Whole number. getInstance parses it with Integer.parseInt, so incoming text such as "30.0"
	 * is rejected and the field stays 0.
	 */
	private int transFee;
	   
	/**
	 * Handled like transAmount in every method: compared with ==, hashed through a Double wrapper
	 * and sent as Double.toString text.
	 */
	private double orgTransAmount;
	   
	private String cardClass;
	   
	private String transferClass;
	   
	private String accessNum;
	   
	private String batchNum;
	   
	private String terminalNum;
	   
	private String transactionID;

	/**
	 * Leaves every reference field null and every number 0, the same values getInstance falls back
	 * to when no property can be read.
	 */
	public TransferServiceResult() {
	}

	/**
	 * Arguments are positional and many adjacent ones are Strings, so a swapped pair still
	 * compiles. getInstance passes its locals in exactly this order, and the two must change
	 * together.
	 */
	public TransferServiceResult(
	   PaymentResult result,
	   String vendorID,
	   String orderID,
	   String orderDateTime,
	   String transSeq,
	   String bankTransSeq,
	   String bankProcTime,
	   String bankResultCode,
	   String bankResultMessaage,
	   double transAmount,
	   int transFee,
	   double orgTransAmount,
	   String cardClass,
	   String transferClass,
	   String accessNum,
	   String batchNum,
	   String terminalNum,
	   String transactionID) {
	   this.result = result;
	   this.vendorID = vendorID;
	   this.orderID = orderID;
	   this.orderDateTime = orderDateTime;
	   this.transSeq = transSeq;
	   this.bankTransSeq = bankTransSeq;
	   this.bankProcTime = bankProcTime;
	   this.bankResultCode = bankResultCode;
	   this.bankResultMessaage = bankResultMessaage;
	   this.transAmount = transAmount;
	   this.transFee = transFee;
	   this.orgTransAmount = orgTransAmount;
	   this.cardClass = cardClass;
	   this.transferClass = transferClass;
	   this.accessNum = accessNum;
	   this.batchNum = batchNum;
	   this.terminalNum = terminalNum;
	   this.transactionID = transactionID;
	}

	/**
	 * Gets the result value for this TransferServiceResult.
	 * 
	 * @return result
	 */
	public PaymentResult getResult() {
	   return result;
	}


	/**
	 * Sets the result value for this TransferServiceResult.
	 * 
	 * @param result
	 */
	public void setResult(PaymentResult result) {
	   this.result = result;
	}


	/**
	 * Gets the vendorID value for this TransferServiceResult.
	 * 
	 * @return vendorID
	 */
	public String getVendorID() {
	   return vendorID;
	}


	/**
	 * Sets the vendorID value for this TransferServiceResult.
	 * 
	 * @param vendorID
	 */
	public void setVendorID(String vendorID) {
	   this.vendorID = vendorID;
	}


	/**
	 * Gets the orderID value for this TransferServiceResult.
	 * 
	 * @return orderID
	 */
	public String getOrderID() {
	   return orderID;
	}


	/**
	 * Sets the orderID value for this TransferServiceResult.
	 * 
	 * @param orderID
	 */
	public void setOrderID(String orderID) {
	   this.orderID = orderID;
	}


	/**
	 * Gets the orderDateTime value for this TransferServiceResult.
	 * 
	 * @return orderDateTime
	 */
	public String getOrderDateTime() {
	   return orderDateTime;
	}


	/**
	 * Sets the orderDateTime value for this TransferServiceResult.
	 * 
	 * @param orderDateTime
	 */
	public void setOrderDateTime(String orderDateTime) {
	   this.orderDateTime = orderDateTime;
	}


	/**
	 * Gets the transSeq value for this TransferServiceResult.
	 * 
	 * @return transSeq
	 */
	public String getTransSeq() {
	   return transSeq;
	}


	/**
	 * Sets the transSeq value for this TransferServiceResult.
	 * 
	 * @param transSeq
	 */
	public void setTransSeq(String transSeq) {
	   this.transSeq = transSeq;
	}


	/**
	 * Gets the bankTransSeq value for this TransferServiceResult.
	 * 
	 * @return bankTransSeq
	 */
	public String getBankTransSeq() {
	   return bankTransSeq;
	}


	/**
	 * Sets the bankTransSeq value for this TransferServiceResult.
	 * 
	 * @param bankTransSeq
	 */
	public void setBankTransSeq(String bankTransSeq) {
	   this.bankTransSeq = bankTransSeq;
	}


	/**
	 * Gets the bankProcTime value for this TransferServiceResult.
	 * 
	 * @return bankProcTime
	 */
	public String getBankProcTime() {
	   return bankProcTime;
	}


	/**
	 * Sets the bankProcTime value for this TransferServiceResult.
	 * 
	 * @param bankProcTime
	 */
	public void setBankProcTime(String bankProcTime) {
	   this.bankProcTime = bankProcTime;
	}


	/**
	 * Gets the bankResultCode value for this TransferServiceResult.
	 * 
	 * @return bankResultCode
	 */
	public String getBankResultCode() {
	   return bankResultCode;
	}


	/**
	 * Sets the bankResultCode value for this TransferServiceResult.
	 * 
	 * @param bankResultCode
	 */
	public void setBankResultCode(String bankResultCode) {
	   this.bankResultCode = bankResultCode;
	}


	/**
	 * Gets the bankResultMessaage value for this TransferServiceResult.
	 * 
	 * @return bankResultMessaage
	 */
	public String getBankResultMessaage() {
	   return bankResultMessaage;
	}


	/**
	 * Sets the bankResultMessaage value for this TransferServiceResult.
	 * 
	 * @param bankResultMessaage
	 */
	public void setBankResultMessaage(String bankResultMessaage) {
	   this.bankResultMessaage = bankResultMessaage;
	}


	/**
	 * Gets the transAmount value for this TransferServiceResult.
	 * 
	 * @return transAmount
	 */
	public double getTransAmount() {
	   return transAmount;
	}


	/**
	 * Sets the transAmount value for this TransferServiceResult.
	 * 
	 * @param transAmount
	 */
	public void setTransAmount(double transAmount) {
	   this.transAmount = transAmount;
	}


	/**
	 * Gets the transFee value for this TransferServiceResult.
	 * 
	 * @return transFee
	 */
	public int getTransFee() {
	   return transFee;
	}


	/**
	 * Sets the transFee value for this TransferServiceResult.
	 * 
	 * @param transFee
	 */
	public void setTransFee(int transFee) {
	   this.transFee = transFee;
	}


	/**
	 * Gets the orgTransAmount value for this TransferServiceResult.
	 * 
	 * @return orgTransAmount
	 */
	public double getOrgTransAmount() {
	   return orgTransAmount;
	}


	/**
	 * Sets the orgTransAmount value for this TransferServiceResult.
	 * 
	 * @param orgTransAmount
	 */
	public void setOrgTransAmount(double orgTransAmount) {
	   this.orgTransAmount = orgTransAmount;
	}


	/**
	 * Gets the cardClass value for this TransferServiceResult.
	 * 
	 * @return cardClass
	 */
	public String getCardClass() {
	   return cardClass;
	}


	/**
	 * Sets the cardClass value for this TransferServiceResult.
	 * 
	 * @param cardClass
	 */
	public void setCardClass(String cardClass) {
	   this.cardClass = cardClass;
	}


	/**
	 * Gets the transferClass value for this TransferServiceResult.
	 * 
	 * @return transferClass
	 */
	public String getTransferClass() {
	   return transferClass;
	}


	/**
	 * Sets the transferClass value for this TransferServiceResult.
	 * 
	 * @param transferClass
	 */
	public void setTransferClass(String transferClass) {
	   this.transferClass = transferClass;
	}


	/**
	 * Gets the accessNum value for this TransferServiceResult.
	 * 
	 * @return accessNum
	 */
	public String getAccessNum() {
	   return accessNum;
	}


	/**
	 * Sets the accessNum value for this TransferServiceResult.
	 * 
	 * @param accessNum
	 */
	public void setAccessNum(String accessNum) {
	   this.accessNum = accessNum;
	}


	/**
	 * Gets the batchNum value for this TransferServiceResult.
	 * 
	 * @return batchNum
	 */
	public String getBatchNum() {
	   return batchNum;
	}


	/**
	 * Sets the batchNum value for this TransferServiceResult.
	 * 
	 * @param batchNum
	 */
	public void setBatchNum(String batchNum) {
	   this.batchNum = batchNum;
	}


	/**
	 * Gets the terminalNum value for this TransferServiceResult.
	 * 
	 * @return terminalNum
	 */
	public String getTerminalNum() {
	   return terminalNum;
	}


	/**
	 * Sets the terminalNum value for this TransferServiceResult.
	 * 
	 * @param terminalNum
	 */
	public void setTerminalNum(String terminalNum) {
	   this.terminalNum = terminalNum;
	}


	/**
	 * Gets the transactionID value for this TransferServiceResult.
	 * 
	 * @return transactionID
	 */
	public String getTransactionID() {
	   return transactionID;
	}


	/**
	 * Sets the transactionID value for this TransferServiceResult.
	 * 
	 * @param transactionID
	 */
	public void setTransactionID(String transactionID) {
	   this.transactionID = transactionID;
	}

	/**
	 * Holds the object currently being compared while equals runs and is null otherwise; it lives
	 * on the instance, which is why equals is synchronized.
	 */
	private Object __equalsCalc = null;
	/**
	 * Compares every field: reference fields must be both null or equal by equals, and the three
	 * numeric fields must match with ==. Returns false for null or any non-TransferServiceResult
	 * argument through the instanceof test.
	 */
	public synchronized boolean equals(Object obj) {
	   if (!(obj instanceof TransferServiceResult)) return false;
        TransferServiceResult other = (TransferServiceResult) obj;
	  if (obj == null) return false;
	  if (this == obj) return true;
	  // Re-entry guard: if a field comparison calls back into equals on this object while a
	  // comparison is running, the answer falls back to identity against the object already in
	  // progress instead of recursing.
	  if (__equalsCalc != null) {
	      return (__equalsCalc == obj);
	  }
	  // Set before any field is compared so the guard above is active during the nested
	  // result.equals and String.equals calls.
	  __equalsCalc = obj;
	  boolean _equals;
	  // Each reference field is checked with the same pattern, so a field null on one side and set
	  // on the other makes the whole result false. The && chain stops at the first mismatch.
	  _equals = true && 
	      ((this.result==null && other.getResult()==null) || 
	       (this.result!=null &&
	        this.result.equals(other.getResult()))) &&
	      ((this.vendorID==null && other.getVendorID()==null) || 
	       (this.vendorID!=null &&
	        this.vendorID.equals(other.getVendorID()))) &&
	      ((this.orderID==null && other.getOrderID()==null) || 
	       (this.orderID!=null &&
	        this.orderID.equals(other.getOrderID()))) &&
	      ((this.orderDateTime==null && other.getOrderDateTime()==null) || 
	       (this.orderDateTime!=null &&
	        this.orderDateTime.equals(other.getOrderDateTime()))) &&
	      ((this.transSeq==null && other.getTransSeq()==null) || 
	       (this.transSeq!=null &&
	        this.transSeq.equals(other.getTransSeq()))) &&
	      ((this.bankTransSeq==null && other.getBankTransSeq()==null) || 
	       (this.bankTransSeq!=null &&
	        this.bankTransSeq.equals(other.getBankTransSeq()))) &&
	      ((this.bankProcTime==null && other.getBankProcTime()==null) || 
	       (this.bankProcTime!=null &&
	        this.bankProcTime.equals(other.getBankProcTime()))) &&
	      ((this.bankResultCode==null && other.getBankResultCode()==null) || 
	       (this.bankResultCode!=null &&
	        this.bankResultCode.equals(other.getBankResultCode()))) &&
	      ((this.bankResultMessaage==null && other.getBankResultMessaage()==null) || 
	       (this.bankResultMessaage!=null &&
	        this.bankResultMessaage.equals(other.getBankResultMessaage()))) &&
	      this.transAmount == other.getTransAmount() &&
	      this.transFee == other.getTransFee() &&
	      this.orgTransAmount == other.getOrgTransAmount() &&
	      ((this.cardClass==null && other.getCardClass()==null) || 
	       (this.cardClass!=null &&
	        this.cardClass.equals(other.getCardClass()))) &&
	      ((this.transferClass==null && other.getTransferClass()==null) || 
	       (this.transferClass!=null &&
	        this.transferClass.equals(other.getTransferClass()))) &&
	      ((this.accessNum==null && other.getAccessNum()==null) || 
	       (this.accessNum!=null &&
	        this.accessNum.equals(other.getAccessNum()))) &&
	      ((this.batchNum==null && other.getBatchNum()==null) || 
	       (this.batchNum!=null &&
	        this.batchNum.equals(other.getBatchNum()))) &&
	      ((this.terminalNum==null && other.getTerminalNum()==null) || 
	       (this.terminalNum!=null &&
	        this.terminalNum.equals(other.getTerminalNum()))) &&
	      ((this.transactionID==null && other.getTransactionID()==null) || 
	       (this.transactionID!=null &&
	        this.transactionID.equals(other.getTransactionID())));
	  // Cleared so the next call does a full comparison; if a field's equals throws, this line is
	  // skipped and later calls keep answering by identity.
	  __equalsCalc = null;
	  return _equals;
	}

	/**
	 * Per-instance flag set only while hashCode is running, guarded by the synchronized method.
	 */
	private boolean __hashCodeCalc = false;
	/**
	 * Adds up the hash codes of all fields, skipping null reference fields, so two instances that
	 * are equal under equals get the same sum.
	 */
	public synchronized int hashCode() {
	  // Re-entry guard: a nested call on this same object during the calculation contributes 0
	  // instead of recursing.
	  if (__hashCodeCalc) {
	      return 0;
	  }
	  __hashCodeCalc = true;
	  // Starts at 1 and sums. Example: all references null, both amounts 0.0 and transFee 30 gives
	  // 1 + 0 + 30 + 0 = 31, because Double's hash of 0.0 is 0.
	  int _hashCode = 1;
	  if (getResult() != null) {
	      _hashCode += getResult().hashCode();
	  }
	  if (getVendorID() != null) {
	      _hashCode += getVendorID().hashCode();
	  }
	  if (getOrderID() != null) {
	      _hashCode += getOrderID().hashCode();
	  }
	  if (getOrderDateTime() != null) {
	      _hashCode += getOrderDateTime().hashCode();
	  }
	  if (getTransSeq() != null) {
	      _hashCode += getTransSeq().hashCode();
	  }
	  if (getBankTransSeq() != null) {
	      _hashCode += getBankTransSeq().hashCode();
	  }
	  if (getBankProcTime() != null) {
	      _hashCode += getBankProcTime().hashCode();
	  }
	  if (getBankResultCode() != null) {
	      _hashCode += getBankResultCode().hashCode();
	  }
	  if (getBankResultMessaage() != null) {
	      _hashCode += getBankResultMessaage().hashCode();
	  }
	  // The Double wrapper supplies a hash for the primitive double, derived from its bit pattern.
	  _hashCode += new Double(getTransAmount()).hashCode();
	  // The int fee is added as-is, with normal int overflow wrapping in the sum.
	  _hashCode += getTransFee();
	  _hashCode += new Double(getOrgTransAmount()).hashCode();
	  if (getCardClass() != null) {
	      _hashCode += getCardClass().hashCode();
	  }
	  if (getTransferClass() != null) {
	      _hashCode += getTransferClass().hashCode();
	  }
	  if (getAccessNum() != null) {
	      _hashCode += getAccessNum().hashCode();
	  }
	  if (getBatchNum() != null) {
	      _hashCode += getBatchNum().hashCode();
	  }
	  if (getTerminalNum() != null) {
	      _hashCode += getTerminalNum().hashCode();
	  }
	  if (getTransactionID() != null) {
	      _hashCode += getTransactionID().hashCode();
	  }
	  // Reset only on normal completion; an exception from a field's hashCode would leave the flag
	  // set and make later calls return 0.
	  __hashCodeCalc = false;
	  return _hashCode;
	}

	/**
	 * Builds a SoapObject for this object. Property order follows the field order and must match
	 * what the receiving side expects; getInstance itself looks properties up by name.
	 */
	public SoapObject toSoapObject() {
		// Namespace and element name identify this type on the wire; getInstance does not check
		// them when reading back.
		SoapObject request = new SoapObject("http://norneria.com.tw/PaymentService/","TransferServiceResult");
	    // result is the only optional property: when null it is omitted, and otherwise its own
	    // toSoapObject builds a nested SoapObject.
	    if (getResult() != null) {	    
		    PropertyInfo result = new PropertyInfo();
		    result.setName("result");
		    result.setValue(getResult().toSoapObject());    	
		    request.addProperty(result);
	    }
		
	    // String properties are always added, even when their value is null, so the property name
	    // is present in the request either way.
	    PropertyInfo vendorID = new PropertyInfo();
	    vendorID.setName("vendorID");
	    vendorID.setValue(getVendorID());
	    request.addProperty(vendorID);
	    
		PropertyInfo orderID = new PropertyInfo();
		orderID.setName("orderID");
		orderID.setValue(getOrderID());
		request.addProperty(orderID);
		
		PropertyInfo orderDateTime = new PropertyInfo();
		orderDateTime.setName("orderDateTime");
		orderDateTime.setValue(getOrderDateTime());
		request.addProperty(orderDateTime);
		
		PropertyInfo transSeq = new PropertyInfo();
		transSeq.setName("transSeq");
		transSeq.setValue(getTransSeq());
		request.addProperty(transSeq);
		
		PropertyInfo bankTransSeq = new PropertyInfo();
		bankTransSeq.setName("bankTransSeq");
		bankTransSeq.setValue(getBankTransSeq());
		request.addProperty(bankTransSeq);
		
		PropertyInfo bankProcTime = new PropertyInfo();
		bankProcTime.setName("bankProcTime");
		bankProcTime.setValue(getBankProcTime());
		request.addProperty(bankProcTime);
		
		PropertyInfo bankResultCode = new PropertyInfo();
		bankResultCode.setName("bankResultCode");
		bankResultCode.setValue(getBankResultCode());
		request.addProperty(bankResultCode);
		
		PropertyInfo bankResultMessaage = new PropertyInfo();
		bankResultMessaage.setName("bankResultMessaage");
		bankResultMessaage.setValue(getBankResultMessaage());
		request.addProperty(bankResultMessaage);
		
		PropertyInfo transAmount = new PropertyInfo();
		transAmount.setName("transAmount");
		// Numbers are sent as text, for example transAmount 12.5 becomes "12.5" and transFee 30
		// becomes "30".
		transAmount.setValue(Double.toString(getTransAmount()));
		request.addProperty(transAmount);
		
		PropertyInfo transFee = new PropertyInfo();
		transFee.setName("transFee");
		transFee.setValue(Integer.toString(getTransFee()));
		request.addProperty(transFee);
		
		PropertyInfo orgTransAmount = new PropertyInfo();
		orgTransAmount.setName("orgTransAmount");
		orgTransAmount.setValue(Double.toString(getOrgTransAmount()));
		request.addProperty(orgTransAmount);
		
		PropertyInfo cardClass = new PropertyInfo();
		cardClass.setName("cardClass");
		cardClass.setValue(getCardClass());
		request.addProperty(cardClass);
		
		PropertyInfo transferClass = new PropertyInfo();
		transferClass.setName("transferClass");
		transferClass.setValue(getTransferClass());
		request.addProperty(transferClass);
		
		PropertyInfo accessNum = new PropertyInfo();
		accessNum.setName("accessNum");
		accessNum.setValue(getAccessNum());
		request.addProperty(accessNum);
		
		PropertyInfo batchNum = new PropertyInfo();
		batchNum.setName("batchNum");
		batchNum.setValue(getBatchNum());
		request.addProperty(batchNum);
		
		PropertyInfo terminalNum = new PropertyInfo();
		terminalNum.setName("terminalNum");
		terminalNum.setValue(getTerminalNum());
		request.addProperty(terminalNum);
		
		PropertyInfo transactionID = new PropertyInfo();
		transactionID.setName("transactionID");
		transactionID.setValue(getTransactionID());
		request.addProperty(transactionID);
		
		return request;
	}

    /**
     * Rebuilds an instance from a SoapObject by reading each property by name. Every read is
     * independent, so a missing or malformed property only resets that one field to null or zero
     * and never aborts the rest.
     */
    public static TransferServiceResult getInstance(SoapObject request) {
        PaymentResult result; result = null; 
        // The nested value is cast to SoapObject and handed to PaymentResult.getInstance. A
        // ClassCastException or other RuntimeException here is swallowed and result stays null.
        try { if (request.getProperty("result") != null) { result = PaymentResult.getInstance( (SoapObject)request.getProperty("result"));  } } catch(RuntimeException ex){ }
        String vendorID; vendorID = null;
        // String fields take the property's toString text. Any RuntimeException from the lookup
        // leaves the field null, including the NullPointerException thrown when request itself is
        // null.
        try { if (request.getProperty("vendorID") != null) { vendorID = request.getProperty("vendorID").toString();  } } catch(RuntimeException ex){ }
        String orderID; orderID = null;
        try { if (request.getProperty("orderID") != null) { orderID = request.getProperty("orderID").toString();  } } catch(RuntimeException ex){ }
        String orderDateTime; orderDateTime = null;
        try { if (request.getProperty("orderDateTime") != null) { orderDateTime = request.getProperty("orderDateTime").toString();  } } catch(RuntimeException ex){ }
        String transSeq; transSeq = null;
        try { if (request.getProperty("transSeq") != null) { transSeq = request.getProperty("transSeq").toString();  } } catch(RuntimeException ex){ }
        String bankTransSeq; bankTransSeq = null;
        try { if (request.getProperty("bankTransSeq") != null) { bankTransSeq = request.getProperty("bankTransSeq").toString();  } } catch(RuntimeException ex){ }
        String bankProcTime; bankProcTime = null;
        try { if (request.getProperty("bankProcTime") != null) { bankProcTime = request.getProperty("bankProcTime").toString();  } } catch(RuntimeException ex){ }
        String bankResultCode; bankResultCode = null;
        try { if (request.getProperty("bankResultCode") != null) { bankResultCode = request.getProperty("bankResultCode").toString();  } } catch(RuntimeException ex){ }
        String bankResultMessaage; bankResultMessaage = null;
        try { if (request.getProperty("bankResultMessaage") != null) { bankResultMessaage = request.getProperty("bankResultMessaage").toString();  } } catch(RuntimeException ex){ }
        // The expression evaluates to 0.0, the default kept when the property is absent or does
        // not parse.
        double transAmount; transAmount = 0.0*0+0.0;
        // Double.parseDouble accepts "100" or "100.0" alike; text such as "abc" throws
        // NumberFormatException, which is caught, leaving 0.0.
        try { if (request.getProperty("transAmount") != null) { transAmount = Double.parseDouble(request.getProperty("transAmount").toString());  } } catch(RuntimeException ex){ }
        int transFee; transFee = 0;
        // Integer.parseInt rejects decimals, so "30" gives 30 but "30.0" leaves transFee at 0.
        try { if (request.getProperty("transFee") != null) { transFee = Integer.parseInt(request.getProperty("transFee").toString());  } } catch(RuntimeException ex){ }
        double orgTransAmount; orgTransAmount = 0.0*0+0.0;
        try { if (request.getProperty("orgTransAmount") != null) { orgTransAmount = Double.parseDouble(request.getProperty("orgTransAmount").toString());  } } catch(RuntimeException ex){ }
        String cardClass; cardClass = null;
        try { if (request.getProperty("cardClass") != null) { cardClass = request.getProperty("cardClass").toString();  } } catch(RuntimeException ex){ }
        String transferClass; transferClass = null;
        try { if (request.getProperty("transferClass") != null) { transferClass = request.getProperty("transferClass").toString();  } } catch(RuntimeException ex){ }
        String accessNum; accessNum = null;
        try { if (request.getProperty("accessNum") != null) { accessNum = request.getProperty("accessNum").toString();  } } catch(RuntimeException ex){ }
        String batchNum; batchNum = null;
        try { if (request.getProperty("batchNum") != null) { batchNum = request.getProperty("batchNum").toString();  } } catch(RuntimeException ex){ }
        String terminalNum; terminalNum = null;
        try { if (request.getProperty("terminalNum") != null) { terminalNum = request.getProperty("terminalNum").toString();  } } catch(RuntimeException ex){ }
        String transactionID; transactionID = null;
        try { if (request.getProperty("transactionID") != null) { transactionID = request.getProperty("transactionID").toString();  } } catch(RuntimeException ex){ }
        // The null check comes after all the reads. With a null request every read above fails and
        // is caught, and only then is null returned.
        return (request == null) ? null : new TransferServiceResult(
             result,
             vendorID,
             orderID,
             orderDateTime,
             transSeq,
             bankTransSeq,
             bankProcTime,
             bankResultCode,
             bankResultMessaage,
             transAmount,
             transFee,
             orgTransAmount,
             cardClass,
             transferClass,
             accessNum,
             batchNum,
             terminalNum,
             transactionID
    );
}

}
