/*
 * Carries the parameters for querying one booking, building on CancelBookingParam with per-profile
 * counts, a whole-number price, joined ticket ids, a train index and two calendar event ids. The
 * pnrState and pnrVersion accessors are overridden to use this class's own fields. Code in the
 * parent that calls them therefore reads and writes these copies through dynamic dispatch. All
 * fields added here start as "" or 0 rather than null.
 */
package com.android.valueobj;

import java.io.Serializable;

public class QueryPNRParam extends CancelBookingParam implements Serializable {
	
	private String	pnrState	=	"";	
	private String  Split = "";
	private String	pnrVersion	=	"";
	private String  identifyId = "";
	/**
	 * Whole-number total, unlike PnrRecordParam's double price.
	 */
	private int  totalPrice = 0;
	private int Profile0 = 0;
	private int Profile1 = 0;
	private int Profile3 = 0;
	private int Profile7 = 0;
	private String 	allticketId = "";
	private String 	TrainIndex = "";
	

	

	/**
	 * Stays 0 until set; the go and come ids are set independently of each other.
	 */
	private int GoCalEventId = 0;
	private int ComeCalEventId = 0;

	
	
	/**
	 * @Title: Constructor
	 * @Description: 
	 * 构造方法
	 * @param imei   
	 */
	
	public QueryPNRParam(String imei) {
		// The device identifier is handed only to the parent constructor.
		super(imei);
	}

	/**
	 * Writes only the subclass field, so any value the parent keeps under the same name is left
	 * untouched.
	 */
	@Override
	public void setPnrState(String pnrState){
		this.pnrState=pnrState;
	}
	
	
	@Override
	public String getPnrState(){
		return this.pnrState;
	}
	
	public String getSplit() {
		return Split;
	}

	public void setSplit(String split) {
		Split = split;
	}

	@Override
	public String getPnrVersion() {
		return pnrVersion;
	}
	@Override
	public void setPnrVersion(String pnrVersion) {
		this.pnrVersion = pnrVersion;
	}

	public void setIdentifyId(String identifyId) {
		this.identifyId = identifyId;
	}

	public String getIdentifyId() {
		return identifyId;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getTotalPrice() {
		return totalPrice;
	}
	
	public int getProfile0() {
		return Profile0;
	}

	public void setProfile0(int profile0) {
		Profile0 = profile0;
	}

	public int getProfile1() {
		return Profile1;
	}

	public void setProfile1(int profile1) {
		Profile1 = profile1;
	}

	public int getProfile3() {
		return Profile3;
	}

	public void setProfile3(int profile3) {
		Profile3 = profile3;
	}

	public int getProfile7() {
		return Profile7;
	}

	public void setProfile7(int profile7) {
		Profile7 = profile7;
	}

	public void setAllticketId(String allticketId) {
		this.allticketId = allticketId;
	}

	public String getAllticketId() {
		return allticketId;
	}

	public void setTrainIndex(String trainIndex) {
		TrainIndex = trainIndex;
	}

	public String getTrainIndex() {
		return TrainIndex;
	}
	
	public int getGoCalEventId() {
		return GoCalEventId;
	}

	public void setGoCalEventId(int calEventId) {
		GoCalEventId = calEventId;
	}

	public int getComeCalEventId() {
		return ComeCalEventId;
	}

	public void setComeCalEventId(int comeCalEventId) {
		ComeCalEventId = comeCalEventId;
	}
	
}
