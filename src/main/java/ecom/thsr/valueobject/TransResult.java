/*
 * Parses a transaction JSON response into status text, a PNR record, ticket and QR zip arrays, and
 * two booking strings. fromJSON reads resultCode, parses the resultValue string as a nested
 * object, then builds pnrRecord, tickets and qrCodeZip in that order. It stops at the first one
 * that comes back null and records a matching ResultCode constant. Exceptions set
 * ResultCode.JSON_JSONEXCEPTION, and an object is always returned.
 */
package ecom.thsr.valueobject;

import ecom.thsr.common.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class TransResult {
    public String dataStatus;
    public String dataStatusMessage;
    public PnrRecord pnrRecord;
    /**
     * Filled from the JSON key "ticketings".
     */
    public Ticket[] tickets;
    /**
     * Filled from the JSON key "zips".
     */
    public QrCodeZip[] qrCodeZip;
    /**
     * Read from the key "bookingDatetime", with a lower-case t.
     */
    public String bookingDateTime;
    public String trainInterval;
    public String resultCode;

    public TransResult() {
    }

    public static TransResult fromJSON(String jsonString) {
        TransResult oTransResult = new TransResult();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("resultCode")) {
                oTransResult.resultCode = jsonObject.getString("resultCode");
            }

            if (jsonObject.has("resultValue")) {
                JSONObject resultValueJson = new JSONObject(jsonObject.getString("resultValue"));
                if (resultValueJson.has("dataStatus")) {
                    oTransResult.dataStatus = resultValueJson.getString("dataStatus");
                }
                if (resultValueJson.has("dataStatusMessage")) {
                    oTransResult.dataStatusMessage = resultValueJson.getString("dataStatusMessage");
                }
                if (resultValueJson.has("pnrRecord")) {
                    // pnrRecord is passed on as a string to PnrRecord.fromJSON, and a null result
                    // counts as failure; the early return then leaves tickets, zips and the
                    // booking strings unset.
                    oTransResult.pnrRecord = PnrRecord.fromJSON(resultValueJson.getString("pnrRecord"));
                    if (oTransResult.pnrRecord == null) {
                        oTransResult.resultCode = ResultCode.PNRRECORD_EXCEPTION;
                        return oTransResult;
                    }

                }
                if (resultValueJson.has("ticketings")) {
                    oTransResult.tickets = Ticket.fromJSONToArr(resultValueJson, "ticketings");
                    if (oTransResult.tickets == null) {
                        oTransResult.resultCode = ResultCode.TICKET_EXCEPTION;
                        return oTransResult;
                    }
                }

                // Because each nested part returns early on failure, bookingDateTime and
                // trainInterval are set only when every nested part parsed.
                if (resultValueJson.has("zips")) {
                    oTransResult.qrCodeZip = QrCodeZip.fromJSONToArr(resultValueJson, "zips");
                    if (oTransResult.qrCodeZip == null) {
                        oTransResult.resultCode = ResultCode.QRCODEZIP_EXCEPTION;
                        return oTransResult;
                    }
                }
                if (resultValueJson.has("bookingDatetime")) {
                    oTransResult.bookingDateTime = resultValueJson.getString("bookingDatetime");
                }
                if (resultValueJson.has("trainInterval")) {
                    oTransResult.trainInterval = resultValueJson.getString("trainInterval");
                }


            }
        } catch (JSONException e) {
            System.out.println(e.toString());
            oTransResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
        } catch (Exception e) {
            System.out.println(e.toString());
            oTransResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
        }
        return oTransResult;
    }


}
