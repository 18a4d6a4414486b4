/*
 * Holds one payment transfer request and converts it to and from ksoap2 SoapObject trees for a
 * SOAP web service call. toSoapObject writes each field as a named property and hands the nested
 * captcha, request and order item objects to their own toSoapObject methods. The static
 * getInstance reads the same names back and rebuilds an instance through the all-argument
 * constructor. equals and hashCode cover every field and use per-instance guard fields, so a
 * re-entrant call through a cyclic object graph stops instead of recursing forever.
 */
package tw.com.norneria.PaymentService;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Serializable plain data holder; apart from the two guard fields, every field has a matching
 * getter and setter and a matching SOAP property name in toSoapObject and getInstance.
 */
public class PaymentTransferRequestInfo implements Serializable {
	/**
	 * Holds the object currently being compared while equals runs, and is reset to null when
	 * equals finishes; a non-null value means a comparison on this instance is already in
	 * progress.
	 */
	private Object __equalsCalc = null;
	/**
	 * Set to true while hashCode is summing field hashes, so that a nested call back into this
	 * instance's hashCode returns 0 instead of recursing.
	 */
	private boolean __hashCodeCalc = false;
	private String orderID;
	private String orderDateTime;
	private String cmCardID;
	private PaymentCaptchaVerifyInfo captchaVerifyInfo;
	private String outAccountBankID;//自家帳號
	private String inAccountBankID;//他家帳號
	/**
	 * Primitive double, so it defaults to 0.0 rather than null; equals compares it with ==, so NaN
	 * never matches itself.
	 */
	private double transAmount;//金額
	private String outAccountNo;//自家帳號
	private String inAccountNo;//他家帳號
	private String transTypeID;//轉帳方式
	private String transferMemo;//轉帳訊息
	private String TAC;//驗證碼
	private String cardMemo;//信用卡持卡人附註
	private String cardTransSno;
	private RequestInfo requestInfo;
	private String transactionID;
	/**
	 * Kept by reference, not copied; changes made to the caller's array later show up here, and in
	 * equals, hashCode and toSoapObject.
	 */
	private OrderItem[] orderItems;
	private String cardType;
	private String creditCardType;
	private String deviceID;
	private String deviceType;
	
	/**
	 * No-argument constructor leaves every reference field null and transAmount at 0.0, for
	 * callers that fill the object through setters.
	 */
	public PaymentTransferRequestInfo() {
	}
	
	/**
	 * All-argument constructor that assigns each parameter to the field of the same name without
	 * checks; getInstance relies on this parameter order when it rebuilds an object.
	 */
	public PaymentTransferRequestInfo(
     String orderID,
     String orderDateTime,
    String cmCardID,
	PaymentCaptchaVerifyInfo captchaVerifyInfo,
		
     String outAccountBankID,//自家帳號
     String inAccountBankID,//他家帳號
     double transAmount,//金額
     String outAccountNo,//自家帳號
     String inAccountNo,//他家帳號
     String transTypeID,//轉帳方式
     String transferMemo,//備註
     String TAC,//驗證碼		
     String cardMemo, 
     String cardTransSno,
     RequestInfo requestInfo,
     String transactionID,
     OrderItem[] orderItems,
     String cardType,
     String creditCardType,
     String deviceID,
     String deviceType) {
		this.orderID = orderID;
		this.orderDateTime = orderDateTime;
		this.cmCardID = cmCardID;
	this.captchaVerifyInfo = captchaVerifyInfo;
		this.outAccountBankID = outAccountBankID;//自家帳號
		this.inAccountBankID = inAccountBankID;//他家帳號
		this.transAmount = transAmount;//金額
		this.outAccountNo = outAccountNo;//自家帳號
		this.inAccountNo = inAccountNo;		//他家帳號
		this.transTypeID = transTypeID;//轉帳方式
		this.transferMemo = transferMemo;//備註
		this.TAC = TAC;//驗證碼		
		this.cardMemo = cardMemo;//持卡人附註
		this.cardTransSno = cardTransSno;
		this.requestInfo = requestInfo;
		this.transactionID = transactionID;
		this.orderItems = orderItems;
		this.cardType = cardType;
		this.creditCardType = creditCardType;
		this.deviceID = deviceID;
		this.deviceType = deviceType;
	}//建構子

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getOrderDateTime() {
		return orderDateTime;
	}

