/*
 * Parses a JSON reply into a captcha result. resultCode comes from the top level, while
 * captchaImage, captchaHash and voiceIndex come from a second JSON document held as a string under
 * resultValue; keys that are absent leave their fields null.
 */
package ecom.thsr.valueobject;

import ecom.thsr.common.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaCodeResult {

	public String resultCode;

	public String captchaImage;
	
	public String captchaHash;
	
	public String voiceIndex;

	public CaptchaCodeResult() {

	}

	/**
	 * Never returns null. Any exception, including malformed JSON in either layer, is printed and
	 * sets resultCode to JSON_JSONEXCEPTION, and fields already read keep their values.
	 */
	public static CaptchaCodeResult fromJSON(String jsonString) {
		CaptchaCodeResult oCaptchaCodeResult = new CaptchaCodeResult();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("resultCode"))
				oCaptchaCodeResult.resultCode = jsonObject.getString("resultCode");
			if (jsonObject.has("resultValue")) {
				if (jsonObject.has("resultValue")) {
					JSONObject jsonObject1 = new JSONObject(jsonObject
							.getString("resultValue"));
					if (jsonObject1.has("captchaImage"))
						oCaptchaCodeResult.captchaImage = jsonObject1.getString("captchaImage");
					if (jsonObject1.has("captchaHash"))
						oCaptchaCodeResult.captchaHash = jsonObject1.getString("captchaHash");
					if (jsonObject1.has("voiceIndex"))
						oCaptchaCodeResult.voiceIndex = jsonObject1.getString("voiceIndex");
				}
			}
		} catch (JSONException e) {
			System.out.println(e.toString());
			oCaptchaCodeResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
		} catch (Exception ex) {
			System.out.println(ex.toString());
			oCaptchaCodeResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
		}// end catch
		return oCaptchaCodeResult;
	}
}
