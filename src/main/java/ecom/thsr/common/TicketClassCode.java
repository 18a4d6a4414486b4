/*
 * Single-letter ticket class strings; the two adult codes differ by trip, F for one way and R for
 * round trip.
 */
package ecom.thsr.common;

public class TicketClassCode {
    public static String ADULT_OUTBOUND = "F"; // 單程
    public static String ADULT_OUTBOUND_INBOUND = "R"; // 去回程
    public static String CHILD = "H"; // 孩童票
    public static String SENIOR = "E"; // 敬老票
    public static String DISABLED = "W"; // 愛心票
}
