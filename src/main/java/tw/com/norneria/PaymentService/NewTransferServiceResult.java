/*
 * Extends the transfer result carried by the payment SOAP service with one extra string,
 * returnJsonStr, and converts the whole record to and from ksoap2 SoapObject trees. toSoapObject
 * writes returnJsonStr first, then the nested PaymentResult if there is one, then the inherited
 * fields under the element names the service expects. getInstance_2 does the reverse: it reads
 * each property on its own and falls back to null or 0 when one is missing or unreadable. equals
 * and hashCode add the new field to the superclass versions and use per-instance reentrancy
 * guards, which is why both are synchronized.
 */
package tw.com.norneria.PaymentService;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("serial")
public class NewTransferServiceResult extends TransferServiceResult
    implements Serializable {
    
    /* ---constructor---*/
    public NewTransferServiceResult() {
    }

    /**
     * Passes the eighteen inherited values to the superclass constructor in the order they arrive
     * and keeps only returnJsonStr here. getInstance_2 calls this constructor positionally, so any
     * change to the parameter order must be made there too.
     */
    public NewTransferServiceResult(PaymentResult result, String vendorID,
                         String orderID, String orderDateTime,
                         String transSeq, String bankTransSeq,
                         String bankProcTime, String bankResultCode,
                         String bankResultMessaage, double transAmount,
                         int transFee, double orgTransAmount,
                         String cardClass, String transferClass,
                         String accessNum, String batchNum,
                         String terminalNum, String transactionID,
                         String returnJsonStr) {
        super(result, vendorID, orderID, orderDateTime, transSeq, bankTransSeq,
              bankProcTime, bankResultCode, bankResultMessaage, transAmount,
              transFee, orgTransAmount, cardClass, transferClass, accessNum,
              batchNum, terminalNum, transactionID);
        this.returnJsonStr = returnJsonStr;
    }

    /**
     * Extra payload carried alongside the inherited transfer fields. It may be null, and equals
     * then matches it only against another null.
     */
    private String returnJsonStr;

    public String getReturnJsonStr() {
        return returnJsonStr;
    }

    public void setReturnJsonStr(String returnJsonStr) {
        this.returnJsonStr = returnJsonStr;
    }

    /**
     * Holds the object this instance is currently being compared with. If equals is re-entered on
     * this instance before the first call finishes, it gives an identity answer instead of
     * recursing again. The field is set back to null before equals returns.
     */
    private Object __equalsCalc = null;
    /**
     * Two objects are equal when the superclass comparison succeeds and returnJsonStr is null on
     * both or equal by String.equals. A re-entrant call returns true only for the exact object
     * already under comparison, which cuts cycles short. synchronized stops two concurrent
     * comparisons on one instance from overwriting each other's guard value.
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof NewTransferServiceResult)) return false;
        NewTransferServiceResult other = (NewTransferServiceResult) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Null-safe string check: null matches only null, and a non-null value is compared with
        // String.equals. For example, "{}" against null gives false, and null against null gives
        // true.
        _equals = super.equals(other) && 
            ((this.returnJsonStr==null && other.getReturnJsonStr()==null) || 
             (this.returnJsonStr!=null &&
              this.returnJsonStr.equals(other.getReturnJsonStr())));
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set while hashCode runs, so a re-entrant call returns 0 instead of recursing.
     */
    private boolean __hashCodeCalc = false;
    /**
     * Adds the string's hash to the superclass hash, and int overflow wraps silently. A null
     * returnJsonStr adds nothing, so such an object hashes to exactly the superclass value.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = super.hashCode();
        if (getReturnJsonStr() != null) {
            _hashCode += getReturnJsonStr().hashCode();
        }
        // Clearing the flag here matters; if it stayed set, every later call would return 0.
        __hashCodeCalc = false;
        return _hashCode;
    }

    /**
     * Builds a SoapObject named NewTransferServiceResult in the service namespace. The property
     * order is fixed: returnJsonStr, then result, then the inherited fields. Numbers are written
     * as decimal strings, so a transAmount of 1500 becomes "1500.0" and a transFee of 15 becomes
     * "15".
     */
    public SoapObject toSoapObject() {
        String namespace = "http://norneria.com.tw/PaymentService/";
        String objectName = "NewTransferServiceResult";
        SoapObject serializeSoap = new SoapObject(namespace, objectName);
        
        PropertyInfo propertyInfo;
        /* -- returnJsonStr --  */
        propertyInfo = new PropertyInfo();
        // returnJsonStr is added even when its value is null, unlike result below.
        propertyInfo.setName("returnJsonStr");
        propertyInfo.setValue(this.getReturnJsonStr());
        serializeSoap.addProperty(propertyInfo);
        
        // The nested result is serialized by its own toSoapObject and left out entirely when null.
        // getInstance_2 then finds no usable "result" value and leaves it null, so a round trip
        // keeps the null.
        PaymentResult result = this.getResult();
        if (result != null) {
            propertyInfo = new PropertyInfo();
            propertyInfo.setName("result");
            propertyInfo.setValue(result.toSoapObject());
            serializeSoap.addProperty(propertyInfo);

        }

        // From here on the inherited string fields are added even when null, each under the name
        // getInstance_2 looks up.
        propertyInfo = new PropertyInfo();
        propertyInfo.setName("vendorID");
        propertyInfo.setValue(this.getVendorID());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("orderID");
        propertyInfo.setValue(this.getOrderID());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("orderDateTime");
        propertyInfo.setValue(this.getOrderDateTime());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("transSeq");
        propertyInfo.setValue(this.getTransSeq());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("bankTransSeq");
        propertyInfo.setValue(this.getBankTransSeq());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("bankProcTime");
        propertyInfo.setValue(this.getBankProcTime());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("bankResultCode");
        propertyInfo.setValue(this.getBankResultCode());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("bankResultMessaage");
        propertyInfo.setValue(this.getBankResultMessaage());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("transAmount");
        // Double.toString switches to exponent form for large or small magnitudes, for example
        // "1.0E7" for ten million. Double.parseDouble in getInstance_2 reads that form back.
        propertyInfo.setValue(Double.toString(this.getTransAmount()));
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("transFee");
        propertyInfo.setValue(Integer.toString(this.getTransFee()));
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("orgTransAmount");
        propertyInfo.setValue(Double.toString(this.getOrgTransAmount()));
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("cardClass");
        propertyInfo.setValue(this.getCardClass());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("transferClass");
        propertyInfo.setValue(this.getTransferClass());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("accessNum");
        propertyInfo.setValue(this.getAccessNum());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("batchNum");
        propertyInfo.setValue(this.getBatchNum());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("terminalNum");
        propertyInfo.setValue(this.getTerminalNum());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("transactionID");
        propertyInfo.setValue(this.getTransactionID());
        serializeSoap.addProperty(propertyInfo);
        return serializeSoap;
    }

    /**
     * Returns the same object as getInstance_2 but typed as the superclass. Callers that need
     * getReturnJsonStr without a cast should call getInstance_2 directly.
     */
    public static TransferServiceResult getInstance(SoapObject soapObject) {
        return getInstance_2(soapObject);
    }    

    /**
     * Rebuilds an instance from a SoapObject and returns null for a null input. Each property is
     * read in its own try block, so a failure on one field affects only that field. Strings and
     * result stay null, numbers stay 0, and the other fields are still read.
     */
    public static NewTransferServiceResult getInstance_2(SoapObject soapObject) {
        if (soapObject == null) {
            return null;
        }
        /* -- returnJsonStr --   */
        String returnJsonStr = null;
        try { 
            // Any RuntimeException from the lookup or from toString is swallowed. The property
            // name must match the one toSoapObject writes, or the value is silently lost.
            if (soapObject.getProperty("returnJsonStr") != null) {
                returnJsonStr =
                        soapObject.getProperty("returnJsonStr").toString();
            } 
        } 
        catch (RuntimeException runtimeException) {}
        
        /* -- result -- */
        PaymentResult result = null;
        try { 
            if (soapObject.getProperty("result") != null) {
                // The cast needs the property to be a nested SoapObject. Any other value throws
                // ClassCastException, which is caught and leaves result null.
                result = PaymentResult.getInstance((SoapObject)soapObject.getProperty("result"));
            } 
        } 
        catch (RuntimeException runtimeException) {}

        /* -- vendorID -- */
        String vendorID = null;
        try { 
            if (soapObject.getProperty("vendorID") != null) {
                vendorID = soapObject.getProperty("vendorID").toString();
            } 
        }
        catch (RuntimeException runtimeException) {}

        /* -- orderID -- */
        String orderID = null;
        try { 
            if (soapObject.getProperty("orderID") != null) {
                orderID = soapObject.getProperty("orderID").toString();
            } 
        }
        catch (RuntimeException runtimeException) {}

        /* -- orderDateTime -- */
        String orderDateTime = null;
        try { 
            if (soapObject.getProperty("orderDateTime") != null) {
                orderDateTime =
                        soapObject.getProperty("orderDateTime").toString();
            } 
        }
        catch (RuntimeException runtimeException) {}

        /* -- transSeq -- */
        String transSeq = null;
        try { 
            if (soapObject.getProperty("transSeq") != null) {
                transSeq = soapObject.getProperty("transSeq").toString();
            } 
        } 
        catch (RuntimeException runtimeException) {}

        /* -- bankTransSeq -- */
        String bankTransSeq = null;
        try { 
            if (soapObject.getProperty("bankTransSeq") != null) {
                bankTransSeq =
                        soapObject.getProperty("bankTransSeq").toString();
            } 
        }  catch (RuntimeException runtimeException) {}

        /* -- bankProcTime -- */
        String bankProcTime = null;
        try { 
            if (soapObject.getProperty("bankProcTime") != null) {
                bankProcTime =
                        soapObject.getProperty("bankProcTime").toString();
            } 
        }  catch (RuntimeException runtimeException) {}

        /* -- bankResultCode -- */
        String bankResultCode = null;
        try { 
            if (soapObject.getProperty("bankResultCode") != null) {
                bankResultCode =
                        soapObject.getProperty("bankResultCode").toString();
            } 
        }  catch (RuntimeException runtimeException) {}

        /* -- bankResultMessaage -- */
        String bankResultMessaage = null;
        try { 
            if (soapObject.getProperty("bankResultMessaage") != null) {
                bankResultMessaage =
                        soapObject.getProperty("bankResultMessaage").toString();
            } 
        }  catch (RuntimeException runtimeException) {}

        /* -- transAmount -- */
        double transAmount = 0;
        try { 
            if (soapObject.getProperty("transAmount") != null) {
                // A string that Double.parseDouble rejects, such as "abc", throws
                // NumberFormatException. It is caught and transAmount stays 0, which looks the
                // same as a real amount of 0.
                transAmount =
                        Double.parseDouble(soapObject.getProperty("transAmount").toString());
            } 
        }  catch (RuntimeException runtimeException) {}

        /* -- transFee -- */
        int transFee = 0;
        try {
            if (soapObject.getProperty("transFee") != null) {
                // Integer.parseInt accepts only whole numbers: "15" gives 15, but "15.0" throws
                // and transFee stays 0.
                transFee =
                        Integer.parseInt(soapObject.getProperty("transFee").toString());
            }
        } catch (RuntimeException runtimeException) {
        }

        /* -- orgTransAmount -- */
        double orgTransAmount = 0;
        try { 
            if (soapObject.getProperty("orgTransAmount") != null) {
                // Uses the same rule as transAmount: text that won't parse leaves 0.
                orgTransAmount =
                        Double.parseDouble(soapObject.getProperty("orgTransAmount").toString());
            } 
        }  catch (RuntimeException runtimeException) {}

        /* -- cardClass -- */
        String cardClass = null;
        try { 
            if (soapObject.getProperty("cardClass") != null) {
                cardClass = soapObject.getProperty("cardClass").toString();
            } 
        } catch (RuntimeException runtimeException) {}

        /* -- transferClass -- */
        String transferClass = null;
        try { 
            if (soapObject.getProperty("transferClass") != null) {
                transferClass =
                        soapObject.getProperty("transferClass").toString();
            } 
        }  catch (RuntimeException runtimeException) {}

        /* -- accessNum -- */
        String accessNum = null;
        try { 
            if (soapObject.getProperty("accessNum") != null) {
                accessNum = soapObject.getProperty("accessNum").toString();
            } 
        } catch (RuntimeException runtimeException) {}

        /* -- batchNum -- */
        String batchNum = null;
        try { 
            if (soapObject.getProperty("batchNum") != null) {
                batchNum = soapObject.getProperty("batchNum").toString();
            } 
        } catch (RuntimeException runtimeException) {}

        /* -- terminalNum -- */
        String terminalNum = null;
        try { 
            if (soapObject.getProperty("terminalNum") != null) {
                terminalNum = soapObject.getProperty("terminalNum").toString();
            } 
        } catch (RuntimeException runtimeException) {}

        /* -- transactionID -- */
        String transactionID = null;
        try { 
            if (soapObject.getProperty("transactionID") != null) {
                transactionID =
                        soapObject.getProperty("transactionID").toString();
            } 
        } catch (RuntimeException runtimeException) {}

        // The arguments follow the constructor's order, with returnJsonStr last. That differs from
        // toSoapObject, which writes it first.
        return new NewTransferServiceResult(result, vendorID, orderID,
                                         orderDateTime, transSeq, bankTransSeq,
                                         bankProcTime, bankResultCode,
                                         bankResultMessaage, transAmount,
                                         transFee, orgTransAmount, cardClass,
                                         transferClass, accessNum, batchNum,
                                         terminalNum, transactionID,returnJsonStr);
    }

}
