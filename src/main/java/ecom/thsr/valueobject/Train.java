/*
 * Converts JSON into Train records, either a single train from a JSON string or an array of trains
 * from a named key in an existing JSONObject. Both methods copy the same ten fields, each only
 * when its key is present, with elapsedTime read as an int and the rest as strings. fromJSONToArr
 * returns null if any element fails, and fromJSON returns null if its string cannot be parsed, so
 * callers check for null rather than catching exceptions.
 */
package ecom.thsr.valueobject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Train {

    public String roundTrip;
    public String trainNumber;
    public String deptStation;
    public String destStation;
    public String deptDateTime;
    public String arrivalDateTime;
    /**
     * Defaults to 0 when elapsedTime is absent.
     */
    public int elapsedTime;
    public String acmdCode;
    public String peakOffpeakType;
    public String modified;

    public Train() {
    }

    public static Train[] fromJSONToArr(JSONObject jsonObject, String sKey) {
        // Returned only from the catch path; success returns oTrains from inside the try.
        Train[] trains = null;
        try {
            // getJSONArray throws if sKey is missing or not an array, which ends in a null return;
            // the shown callers check has(sKey) first.
            JSONArray jsonArray = jsonObject.getJSONArray(sKey);
            Train[] oTrains = new Train[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                Train oTrain = new Train();
                JSONObject trainJson = jsonArray.getJSONObject(i);
                if (trainJson.has("roundTrip")) {
                    oTrain.roundTrip = trainJson.getString("roundTrip");
                }
                if (trainJson.has("trainNumber")) {
                    oTrain.trainNumber = trainJson.getString("trainNumber");
                }
                if (trainJson.has("deptStation")) {
                    oTrain.deptStation = trainJson.getString("deptStation");
                }
                if (trainJson.has("destStation")) {
                    oTrain.destStation = trainJson.getString("destStation");
                }
                if (trainJson.has("deptDateTime")) {
                    oTrain.deptDateTime = trainJson.getString("deptDateTime");
                }
                if (trainJson.has("arrivalDateTime")) {
                    oTrain.arrivalDateTime = trainJson.getString("arrivalDateTime");
                }
                if (trainJson.has("elapsedTime")) {
                    // getInt is the one non-string read; a value org.json cannot turn into an int
                    // throws and discards the whole array.
                    oTrain.elapsedTime = trainJson.getInt("elapsedTime");
                }
                if (trainJson.has("acmdCode")) {
                    oTrain.acmdCode = trainJson.getString("acmdCode");
                }
                if (trainJson.has("peakOffpeakType")) {
                    oTrain.peakOffpeakType = trainJson.getString("peakOffpeakType");
                }
                if (trainJson.has("modified")) {
                    oTrain.modified = trainJson.getString("modified");
                }
                // Element order is preserved: the train at JSON index i lands at oTrains[i].
                oTrains[i] = oTrain;
            }
            return oTrains;
        } catch (JSONException e) {
            System.out.println(e.toString());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return trains;
    }

    /**
     * Parses a JSON object string into one Train; unlike the array form, the caller passes raw
     * text, as Ticket does for its nested train value.
     */
    public static Train fromJSON(String jsonString) {
        Train oTrain = new Train();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("roundTrip")) {
                oTrain.roundTrip = jsonObject.getString("roundTrip");
            }
            if (jsonObject.has("trainNumber")) {
                oTrain.trainNumber = jsonObject.getString("trainNumber");
            }
            if (jsonObject.has("deptStation")) {
                oTrain.deptStation = jsonObject.getString("deptStation");
            }
            if (jsonObject.has("destStation")) {
                oTrain.destStation = jsonObject.getString("destStation");
            }
            if (jsonObject.has("deptDateTime")) {
                oTrain.deptDateTime = jsonObject.getString("deptDateTime");
            }
            if (jsonObject.has("arrivalDateTime")) {
                oTrain.arrivalDateTime = jsonObject.getString("arrivalDateTime");
            }
            if (jsonObject.has("elapsedTime")) {
                // As in the array form, an elapsedTime that cannot be read as an int throws here
                // and the whole Train is discarded.
                oTrain.elapsedTime = jsonObject.getInt("elapsedTime");
            }
            if (jsonObject.has("acmdCode")) {
                oTrain.acmdCode = jsonObject.getString("acmdCode");
            }
            if (jsonObject.has("peakOffpeakType")) {
                oTrain.peakOffpeakType = jsonObject.getString("peakOffpeakType");
            }
            if (jsonObject.has("modified")) {
                oTrain.modified = jsonObject.getString("modified");
            }
        } catch (JSONException e) {
            System.out.println(e.toString());
            // Drops any fields already copied, so callers get either a Train with every present
            // key copied or null, never a partial Train.
            oTrain = null;
        } catch (Exception e) {
            System.out.println(e.toString());
            oTrain = null;
        }
        return oTrain;
    }

}
