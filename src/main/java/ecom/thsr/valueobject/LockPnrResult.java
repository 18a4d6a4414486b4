/*
 * Reads a JSON reply whose top level holds resultCode and whose resultValue key holds a further
 * JSON document as a string. From that inner document it fills the status text, the PNR record,
 * the ticket array and the transaction, booking and interval strings. PnrRecord and Ticket parsing
 * is delegated, and a null from either is turned into its own ResultCode.
 */
package ecom.thsr.valueobject;

import ecom.thsr.common.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PNR 鎖定訂位後的傳回結果。
 * 
 *
 */
public class LockPnrResult {

	
	public String dataStatus;
	public String dataStatusMessgae;
	public PnrRecord pnrRecord;
	public Ticket[] tickets;
	public String transDate;
	public String transTime;
	public String transId;
	public String bookingDateTime;
	public String trainInterval;
	
	public String resultCode;
	
	public LockPnrResult() {
	}

	/**
	 * 解析 json 格式字串
	 * 
	 * @param jsonString
	 * @return LockPnrResult
	 */	
	public static LockPnrResult fromJSON(String jsonString){
		LockPnrResult oLockPnrResult = new LockPnrResult();
		try{
			JSONObject jsonObject = new JSONObject(jsonString);
			if(jsonObject.has("resultCode")){
				oLockPnrResult.resultCode = jsonObject.getString("resultCode");
			}
			if(jsonObject.has("resultValue")){
				JSONObject jsonObject1 = new JSONObject(jsonObject.getString("resultValue"));
				if(jsonObject1.has("dataStatus")){
					oLockPnrResult.dataStatus = jsonObject1.getString("dataStatus");
				}
				// The key is spelled dataStatusMessgae both here and in the field, so the reply
				// must use exactly that spelling for the message to be read.
				if(jsonObject1.has("dataStatusMessgae")){
					oLockPnrResult.dataStatusMessgae = jsonObject1.getString("dataStatusMessgae");
				}
				// A failed PNR record or ticket array returns at once, so the transaction fields
				// that follow stay null in that case.
				if(jsonObject1.has("pnrRecord")){
					oLockPnrResult.pnrRecord = PnrRecord.fromJSON(jsonObject1.getString("pnrRecord"));
					if (oLockPnrResult.pnrRecord==null){
						oLockPnrResult.resultCode = ResultCode.PNRRECORD_EXCEPTION;
						return oLockPnrResult;
					}
				}
				if(jsonObject1.has("ticketings")){
					oLockPnrResult.tickets = Ticket.fromJSONToArr(jsonObject1,"ticketings");
					if (oLockPnrResult.tickets==null){
						oLockPnrResult.resultCode = ResultCode.TICKET_EXCEPTION;
						return oLockPnrResult;
					}
				}
				if(jsonObject1.has("transDate")){
					oLockPnrResult.transDate = jsonObject1.getString("transDate");
				}
				if(jsonObject1.has("transTime")){
					oLockPnrResult.transTime = jsonObject1.getString("transTime");
				}
				if(jsonObject1.has("transId")){
					oLockPnrResult.transId = jsonObject1.getString("transId");
				}
				// The JSON key uses bookingDatetime with a lowercase t, while the field is named
				// bookingDateTime.
				if(jsonObject1.has("bookingDatetime")){
					oLockPnrResult.bookingDateTime = jsonObject1.getString("bookingDatetime");
				}
				
				if(jsonObject1.has("trainInterval")){
					oLockPnrResult.trainInterval = jsonObject1.getString("trainInterval");
				}
				
			}
		}catch (JSONException e) {
			System.out.println(e.toString());
			oLockPnrResult.resultCode =  ResultCode.JSON_JSONEXCEPTION;
		} catch (Exception ex) {
			System.out.println(ex.toString());
			oLockPnrResult.resultCode = ResultCode.JSON_JSONEXCEPTION;
		}//end catch
		return oLockPnrResult;
	}
}
