package ecom.thsr.common;

/**
 * The values are not contiguous: XCARD is "8".
 */
public class PaymentTypeCode {
    public static String CASH = "0"; // 現場付款
    public static String CREDITCARD = "1"; // 信用卡
    public static String XCARD = "8"; // X CARD
}
