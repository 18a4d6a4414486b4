/*
 * Carries the parameters for updating a booking's tickets on top of CancelBookingParam. It holds a
 * total price, a split value, a profile string with four profile counters, joined ticket ids, an
 * identify id and a trip kind. Every field starts as "" or 0 and is only stored and returned.
 */
package com.android.valueobj;

import java.io.Serializable;

public class UpdateTicketParam extends CancelBookingParam implements Serializable {
	
	private int totalPrice = 0;		// 总价格
	private String Split = "";
	
	/**
	 * The Profile string and the four int counters are set independently, and nothing keeps them
	 * consistent with each other.
	 */
	private String Profile = "";
	private int Profile0 = 0;
	private int Profile1 = 0;
	private int Profile3 = 0;
	private int Profile7 = 0;
	
	private String 	AllticketId = "";
	private String  IdentifyId = "";
	private String  RoundTrip = "";
	
		
	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	


    public String getSplit() {
		return Split;
	}

	public void setSplit(String split) {
		Split = split;
	}

	
	public String getProfile() {
		return Profile;
	}

	public void setProfile(String profile) {
		Profile = profile;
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
		AllticketId = allticketId;
	}

	public String getAllticketId() {
		return AllticketId;
	}
	public void setIdentifyId(String identifyId) {
		IdentifyId = identifyId;
	}

	public String getIdentifyId() {
		return IdentifyId;
	}
	
	public String getRoundTrip() {
		return RoundTrip;
	}

	public void setRoundTrip(String roundTrip) {
		RoundTrip = roundTrip;
	}
	
	
	/**
	 * @Title: Constructor
	 * @Description: 
	 * 构造方法
	 * @param imei   
	 */
	public UpdateTicketParam(String imei) {
		// The device identifier goes only to the parent constructor.
		super(imei);
	}

	
	
}