	public void setOrderDateTime(String orderDateTime) {
		this.orderDateTime = orderDateTime;
	}

	public String getCmCardID() {
		return cmCardID;
	}

	public void setCmCardID(String cmCardID) {
		this.cmCardID = cmCardID;
	}

	public PaymentCaptchaVerifyInfo getCaptchaVerifyInfo() {
		return captchaVerifyInfo;
	}

	public void setCaptchaVerifyInfo(
			PaymentCaptchaVerifyInfo captchaVerifyInfo) {
		this.captchaVerifyInfo = captchaVerifyInfo;
	}

	public String getOutAccountBankID() {
		return outAccountBankID;
	}

	public void setOutAccountBankID(String outAccountBankID) {
		this.outAccountBankID = outAccountBankID;
	}

	public String getInAccountBankID() {
		return inAccountBankID;
	}

	public void setInAccountBankID(String inAccountBankID) {
		this.inAccountBankID = inAccountBankID;
	}

	public double getTransAmount() {
		return transAmount;
	}

	public void setTransAmount(double transAmount) {
		this.transAmount = transAmount;
	}

	public String getOutAccountNo() {
		return outAccountNo;
	}

	public void setOutAccountNo(String outAccountNo) {
		this.outAccountNo = outAccountNo;
	}

	public String getInAccountNo() {
		return inAccountNo;
	}

	public void setInAccountNo(String inAccountNo) {
		this.inAccountNo = inAccountNo;
	}

	public String getTransTypeID() {
		return transTypeID;
	}

	public void setTransTypeID(String transTypeID) {
		this.transTypeID = transTypeID;
	}

	public String getTransferMemo() {
		return transferMemo;
	}

	public void setTransferMemo(String transferMemo) {
		this.transferMemo = transferMemo;
	}

	public String getTAC() {
		return TAC;
	}

	public void setTAC(String TAC) {
		this.TAC = TAC;
	}

	public String getCardMemo() {
		return cardMemo;
	}

	public void setCardMemo(String cardMemo) {
		this.cardMemo = cardMemo;
	}

	public String getCardTransSno() {
		return cardTransSno;
	}

	public void setCardTransSno(String cardTransSno) {
		this.cardTransSno = cardTransSno;
	}

	public RequestInfo getRequestInfo() {
		return requestInfo;
	}

