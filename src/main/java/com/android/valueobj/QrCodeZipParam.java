package com.android.valueobj;

import java.io.Serializable;

/**
 * QR code of one ticket, copied from the server's QrCodeZip; UpDatePnr attaches it to the
 * ticket with the same ticketId.
 */
public class QrCodeZipParam implements Serializable {
	private String ticketId;
	private String ticketNum;
	private String qrCode;

	public String getTicketId() {
		return ticketId;
	}
	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}
	public String getTicketNum() {
		return ticketNum;
	}
	public void setTicketNum(String ticketNum) {
		this.ticketNum = ticketNum;
	}
	public String getQrCode() {
		return qrCode;
	}
	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
}
