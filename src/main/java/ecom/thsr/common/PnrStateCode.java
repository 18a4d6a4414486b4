/*
 * Booking states as the digit strings "0" through "5", one per state, compared with equals rather
 * than numerically.
 */
package ecom.thsr.common;

public class PnrStateCode {
    public static String NO_PAY = "0"; // 尚未付款
    public static String CANCEL_BOOKING = "1"; // 已取消訂位
    public static String NO_GETTICKET = "2"; // 尚未取票
    public static String UNPAY = "3"; // 改票未付清
    public static String GETTICKET = "4"; // 已取票
    public static String REFUNDTICKET = "5"; // 已退票
}
