/*
 * Parses a parameter-sync JSON response into flat string fields plus two arrays of nested records.
 * fromJSON takes resultCode from the outer object, parses the resultValue string as its own JSON
 * object, and copies each scalar key only when it is present, so absent keys leave their fields
 * null. The syroRexReturnCodes and messages arrays are built by SyroRexReturnCode.fromJSONToArr
 * and PublishMessage.fromJSONToArr, and a null from either is reported through resultCode.
 * Exceptions are caught and turned into ResultCode.JSON_JSONEXCEPTION, and the partly filled
 * object is still returned.
 */
package ecom.thsr.valueobject;

import ecom.thsr.common.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncParameterResult {


    public String nakStn;
    public String milStn;
    public String chaStn;
    public String yulStn;

    /**
     * Every scalar value here is kept as the raw string from the response; nothing is converted to
     * numbers, dates or booleans, so callers parse them as needed.
     */
    public String parameterVersion;
    public String previousQueryMinute;
    public String nextQueryMinute;


    public String earlyBirdLeadingDay;
    public String specialDate;
    public String waitingTimeout;
    public String getTicketRule;
    public String creditCardIsPayable;

    public String bookingLeadingMinute;
    public String storeIdI;
    public String storeIdA;
    public String vendorIdI;
    public String vendorIdA;

    /**
     * Null when the key is missing or when its array could not be parsed; the two cases differ
     * only in resultCode.
     */
    public SyroRexReturnCode[] syroRexReturnCodes;
    /**
     * Filled from the JSON key "messages", not "publishMessages".
     */
    public PublishMessage[] publishMessages;
    /**
     * Starts as the server's resultCode and is overwritten by a local ResultCode constant on any
     * parse failure below.
     */
    public String resultCode;


    public SyncParameterResult() {
    }


    public static SyncParameterResult fromJSON(String jsonString) {
        SyncParameterResult oSyncParameterResult = new SyncParameterResult();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("resultCode")) {
                oSyncParameterResult.resultCode = jsonObject.getString("resultCode");
            }

            if (jsonObject.has("resultValue")) {
                // resultValue is fetched as a string and parsed into a second JSONObject, so it
                // must be JSON object text; anything else throws and lands in the JSONException
                // handler.
                JSONObject resultValueJson = new JSONObject(jsonObject.getString("resultValue"));

                // The scalar keys are read independently with getString; their order has no effect
                // because none depends on another.
                if (resultValueJson.has("nakStn")) {
                    oSyncParameterResult.nakStn = resultValueJson.getString("nakStn");
                }

                if (resultValueJson.has("milStn")) {
                    oSyncParameterResult.milStn = resultValueJson.getString("milStn");
                }

                if (resultValueJson.has("chaStn")) {
                    oSyncParameterResult.chaStn = resultValueJson.getString("chaStn");
                }

                if (resultValueJson.has("yulStn")) {
                    oSyncParameterResult.yulStn = resultValueJson.getString("yulStn");
                }

                if (resultValueJson.has("parameterVersion")) {
                    oSyncParameterResult.parameterVersion = resultValueJson.getString("parameterVersion");
                }

                if (resultValueJson.has("earlyBirdLeadingDay")) {
                    oSyncParameterResult.earlyBirdLeadingDay = resultValueJson.getString("earlyBirdLeadingDay");
                }

                if (resultValueJson.has("specialDate")) {
                    oSyncParameterResult.specialDate = resultValueJson.getString("specialDate");
                }

                if (resultValueJson.has("waitingTimeout")) {
                    oSyncParameterResult.waitingTimeout = resultValueJson.getString("waitingTimeout");
                }

                if (resultValueJson.has("getTicketRule")) {
                    oSyncParameterResult.getTicketRule = resultValueJson.getString("getTicketRule");
                }

                if (resultValueJson.has("creditCardIsPayable")) {
                    oSyncParameterResult.creditCardIsPayable = resultValueJson.getString("creditCardIsPayable");
                }

                if (resultValueJson.has("previousQueryMinute")) {
                    oSyncParameterResult.previousQueryMinute = resultValueJson.getString("previousQueryMinute");
                }

                if (resultValueJson.has("nextQueryMinute")) {
                    oSyncParameterResult.nextQueryMinute = resultValueJson.getString("nextQueryMinute");
                }

                if (resultValueJson.has("storeIdI")) {
                    oSyncParameterResult.storeIdI = resultValueJson.getString("storeIdI");
                }

                if (resultValueJson.has("storeIdA")) {
                    oSyncParameterResult.storeIdA = resultValueJson.getString("storeIdA");
                }

                if (resultValueJson.has("vendorIdI")) {
                    oSyncParameterResult.vendorIdI = resultValueJson.getString("vendorIdI");
                }

                if (resultValueJson.has("vendorIdA")) {
                    oSyncParameterResult.vendorIdA = resultValueJson.getString("vendorIdA");
                }

                if (resultValueJson.has("bookingLeadingMinute")) {
                    oSyncParameterResult.bookingLeadingMinute = resultValueJson.getString("bookingLeadingMinute");
                }

                // Parsed after all the scalars, so on failure the scalar fields are already
                // populated when the early return hands the object back.
                if (resultValueJson.has("syroRexReturnCodes")) {
                    oSyncParameterResult.syroRexReturnCodes = SyroRexReturnCode.fromJSONToArr(resultValueJson, "syroRexReturnCodes");
                    if (oSyncParameterResult.syroRexReturnCodes == null) {
                        oSyncParameterResult.resultCode = ResultCode.HITRUSTRETURNCODE_EXCEPTION;
                        return oSyncParameterResult;
                    }
                }

                if (resultValueJson.has("messages")) {
                    oSyncParameterResult.publishMessages = PublishMessage.fromJSONToArr(resultValueJson, "messages");
                    // This is the final step, so no early return is needed; the object falls
                    // through to the return below with publishMessages null.
                    if (oSyncParameterResult.publishMessages == null) {
                        oSyncParameterResult.resultCode = ResultCode.PUBLISHMESSAGE_EXCEPTION;
                    }
                }


            }

        } catch (JSONException e) {
            System.out.println(e.toString());
            oSyncParameterResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
        } catch (Exception e) {
            System.out.println(e.toString());
            oSyncParameterResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
        }
        return oSyncParameterResult;
    }


}
