package ecom.thsr.valueobject;

/**
 * Plain holder. isRoundTrip is the string "true" or "false", so compare it with equals rather than
 * as a boolean.
 */
public class ShopperRequest {
	public String isRoundTrip; //去回 "true"，單程 "false"
	public String startTrainNumber; // 去車次
	public String endTrainNumber; // 回車次
	public String startTo;
	public String startFrom;
	public String endFrom;
	public String endTo;
	public String startDate; // 去離站日期
	public String startTime; // 去離站時間
	public String endDate; // 回離站日期
	public String endTime; // 回離站時間
	public int cpNum; //成人
	public int spNum; //孩童
	public int dpNum; //敬老愛心
	public int apNum; //愛心
	public String acmdCode;
	public String peakoffPeaktype; //平日與假日
}
