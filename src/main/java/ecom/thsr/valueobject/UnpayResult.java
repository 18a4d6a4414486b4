/*
 * Parses a JSON response about an unpaid or refundable booking into status text, flags, refund
 * segments, a PNR record, tickets and QR zips. fromJSON takes the raw response plus pnrState,
 * which decides whether the refund list is parsed as RefundSegements or RefundSegement. PNR and
 * ticket failures stop parsing early with a ResultCode constant, and a zips failure only sets the
 * code. Any exception sets ResultCode.JSON_JSONEXCEPTION, and an object is returned in every case.
 */
package ecom.thsr.valueobject;

import ecom.thsr.common.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class UnpayResult {

    public String dataStatus;
    public String dataStatusMessage;
    public Ticket[] tickets;
    public QrCodeZip[] qrCodeZip;
    public String resultCode;
    /**
     * Written from both unpayFlag and refundFlag; when both keys exist, the later refundFlag value
     * is the one kept.
     */
    public boolean unPayFlag;
    /**
     * Like the flags above, true only for the exact string "1" and false when the key is absent.
     */
    public boolean isEnabled;
    public PnrRecord pnrRecord;
    public RefundSegements[] refundSegements;
    public RefundSegement[] refundSegement;

    public UnpayResult() {
    }

    /**
     * pnrState is used only when a non-empty refundSegements value is present; a null pnrState
     * then throws on equals and ends as ResultCode.JSON_JSONEXCEPTION.
     */
    public static UnpayResult fromJSON(String jsonString, String pnrState) {
        UnpayResult oUnpayResult = new UnpayResult();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("resultCode")) {
                oUnpayResult.resultCode = jsonObject.getString("resultCode");
            }
            if (jsonObject.has("resultValue")) {
                JSONObject resultValueJson = new JSONObject(jsonObject.getString("resultValue"));
                if (resultValueJson.has("dataStatus")) {
                    oUnpayResult.dataStatus = resultValueJson.getString("dataStatus");
                }
                if (resultValueJson.has("dataStatusMessage")) {
                    oUnpayResult.dataStatusMessage = resultValueJson.getString("dataStatusMessage");
                }

                if (resultValueJson.has("unpayFlag")) {
                    if (resultValueJson.getString("unpayFlag").equals("1")) {
                        oUnpayResult.unPayFlag = true;
                    } else {
                        oUnpayResult.unPayFlag = false;
                    }
                }

                if (resultValueJson.has("refundFlag")) {
                    if (resultValueJson.getString("refundFlag").equals("1")) {
                        oUnpayResult.unPayFlag = true;
                    } else {
                        oUnpayResult.unPayFlag = false;
                    }
                }

                if (resultValueJson.has("isEnabled")) {
                    if (resultValueJson.getString("isEnabled").equals("1")) {
                        oUnpayResult.isEnabled = true;
                    } else {
                        oUnpayResult.isEnabled = false;
                    }
                }

                if (resultValueJson.has("refundSegements")) {
                    // Empty text and "[]" are skipped, leaving both refund arrays null.
                    if (resultValueJson.getString("refundSegements") != null && !resultValueJson.getString("refundSegements").equals("") && !resultValueJson.getString("refundSegements").equals("[]")) {
                        // An empty pnrState fills refundSegements and any other value fills
                        // refundSegement, so at most one of the two arrays is set.
                        if (pnrState.equals("")) {
                            // substring drops two characters from each end before parsing, so
                            // [{"a":1}] becomes "a":1. A value shorter than four characters, such
                            // as [1], makes substring throw and ends in
                            // ResultCode.JSON_JSONEXCEPTION.
                            oUnpayResult.refundSegements = RefundSegements.parseStr(resultValueJson.getString("refundSegements").substring(2, resultValueJson.getString("refundSegements").length() - 2));
                        } else {
                            oUnpayResult.refundSegement = RefundSegement.parseStr(resultValueJson.getString("refundSegements").substring(2, resultValueJson.getString("refundSegements").length() - 2));
                        }
                    }
                }

                // Refund data is parsed before pnrRecord, so it stays filled even when the PNR
                // check below returns early.
                if (resultValueJson.has("pnrRecord")) {
                    oUnpayResult.pnrRecord = PnrRecord.fromJSON(resultValueJson.getString("pnrRecord"));
                    if (oUnpayResult.pnrRecord == null) {
                        oUnpayResult.resultCode = ResultCode.PNRRECORD_EXCEPTION;
                        return oUnpayResult;
                    }

                }

                if (resultValueJson.has("ticketings")) {
                    oUnpayResult.tickets = Ticket.fromJSONToArr(resultValueJson, "ticketings");
                    if (oUnpayResult.tickets == null) {
                        oUnpayResult.resultCode = ResultCode.TICKET_EXCEPTION;
                        return oUnpayResult;
                    }
                }

                if (resultValueJson.has("zips")) {
                    oUnpayResult.qrCodeZip = QrCodeZip.fromJSONToArr(resultValueJson, "zips");
                    if (oUnpayResult.qrCodeZip == null) {
                        // This is the final step, so the code is set without an early return and
                        // the object falls through to the return below.
                        oUnpayResult.resultCode = ResultCode.QRCODEZIP_EXCEPTION;
                    }
                }
            }
        } catch (JSONException e) {
            System.out.println(e.toString());
            oUnpayResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
        } catch (Exception e) {
            System.out.println(e.toString());
            oUnpayResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
        }
        return oUnpayResult;
    }

}
