/*
 * Holds a booking's PNR, action date, state, version and the outbound and return train numbers on
 * top of the device identifier. Every field starts as an empty string and changes only through its
 * setter.
 */
package com.android.valueobj;

import java.io.Serializable;

public class CancelBookingParam extends DeviceParam implements Serializable{
	private String Pnr = ""; // 取消車票回傳的PNR	
	private String ActionDate = ""; // 取消車票回傳的訂位日期	
	private String PnrState = "";   // 取消車票回傳PNR狀態
	private String PnrVersion = "";
	private String  GoTrainNo  = ""; // 取消訂位查詢輸入去程車次
	private String  ComeTrainNo = ""; // 取消訂位查詢輸入回程車次
	
	public CancelBookingParam(String IMEI){
		super(IMEI);
	}
	
	public void setPnr(String Pnr){
		this.Pnr = Pnr;
	}
	
	public String getPnr(){
		return this.Pnr;
	}

	public void setActionDate(String ActionDate){
		this.ActionDate = ActionDate;
	}
	
	public String getActionDate(){
		return this.ActionDate;
	}
	
	public void setPnrState(String PnrState){
		this.PnrState = PnrState;
	}
	
	public String getPnrState(){
		return this.PnrState;
	}
	
	/**
	 * Replaces a null or empty version with "-" and writes "-" back into the field. For example,
	 * after setPnrVersion(""), the first read returns "-" and the field keeps "-" from then on.
	 */
	public String getPnrVersion() {
		if(PnrVersion == null || PnrVersion.equals(""))
			PnrVersion = "-";
		return PnrVersion;
	}

	public void setPnrVersion(String pnrVersion) {
		this.PnrVersion = pnrVersion;
	}
	
	public String getGoTrainNo(){
		return this.GoTrainNo;
		}
	
	public void setGoTrainNo(String GoTrainNo){
		this.GoTrainNo = GoTrainNo;
		}
	
	public String getComeTrainNo(){
		return this.ComeTrainNo;
		}
	
	public void setComeTrainNo(String ComeTrainNo){
		this.ComeTrainNo = ComeTrainNo;
		}
	
}
