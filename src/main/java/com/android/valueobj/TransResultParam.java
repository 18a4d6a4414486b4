/*
 * Holds the result of a booking transaction for a device: a result code and data status, the
 * booking record, its tickets and QR code archives, and flattened outbound and inbound summary
 * strings. It extends DeviceParam and passes the device identifier up in its constructor. The
 * PnrRecordParam and the TicketParam and QrCodeZipParam arrays are kept by reference, so later
 * changes to them show here. Summary strings start as "" while the other fields start as null or
 * false.
 */
package com.android.valueobj;

import java.io.Serializable;

public class TransResultParam extends DeviceParam implements Serializable {
	
	private String resultCode ;
	private String dataStatus ;
	private String dataStatusMessage ;
	private String bookingDateTime ;
	private String trainInterval ;
	/**
	 * Because the field name starts with "is", the accessors are isSend() and setSend(), and bean
	 * tools see the property as send.
	 */
	private boolean isSend;

    private PnrRecordParam pnrRecord;

    /**
     * Null until set, since nothing here defaults it; readers must check before iterating, as with
     * qrCodeZip below.
     */
    private TicketParam[] tickets;

	private QrCodeZipParam[] qrCodeZip;
	
	/**
	 * The outbound and inbound strings are filled independently of pnrRecord and tickets. Nothing
	 * here derives them from those objects, so the two can disagree if only one side is updated.
	 */
	private String  outboundDate = "";
    private String  outboundTrain = "";
    private String  outboundCar = "";  
    private String  outboundSeats = "";  
    private String  inboundDate = "";
    private String  inboundTrain = "";
	private String  inboundCar = "";
    private String  inboundSeats = "";
    private String  passengersinfo = "";
    /**
     * Unlike the summary strings above, pnrversion has no initializer and stays null until set.
     */
    private String pnrversion;
    
	public TransResultParam(String imei) {
		super(imei);
	}
	
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getDataStatus() {
		return dataStatus;
	}
	public void setDataStatus(String dataStatus) {
		this.dataStatus = dataStatus;
	}
	public String getDataStatusMessage() {
		return dataStatusMessage;
	}
	public void setDataStatusMessage(String dataStatusMessage) {
		this.dataStatusMessage = dataStatusMessage;
	}
	
	public PnrRecordParam getPnrRecord() {
		return pnrRecord;
	}
	public void setPnrRecord(PnrRecordParam pnrRecord) {
		this.pnrRecord = pnrRecord;
	}
	public TicketParam[] getTickets() {
		return tickets;
	}
	public void setTickets(TicketParam[] tickets) {
		this.tickets = tickets;
	}

	public QrCodeZipParam[] getQrCodeZip() {
		return qrCodeZip;
	}
	public void setQrCodeZip(QrCodeZipParam[] qrCodeZip) {
		this.qrCodeZip = qrCodeZip;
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
	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public String getOutboundDate() {
		return outboundDate;
	}

	public void setOutboundDate(String outboundDate) {
		this.outboundDate = outboundDate;
	}

	public String getOutboundTrain() {
		return outboundTrain;
	}

	public void setOutboundTrain(String outboundTrain) {
		this.outboundTrain = outboundTrain;
	}

	public String getOutboundCar() {
		return outboundCar;
	}

	public void setOutboundCar(String outboundCar) {
		this.outboundCar = outboundCar;
	}

	public String getOutboundSeats() {
		return outboundSeats;
	}

	public void setOutboundSeats(String outboundSeats) {
		this.outboundSeats = outboundSeats;
	}

	public String getInboundDate() {
		return inboundDate;
	}

	public void setInboundDate(String inboundDate) {
		this.inboundDate = inboundDate;
	}

	public String getInboundTrain() {
		return inboundTrain;
	}

	public void setInboundTrain(String inboundTrain) {
		this.inboundTrain = inboundTrain;
	}

	public String getInboundCar() {
		return inboundCar;
	}

	public void setInboundCar(String inboundCar) {
		this.inboundCar = inboundCar;
	}

	public String getInboundSeats() {
		return inboundSeats;
	}

	public void setInboundSeats(String inboundSeats) {
		this.inboundSeats = inboundSeats;
	}
	public String getPassengersinfo() {
		return passengersinfo;
	}
	public void setPassengersinfo(String passengersinfo) {
		this.passengersinfo = passengersinfo;
	}

	public String getPnrversion() {
		return pnrversion;
	}

	public void setPnrversion(String pnrversion) {
		this.pnrversion = pnrversion;
	}
	
}
