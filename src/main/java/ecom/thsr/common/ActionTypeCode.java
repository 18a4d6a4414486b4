/*
 * Single-letter codes for the four ticket actions: book, pay, collect ticket, refund.
 */
package ecom.thsr.common;

public class ActionTypeCode {
    public static String BOOKING   = "B"; //訂位
    public static String PAYMENT   = "P"; //付款
    public static String GETTICKET = "G"; //取票
    public static String REFUND    = "R"; //退票
}
