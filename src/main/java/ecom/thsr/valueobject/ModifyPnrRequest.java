/*
 * Public-field holder for changing an existing PNR: stations and dates for both legs, train
 * numbers and indexes for each leg, and a string array rmpassengers.
 */
package ecom.thsr.valueobject;

public class ModifyPnrRequest {
	public String pnr;

	public String startFrom;
	public String startTo;
	public String endFrom;
	public String endTo;

	public String[] rmpassengers;

	public String acmdCode;
	public String startDate;// 啟程日期
	public String endDate;// 返程日期

	public String starttrainNumber;
	public String endtrainNumber;

	public String starttrainIndex;
	public String endtrainIndex;

	public ModifyPnrRequest() {
	}

}
