/*
 * Describes one issued ticket: its booking code, the train it rides, seat position, amount,
 * payment and channel, refund fee, and the customer's id and names. Every accessor pair only
 * stores and returns its field, and nothing is validated. Fields stay null, and transAmount 0.0,
 * until set. An array of these is carried by TransResultParam next to the PnrRecordParam of the
 * same booking.
 */
package com.android.valueobj;

import java.io.Serializable;

public class TicketParam implements Serializable {

	private String pnr;
	private String actionDate;
	/**
	 * The train is held by reference. Several tickets given the same TrainParam object share it,
	 * and a change made through one is seen by all.
	 */
	private TrainParam train;
	private String ticketId;
	private String tickerNum;  //取票号码
	private String offpeakFlag ;
	private String profile ;
	private String ticketType;
	private String seatClass ;
	/**
	 * Car, row and seat are strings, so values with leading zeros or letters keep their exact
	 * form.
	 */
	private String carNo;
	private String rowNo;
	private String seatNo;
	/**
	 * The amount is a double while refundFee is a String, so the fee must be parsed before any
	 * arithmetic with this value.
	 */
	private double transAmount;
	private String paymentType;
	private String reserveChannel;  //出票渠道
	private String refundFee  ; //退票费
	private String customerId;
	/**
	 * Last and first names are stored apart, and nothing here fixes the order in which they are
	 * shown.
	 */
	private String customerLastName;
	private String customerFirstName;
	/**
	 * Kept as a String rather than a boolean, so whatever flag text the sender uses is passed on
	 * unchanged.
	 */
	private String creditCardPromoted ;
	private String bookingCityCode ;
	
	public String getActionDate() {
		return actionDate;
	}
	public void setActionDate(String actionDate) {
		this.actionDate = actionDate;
	}
	public String getPnr() {
		return pnr;
	}
	public void setPnr(String pnr) {
		this.pnr = pnr;
	}
	public TrainParam getTrain() {
		return train;
	}
	public void setTrain(TrainParam train) {
		this.train = train;
	}
	public String getTicketId() {
		return ticketId;
	}
	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}
	/**
	 * The accessors keep the field's spelling, so bean-style mappers see the property as
	 * tickerNum.
	 */
	public String getTickerNum() {
		return tickerNum;
	}
	public void setTickerNum(String tickerNum) {
		this.tickerNum = tickerNum;
	}
	public String getOffpeakFlag() {
		return offpeakFlag;
	}
	public void setOffpeakFlag(String offpeakFlag) {
		this.offpeakFlag = offpeakFlag;
	}
	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}
	public String getTicketType() {
		return ticketType;
	}
	public void setTicketType(String ticketType) {
		this.ticketType = ticketType;
	}
	public String getSeatClass() {
		return seatClass;
	}
	public void setSeatClass(String seatClass) {
		this.seatClass = seatClass;
	}
	public String getCarNo() {
		return carNo;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public String getRowNo() {
		return rowNo;
	}
	public void setRowNo(String rowNo) {
		this.rowNo = rowNo;
	}
	public String getSeatNo() {
		return seatNo;
	}
	public void setSeatNo(String seatNo) {
		this.seatNo = seatNo;
	}
	public double getTransAmount() {
		return transAmount;
	}
	public void setTransAmount(double transAmount) {
		this.transAmount = transAmount;
	}
	
	public String getPaymentType() {
		return paymentType;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public String getReserveChannel() {
		return reserveChannel;
	}
	public void setReserveChannel(String reserveChannel) {
		this.reserveChannel = reserveChannel;
	}
	public String getRefundFee() {
		return refundFee;
	}
	public void setRefundFee(String refundFee) {
		this.refundFee = refundFee;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getCustomerLastName() {
		return customerLastName;
	}
	public void setCustomerLastName(String customerLastName) {
		this.customerLastName = customerLastName;
	}
	public String getCustomerFirstName() {
		return customerFirstName;
	}
	public void setCustomerFirstName(String customerFirstName) {
		this.customerFirstName = customerFirstName;
	}
	public String getCreditCardPromoted() {
		return creditCardPromoted;
	}
	public void setCreditCardPromoted(String creditCardPromoted) {
		this.creditCardPromoted = creditCardPromoted;
	}
	public String getBookingCityCode() {
		return bookingCityCode;
	}
	public void setBookingCityCode(String bookingCityCode) {
		this.bookingCityCode = bookingCityCode;
	}
}
