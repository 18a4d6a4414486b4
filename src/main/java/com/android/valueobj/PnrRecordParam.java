/*
 * Holds one booking record as a serializable bean. It carries the booking code, its state and trip
 * kind, the total price, payment and ticketing times, and the contact person. Each getter returns
 * exactly what its setter last stored, with no parsing, checks or defaults. Every String field is
 * null and totalPrice is 0.0 until set. Instances travel inside TransResultParam next to that
 * class's ticket array.
 */
package com.android.valueobj;

import java.io.Serializable;

public class PnrRecordParam implements Serializable{
	private String pnr;
	private String actionType ;
	private String pnrState ;
	private String roundTrip ;
	/**
	 * Price is a double here, while QueryPNRParam, UnPayParam and UpdateTicketParam keep their
	 * totals as int. A value copied from here into one of those must be narrowed, and a Java cast
	 * truncates toward zero, so 12.9 becomes 12.
	 */
	private double totalPrice ;
	private String paymentGateway;
	/**
	 * Date-times are kept as raw strings, so whatever format the sender uses passes through
	 * unchanged and nothing here compares or parses them.
	 */
	private String paymentDateTime ;
	private String getTicketDateTime ;
	private String holdLimit ;
	private String allTicketId ;
	private String lastTicketDeptDateTime ;
	private String lastChangedDateTime ;
	private String actionDate ;
	
	/**
	 * The setter keeps the caller's object itself, so later changes made through that reference
	 * show up in this record.
	 */
	private ContactManParam contactMan;
	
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
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public String getPnrState() {
		return pnrState;
	}
	public void setPnrState(String pnrState) {
		this.pnrState = pnrState;
	}
	public String getRoundTrip() {
		return roundTrip;
	}
	public void setRoundTrip(String roundTrip) {
		this.roundTrip = roundTrip;
	}
	public double getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getPaymentGateway() {
		return paymentGateway;
	}
	public void setPaymentGateway(String paymentGateway) {
		this.paymentGateway = paymentGateway;
	}
	public String getPaymentDateTime() {
		return paymentDateTime;
	}
	public void setPaymentDateTime(String paymentDateTime) {
		this.paymentDateTime = paymentDateTime;
	}
	public String getGetTicketDateTime() {
		return getTicketDateTime;
	}
	public void setGetTicketDateTime(String getTicketDateTime) {
		this.getTicketDateTime = getTicketDateTime;
	}
	public String getHoldLimit() {
		return holdLimit;
	}
	public void setHoldLimit(String holdLimit) {
		this.holdLimit = holdLimit;
	}
	public String getAllTicketId() {
		return allTicketId;
	}
	public void setAllTicketId(String allTicketId) {
		this.allTicketId = allTicketId;
	}
	public String getLastTicketDeptDateTime() {
		return lastTicketDeptDateTime;
	}
	public void setLastTicketDeptDateTime(String lastTicketDeptDateTime) {
		this.lastTicketDeptDateTime = lastTicketDeptDateTime;
	}
	public String getLastChangedDateTime() {
		return lastChangedDateTime;
	}
	public void setLastChangedDateTime(String lastChangedDateTime) {
		this.lastChangedDateTime = lastChangedDateTime;
	}
	public ContactManParam getContactMan() {
		return contactMan;
	}
	public void setContactMan(ContactManParam contactMan) {
		this.contactMan = contactMan;
	}
	

}
