/*
 * Two-letter codes choosing HTTP POST, HTTP GET or web service as the connection method.
 */
package ecom.thsr.common;

public class ConnectType {
    
    public static String HTTP_POST = "HP";
    public static String HTTP_GET = "HG";
    public static String WEB_SERVICE = "WS";
}
