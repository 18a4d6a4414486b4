/*
 * Single-letter string codes for the client's mobile platform, five platforms each with a distinct
 * letter.
 */
package ecom.thsr.common;

public class PhoneType {
    public static String IPHONE = "I";
    public static String ANDROID = "A";
    public static String WINDOWSPHONE = "P";
    public static String WINDOWSMOBILE = "M";
    public static String SYMBIAN = "S";
}
