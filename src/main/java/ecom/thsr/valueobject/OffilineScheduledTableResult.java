/*
 * Builds a schedule result whose train list comes from OfflineTrainInfo.parseStr. Values are cut
 * out of the reply text at fixed character offsets, so a change in spacing or key order in the
 * reply shifts every slice.
 */
package ecom.thsr.valueobject;

import ecom.thsr.common.ResultCode;

public class OffilineScheduledTableResult {

	public OfflineTrainInfo[] offlineTrainInfos;
	public String resultCode;

	public OffilineScheduledTableResult() {
	}
	
	// 以固定位移自行解析字串,不經 JSONObject
	public static OffilineScheduledTableResult fromJSON(String jsonString) {
		OffilineScheduledTableResult oOffilineScheduledTableResult = new OffilineScheduledTableResult();
		try {
			int iResultCode = jsonString.indexOf("resultCode");
			// The key "resultCode" is ten characters, and 13 more steps past it and over three
			// following characters before keeping three characters as the code. If the key is
			// absent, indexOf gives -1 and the slice covers characters 12 to 14.
			oOffilineScheduledTableResult.resultCode = jsonString.substring(iResultCode+13, iResultCode+16);
			
			int iResultValue = jsonString.indexOf("resultValue");
			if (iResultValue>=0){
				// The train data starts 34 characters after the resultValue key. Two characters
				// are then dropped at the front and three at the end before parseStr runs, and a
				// null from parseStr maps to OFFLINETRAININFO_EXCEPTION.
				String tempOfflineTrainInfo = jsonString.substring(iResultValue+34);
				oOffilineScheduledTableResult.offlineTrainInfos = OfflineTrainInfo.parseStr(
						tempOfflineTrainInfo.substring(2, tempOfflineTrainInfo.length()-3));
				if (oOffilineScheduledTableResult.offlineTrainInfos==null){
					oOffilineScheduledTableResult.resultCode = ResultCode.OFFLINETRAININFO_EXCEPTION;
					return oOffilineScheduledTableResult;
				}
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
			oOffilineScheduledTableResult.resultCode =  ResultCode.JSON_JSONEXCEPTION;
		}// end catch
		return oOffilineScheduledTableResult;
	}
}
