/*
 * Describes one train leg of a trip: train number, departure and destination stations, departure
 * and arrival times, elapsed time, acmdCode, a peak type and a modified marker. It is a plain
 * serializable bean, and TicketParam holds one per ticket. Fields stay null, and elapsedTime 0,
 * until set.
 */
package com.android.valueobj;

import java.io.Serializable;

public class TrainParam implements Serializable {

	private String roundTrip ;
	private String trainNumber ;
	private String deptStation ;
	private String destStation ;
	private String deptDateTime ;
	private String arrivalDateTime ;
	/**
	 * An int with no stated unit. It is not derived from the two date-time strings, so setting
	 * those times leaves it unchanged.
	 */
	private int elapsedTime ;
	private String acmdCode ;
	private String peakOffpeakType ;
	/**
	 * Stored as a String, so the marker's form is up to whoever fills it.
	 */
	private String modified ;
	
	public String getRoundTrip() {
		return roundTrip;
	}
	public void setRoundTrip(String roundTrip) {
		this.roundTrip = roundTrip;
	}
	public String getTrainNumber() {
		return trainNumber;
	}
	public void setTrainNumber(String trainNumber) {
		this.trainNumber = trainNumber;
	}
	public String getDeptStation() {
		return deptStation;
	}
	public void setDeptStation(String deptStation) {
		this.deptStation = deptStation;
	}
	public String getDestStation() {
		return destStation;
	}
	public void setDestStation(String destStation) {
		this.destStation = destStation;
	}
	public String getDeptDateTime() {
		return deptDateTime;
	}
	public void setDeptDateTime(String deptDateTime) {
		this.deptDateTime = deptDateTime;
	}
	public String getArrivalDateTime() {
		return arrivalDateTime;
	}
	public void setArrivalDateTime(String arrivalDateTime) {
		this.arrivalDateTime = arrivalDateTime;
	}
	public int getElapsedTime() {
		return elapsedTime;
	}
	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	public String getAcmdCode() {
		return acmdCode;
	}
	public void setAcmdCode(String acmdCode) {
		this.acmdCode = acmdCode;
	}
	public String getPeakOffpeakType() {
		return peakOffpeakType;
	}
	public void setPeakOffpeakType(String peakOffpeakType) {
		this.peakOffpeakType = peakOffpeakType;
	}
	public String getModified() {
		return modified;
	}
	public void setModified(String modified) {
		this.modified = modified;
	}
	
	
}
