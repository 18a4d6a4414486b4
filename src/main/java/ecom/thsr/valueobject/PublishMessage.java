/*
 * Builds PublishMessage arrays in three ways: from the values of a JSON object, from a comma- and
 * pipe-delimited string, or from an array of objects under a key. Each method catches every
 * exception, prints it and returns null instead of a partial array.
 */
package ecom.thsr.valueobject;

import ecom.thsr.util.StringUtil;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishMessage {

	public String message;
	public String messageEn;
	public String createdTime;
	public String expiredTime;

	public static PublishMessage[] fromJSON(final String jsonString) {
		// Collects messages while keys are read; copyInto then fills an array sized exactly to the
		// count.
		final Vector vector = new Vector();

		try {
			final JSONObject jsonObject = new JSONObject(jsonString);
			final Iterator itData = jsonObject.keys();
			while (itData.hasNext()) {
				final String sKey = itData.next().toString();
				final PublishMessage oPublishMessage = new PublishMessage();
				// Keys are discarded and only each value becomes a message, so messageEn,
				// createdTime and expiredTime stay null on this path.
				oPublishMessage.message = jsonObject.getString(sKey);
				vector.addElement(oPublishMessage);
			}
			final PublishMessage oPublishMessage[] = new PublishMessage[vector.size()];
			vector.copyInto(oPublishMessage);
			return oPublishMessage;
		} catch (JSONException e) {
			System.out.println(e.toString());
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return null;
	}

	public static PublishMessage[] parseStr(String parseString) {
		try {
			

			// Each comma-separated entry is split again on "|" below; an entry with fewer than
			// four pipe-separated fields fails on the array index and the whole method returns
			// null.
			String[] sParseString = StringUtil.split(parseString, ",");
			PublishMessage[] oPublishMessages = new PublishMessage[sParseString.length];

			for (int i = 0; i < sParseString.length; i++) {

				PublishMessage oPublishMessage = new PublishMessage();
				// Positions 0 to 3 give message, messageEn, createdTime and expiredTime, with
				// quote characters removed from each field.
				oPublishMessage.message = StringUtil.replace(StringUtil.split(sParseString[i], "|")[0], "\"", "");
				oPublishMessage.messageEn = StringUtil.replace(StringUtil.split(sParseString[i], "|")[1], "\"", "");
				oPublishMessage.createdTime = StringUtil.replace(StringUtil.split(sParseString[i], "|")[2], "\"", "");
				oPublishMessage.expiredTime = StringUtil.replace(StringUtil.split(sParseString[i], "|")[3], "\"", "");
				oPublishMessages[i] = oPublishMessage;

			}
			return oPublishMessages;
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}
	
	/**
	 * Unlike fromJSON, reads named keys from each array element, so a missing key leaves that
	 * field null instead of failing.
	 */
	public static PublishMessage[] fromJSONToArr(final JSONObject jsonObject, final String sKey) {
		try {
			final JSONArray jsonArray = jsonObject.getJSONArray(sKey);
			final PublishMessage[] oPublishMessages = new PublishMessage[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
			final PublishMessage oPublishMessage = new PublishMessage();
			final JSONObject jsonObject1 = jsonArray.getJSONObject(i);
			
			
			if(jsonObject1.has("message")){
				oPublishMessage.message = jsonObject1.getString("message");
			}
			
			if(jsonObject1.has("messageEn")){
				oPublishMessage.messageEn = jsonObject1.getString("messageEn");
			}
			
			if(jsonObject1.has("createdTime")){
				oPublishMessage.createdTime = jsonObject1.getString("createdTime");
			}
			
			if(jsonObject1.has("expiredTime")){
				oPublishMessage.expiredTime = jsonObject1.getString("expiredTime");
			}

			oPublishMessages[i] = oPublishMessage;
		}
		return oPublishMessages;
		} catch (JSONException e) {
			System.out.println(e.toString());
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return null;
	}
}
