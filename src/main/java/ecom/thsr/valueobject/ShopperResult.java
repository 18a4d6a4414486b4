/*
 * Turns a JSON response string into a ShopperResult holding availability, train and passenger
 * arrays, and captcha data. fromJSON reads the top-level resultCode, then parses the resultValue
 * string as a second JSON object and copies each key that is present. Array keys go to
 * Train.fromJSONToArr and Passenger.fromJSONToArr, and a null from either replaces resultCode with
 * a local error code and stops parsing. Any exception also replaces resultCode, but a
 * ShopperResult is returned in every case, possibly only partly filled.
 */
package ecom.thsr.valueobject;

import ecom.thsr.common.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopperResult {
    public String captchaImage;
    public String captchaHash;
    public Train[] trains;
    public Passenger[] passengers;
    /**
     * Stays false unless resultValue has isAvailable equal to the exact string "1"; "0", "true" or
     * any other text gives false.
     */
    public boolean isAvailable;
    /**
     * Holds the server's code, or a ResultCode constant when parsing failed.
     */
    public String resultCode;

    public ShopperResult() {
    }

    public static ShopperResult fromJSON(String jsonString) {
        ShopperResult oShopperResult = new ShopperResult();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("resultCode")) {
                oShopperResult.resultCode = jsonObject.getString("resultCode");
            }

            if (jsonObject.has("resultValue")) {
                // resultValue is read with getString and parsed again, so it is expected as JSON
                // object text nested inside the outer object.
                JSONObject resultValueJson = new JSONObject(jsonObject.getString("resultValue"));
                if (resultValueJson.has("isAvailable")) {
                    if (resultValueJson.getString("isAvailable").equals("1")) {
                        oShopperResult.isAvailable = true;
                    } else {
                        oShopperResult.isAvailable = false;
                    }
                }

                if (resultValueJson.has("trains")) {
                    oShopperResult.trains = Train.fromJSONToArr(resultValueJson, "trains");
                    // A null array means the train list failed to parse; returning here leaves the
                    // passengers and captcha fields unset.
                    if (oShopperResult.trains == null) {
                        oShopperResult.resultCode = ResultCode.TRAIN_EXCEPTION;
                        return oShopperResult;
                    }
                }

                if (resultValueJson.has("passengers")) {
                    oShopperResult.passengers = Passenger.fromJSONToArr(resultValueJson, "passengers");
                    if (oShopperResult.passengers == null) {
                        oShopperResult.resultCode = ResultCode.PASSENGER_EXCEPTION;
                        return oShopperResult;
                    }
                }

                if (resultValueJson.has("captchaImage")) {
                    oShopperResult.captchaImage = resultValueJson.getString("captchaImage");
                }

                if (resultValueJson.has("captchaHash")) {
                    oShopperResult.captchaHash = resultValueJson.getString("captchaHash");
                }
            }

        } catch (JSONException e) {
            System.out.println(e.toString());
            oShopperResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
        } catch (Exception e) {
            System.out.println(e.toString());
            oShopperResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
        }
        return oShopperResult;
    }


}
