/*
 * Holds six values for one order entry (two strings, two doubles and two ints) and converts them
 * to and from a ksoap2 SoapObject named OrderItem in the payment service namespace. toSoapObject
 * and getInstance use the same six property names, so an item written by one can be read back by
 * the other, with the numbers carried as strings. equals and hashCode cover all six fields and use
 * per-instance reentrancy guards, hence synchronized.
 */
package tw.com.norneria.PaymentService;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("serial")
public class OrderItem implements Serializable {
    public OrderItem() {
    }

    /**
     * Stores the arguments as given with no checks, so negative counts or fees and NaN prices are
     * kept.
     */
    public OrderItem(String itemID, String itemName, double itemPrice,
                     int itemCount, double itemOrgPrice, int itemFee) {
        this.itemID = itemID;
        this.itemName = itemName;
        this.itemPrice = itemPrice;
        this.itemCount = itemCount;
        this.itemOrgPrice = itemOrgPrice;
        this.itemFee = itemFee;
    }
    private String itemID;

    private String itemName;

    private double itemPrice;

    private int itemCount;

    private double itemOrgPrice;

    private int itemFee;

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public double getItemOrgPrice() {
        return itemOrgPrice;
    }

    public void setItemOrgPrice(double itemOrgPrice) {
        this.itemOrgPrice = itemOrgPrice;
    }

    public int getItemFee() {
        return itemFee;
    }

    public void setItemFee(int itemFee) {
        this.itemFee = itemFee;
    }

    /**
     * Holds the object under comparison while equals runs, so a re-entrant call answers by
     * identity instead of recursing; it is cleared before equals returns.
     */
    private Object __equalsCalc = null;

    /**
     * Both strings must be null on both sides or equal by String.equals, and all four numbers must
     * match with ==. Because the doubles are compared with ==, a NaN price makes two distinct
     * items unequal even when every other field matches.
     */
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof OrderItem))
            return false;
        OrderItem other = (OrderItem)obj;
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
         _equals =
                 ((this.itemID == null && other.getItemID() == null) ||
                        (this.itemID != null &&
                         this.itemID.equals(other.getItemID()))) &&
                        ((this.itemName == null && other.getItemName() == null) ||
                         (this.itemName != null &&
                          this.itemName.equals(other.getItemName()))) &&
                        this.itemPrice == other.getItemPrice() &&
                        this.itemCount == other.getItemCount() &&
                        this.itemOrgPrice == other.getItemOrgPrice() &&
                        this.itemFee == other.getItemFee();
        
         __equalsCalc = null;
         return _equals;
     }

    /**
     * Set during hashCode so that a re-entrant call returns 0 instead of looping.
     */
    private boolean __hashCodeCalc = false;

    /**
     * Sums a base of 1 with each field's hash and skips null strings; overflow wraps. For example,
     * a null ID and name, prices of 0.0, a count of 2 and a fee of 3 give 1 + 0 + 0 + 2 + 0 + 3 =
     * 6, because Double's hash of 0.0 is 0.
     */
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = 1;
        if (getItemID() != null) {
            _hashCode += getItemID().hashCode();
        }
        if (getItemName() != null) {
            _hashCode += getItemName().hashCode();
        }
        _hashCode += new Double(getItemPrice()).hashCode();
        _hashCode += getItemCount();
        _hashCode += new Double(getItemOrgPrice()).hashCode();
        _hashCode += getItemFee();
        __hashCodeCalc = false;
        return _hashCode;
    }
    
    /**
     * Writes all six properties in a fixed order. Strings are added as they are, even when null,
     * and numbers through toString, so a count of 3 becomes "3" and a price of 99.5 becomes
     * "99.5".
     */
    public SoapObject toSoapObject() {
        String namespace = "http://norneria.com.tw/PaymentService/";
        String objectName = "OrderItem";
        SoapObject serializeSoap = new SoapObject(namespace, objectName);
        
        PropertyInfo propertyInfo;
        /* -- itemID --  */
        propertyInfo = new PropertyInfo();
        propertyInfo.setName("itemID");
        propertyInfo.setValue(this.getItemID());
        serializeSoap.addProperty(propertyInfo);

        /* -- itemName --  */
        propertyInfo = new PropertyInfo();
        propertyInfo.setName("itemName");
        propertyInfo.setValue(this.getItemName());
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("itemPrice");
        propertyInfo.setValue(Double.toString(this.getItemPrice()));
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("itemCount");
        propertyInfo.setValue(Integer.toString(this.getItemCount()));
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("itemOrgPrice");
        propertyInfo.setValue(Double.toString(this.getItemOrgPrice()));
        serializeSoap.addProperty(propertyInfo);

        propertyInfo = new PropertyInfo();
        propertyInfo.setName("itemFee");
        propertyInfo.setValue(Integer.toString(this.getItemFee()));
        serializeSoap.addProperty(propertyInfo);
        return serializeSoap;
    }
    
    /**
     * Returns null for a null input. Otherwise it reads each property in its own try block, so a
     * missing or malformed property leaves only that field at null or 0. The other fields are
     * still read.
     */
    public static OrderItem getInstance(SoapObject soapObject) {
        if (soapObject == null) {
            return null;
        }
        /* -- itemID --  */
        String itemID = null;
        try{ 
            if(soapObject.getProperty("itemID") != null)
            {
                itemID = soapObject.getProperty("itemID").toString();
            }
        }catch(RuntimeException runtimeException){}

        /* -- itemName --  */
        String itemName = null;
        try { 
            if(soapObject.getProperty("itemName") != null)
            {
                itemName = soapObject.getProperty("itemName").toString();
            }
        }catch(RuntimeException runtimeException){}

        /* -- itemPrice --  */
        double itemPrice = 0;
        try { 
            if(soapObject.getProperty("itemPrice") != null)
            {
                // A non-numeric price throws NumberFormatException, which is caught and leaves
                // itemPrice at 0.
                itemPrice = Double.parseDouble(soapObject.getProperty("itemPrice").toString());
            }
        }catch(RuntimeException runtimeException){}

        /* -- itemCount --  */
        int itemCount = 0;
        try { 
            if(soapObject.getProperty("itemCount") != null)
            {
                // parseInt rejects decimal text, so a count sent as "2.0" becomes 0, while "2"
                // gives 2.
                itemCount = Integer.parseInt(soapObject.getProperty("itemCount").toString());
            }
        }catch(RuntimeException runtimeException){}

        /* -- itemOrgPrice --  */
        double itemOrgPrice = 0;
        try { 
            if(soapObject.getProperty("itemOrgPrice") != null)
            {
                itemOrgPrice = Double.parseDouble(soapObject.getProperty("itemOrgPrice").toString());
            }
        }catch(RuntimeException runtimeException){}

        /* -- itemFee --  */
        int itemFee = 0;
        try { 
            if(soapObject.getProperty("itemFee") != null)
            {
                itemFee = Integer.parseInt(soapObject.getProperty("itemFee").toString());
            }
        }catch(RuntimeException runtimeException){}

        // The arguments are passed in the six-argument constructor's order.
        return new OrderItem(itemID, itemName, itemPrice, itemCount, itemOrgPrice, itemFee);
    }
    
}
