/*
 * Carries a timetable search: departure and arrival stations, date, hour, minute and weekday as
 * strings, and a train count. It also holds parallel arrays of departure stations, destination
 * stations and train numbers. Scalar fields start as "" while the arrays start as null, so readers
 * must check the arrays before use.
 */
package com.android.valueobj;

import java.io.Serializable;

public class TimeTableParam implements Serializable {

	private String DeptStation ="";
	private String ArrivalStation="";
	private String DeptDate="";
	private String DeptDateHour = "";
	private String DeptDateMinute = "";
	private String Dayofweek = "";
	/**
	 * Set on its own; nothing ties it to the lengths of the three arrays, so callers must keep
	 * them in step.
	 */
	private int TrainsCount = 0;
	
	/**
	 * The three arrays are stored by reference without copying, so a caller editing one after
	 * setting it changes this object too.
	 */
	private String[] deptStations;
	private String[] destStations;
	private String[] trainNumbers;

	public void setDeptStation(String deptStation) {
		DeptStation = deptStation;
	}
	public String getDeptStation() {
		return DeptStation;
	}

	public void setArrivalStation(String arrivalStation) {
		ArrivalStation = arrivalStation;
	}
	public String getArrivalStation() {
		return ArrivalStation;
	}

	public void setDeptDate(String deptDate) {
		DeptDate = deptDate;
	}
	public String getDeptDate() {
		return DeptDate;
	}

	
	public void setDeptDateHour(String deptDateHour) {
		DeptDateHour = deptDateHour;
	}
	public String getDeptDateHour() {
		return DeptDateHour;
	}
	
	
	public void setDeptDateMinute(String deptDateMinute) {
		DeptDateMinute = deptDateMinute;
	}
	public String getDeptDateMinute() {
		return DeptDateMinute;
	}
	
	
	public void setDayofweek(String dayofweek) {
		Dayofweek = dayofweek;
	}
	public String getDayofweek() {
		return Dayofweek;
	}

	public void setTrainsCount(int trainsCount) {
		TrainsCount = trainsCount;
	}
	public int getTrainsCount() {
		return TrainsCount;
	}
	
	public void setDeptStations(String[] deptStations) {
		this.deptStations = deptStations;
	}
	public String[] getDeptStations() {
		return deptStations;
	}

	public void setDestStations(String[] destStations) {
		this.destStations = destStations;
	}
	public String[] getDestStations() {
		return destStations;
	}

	public void setTrainNumbers(String[] trainNumbers) {
		this.trainNumbers = trainNumbers;
	}
	public String[] getTrainNumbers() {
		return trainNumbers;
	}
}
