package ecom.thsr.valueobject;

/**
 * Plain field holder; nothing here checks the counts or formats the dates.
 */
public class QueryTrainRequest {
	public String deptDateTime; //查詢時間 日期+時間
	public String trainDate;  //日期
	public String trainFrom;  //起站
	public String trainTo;    //到站
	public String carriageCategory; //車廂類型
	public String onlyShowDiscount; //true：只顯示有打折的車次/false:顯示全部車次
	public int cpNum; //成人
	public int spNum; //孩童
	public int dpNum; //敬老愛心
	public int apNum; //愛心
}
