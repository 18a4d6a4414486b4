/*
 * Holds an unpaid booking built on CancelBookingParam. It keeps parallel arrays of ticket ids,
 * ticket numbers, QR codes and QR digests, plus flags for enabled and unpaid state. It also
 * carries booking time, price, profile counts, train segments and calendar event ids.
 * getTicketCount is the only derived value, summing the four profile counters. String fields start
 * as "" and counts as 0, but the four arrays start as null.
 */
package com.android.valueobj;

import java.io.Serializable;

public class UnPayParam extends CancelBookingParam implements Serializable {
	
	private String[] ticketId;
	private String[] ticketNum;
	private String[] qrCode;
	/**
	 * The four arrays are kept by reference, and nothing ensures their lengths match. Readers that
	 * pair them by index rely on the caller to keep them aligned.
	 */
	private String[] qrMd5;
	private boolean isEnabled;
    /**
     * Separate from isEnabled: each flag is set on its own, and both start false.
     */
    private boolean unPayFlag;
    
    private String bookingDateTime  = ""; 
	private String trainInterval = ""; 
	private String identifyId = "";	// 标识ID
	private int totalPrice = 0;		// 总价格
	private String allticketId = "";	//所有车票Id
	private String ticketNums = "";
	private int Profile0 = 0;
	private int Profile1 = 0;
	private int Profile3 = 0;
	private int Profile7 = 0;
	
	/**
	 * Train segments and departure time are plain strings with no link to the ticket arrays or
	 * profile counters.
	 */
	private String TrainSegments = "";
	private String DeptDateTime = "";
	
	private int GoCalEventId = 0;
	private int ComeCalEventId = 0;
	
	/**
	 * Adds the four counters in int arithmetic, so counts of 2, 1, 0 and 1 give 4. It ignores the
	 * ticket arrays entirely and reflects only what the counters were set to.
	 */
	public int getTicketCount(){
		return Profile0+Profile1+Profile3+Profile7;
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

	public void setTrainSegments(String trainSegments) {
		TrainSegments = trainSegments;
	}

	public String getTrainSegments() {
		return TrainSegments;
	}
	
	public void setDeptDateTime(String deptDateTime) {
		DeptDateTime = deptDateTime;
	}

	public String getDeptDateTime() {
		return DeptDateTime;
	}
	
	public int getGoCalEventId() {
		return GoCalEventId;
	}

	public void setGoCalEventId(int calEventId) {
		GoCalEventId = calEventId;
	}

	public void setUnPayFlag(boolean unPayFlag) {
		this.unPayFlag = unPayFlag;
	}

	public boolean isUnPayFlag() {
		return unPayFlag;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public int getComeCalEventId() {
		return ComeCalEventId;
	}

	public void setComeCalEventId(int comeCalEventId) {
		ComeCalEventId = comeCalEventId;
	}
	
	public String getIdentifyId() {
		return identifyId;
	}

	public void setIdentifyId(String identifyId) {
		this.identifyId = identifyId;
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getAllticketId() {
		return allticketId;
	}

	public void setAllticketId(String allticketId) {
		this.allticketId = allticketId;
	}

	public String getTicketNums() {
		return ticketNums;
	}

	public void setTicketNums(String ticketNums) {
		this.ticketNums = ticketNums;
	}

	/**
	 * @Title: Constructor
	 * @Description: 
	 * 构造方法
	 * @param imei   
	 */
	public UnPayParam(String imei) {
		// Passes the device identifier to CancelBookingParam; this class adds no use of it.
		super(imei);
	}

	public String[] getTicketId() {
		return ticketId;
	}

	public void setTicketId(String[] ticketId) {
		this.ticketId = ticketId;
	}

	public String[] getTicketNum() {
		return ticketNum;
	}

	public void setTicketNum(String[] ticketNum) {
		this.ticketNum = ticketNum;
	}

	public String[] getQrCode() {
		return qrCode;
	}

	public void setQrCode(String[] qrCode) {
		this.qrCode = qrCode;
	}

	public String[] getQrMd5() {
		return qrMd5;
	}

	public void setQrMd5(String[] qrMd5) {
		this.qrMd5 = qrMd5;
	}

	public String getBookingDateTime() {
		return bookingDateTime;
	}

	public void setBookingDateTime(String bookingDateTime) {
		this.bookingDateTime = bookingDateTime;
	}

	public String getTrainInterval() {
		return trainInterval;
	}

	public void setTrainInterval(String trainInterval) {
		this.trainInterval = trainInterval;
	}
	
}
