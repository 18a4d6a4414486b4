/*
 * Carriage class as digit strings, compared as strings rather than numbers.
 */
package ecom.thsr.common;

public class CarriageCategoryCode {
    public static String STANDARD = "0"; //標準車廂
    public static String BUSINESS = "1"; //商務車廂
}
