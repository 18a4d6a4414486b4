/*
 * Parses a JSON reply that carries resultCode at the top level and derivationKey and initialVector
 * inside a nested JSON string under resultValue; missing keys leave their fields null.
 */
package ecom.thsr.valueobject;

import ecom.thsr.common.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentInfoResult {
	public String resultCode = null;
	public String derivationKey = null;
	public String initialVector = null;

	public CurrentInfoResult() {
		
	}
	
	/**
	 * Always returns an object. On any exception the message is printed and resultCode becomes
	 * JSON_JSONEXCEPTION, overwriting a code already read, while fields set before the failure
	 * keep their values.
	 */
	public static CurrentInfoResult fromJSON(String jsonString) {
		CurrentInfoResult oCurrentInfoResult = new CurrentInfoResult();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("resultCode")) {
				oCurrentInfoResult.resultCode = jsonObject
						.getString("resultCode");
			}
			if (jsonObject.has("resultValue")) {
				JSONObject jsonObject1 = new JSONObject(jsonObject
						.getString("resultValue"));
				if (jsonObject1.has("derivationKey")) {
					oCurrentInfoResult.derivationKey = jsonObject1
							.getString("derivationKey");
				}
				if (jsonObject1.has("initialVector")) {
					oCurrentInfoResult.initialVector = jsonObject1
							.getString("initialVector");
				}
			}
		} catch (JSONException e) {
			System.out.println(e.toString());
			oCurrentInfoResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
		} catch (Exception ex) {
			System.out.println(ex.toString());
			oCurrentInfoResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
		}// end catch
		return oCurrentInfoResult;
	}

}
