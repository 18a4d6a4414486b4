/*
 * Builds an array of Ticket records from a named JSON array inside a given JSONObject.
 * fromJSONToArr walks the array in order, creates one Ticket per element and copies each key that
 * is present. Most keys are read as strings, transAmount is parsed to a double, and the nested
 * train string is handed to Train.fromJSON. The first exception anywhere discards all work and the
 * method returns null, which callers treat as a parse failure; a present but empty array yields a
 * zero-length array.
 */
package ecom.thsr.valueobject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ticket {
    public String actionDate;
    public String pnr;
    /**
     * Null when the ticket had no train key or when Train.fromJSON could not parse it; the ticket
     * itself is still kept in either case.
     */
    public Train train;
    public String ticketId;
    public String ticketNum;
    public String offpeakFlag;
    public String profile;
    public String ticketType;
    public String seatClass;
    public String carNo;
    public String rowNo;
    public String seatNo;
    /**
     * Defaults to 0.0 when transAmount is absent, which looks the same as a real zero amount.
     */
    public double transAmount;
    public String paymentType;
    public String reserveChannel;
    public String refundFee;
    public String customerId;
    public String customerLastName;
    public String customerFirstName;
    public String creditCardPromoted;
    public String memberId;
    public String promotionCode;
    public String bookingCityCode;
    public String splitState;

    public Ticket() {
    }

    public static Ticket[] fromJSONToArr(JSONObject jsonObject, String sKey) {
        // Stays null and is returned only when an exception is caught; a successful parse returns
        // oTickets from inside the try instead.
        Ticket[] tickets = null;
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(sKey);
            // Sized from the JSON length, so slot i always matches element i and no slot is left
            // null on success.
            Ticket[] oTickets = new Ticket[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                Ticket oTicket = new Ticket();
                JSONObject ticketJson = jsonArray.getJSONObject(i);

                if (ticketJson.has("actionDate")) {
                    oTicket.actionDate = ticketJson.getString("actionDate");
                }
                if (ticketJson.has("pnr")) {
                    oTicket.pnr = ticketJson.getString("pnr");
                }
                if (ticketJson.has("train")) {
                    // The nested train is read as a string and reparsed; a failure inside
                    // Train.fromJSON is caught there and returns null, so it does not abort this
                    // loop.
                    oTicket.train = Train.fromJSON(ticketJson.getString("train"));
                }
                if (ticketJson.has("ticketId")) {
                    oTicket.ticketId = ticketJson.getString("ticketId");
                }
                if (ticketJson.has("ticketNum")) {
                    oTicket.ticketNum = ticketJson.getString("ticketNum");
                }
                if (ticketJson.has("offpeakFlag")) {
                    oTicket.offpeakFlag = ticketJson.getString("offpeakFlag");
                }
                if (ticketJson.has("profile")) {
                    oTicket.profile = ticketJson.getString("profile");
                }
                if (ticketJson.has("ticketType")) {
                    oTicket.ticketType = ticketJson.getString("ticketType");
                }
                if (ticketJson.has("ticketType")) {
                    oTicket.ticketType = ticketJson.getString("ticketType");
                }
                if (ticketJson.has("seatClass")) {
                    oTicket.seatClass = ticketJson.getString("seatClass");
                }
                if (ticketJson.has("carNo")) {
                    oTicket.carNo = ticketJson.getString("carNo");
                }
                if (ticketJson.has("rowNo")) {
                    oTicket.rowNo = ticketJson.getString("rowNo");
                }
                if (ticketJson.has("seatNo")) {
                    oTicket.seatNo = ticketJson.getString("seatNo");
                }
                if (ticketJson.has("transAmount")) {
                    // The amount arrives as a string and is parsed here; text such as "12a" throws
                    // NumberFormatException, which the general handler catches, so the whole array
                    // becomes null.
                    oTicket.transAmount = Double.parseDouble(ticketJson.getString("transAmount"));
                }
                if (ticketJson.has("paymentType")) {
                    oTicket.paymentType = ticketJson.getString("paymentType");
                }
                if (ticketJson.has("reserveChannel")) {
                    oTicket.reserveChannel = ticketJson.getString("reserveChannel");
                }
                if (ticketJson.has("refundFee")) {
                    oTicket.refundFee = ticketJson.getString("refundFee");
                }
                if (ticketJson.has("customerId")) {
                    oTicket.customerId = ticketJson.getString("customerId");
                }
                if (ticketJson.has("customerLastName")) {
                    oTicket.customerLastName = ticketJson.getString("customerLastName");
                }
                if (ticketJson.has("customerFirstName")) {
                    oTicket.customerFirstName = ticketJson.getString("customerFirstName");
                }
                if (ticketJson.has("creditCardPromoted")) {
                    oTicket.creditCardPromoted = ticketJson.getString("creditCardPromoted");
                }
                if (ticketJson.has("memberId")) {
                    oTicket.memberId = ticketJson.getString("memberId");
                }
                if (ticketJson.has("promotionCode")) {
                    oTicket.promotionCode = ticketJson.getString("promotionCode");
                }
                if (ticketJson.has("bookingCityCode")) {
                    oTicket.bookingCityCode = ticketJson.getString("bookingCityCode");
                }
                if (ticketJson.has("splitState")) {
                    oTicket.splitState = ticketJson.getString("splitState");
                }
                oTickets[i] = oTicket;
            }
            return oTickets;
        } catch (JSONException e) {
            System.out.println(e.toString());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return tickets;
    }
}
