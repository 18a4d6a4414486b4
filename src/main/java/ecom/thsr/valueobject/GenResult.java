/*
 * Turns a two-layer JSON reply into a GenResult: status strings come from the inner document, the
 * pnrRecord string goes to PnrRecord.fromJSON, and the ticketings and zips arrays go to
 * Ticket.fromJSONToArr and QrCodeZip.fromJSONToArr. Each nested parser signals failure by
 * returning null, and this code maps that null to its own ResultCode.
 */
package ecom.thsr.valueobject;

import android.util.Log;

import ecom.thsr.common.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QRcode 電子購票 運算完成後的結果式資料。
 *        
 */
public class GenResult {

	/**
	 * isSuccess and dataStatus stay as the reply's strings, with no conversion to boolean or
	 * number.
	 */
	public String dataStatus;
	public String dataStatusMessage;
	public String isSuccess;
	public PnrRecord pnrRecord;
	public Ticket[] tickets;
	public QrCodeZip[] qrCodeZip;

	public String resultCode;

	public GenResult() {
	}

	/**
	 * 解析 json 格式字串
	 * 
	 * @param jsonString
	 * @return GenResult
	 */
	public static GenResult fromJSON(String jsonString) {
		GenResult oGenResult = new GenResult();
		try{
			JSONObject jsonObject = new JSONObject(jsonString);
			if(jsonObject.has("resultCode")){
				oGenResult.resultCode = jsonObject.getString("resultCode");
			}
			if(jsonObject.has("resultValue")){
				JSONObject jsonObject1 = new JSONObject(jsonObject.getString("resultValue"));
				if(jsonObject1.has("dataStatus")){
					oGenResult.dataStatus = jsonObject1.getString("dataStatus");
				}
				if(jsonObject1.has("dataStatusMessage")){
					oGenResult.dataStatusMessage = jsonObject1.getString("dataStatusMessage");
				}
				if(jsonObject1.has("isSuccess")){
					oGenResult.isSuccess = jsonObject1.getString("isSuccess");
				}
				// Parsing stops at the first failed nested part: a null PNR record returns before
				// tickets are read, and a null ticket array returns before zips are read. A null
				// zip array only sets the code, because nothing follows it.
				if(jsonObject1.has("pnrRecord")){
					oGenResult.pnrRecord = PnrRecord.fromJSON(jsonObject1.getString("pnrRecord"));
					if (oGenResult.pnrRecord==null){
						oGenResult.resultCode = ResultCode.PNRRECORD_EXCEPTION;
						return oGenResult;
					}
				}
				if(jsonObject1.has("ticketings")){
					oGenResult.tickets = Ticket.fromJSONToArr(jsonObject1,"ticketings");
					if (oGenResult.tickets==null){
						oGenResult.resultCode = ResultCode.TICKET_EXCEPTION;
						return oGenResult;
					}
				}
				if(jsonObject1.has("zips")){
					oGenResult.qrCodeZip = QrCodeZip.fromJSONToArr(jsonObject1,"zips");
					if (oGenResult.qrCodeZip==null){
						oGenResult.resultCode = ResultCode.QRCODEZIP_EXCEPTION;
					}
				}
			}
		}catch (JSONException e) {
			System.out.println(e.toString());
			oGenResult.resultCode =  ResultCode.JSON_JSONEXCEPTION;
		} catch (Exception ex) {
			Log.v("=====================e.toString()======================", ex.toString());
			oGenResult.resultCode = ResultCode.JSON_EXCEPTION;
		}//end catch
		return oGenResult;
	}
}
