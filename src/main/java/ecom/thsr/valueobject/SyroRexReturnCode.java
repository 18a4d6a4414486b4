/*
 * Converts JSON into arrays of code and message pairs in two shapes. fromJSON treats every key of
 * a flat object as a code and its string value as the message, while fromJSONToArr reads an array
 * of objects with named fields. Both print the exception and return null on failure, never a
 * partial array.
 */
package ecom.thsr.valueobject;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyroRexReturnCode {
	public String syroRexReturnCode = null;
	public String hiTrusterrorMesage = null;

	public SyroRexReturnCode() {

	}

	/**
	 * Array order follows JSONObject.keys(), not necessarily the order of the text. An empty
	 * object gives an empty array rather than null.
	 */
	public static SyroRexReturnCode[] fromJSON(String jsonString) {
		SyroRexReturnCode oSyroRexReturnCode = null;
		 // Collects pairs of unknown count first; copyInto then fills an array sized from the
		 // Vector.
		 Vector<SyroRexReturnCode> vector = new Vector<SyroRexReturnCode>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			Iterator itData = jsonObject.keys(); 
	        while( itData.hasNext() ) { 
	            String sKey = itData.next().toString();
	            oSyroRexReturnCode = new SyroRexReturnCode();
	            oSyroRexReturnCode.syroRexReturnCode = sKey;
	            oSyroRexReturnCode.hiTrusterrorMesage = jsonObject.getString(sKey);
	            vector.addElement(oSyroRexReturnCode);
	            oSyroRexReturnCode = null;
	        } 
	        SyroRexReturnCode[] oSyroRexReturnCodes = new SyroRexReturnCode[vector.size()];
			vector.copyInto(oSyroRexReturnCodes);
			vector = null;
			return oSyroRexReturnCodes;
		} catch (JSONException e) {
			System.out.println(e.toString());
			return null;
		} catch (Exception ex) {
			System.out.println(ex.toString());
			return null;
		}// end catch
	}

	/**
	 * Reads an array of objects with syroRexReturnCode and hiTrusterrorMesage fields. A missing
	 * array key or a non-object element makes the whole result null. Absent fields stay null.
	 */
	public static SyroRexReturnCode[] fromJSONToArr(JSONObject jsonObject, String sKey) {
		try {
			JSONArray jsonArray = jsonObject.getJSONArray(sKey);
			// The array is sized from the JSON array, so each index is filled exactly once in the
			// loop.
			SyroRexReturnCode[] oSyroRexReturnCodes = new SyroRexReturnCode[jsonArray
					.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				SyroRexReturnCode oSyroRexReturnCode = new SyroRexReturnCode();
				JSONObject jsonObject1 = jsonArray.getJSONObject(i);
				if (jsonObject1.has("syroRexReturnCode")) {
					oSyroRexReturnCode.syroRexReturnCode = jsonObject1
							.getString("syroRexReturnCode");
				}
				if (jsonObject1.has("hiTrusterrorMesage")) {
					oSyroRexReturnCode.hiTrusterrorMesage = jsonObject1
							.getString("hiTrusterrorMesage");
				}
				oSyroRexReturnCodes[i] = oSyroRexReturnCode;
			}
			return oSyroRexReturnCodes;
		} catch (JSONException e) {
			System.out.println(e.toString());
			return null;
		} catch (Exception ex) {
			System.out.println(ex.toString());
			return null;
		}// end catch
	}
}