	public void setRequestInfo(RequestInfo requestInfo) {
		this.requestInfo = requestInfo;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public OrderItem[] getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(OrderItem[] orderItems) {
		this.orderItems = orderItems;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCreditCardType() {
		return creditCardType;
	}

	public void setCreditCardType(String creditCardType) {
		this.creditCardType = creditCardType;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	@Override
	public synchronized boolean equals(Object obj) { //equal方法
		// instanceof is false for null, so a null argument already returns false here, before the
		// cast on the next line.
		if (!(obj instanceof PaymentTransferRequestInfo)) return false;
		PaymentTransferRequestInfo other = (PaymentTransferRequestInfo) obj;
		if (obj == null) return false;
		if (this == obj) return true;
		// Re-entrant call while a comparison on this object is still running, for example when a
		// nested field's equals leads back here: the result is an identity check against the
		// object being compared, which ends the cycle.
		if (__equalsCalc != null) {
		return (__equalsCalc == obj);
		}
		__equalsCalc = obj;
		boolean _equals;
		// Each reference field matches when both sides are null or when this side's equals accepts
		// the other's value; orderItems uses Arrays.equals, which compares the elements pairwise
		// with their own equals. The chain short-circuits at the first mismatch.
		_equals = true &&
		((this.orderID == null && other.getOrderID() == null) ||
		(this.orderID != null &&
		this.orderID.equals(other.getOrderID()))) &&
		((this.orderDateTime == null && other.getOrderDateTime() == null) ||
		(this.orderDateTime != null &&
		this.orderDateTime.equals(other.getOrderDateTime()))) &&
				((this.cmCardID == null && other.getCmCardID() == null) ||
		(this.cmCardID != null &&
		this.cmCardID.equals(other.getCmCardID())))&&
		((this.captchaVerifyInfo == null && other.getCaptchaVerifyInfo() == null) ||
		(this.captchaVerifyInfo != null &&
		this.captchaVerifyInfo.equals(other.getCaptchaVerifyInfo()))) &&
		((this.outAccountBankID == null && other.getOutAccountBankID() == null) ||
		(this.outAccountBankID != null &&
		this.outAccountBankID.equals(other.getOutAccountBankID()))) &&
		((this.inAccountBankID == null && other.getInAccountBankID() == null) ||
		(this.inAccountBankID != null &&
		this.inAccountBankID.equals(other.getInAccountBankID()))) &&
		this.transAmount == other.getTransAmount() &&
		((this.outAccountNo== null && other.getOutAccountNo() == null) ||
		(this.outAccountNo != null &&
		this.outAccountNo.equals(other.getOutAccountNo()))) &&
		((this.inAccountNo== null && other.getInAccountNo() == null) ||
		(this.inAccountNo != null &&
		this.inAccountNo.equals(other.getInAccountNo()))) &&
		((this.transTypeID== null && other.getTransTypeID() == null) ||
		(this.transTypeID != null &&
		this.transTypeID.equals(other.getTransTypeID()))) &&
		((this.transferMemo== null && other.getTransferMemo() == null) ||
		(this.transferMemo != null &&
		this.transferMemo.equals(other.getTransferMemo()))) &&
		((this.TAC== null && other.getTAC() == null) ||
		(this.TAC != null &&
		this.TAC.equals(other.getTAC()))) &&
		((this.cardMemo== null && other.getCardMemo() == null) ||
		(this.cardMemo != null &&
		this.cardMemo.equals(other.getCardMemo()))) &&
		((this.cardTransSno== null && other.getCardTransSno() == null) ||
		(this.cardTransSno != null &&
		this.cardTransSno.equals(other.getCardTransSno()))) &&
				((this.requestInfo== null && other.getRequestInfo() == null) ||
		(this.requestInfo != null &&
		this.requestInfo.equals(other.getRequestInfo()))) &&
		((this.transactionID == null && other.getTransactionID() == null) ||
		(this.transactionID != null &&
		 this.transactionID.equals(other.getTransactionID()))) &&
			((this.orderItems==null && other.getOrderItems()==null)||
			 (this.orderItems!=null &&
			  Arrays.equals(this.orderItems, other.getOrderItems()))) &&
			((this.cardType==null && other.getCardType()==null)||
			 (this.cardType!=null &&
			  this.cardType.equals(other.getCardType()))) &&
			((this.creditCardType==null && other.getCreditCardType()==null)||
			 (this.creditCardType!=null &&
			  this.creditCardType.equals(other.getCreditCardType()))) &&
			((this.deviceID==null && other.getDeviceID()==null)||
			 (this.deviceID!=null &&
			  this.deviceID.equals(other.getDeviceID()))) &&
			((this.deviceType==null && other.getDeviceType()==null)||
			 (this.deviceType!=null &&
			  this.deviceType.equals(other.getDeviceType())));
		// Clearing the marker is what allows later, unrelated equals calls on this object to do a
		// full comparison again.
		__equalsCalc = null;
		return _equals;
		}//method end

	@Override
	public synchronized int hashCode() {//HASH CODE值
		// Guard against cycles: a nested call arriving while this instance is being hashed
		// contributes 0 to the outer sum.
		if (__hashCodeCalc) {
			return 0;
			}
		__hashCodeCalc = true;
		// The hash is a plain sum of field hashes starting at 1, with null fields skipped, so the
		// order of the fields does not affect it and int overflow just wraps around.
		int _hashCode = 1;
		if (getOrderID() != null) {
		_hashCode += getOrderID().hashCode();
		}
		if (getOrderDateTime() != null) {
		_hashCode += getOrderDateTime().hashCode();
		}
		if (getCmCardID() != null) {
		_hashCode += getCmCardID().hashCode();
		}
		if (getCaptchaVerifyInfo() != null) {
		_hashCode += getCaptchaVerifyInfo().hashCode();
		}
		if (getOutAccountBankID() != null) {
		_hashCode += getOutAccountBankID().hashCode();
		}
		if (getInAccountBankID() != null) {
		_hashCode += getInAccountBankID().hashCode();
		}
		// Boxing the double uses Double.hashCode, which depends on the bits of the value, so 0.0
		// and -0.0 hash differently even though equals, using ==, treats them as equal.
		_hashCode += new Double(getTransAmount()).hashCode();
		if (getOutAccountNo() != null) {
		_hashCode += getOutAccountNo().hashCode();
		}
		if (getInAccountNo() != null) {
		_hashCode += getInAccountNo().hashCode();
		}
		if (getTransTypeID() != null) {
		_hashCode += getTransTypeID().hashCode();
		}
		if (getTransferMemo() != null) {
		_hashCode += getTransferMemo().hashCode();
		}
		if (getTAC() != null) {
		_hashCode += getTAC().hashCode();
		}
		if (getCardMemo()!= null) {
		_hashCode += getCardMemo().hashCode();
		}
		if (getCardTransSno()!= null) {
		_hashCode += getCardTransSno().hashCode();
		}
		if (getRequestInfo()!= null) {
			_hashCode += getRequestInfo().hashCode();
			}
		if (getTransactionID() != null) {
		_hashCode += getTransactionID().hashCode();
		}
		if (getOrderItems() != null) {
			// Array.getLength and Array.get read the OrderItem array reflectively; null elements
			// and elements that are themselves arrays are skipped, so they add nothing to the sum.
			for (int i=0;
				 i<Array.getLength(getOrderItems());
				 i++) {
				Object obj = Array.get(getOrderItems(), i);
				if (obj != null &&
					!obj.getClass().isArray()) {
					_hashCode += obj.hashCode();
				}
			}
		}
		if (getCardType() != null) {
			_hashCode += getCardType().hashCode();
		}
		if (getCreditCardType() != null) {
			_hashCode += getCreditCardType().hashCode();
		}
		if (getDeviceID() != null) {
			_hashCode += getDeviceID().hashCode();
		}
		if (getDeviceType() != null) {
			_hashCode += getDeviceType().hashCode();
		}
		// Cleared before returning so that the next top-level call computes the hash in full
		// again.
		__hashCodeCalc = false;
		return _hashCode;
		}//method end

	public SoapObject toSoapObject(){
		// Root element of the outgoing request; the namespace string must match what the service
		// expects, and the same namespace is used for the order item wrapper further down.
		SoapObject request = new SoapObject("http://service.example/PaymentService/", "PaymentTransferRequestInfo");
		// Add all property info
		PropertyInfo prop1 = new PropertyInfo();
		prop1.setName("orderID");
		prop1.setValue(getOrderID());
		request.addProperty(prop1);
		
		PropertyInfo prop2 = new PropertyInfo();
		prop2.setName("orderDateTime");
		prop2.setValue(getOrderDateTime());
		request.addProperty(prop2);

		PropertyInfo prop3 = new PropertyInfo();
		prop3.setName("cmCardID");
		prop3.setValue(getCmCardID());
		request.addProperty(prop3);
		
		// Nested objects are added only when present, so a null captchaVerifyInfo leaves the
		// element out entirely instead of sending an empty one.
		if(getCaptchaVerifyInfo() != null){
			PropertyInfo prop7a = new PropertyInfo();
			prop7a.setName("captchaVerifyInfo");
			prop7a.setValue(getCaptchaVerifyInfo().toSoapObject());
			request.addProperty(prop7a);
		}
		
		PropertyInfo prop4 = new PropertyInfo();
		prop4.setName("outAccountBankID");
		prop4.setValue(getOutAccountBankID());
		request.addProperty(prop4);

		PropertyInfo prop5 = new PropertyInfo();
		prop5.setName("inAccountBankID");
		prop5.setValue(getInAccountBankID());
		request.addProperty(prop5);
		
		PropertyInfo prop6 = new PropertyInfo();
		prop6.setName("transAmount");
		// The amount is sent as text produced by Double.toString, so 1500 becomes "1500.0";
		// getInstance parses it back with Double.parseDouble.
		prop6.setValue(Double.toString(getTransAmount()));
		request.addProperty(prop6);
		
		PropertyInfo prop7 = new PropertyInfo();
		prop7.setName("outAccountNo");
		prop7.setValue(getOutAccountNo());
		request.addProperty(prop7);

		PropertyInfo prop8 = new PropertyInfo();
		prop8.setName("inAccountNo");
		prop8.setValue(getInAccountNo());
		request.addProperty(prop8);
		
		PropertyInfo prop9 = new PropertyInfo();
		prop9.setName("transTypeID");
		prop9.setValue(getTransTypeID());
		request.addProperty(prop9);
		
		PropertyInfo prop10 = new PropertyInfo();
		prop10.setName("transferMemo");
		prop10.setValue(getTransferMemo());
		request.addProperty(prop10);

		PropertyInfo prop11 = new PropertyInfo();
		prop11.setName("TAC");
		prop11.setValue(getTAC());
		request.addProperty(prop11);
		
		PropertyInfo prop12 = new PropertyInfo();
		prop12.setName("cardMemo");
		prop12.setValue(getCardMemo());
		request.addProperty(prop12);
		
		PropertyInfo prop13 = new PropertyInfo();
		prop13.setName("cardTransSno");
		prop13.setValue(getCardTransSno());
		request.addProperty(prop13);
	
		// Same rule as captchaVerifyInfo: included only when non-null and serialized by
		// RequestInfo's own toSoapObject.
		if(getRequestInfo() != null){
			PropertyInfo prop14 = new PropertyInfo();
			prop14.setName("requestInfo");
			prop14.setValue(getRequestInfo().toSoapObject());
			request.addProperty(prop14);
		}
		
	
		PropertyInfo prop15 = new PropertyInfo();
		prop15.setName("transactionID");
		prop15.setValue(getTransactionID());
		request.addProperty(prop15);

		if(getOrderItems() != null) {
			// Wraps the items in one container element; each item is added under the name
			// OrderItem, and the container goes into the request as orderItems. getInstance reads
			// the children back by position, not by name.
			SoapObject arrayorderItems = new SoapObject("http://service.example/PaymentService/", "anyType");

			// Every element is dereferenced to call toSoapObject, so each slot of the array must
			// hold an OrderItem when this runs.
			for ( int counter = 0; counter < getOrderItems().length; ++counter ) {
				arrayorderItems.addProperty("OrderItem", getOrderItems()[counter].toSoapObject());
			}

			request.addProperty("orderItems", arrayorderItems);
		}
		
		PropertyInfo prop16 = new PropertyInfo();
		prop16.setName("cardType");
		prop16.setValue(getCardType());
		request.addProperty(prop16);
		
		PropertyInfo prop17 = new PropertyInfo();
		prop17.setName("creditCardType");
		prop17.setValue(getCreditCardType());
		request.addProperty(prop17);
		
		PropertyInfo prop18 = new PropertyInfo();
		prop18.setName("deviceID");
		prop18.setValue(getDeviceID());
		request.addProperty(prop18);
		
		PropertyInfo prop19 = new PropertyInfo();
		prop19.setName("deviceType");
		prop19.setValue(getDeviceType());
		request.addProperty(prop19);
		return request;
	}
	
	public static PaymentTransferRequestInfo getInstance(SoapObject request){

		// A null input yields a null result rather than an empty object.
		if(request == null){
			return null;
		}

		// Process all property 
		String orderID = null;
		// Each property is read inside its own try block, so a RuntimeException from a missing or
		// unconvertible property leaves only that value at its default and parsing carries on with
		// the rest.
		try{
			if(request.getProperty("orderID") != null){
				// toString turns whatever ksoap2 stored for the property into its text form; the
				// value is never checked for format.
				orderID = request.getProperty("orderID").toString();
			}
		}
		catch(RuntimeException e){
		}
		
		String orderDateTime = null;
		try{
			if(request.getProperty("orderDateTime") != null){
				orderDateTime = request.getProperty("orderDateTime").toString();
			}
		}
		catch(RuntimeException e){
		}
				
		String cmCardID = null;
		try{
			if(request.getProperty("cmCardID") != null){
				cmCardID = request.getProperty("cmCardID").toString();
			}
		}
		catch(RuntimeException e){
		}
		
		PaymentCaptchaVerifyInfo captchaVerifyInfo = null;
		try{
			if(request.getProperty("captchaVerifyInfo") != null){
				// The property is cast to SoapObject; if it holds something else, the
				// ClassCastException is caught and captchaVerifyInfo stays null.
				captchaVerifyInfo = PaymentCaptchaVerifyInfo.getInstance(
						(SoapObject) request.getProperty("captchaVerifyInfo"));
			}
		}catch(RuntimeException e){
		}
		
		String outAccountBankID = null;
		try{
			if(request.getProperty("outAccountBankID") != null){
				outAccountBankID = request.getProperty("outAccountBankID").toString();
			}
		}
		catch(RuntimeException e){
		}
		String inAccountBankID = null;
		try{
			if(request.getProperty("inAccountBankID") != null){
				inAccountBankID = request.getProperty("inAccountBankID").toString();
			}
		}
		catch(RuntimeException e){
		}
		
		// Defaults to 0.0 when the property is absent or unparseable; for example a text of "abc"
		// throws NumberFormatException, which is caught and leaves 0.0.
		double transAmount =0.0;
		try{
			if(request.getProperty("transAmount") != null){
				transAmount = Double.parseDouble(request.getProperty("transAmount").toString());
			}
		}
		catch(RuntimeException e){
		}
		
		String outAccountNo = null;
		try{
			if(request.getProperty("outAccountNo") != null){
				outAccountNo = request.getProperty("outAccountNo").toString();
			}
		}
		catch(RuntimeException e){
		}
		
		String inAccountNo = null;
		try{
			if(request.getProperty("inAccountNo") != null){
				inAccountNo = request.getProperty("inAccountNo").toString();
			}
		}
		catch(RuntimeException e){
		}
		
		String transTypeID = null;
		try{
			if(request.getProperty("transTypeID") != null){
				transTypeID = request.getProperty("transTypeID").toString();
			}
		}
		catch(RuntimeException e){
		}

		String transferMemo = null;
		try{
			if(request.getProperty("transferMemo") != null){
				transferMemo = request.getProperty("transferMemo").toString();
			}
		}
		catch(RuntimeException e){
		}
		
		String TAC = null;
		try{
			if(request.getProperty("TAC") != null){
				TAC = request.getProperty("TAC").toString();
			}
		}
		catch(RuntimeException e){
		}
		
		String cardMemo = null;
		try{
			if(request.getProperty("cardMemo") != null){
				cardMemo = request.getProperty("cardMemo").toString();
			}
		}
		catch(RuntimeException e){
		}
		
		
		String cardTransSno = null;
		try{
			if(request.getProperty("cardTransSno") != null){
				cardTransSno = request.getProperty("cardTransSno").toString();
			}
		}
		catch(RuntimeException e){
		}
	
		RequestInfo requestInfo = null;
		try{
			if(request.getProperty("requestInfo") != null){
				// Same pattern as captchaVerifyInfo: cast the nested property and delegate to
				// RequestInfo.getInstance, leaving null on any RuntimeException.
				requestInfo = 	RequestInfo.getInstance((SoapObject) request.getProperty("requestInfo"));
			}
		}
		catch(RuntimeException e){
		}
		
		
		String transactionID =null;
		try{
			if(request.getProperty("transactionID") != null){
				transactionID = request.getProperty("transactionID").toString();
			}
		}
		catch(RuntimeException e){
		}
		
		OrderItem[] orderItems = null;
		try {
			if (request.getProperty("orderItems") != null) {
				// The orderItems property is expected to be the container element built by
				// toSoapObject, holding one child per item.
				SoapObject arrayOrderItemsSoap = 
					(SoapObject) request.getProperty("orderItems");

				ArrayList<SoapObject> soapList = new ArrayList<SoapObject>();

				// Collects every child by index and casts each to SoapObject; if one cast fails
				// here, orderItems is not yet allocated and stays null.
				for( int counter = 0; counter < arrayOrderItemsSoap.getPropertyCount(); counter += 1 ) {
					soapList.add((SoapObject) arrayOrderItemsSoap.getProperty(counter));
				}

				// With three children the array gets length 3, and slots 0 to 2 are filled in
				// order; if OrderItem.getInstance throws partway through, the array is kept with
				// the remaining slots left null.
				orderItems = new OrderItem[soapList.size()];

				for( int counter = 0; counter < soapList.size(); counter += 1 ) {
					orderItems[counter] = OrderItem.getInstance(soapList.get(counter));
				}
			}
		} catch (RuntimeException e) {
		}

		String cardType = null;
		try {
			if (request.getProperty("cardType") != null) {
				cardType = request.getProperty("cardType").toString();
			}
		} catch (RuntimeException e) {
		}

		String creditCardType = null;
		try {
			if (request.getProperty("creditCardType") != null) {
				creditCardType = request.getProperty("creditCardType").toString();
			}
		} catch (RuntimeException e) {
		}

		String deviceID = null;
		try {
			if (request.getProperty("deviceID") != null) {
				deviceID = request.getProperty("deviceID").toString();
			}
		} catch (RuntimeException e) {
		}

		// The remaining string fields follow the same default-to-null rule as the others.
		String deviceType = null;
		try {
			if (request.getProperty("deviceType") != null) {
				deviceType = request.getProperty("deviceType").toString();
			}
		} catch (RuntimeException e) {
		}
		
		// Assembly the object
		PaymentTransferRequestInfo instance =
			new PaymentTransferRequestInfo(
				orderID,
				orderDateTime,
				cmCardID,
				captchaVerifyInfo,
				outAccountBankID,
				inAccountBankID,
				transAmount,
				outAccountNo,
				inAccountNo,
				transTypeID,
				transferMemo,
				TAC,
				cardMemo,
				cardTransSno,
				requestInfo,
				transactionID,
				orderItems,
				cardType,
				creditCardType,
				deviceID,
				deviceType);

		// The result always gets a fresh set of fields from the constructor; any value that failed
		// to parse arrives as null, or as 0.0 for the amount.
		return instance;
	}//method end
}//class end
