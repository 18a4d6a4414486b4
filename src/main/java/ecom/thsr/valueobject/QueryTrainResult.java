/*
 * Parses a train-query response into a result code and an array of Train objects. Failures are
 * reported through resultCode rather than a null return, so callers always receive an object to
 * inspect.
 */
package ecom.thsr.valueobject;

import ecom.thsr.common.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryTrainResult {
	public String resultCode = null;
	public Train[] trains;

	public static QueryTrainResult fromJSON(final String jsonString) {
		final QueryTrainResult oQueryTrainResult = new QueryTrainResult();
		try {
			final JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("resultCode")) {
				oQueryTrainResult.resultCode = jsonObject.getString("resultCode");
			}

			if (jsonObject.has("resultValue")) {
				oQueryTrainResult.trains = Train.fromJSONToArr(jsonObject, "resultValue");

				// A null from Train.fromJSONToArr overrides any resultCode the server sent with
				// TRAIN_EXCEPTION, while trains stays null.
				if (oQueryTrainResult.trains == null) {
					oQueryTrainResult.resultCode = ResultCode.TRAIN_EXCEPTION;
				}
			}
		} catch (JSONException e) {
			System.out.println(e.toString());
			oQueryTrainResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
		} catch (Exception e) {
			System.out.println(e.toString());
			oQueryTrainResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
		}
		return oQueryTrainResult;
	}
}
