/*
 * Holds a payment transfer request that adds five string fields to PaymentTransferRequestInfo, and
 * converts it to and from ksoap2 SoapObject trees. toSoapObject writes the five added fields
 * first, then the inherited ones, with nested objects for captcha verification, request info and
 * order items. getInstance_2 reads a SoapObject back field by field, keeps going past missing or
 * malformed entries, and builds the result through the full constructor. equals and hashCode
 * extend the inherited versions with the added fields and use per-instance flags, under the
 * object's lock, to cut off re-entrant calls.
 */
package tw.com.norneria.PaymentService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class NewPaymentTransferRequestInfo extends PaymentTransferRequestInfo implements java.io.Serializable
{
    /**
     * These five fields are plain strings on the wire and in memory; nothing here checks or parses
     * their format, including totalprice, which is not converted to a number.
     */
    private String transdate;
    private String transtime;
    private String pnrversion;
    private String totalprice;
    private String decipherText;
    
    /**
     * Returns the superclass type but always delegates to getInstance_2, so the object returned is
     * a NewPaymentTransferRequestInfo, or null for a null input.
     */
    public static PaymentTransferRequestInfo getInstance(SoapObject sObject)
    {
        return NewPaymentTransferRequestInfo.getInstance_2(sObject);
    }
    
    /**
     * Reentry guards: __equalsCalc holds the object being compared while equals runs, and
     * __hashCodeCalc is true while hashCode runs. Both are reset before the method returns
     * normally.
     */
    private java.lang.Object __equalsCalc = null;
    private boolean __hashCodeCalc = false;

    public NewPaymentTransferRequestInfo()
    {
    }

    /**
     * Takes the inherited arguments first, in the superclass constructor order, and the five added
     * fields last; getInstance_2 depends on this order when it builds its result.
     */
    public NewPaymentTransferRequestInfo(
        String orderID,
        String orderDateTime,
        String cmCardID,
        PaymentCaptchaVerifyInfo captchaVerifyInfo,
        String outAccountBankID,
        String inAccountBankID,
        double transAmount,
        String outAccountNo,
        String inAccountNo,
        String transTypeID,
        String transferMemo,
        String TAC,
        String cardMemo,
        String cardTransSno,
        RequestInfo requestInfo,
        String transactionID,
        OrderItem[] orderItems,
        String cardType,
        String creditCardType,
        String deviceID,
        String deviceType,
        String transdate,
        String transtime,
        String pnrversion,
        String totalprice,
        String decipherText
    )
    {
        // All inherited state is set by the superclass constructor, and this class only stores the
        // five added fields.
        super(orderID, orderDateTime, cmCardID, captchaVerifyInfo, outAccountBankID, inAccountBankID,
                transAmount, outAccountNo, inAccountNo, transTypeID, transferMemo, TAC, cardMemo,
                cardTransSno, requestInfo, transactionID, orderItems, cardType, creditCardType, deviceID, deviceType);
        this.transdate = transdate;
        this.transtime = transtime;
        this.pnrversion = pnrversion;
        this.totalprice = totalprice;
        this.decipherText = decipherText;
    }


    /**
     * Gets the transdate value for this NewPaymentTransferRequestInfo.
     * 
     * @return transdate
     */
    public String getTransdate() {
        return transdate;
    }


    /**
     * Sets the transdate value for this NewPaymentTransferRequestInfo.
     * 
     * @param transdate
     */
    public void setTransdate(String transdate) {
        this.transdate = transdate;
    }


    /**
     * Gets the transtime value for this NewPaymentTransferRequestInfo.
     * 
     * @return transtime
     */
    public String getTranstime() {
        return transtime;
    }


    /**
     * Sets the transtime value for this NewPaymentTransferRequestInfo.
     * 
     * @param transtime
     */
    public void setTranstime(String transtime) {
        this.transtime = transtime;
    }


    /**
     * Gets the pnrversion value for this NewPaymentTransferRequestInfo.
     * 
     * @return pnrversion
     */
    public String getPnrversion() {
        return pnrversion;
    }


    /**
     * Sets the pnrversion value for this NewPaymentTransferRequestInfo.
     * 
     * @param pnrversion
     */
    public void setPnrversion(String pnrversion) {
        this.pnrversion = pnrversion;
    }


    /**
     * Gets the totalprice value for this NewPaymentTransferRequestInfo.
     * 
     * @return totalprice
     */
    public String getTotalprice() {
        return totalprice;
    }


    /**
     * Sets the totalprice value for this NewPaymentTransferRequestInfo.
     * 
     * @param totalprice
     */
    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }


    /**
     * Gets the decipherText value for this NewPaymentTransferRequestInfo.
     * 
     * @return decipherText
     */
    public String getDecipherText() {
        return decipherText;
    }


    /**
     * Sets the decipherText value for this NewPaymentTransferRequestInfo.
     * 
     * @param decipherText
     */
    public void setDecipherText(String decipherText) {
        this.decipherText = decipherText;
    }

    /**
     * Synchronized so that the __equalsCalc guard is not shared by two threads comparing the same
     * instance at once.
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof NewPaymentTransferRequestInfo)) return false;
        NewPaymentTransferRequestInfo other = (NewPaymentTransferRequestInfo) obj;
        // obj is already known to be non-null here, because instanceof is false for null and that
        // case returned earlier.
        if (obj == null) return false;
        if (this == obj) return true;
        // A non-null __equalsCalc means this call came back into equals while a comparison was
        // still running, for example through a nested object that refers back to this one. The
        // call then answers only by identity with the object already under comparison, which stops
        // endless recursion.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Each added field matches when both sides are null or when equals on this side is true,
        // so null and the empty string differ. The && chain stops at the first mismatch, and
        // super.equals is checked first.
        _equals = super.equals(obj) && 
            ((this.transdate==null && other.getTransdate()==null) || 
             (this.transdate!=null &&
              this.transdate.equals(other.getTransdate()))) &&
            ((this.transtime==null && other.getTranstime()==null) || 
             (this.transtime!=null &&
              this.transtime.equals(other.getTranstime()))) &&
            ((this.pnrversion==null && other.getPnrversion()==null) || 
             (this.pnrversion!=null &&
              this.pnrversion.equals(other.getPnrversion()))) &&
            ((this.totalprice==null && other.getTotalprice()==null) || 
             (this.totalprice!=null &&
              this.totalprice.equals(other.getTotalprice()))) &&
            ((this.decipherText==null && other.getDecipherText()==null) || 
             (this.decipherText!=null &&
              this.decipherText.equals(other.getDecipherText())));
        // Cleared after the comparison so the next call to equals starts a full comparison again.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * The hash is super.hashCode() plus the hash of each non-null added field; a null field adds
     * nothing. Integer overflow simply wraps, as int addition does.
     */
    public synchronized int hashCode() {
        // A call that comes back in while a hash is being computed gets 0 and contributes nothing
        // to the outer sum, which stops the recursion.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = super.hashCode();
        if (getTransdate() != null) {
            _hashCode += getTransdate().hashCode();
        }
        if (getTranstime() != null) {
            _hashCode += getTranstime().hashCode();
        }
        if (getPnrversion() != null) {
            _hashCode += getPnrversion().hashCode();
        }
        if (getTotalprice() != null) {
            _hashCode += getTotalprice().hashCode();
        }
        if (getDecipherText() != null) {
            _hashCode += getDecipherText().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    /**
     * Builds one element named NewPaymentTransferRequestInfo in the service namespace. The five
     * added fields are written first, then the inherited fields. Simple fields are always added,
     * even when their value is null, while the nested objects and the order item list are left out
     * entirely when null.
     */
    public SoapObject toSoapObject()
    {
        SoapObject sObject = new SoapObject("http://norneria.com.tw/PaymentService/", "NewPaymentTransferRequestInfo");
        PropertyInfo p_transdate = new PropertyInfo();
        p_transdate.setName("transdate");
        p_transdate.setValue(this.getTransdate());
        sObject.addProperty(p_transdate);
        PropertyInfo p_transtime = new PropertyInfo();
        p_transtime.setName("transtime");
        p_transtime.setValue(this.getTranstime());
        sObject.addProperty(p_transtime);
        PropertyInfo p_pnrversion = new PropertyInfo();
        p_pnrversion.setName("pnrversion");
        p_pnrversion.setValue(this.getPnrversion());
        sObject.addProperty(p_pnrversion);
        PropertyInfo p_totalprice = new PropertyInfo();
        p_totalprice.setName("totalprice");
        p_totalprice.setValue(this.getTotalprice());
        sObject.addProperty(p_totalprice);
        PropertyInfo p_decipherText = new PropertyInfo();
        p_decipherText.setName("decipherText");
        p_decipherText.setValue(this.getDecipherText());
        sObject.addProperty(p_decipherText);
        PropertyInfo p_orderID = new PropertyInfo();
        p_orderID.setName("orderID");
        p_orderID.setValue(this.getOrderID());
        sObject.addProperty(p_orderID);
        PropertyInfo p_orderDateTime = new PropertyInfo();
        p_orderDateTime.setName("orderDateTime");
        p_orderDateTime.setValue(this.getOrderDateTime());
        sObject.addProperty(p_orderDateTime);
        PropertyInfo p_cmCardID = new PropertyInfo();
        p_cmCardID.setName("cmCardID");
        p_cmCardID.setValue(this.getCmCardID());
        sObject.addProperty(p_cmCardID);
        // Added only when present; it is serialized through its own toSoapObject and nested as a
        // child element.
        if (this.getCaptchaVerifyInfo() != null) {
            PropertyInfo p_captchaVerifyInfo = new PropertyInfo();
            p_captchaVerifyInfo.setName("captchaVerifyInfo");
            p_captchaVerifyInfo.setValue(this.getCaptchaVerifyInfo().toSoapObject());
            sObject.addProperty(p_captchaVerifyInfo);
        }
        PropertyInfo p_outAccountBankID = new PropertyInfo();
        p_outAccountBankID.setName("outAccountBankID");
        p_outAccountBankID.setValue(this.getOutAccountBankID());
        sObject.addProperty(p_outAccountBankID);
        PropertyInfo p_inAccountBankID = new PropertyInfo();
        p_inAccountBankID.setName("inAccountBankID");
        p_inAccountBankID.setValue(this.getInAccountBankID());
        sObject.addProperty(p_inAccountBankID);
        PropertyInfo p_transAmount = new PropertyInfo();
        p_transAmount.setName("transAmount");
        // The amount is sent as text, so 1500 becomes "1500.0" and a very large value can come out
        // in exponent form such as "1.0E7". getInstance_2 reads it back with Double.parseDouble.
        p_transAmount.setValue(java.lang.Double.toString(this.getTransAmount()));
        sObject.addProperty(p_transAmount);
        PropertyInfo p_outAccountNo = new PropertyInfo();
        p_outAccountNo.setName("outAccountNo");
        p_outAccountNo.setValue(this.getOutAccountNo());
        sObject.addProperty(p_outAccountNo);
        PropertyInfo p_inAccountNo = new PropertyInfo();
        p_inAccountNo.setName("inAccountNo");
        p_inAccountNo.setValue(this.getInAccountNo());
        sObject.addProperty(p_inAccountNo);
        PropertyInfo p_transTypeID = new PropertyInfo();
        p_transTypeID.setName("transTypeID");
        p_transTypeID.setValue(this.getTransTypeID());
        sObject.addProperty(p_transTypeID);
        PropertyInfo p_transferMemo = new PropertyInfo();
        p_transferMemo.setName("transferMemo");
        p_transferMemo.setValue(this.getTransferMemo());
        sObject.addProperty(p_transferMemo);
        PropertyInfo p_TAC = new PropertyInfo();
        p_TAC.setName("TAC");
        p_TAC.setValue(this.getTAC());
        sObject.addProperty(p_TAC);
        PropertyInfo p_cardMemo = new PropertyInfo();
        p_cardMemo.setName("cardMemo");
        p_cardMemo.setValue(this.getCardMemo());
        sObject.addProperty(p_cardMemo);
        PropertyInfo p_cardTransSno = new PropertyInfo();
        p_cardTransSno.setName("cardTransSno");
        p_cardTransSno.setValue(this.getCardTransSno());
        sObject.addProperty(p_cardTransSno);
        // Like captchaVerifyInfo, this nested object is added only when it is non-null.
        if (this.getRequestInfo() != null) {
            PropertyInfo p_requestInfo = new PropertyInfo();
            p_requestInfo.setName("requestInfo");
            p_requestInfo.setValue(this.getRequestInfo().toSoapObject());
            sObject.addProperty(p_requestInfo);
        }
        PropertyInfo p_transactionID = new PropertyInfo();
        p_transactionID.setName("transactionID");
        p_transactionID.setValue(this.getTransactionID());
        sObject.addProperty(p_transactionID);
        if (this.getOrderItems() != null) {
            // Order items are wrapped in a container element of type anyType, with one child named
            // OrderItem per entry in array order. An empty array still produces the empty
            // container. A null entry in the array throws NullPointerException, because
            // toSoapObject is called on it.
            SoapObject arrayorderItems = new SoapObject("http://norneria.com.tw/PaymentService/", "anyType");
            for (int counter = 0; counter < this.getOrderItems().length; counter++) {
                arrayorderItems.addProperty("OrderItem", this.getOrderItems()[counter].toSoapObject());
            }
            // The container is added under the name orderItems, the name getInstance_2 looks for
            // when it reads the array back.
            sObject.addProperty("orderItems", arrayorderItems);
        }
        PropertyInfo p_cardType = new PropertyInfo();
        p_cardType.setName("cardType");
        p_cardType.setValue(this.getCardType());
        sObject.addProperty(p_cardType);
        PropertyInfo p_creditCardType = new PropertyInfo();
        p_creditCardType.setName("creditCardType");
        p_creditCardType.setValue(this.getCreditCardType());
        sObject.addProperty(p_creditCardType);
        PropertyInfo p_deviceID = new PropertyInfo();
        p_deviceID.setName("deviceID");
        p_deviceID.setValue(this.getDeviceID());
        sObject.addProperty(p_deviceID);
        PropertyInfo p_deviceType = new PropertyInfo();
        p_deviceType.setName("deviceType");
        p_deviceType.setValue(this.getDeviceType());
        sObject.addProperty(p_deviceType);
        return sObject;
    }

    // Fields that are missing or cannot be read keep their default value.
    public static NewPaymentTransferRequestInfo getInstance_2(SoapObject soapObject)
    {
        // A null input returns null at once instead of an object with every field empty.
        if (soapObject == null)
        {
            return null;
        }
        // Each field is read in its own try block, so a failure on one property leaves only that
        // field at its default value. Any RuntimeException is caught, including a lookup of a
        // property that does not exist.
        String newTransdate = null;
        try
            {
                if (soapObject.getProperty("transdate") != null)
                {
                    newTransdate = soapObject.getProperty("transdate").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newTranstime = null;
        try
            {
                if (soapObject.getProperty("transtime") != null)
                {
                    newTranstime = soapObject.getProperty("transtime").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newPnrversion = null;
        try
            {
                if (soapObject.getProperty("pnrversion") != null)
                {
                    newPnrversion = soapObject.getProperty("pnrversion").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newTotalprice = null;
        try
            {
                if (soapObject.getProperty("totalprice") != null)
                {
                    newTotalprice = soapObject.getProperty("totalprice").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newDecipherText = null;
        try
            {
                if (soapObject.getProperty("decipherText") != null)
                {
                    newDecipherText = soapObject.getProperty("decipherText").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newOrderID = null;
        try
            {
                if (soapObject.getProperty("orderID") != null)
                {
                    newOrderID = soapObject.getProperty("orderID").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newOrderDateTime = null;
        try
            {
                if (soapObject.getProperty("orderDateTime") != null)
                {
                    newOrderDateTime = soapObject.getProperty("orderDateTime").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newCmCardID = null;
        try
            {
                if (soapObject.getProperty("cmCardID") != null)
                {
                    newCmCardID = soapObject.getProperty("cmCardID").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        PaymentCaptchaVerifyInfo newCaptchaVerifyInfo = null;
        try
            {
                if (soapObject.getProperty("captchaVerifyInfo") != null)
                {
                    // The child must be a SoapObject; if it is a primitive value, the cast throws
                    // ClassCastException, the exception is caught and the field stays null.
                    newCaptchaVerifyInfo = PaymentCaptchaVerifyInfo.getInstance((SoapObject) soapObject.getProperty("captchaVerifyInfo"));
                }
            }
            catch (RuntimeException e)
            {
            }
        String newOutAccountBankID = null;
        try
            {
                if (soapObject.getProperty("outAccountBankID") != null)
                {
                    newOutAccountBankID = soapObject.getProperty("outAccountBankID").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newInAccountBankID = null;
        try
            {
                if (soapObject.getProperty("inAccountBankID") != null)
                {
                    newInAccountBankID = soapObject.getProperty("inAccountBankID").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        // The amount defaults to 0 rather than null because it is a primitive double.
        double newTransAmount = 0;
        try
            {
                if (soapObject.getProperty("transAmount") != null)
                {
                    // Text that is not a number throws NumberFormatException, a RuntimeException,
                    // so the amount stays 0. For example, "12.5" parses to 12.5, but "12,5" leaves
                    // the amount at 0.
                    newTransAmount = java.lang.Double.parseDouble(soapObject.getProperty("transAmount").toString());
                }
            }
            catch (RuntimeException e)
            {
            }
        String newOutAccountNo = null;
        try
            {
                if (soapObject.getProperty("outAccountNo") != null)
                {
                    newOutAccountNo = soapObject.getProperty("outAccountNo").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newInAccountNo = null;
        try
            {
                if (soapObject.getProperty("inAccountNo") != null)
                {
                    newInAccountNo = soapObject.getProperty("inAccountNo").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newTransTypeID = null;
        try
            {
                if (soapObject.getProperty("transTypeID") != null)
                {
                    newTransTypeID = soapObject.getProperty("transTypeID").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newTransferMemo = null;
        try
            {
                if (soapObject.getProperty("transferMemo") != null)
                {
                    newTransferMemo = soapObject.getProperty("transferMemo").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newTAC = null;
        try
            {
                if (soapObject.getProperty("TAC") != null)
                {
                    newTAC = soapObject.getProperty("TAC").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newCardMemo = null;
        try
            {
                if (soapObject.getProperty("cardMemo") != null)
                {
                    newCardMemo = soapObject.getProperty("cardMemo").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newCardTransSno = null;
        try
            {
                if (soapObject.getProperty("cardTransSno") != null)
                {
                    newCardTransSno = soapObject.getProperty("cardTransSno").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        RequestInfo newRequestInfo = null;
        try
            {
                if (soapObject.getProperty("requestInfo") != null)
                {
                    newRequestInfo = RequestInfo.getInstance((SoapObject) soapObject.getProperty("requestInfo"));
                }
            }
            catch (RuntimeException e)
            {
            }
        String newTransactionID = null;
        try
            {
                if (soapObject.getProperty("transactionID") != null)
                {
                    newTransactionID = soapObject.getProperty("transactionID").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        OrderItem[] newOrderItems = null;
        try
            {
                if (soapObject.getProperty("orderItems") != null)
                {
                    // Expects the orderItems container written by toSoapObject and reads its
                    // children by position, not by name.
                    SoapObject arrayOrderItems = (SoapObject) soapObject.getProperty("orderItems");
                    java.util.ArrayList<SoapObject> arrayListOrderItems = new java.util.ArrayList<SoapObject>();
                    for (int counter = 0; counter < arrayOrderItems.getPropertyCount(); counter++)
                    {
                        // If any child is not a SoapObject, the cast throws and newOrderItems
                        // stays null, because the array is only created after this loop finishes.
                        arrayListOrderItems.add((SoapObject) arrayOrderItems.getProperty(counter));
                    }
                    // From here on the array is already assigned. If OrderItem.getInstance throws
                    // a RuntimeException part way through, the result keeps the entries filled so
                    // far and null in the remaining slots.
                    newOrderItems = new OrderItem[arrayListOrderItems.size()];
                    for (int counter = 0; counter < arrayListOrderItems.size(); counter++)
                    {
                        newOrderItems[counter] = OrderItem.getInstance(arrayListOrderItems.get(counter));
                    }
                }
            }
            catch (RuntimeException e)
            {
            }
        String newCardType = null;
        try
            {
                if (soapObject.getProperty("cardType") != null)
                {
                    newCardType = soapObject.getProperty("cardType").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newCreditCardType = null;
        try
            {
                if (soapObject.getProperty("creditCardType") != null)
                {
                    newCreditCardType = soapObject.getProperty("creditCardType").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newDeviceID = null;
        try
            {
                if (soapObject.getProperty("deviceID") != null)
                {
                    newDeviceID = soapObject.getProperty("deviceID").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        String newDeviceType = null;
        try
            {
                if (soapObject.getProperty("deviceType") != null)
                {
                    newDeviceType = soapObject.getProperty("deviceType").toString();
                }
            }
            catch (RuntimeException e)
            {
            }
        // The arguments follow the constructor order, inherited fields first and the five added
        // fields last, which is not the order in which they were read. Swapping two strings of the
        // same type here would still compile.
        NewPaymentTransferRequestInfo result = new NewPaymentTransferRequestInfo(
                        newOrderID,
                        newOrderDateTime,
                        newCmCardID,
                        newCaptchaVerifyInfo,
                        newOutAccountBankID,
                        newInAccountBankID,
                        newTransAmount,
                        newOutAccountNo,
                        newInAccountNo,
                        newTransTypeID,
                        newTransferMemo,
                        newTAC,
                        newCardMemo,
                        newCardTransSno,
                        newRequestInfo,
                        newTransactionID,
                        newOrderItems,
                        newCardType,
                        newCreditCardType,
                        newDeviceID,
                        newDeviceType,
                        newTransdate,
                        newTranstime,
                        newPnrversion,
                        newTotalprice,
                        newDecipherText
            );
        // Fields whose properties were absent or could not be converted come back null, or 0 for
        // the amount, so callers cannot tell a field that was sent empty from one that failed to
        // parse.
        return result;
    }

}
