/*
 * Maps JSON holding ticket QR data onto QrCodeZip, either one object from a string or an array of
 * objects stored under a key. The JSON key "md5" fills qrMd5, and absent keys leave fields null.
 * JSON errors are printed to standard output, other exceptions go to the Android verbose log, and
 * both give null.
 */
package ecom.thsr.valueobject;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeZip {

	public String ticketId;
	public String ticketNum;
	public String qrCode;
	public String qrMd5;

	public static QrCodeZip fromJSON(final String jsonString) {
		QrCodeZip oQrCodeZip = new QrCodeZip();
		try {
			final JSONObject jsonObject = new JSONObject(jsonString);

			if (jsonObject.has("ticketId")) {
				oQrCodeZip.ticketId = jsonObject.getString("ticketId");
			}

			if (jsonObject.has("ticketNum")) {
				oQrCodeZip.ticketNum = jsonObject.getString("ticketNum");
			}

			if (jsonObject.has("qrCode")) {
				oQrCodeZip.qrCode = jsonObject.getString("qrCode");
			}

			if (jsonObject.has("md5")) {
				oQrCodeZip.qrMd5 = jsonObject.getString("md5");
			}

		} catch (JSONException e) {
			System.out.println(e.toString());
			// Null replaces the partly filled object, so callers never see some fields set and
			// others missing because of a failure.
			oQrCodeZip = null;
		} catch (Exception e) {
			Log.v("=====================e.toString()======================", e.toString());
			oQrCodeZip = null;
		}
		return oQrCodeZip;
	}

	/**
	 * Returns null for the whole array if sKey is missing or not an array, or if any element is
	 * not an object.
	 */
	public static QrCodeZip[] fromJSONToArr(final JSONObject jsonObject, final String sKey) {
		try {
			final JSONArray jsonArray = jsonObject.getJSONArray(sKey);
			final QrCodeZip[] oQrCodeZips = new QrCodeZip[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				final QrCodeZip oQrCodeZip = new QrCodeZip();
				final JSONObject jsonObject1 = jsonArray.getJSONObject(i);

				if (jsonObject1.has("ticketId")) {
					oQrCodeZip.ticketId = jsonObject1.getString("ticketId");
				}
				if (jsonObject1.has("ticketNum")) {
					oQrCodeZip.ticketNum = jsonObject1.getString("ticketNum");
				}

				if (jsonObject1.has("qrCode")) {
					oQrCodeZip.qrCode = jsonObject1.getString("qrCode");
				}

				if (jsonObject1.has("md5")) {
					oQrCodeZip.qrMd5 = jsonObject1.getString("md5");
				}

				oQrCodeZips[i] = oQrCodeZip;
			}
			return oQrCodeZips;
		} catch (JSONException e) {
			System.out.println(e.toString());
		} catch (Exception e) {
			Log.v("=====================e.toString()======================", e.toString());
			
		}
		return null;
	}

}
