/*
 * Keeps the local PnrRecord and Ticketing tables in step with reservation results, as one row per
 * PNR plus one row per ticket. Insert methods build new rows from a result object. Update methods
 * first find the active row (Archive '0') for the PNR, delete it and its tickets, then insert
 * rebuilt rows, so an update is a delete followed by an insert, not an edit in place. Archive
 * methods load a row by action date and PNR, mark it archived and write it back. Several paths
 * lower the shared static counter ConfInfo.rednum according to the old and new PNR states, and
 * every boolean method returns false when an exception interrupts it.
 */
package com.android.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.android.info.ConfInfo;
import com.android.util.DataDesProcess;
import com.android.util.FieldRegular;
import com.android.valueobj.InquiryParam;
import com.android.valueobj.LockPNRParam;
import com.android.valueobj.QueryPNRParam;
import com.android.valueobj.TicketParam;
import com.android.valueobj.TransResultParam;
import com.android.valueobj.UnPayParam;
import com.android.valueobj.UpdateTicketParam;

import ecom.thsr.valueobject.GenResult;
import ecom.thsr.valueobject.LockPnrResult;
import ecom.thsr.valueobject.Ticket;
import ecom.thsr.valueobject.TransResult;
import ecom.thsr.valueobject.UnpayResult;

import java.util.Calendar;

/**
 * Holds only static methods and no fields. Each call works through PnrRecord and Ticketing objects
 * that it creates from the given Context.
 */
public class UpDatePnr {

	/**
	 * Quotes a value for the SQL selection strings built below. DatabaseUtils.sqlEscapeString
	 * wraps the text in single quotes and doubles any quote inside it, so a PNR such as AB'C
	 * becomes 'AB''C'. String.valueOf turns a null into the text null, which is then quoted like
	 * any other value and does not become SQL NULL.
	 */
	private static String sqlString(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Writes a new PNR row and one ticket row per ticket from a TransResult, reading its public
	 * fields. The PNR row is inserted and closed before any ticket is handled. If the ticket loop
	 * then throws, the PNR row and any tickets already written stay in place and the method
	 * returns false. Columns that exist only locally start at fixed values: Archive '0', and
	 * RefundDateTime, LastStatus and Split '-'.
	 */
	public static boolean insertPnrRecord(Context context,
			TransResult object, String imei) {
		boolean isSuccessed = false;
		PnrRecord tbpnrrecord = new PnrRecord(context);
		Ticketing tbticketing = new Ticketing(context);
		try {
			// Values are copied from the result as received. Nothing here encrypts or converts
			// them, whereas upDatePnrRecordLastStatus and the archive methods encrypt the state
			// and timestamp they write.
			tbpnrrecord.ActionDate = object.pnrRecord.actionDate;
			tbpnrrecord.Pnr = object.pnrRecord.pnr;
			tbpnrrecord.ActionType = object.pnrRecord.actionType;
			tbpnrrecord.PnrState = object.pnrRecord.pnrState;
			tbpnrrecord.RoundTrip = object.pnrRecord.roundTrip;
			// Joining with an empty string stores the price as its decimal text, so a total of
			// 1490 becomes "1490".
			tbpnrrecord.TotalTicketPrice = object.pnrRecord.totalPrice + "";
			tbpnrrecord.PaymentGateway = object.pnrRecord.paymentGateway;
			tbpnrrecord.PaymentDateTime = object.pnrRecord.paymentDateTime;
			tbpnrrecord.HoldLimit = object.pnrRecord.holdLimit;
			tbpnrrecord.GetTicketDateTime = object.pnrRecord.getTicketDateTime;
			// No refund time is known when the row is first written, so '-' fills the column.
			tbpnrrecord.RefundDateTime = "-";
			tbpnrrecord.AllTicketId = object.pnrRecord.allTicketId;
			tbpnrrecord.LastTicketDeptDateTime = object.pnrRecord.lastTicketDeptDateTime;
			tbpnrrecord.LastChangeDateTime = object.pnrRecord.lastChangedDateTime;
			// '0' marks the row as active. The update methods find rows with Archive = '0', and
			// the archive methods set it to '1'.
			tbpnrrecord.Archive = "0";
			// tickets must be non-null at this point. A null array throws NullPointerException,
			// the catch block runs and the method returns false. With three tickets the column
			// holds "3".
			tbpnrrecord.TicketAmount = object.tickets.length + "";
			tbpnrrecord.ContactId = object.pnrRecord.contactMan.contactId;
			// The name is stored only when both parts are present, joined with no separator, so
			// "A" and "B" give "AB". If either part is null, ContactName keeps whatever the new
			// PnrRecord object already holds. The mobile, phone and email checks below follow the
			// same rule, one field at a time.
			if (object.pnrRecord.contactMan.contactLastname != null
					&& object.pnrRecord.contactMan.contactFirstname != null) {
				tbpnrrecord.ContactName = object.pnrRecord.contactMan.contactLastname
						+ object.pnrRecord.contactMan.contactFirstname;
			}
			if (object.pnrRecord.contactMan.contactMobileNum != null) {
				tbpnrrecord.ContactMobileNum = object.pnrRecord.contactMan.contactMobileNum;
			}
			if (object.pnrRecord.contactMan.contactPhoneNum != null) {
				tbpnrrecord.ContactPhoneNum = object.pnrRecord.contactMan.contactPhoneNum;
			}
			if (object.pnrRecord.contactMan.email != null) {
				tbpnrrecord.ContactEmail = object.pnrRecord.contactMan.email;
			}
			// Booking time and train interval come from the top level of the result, not from its
			// PNR record.
			tbpnrrecord.BookingDateTime = object.bookingDateTime;
			tbpnrrecord.TrainInterval = object.trainInterval;
			tbpnrrecord.LastStatus = "-";
			tbpnrrecord.Split = "-";
			// A null or empty version is stored as '-', so the column never receives an empty or
			// null version on this path.
			if (object.pnrRecord.pnrVersion != null
					&& !object.pnrRecord.pnrVersion.equals("")) {
				tbpnrrecord.PnrVersion = object.pnrRecord.pnrVersion;
			} else {
				tbpnrrecord.PnrVersion = "-";
			}
			tbpnrrecord.insert();
			tbpnrrecord.close();

			// A single Ticketing object serves every ticket. Each pass overwrites its fields, and
			// insert() writes the current values as a new row, so every field set in this loop
			// holds the current ticket's value, not the previous one's.
			Ticket[] ticketObj = object.tickets;
			if (object.tickets != null) {
				for (int i = 0; i < object.tickets.length; i++) {
					tbticketing.ActionDate = ticketObj[i].actionDate;
					tbticketing.Pnr = ticketObj[i].pnr;
					tbticketing.TicketId = ticketObj[i].ticketId;
					// Each ticket takes the PNR's ticket time, not a value of its own.
					tbticketing.TicketDateTime = object.pnrRecord.getTicketDateTime;
					// These '-' defaults for ticket number, QR code and device ID remain when no
					// qrCodeZip entry carries this ticket's ID.
					tbticketing.TicketNum = "-";
					tbticketing.TicketCode = "-";
					tbticketing.UDID = "-";
					// Scans the whole qrCodeZip list without stopping, so when two entries share a
					// ticket ID the later one wins. A match also stores the imei argument as UDID,
					// so UDID is filled only for tickets that received a QR code.
					if (object.qrCodeZip != null) {
						for (int j = 0; j < object.qrCodeZip.length; j++) {
							if (ticketObj[i].ticketId
									.equals(object.qrCodeZip[j].ticketId)) {
								tbticketing.TicketNum = object.qrCodeZip[j].ticketNum;
								tbticketing.TicketCode = object.qrCodeZip[j].qrCode;
								tbticketing.UDID = imei;
							}
						}
					}
					tbticketing.TrainNo = ticketObj[i].train.trainNumber;
					tbticketing.DEPStation = ticketObj[i].train.deptStation;
					// Splits the departure value by position: characters 0–9 become DEPDate and
					// 11–15 become DEPTime. A value laid out as yyyy-MM-dd HH:mm therefore yields
					// the date and the HH:mm part. A string shorter than 16 characters throws
					// StringIndexOutOfBoundsException, and the method returns false.
					tbticketing.DEPDate = ticketObj[i].train.deptDateTime
							.substring(0, 10);
					tbticketing.DEPTime = ticketObj[i].train.deptDateTime
							.substring(11, 16);
					tbticketing.ArrivalStation = ticketObj[i].train.destStation;
					// The arrival value is cut at the same positions as the departure value.
					tbticketing.ArrivalDate = ticketObj[i].train.arrivalDateTime
							.substring(0, 10);
					tbticketing.ArrivalTime = ticketObj[i].train.arrivalDateTime
							.substring(11, 16);
					tbticketing.ReserveFlag = "1";
					tbticketing.OffpeakFlag = ticketObj[i].offpeakFlag;
					tbticketing.Profile = ticketObj[i].profile;
					tbticketing.TicketType = ticketObj[i].ticketType;
					tbticketing.SeatClass = ticketObj[i].seatClass;
					// Car, row and seat are joined with colons, so car 5, row 12 and seat A are
					// stored as "5:12:A".
					tbticketing.SeatInfo = ticketObj[i].carNo + ":"
							+ ticketObj[i].rowNo + ":" + ticketObj[i].seatNo;
					// Amount, payment type and refund fee are stored as text, using the same
					// empty-string join as the price above.
					tbticketing.TransAmount = ticketObj[i].transAmount + "";
					tbticketing.PaymentType = ticketObj[i].paymentType + "";
					tbticketing.EndValidDate = "-";
					tbticketing.ReserveChannel = ticketObj[i].reserveChannel;
					tbticketing.RefundFee = ticketObj[i].refundFee + "";
					tbticketing.CustomerId = ticketObj[i].customerId;
					Log.v("=======tickets[i].customerLastName +tickets[i].customerFirstName==========",
							ticketObj[i].customerLastName
									+ ticketObj[i].customerFirstName);
					// Here the customer name is last name then first name with no separator.
					// insertGetPnrRecord and the update methods put a comma between the two parts.
					tbticketing.CustomerName = ticketObj[i].customerLastName
							+ ticketObj[i].customerFirstName;
					// No customer phone numbers come from the result on this path, so both columns
					// get '-'.
					tbticketing.CustomerMobileNum = "-";
					tbticketing.CustomerPhoneNum = "-";
					tbticketing.CreditCardPromoted = ticketObj[i].creditCardPromoted;
					tbticketing.Modified = ticketObj[i].train.modified;
					// Calendar event columns start at '0' on every new ticket row. Each update
					// method writes '0' again when it rebuilds the rows.
					tbticketing.CalEventId = "0";
					tbticketing.CalEventMins = "0";
					tbticketing.BookingCityCode = ticketObj[i].bookingCityCode;
					tbticketing.SplitState = "-";
					tbticketing.MemberId = "-";
					tbticketing.PromotionCode = "-";
					tbticketing.insert();
					tbticketing.close();

				}

			}
			// Reached only when the PNR row and every ticket row were inserted without an
			// exception.
			isSuccessed = true;
		} catch (Exception e) {
			tbpnrrecord.close();
			tbticketing.close();
		}
		return isSuccessed;

	}

	/**
	 * Applies the same mapping as the TransResult overload, but reads through the getters of the
	 * param objects. The one different source is the version, which comes from getPnrversion() on
	 * the top-level object, not from the PNR record.
	 */
	public static boolean insertPnrRecord(Context context,
			TransResultParam object, String imei) {
		boolean isSuccessed = false;
		PnrRecord tbpnrrecord = new PnrRecord(context);
		Ticketing tbticketing = new Ticketing(context);
		try {
			tbpnrrecord.ActionDate = object.getPnrRecord().getActionDate();
			tbpnrrecord.Pnr = object.getPnrRecord().getPnr();
			tbpnrrecord.ActionType = object.getPnrRecord().getActionType();
			tbpnrrecord.PnrState = object.getPnrRecord().getPnrState();
			tbpnrrecord.RoundTrip = object.getPnrRecord().getRoundTrip();
			tbpnrrecord.TotalTicketPrice = object.getPnrRecord().getTotalPrice()
					+ "";
			tbpnrrecord.PaymentGateway = object.getPnrRecord().getPaymentGateway();
			tbpnrrecord.PaymentDateTime = object.getPnrRecord().getPaymentDateTime();
			tbpnrrecord.HoldLimit = object.getPnrRecord().getHoldLimit();
			tbpnrrecord.GetTicketDateTime = object.getPnrRecord().getGetTicketDateTime();
			tbpnrrecord.RefundDateTime = "-";
			tbpnrrecord.AllTicketId = object.getPnrRecord().getAllTicketId();
			tbpnrrecord.LastTicketDeptDateTime = object.getPnrRecord().getLastTicketDeptDateTime();
			tbpnrrecord.LastChangeDateTime = object.getPnrRecord().getLastChangedDateTime();
			tbpnrrecord.Archive = "0";
			// getTickets() must be non-null here, as in the overload above. A null array ends the
			// method with false before the PNR row is inserted.
			tbpnrrecord.TicketAmount = object.getTickets().length + "";
			tbpnrrecord.ContactId = object.getPnrRecord().getContactMan()
					.getContactId();
			if (object.getPnrRecord().getContactMan().getContactLastname() != null
					&& object.getPnrRecord().getContactMan().getContactFirstname() != null) {
				tbpnrrecord.ContactName = object.getPnrRecord().getContactMan()
						.getContactLastname()
						+ object.getPnrRecord().getContactMan()
								.getContactFirstname();
			}
			if (object.getPnrRecord().getContactMan()
					.getContactMobileNum() != null) {
				tbpnrrecord.ContactMobileNum = object.getPnrRecord()
						.getContactMan().getContactMobileNum();
			}
			if (object.getPnrRecord().getContactMan()
					.getContactPhoneNum() != null) {
				tbpnrrecord.ContactPhoneNum = object.getPnrRecord().getContactMan()
						.getContactPhoneNum();
			}
			if (object.getPnrRecord().getContactMan().getEmail() != null) {
				tbpnrrecord.ContactEmail = object.getPnrRecord().getContactMan()
						.getEmail();
			}
			tbpnrrecord.BookingDateTime = object.getBookingDateTime();
			tbpnrrecord.TrainInterval = object.getTrainInterval();
			tbpnrrecord.LastStatus = "-";
			tbpnrrecord.Split = "-";
			// The version is read from the outer param object, and a null or empty value becomes
			// '-'.
			if (object.getPnrversion() != null
					&& !object.getPnrversion().equals("")) {
				tbpnrrecord.PnrVersion = object.getPnrversion();
			} else {
				tbpnrrecord.PnrVersion = "-";
			}
			tbpnrrecord.insert();
			tbpnrrecord.close();
			// The ticket loop mirrors the first overload. One Ticketing object is refilled and
			// inserted once per TicketParam.
			TicketParam[] ticketObj = object.getTickets();
			if (object.getTickets() != null) {
				for (int i = 0; i < object.getTickets().length; i++) {
					tbticketing.ActionDate = ticketObj[i].getActionDate();
					tbticketing.Pnr = ticketObj[i].getPnr();
					tbticketing.TicketId = ticketObj[i].getTicketId();
					tbticketing.TicketDateTime = object.getPnrRecord()
							.getGetTicketDateTime();
					tbticketing.TicketNum = "-";
					tbticketing.TicketCode = "-";
					tbticketing.UDID = "-";
					// Matching works as in the first overload. The last getQrCodeZip() entry with
					// an equal ticket ID sets the number, the QR code and the imei.
					if (object.getQrCodeZip() != null) {
						for (int j = 0; j < object.getQrCodeZip().length; j++) {
							if (ticketObj[i].getTicketId()
									.equals(object.getQrCodeZip()[j].getTicketId())) {
								tbticketing.TicketNum = object.getQrCodeZip()[j]
										.getTicketNum();
								tbticketing.TicketCode = object.getQrCodeZip()[j]
										.getQrCode();
								tbticketing.UDID = imei;
							}
						}
					}
					tbticketing.TrainNo = ticketObj[i].getTrain()
							.getTrainNumber();
					tbticketing.DEPStation = ticketObj[i].getTrain()
							.getDeptStation();
					// Uses the same positional cut as above: characters 0–9 for the date and 11–15
					// for the HH:mm part.
					tbticketing.DEPDate = ticketObj[i].getTrain()
							.getDeptDateTime().substring(0, 10);
					tbticketing.DEPTime = ticketObj[i].getTrain()
							.getDeptDateTime().substring(11, 16);
					tbticketing.ArrivalStation = ticketObj[i].getTrain()
							.getDestStation();
					tbticketing.ArrivalDate = ticketObj[i].getTrain()
							.getArrivalDateTime().substring(0, 10);
					tbticketing.ArrivalTime = ticketObj[i].getTrain()
							.getArrivalDateTime().substring(11, 16);
					tbticketing.ReserveFlag = "1";
					tbticketing.OffpeakFlag = ticketObj[i].getOffpeakFlag();
					tbticketing.Profile = ticketObj[i].getProfile();
					tbticketing.TicketType = ticketObj[i].getTicketType();
					tbticketing.SeatClass = ticketObj[i].getSeatClass();
					tbticketing.SeatInfo = ticketObj[i].getCarNo() + ":"
							+ ticketObj[i].getRowNo() + ":"
							+ ticketObj[i].getSeatNo();
					tbticketing.TransAmount = ticketObj[i].getTransAmount() + "";
					tbticketing.PaymentType = ticketObj[i].getPaymentType() + "";
					tbticketing.EndValidDate = "-";
					tbticketing.ReserveChannel = ticketObj[i]
							.getReserveChannel();
					tbticketing.RefundFee = ticketObj[i].getRefundFee() + "";
					tbticketing.CustomerId = ticketObj[i].getCustomerId();
					Log.v("=======tickets[i].customerLastName +tickets[i].customerFirstName==========",
							ticketObj[i].getCustomerLastName()
									+ ticketObj[i].getCustomerFirstName());
					// As in the first overload, the two name parts are joined with no separator.
					tbticketing.CustomerName = ticketObj[i]
							.getCustomerLastName()
							+ ticketObj[i].getCustomerFirstName();
					tbticketing.CustomerMobileNum = "-";
					tbticketing.CustomerPhoneNum = "-";
					tbticketing.CreditCardPromoted = ticketObj[i]
							.getCreditCardPromoted();
					tbticketing.Modified = ticketObj[i].getTrain().getModified();
					tbticketing.CalEventId = "0";
					tbticketing.CalEventMins = "0";
					tbticketing.BookingCityCode = ticketObj[i]
							.getBookingCityCode();
					tbticketing.SplitState = "-";
					tbticketing.MemberId = "-";
					tbticketing.PromotionCode = "-";
					tbticketing.insert();
					tbticketing.close();

				}

			}
			isSuccessed = true;
		} catch (Exception e) {
			tbpnrrecord.close();
			tbticketing.close();
		}
		return isSuccessed;

	}

	/**
	 * Inserts a PNR and its tickets like insertPnrRecord but keeps more of the received state.
	 * Split comes from the PNR record, and each ticket's SplitState comes from the ticket. Ticket
	 * names are stored as last name, comma, first name. A null CreditCardPromoted or Modified
	 * value becomes '-', and BookingCityCode is written as '-' for every ticket on this path.
	 */
	public static boolean insertGetPnrRecord(Context context,
			TransResult object, String imei) {
		boolean isSuccessed = false;
		PnrRecord tbpnrrecord = new PnrRecord(context);
		Ticketing tbticketing = new Ticketing(context);
		try {
			tbpnrrecord.ActionDate = object.pnrRecord.actionDate;
			tbpnrrecord.Pnr = object.pnrRecord.pnr;
			tbpnrrecord.ActionType = object.pnrRecord.actionType;
			tbpnrrecord.PnrState = object.pnrRecord.pnrState;
			tbpnrrecord.RoundTrip = object.pnrRecord.roundTrip;
			tbpnrrecord.TotalTicketPrice = object.pnrRecord.totalPrice + "";
			tbpnrrecord.PaymentGateway = object.pnrRecord.paymentGateway;
			tbpnrrecord.PaymentDateTime = object.pnrRecord.paymentDateTime;
			tbpnrrecord.HoldLimit = object.pnrRecord.holdLimit;
			tbpnrrecord.GetTicketDateTime = object.pnrRecord.getTicketDateTime;
			tbpnrrecord.RefundDateTime = "-";
			tbpnrrecord.AllTicketId = object.pnrRecord.allTicketId;
			tbpnrrecord.LastTicketDeptDateTime = object.pnrRecord.lastTicketDeptDateTime;
			tbpnrrecord.LastChangeDateTime = object.pnrRecord.lastChangedDateTime;
			tbpnrrecord.Archive = "0";
			tbpnrrecord.TicketAmount = object.tickets.length + "";
			tbpnrrecord.ContactId = object.pnrRecord.contactMan.contactId;
			if (object.pnrRecord.contactMan.contactLastname != null
					&& object.pnrRecord.contactMan.contactFirstname != null) {
				tbpnrrecord.ContactName = object.pnrRecord.contactMan.contactLastname
						+ object.pnrRecord.contactMan.contactFirstname;
			}
			if (object.pnrRecord.contactMan.contactMobileNum != null) {
				tbpnrrecord.ContactMobileNum = object.pnrRecord.contactMan.contactMobileNum;
			}
			if (object.pnrRecord.contactMan.contactPhoneNum != null) {
				tbpnrrecord.ContactPhoneNum = object.pnrRecord.contactMan.contactPhoneNum;
			}
			if (object.pnrRecord.contactMan.email != null) {
				tbpnrrecord.ContactEmail = object.pnrRecord.contactMan.email;
			}
			tbpnrrecord.BookingDateTime = object.bookingDateTime;
			tbpnrrecord.TrainInterval = object.trainInterval;
			tbpnrrecord.LastStatus = "-";
			// Split is copied as received, and a null split is not replaced here.
			tbpnrrecord.Split = object.pnrRecord.split;
			if (object.pnrRecord.pnrVersion != null
					&& !object.pnrRecord.pnrVersion.equals("")) {
				tbpnrrecord.PnrVersion = object.pnrRecord.pnrVersion;
			} else {
				tbpnrrecord.PnrVersion = "-";
			}
			tbpnrrecord.insert();
			tbpnrrecord.close();

			Ticket[] ticketObj = object.tickets;
			if (object.tickets != null) {
				for (int i = 0; i < object.tickets.length; i++) {
					tbticketing.ActionDate = ticketObj[i].actionDate;
					tbticketing.Pnr = ticketObj[i].pnr;
					tbticketing.TicketId = ticketObj[i].ticketId;
					tbticketing.TicketDateTime = object.pnrRecord.getTicketDateTime;
					tbticketing.TicketNum = "-";
					tbticketing.TicketCode = "-";
					tbticketing.UDID = "-";
					if (object.qrCodeZip != null) {
						for (int j = 0; j < object.qrCodeZip.length; j++) {
							if (ticketObj[i].ticketId
									.equals(object.qrCodeZip[j].ticketId)) {
								tbticketing.TicketNum = object.qrCodeZip[j].ticketNum;
								tbticketing.TicketCode = object.qrCodeZip[j].qrCode;
								tbticketing.UDID = imei;
							}
						}
					}
					tbticketing.TrainNo = ticketObj[i].train.trainNumber;
					tbticketing.DEPStation = ticketObj[i].train.deptStation;
					tbticketing.DEPDate = ticketObj[i].train.deptDateTime
							.substring(0, 10);
					tbticketing.DEPTime = ticketObj[i].train.deptDateTime
							.substring(11, 16);
					tbticketing.ArrivalStation = ticketObj[i].train.destStation;
					tbticketing.ArrivalDate = ticketObj[i].train.arrivalDateTime
							.substring(0, 10);
					tbticketing.ArrivalTime = ticketObj[i].train.arrivalDateTime
							.substring(11, 16);
					tbticketing.ReserveFlag = "1";
					tbticketing.OffpeakFlag = ticketObj[i].offpeakFlag;
					tbticketing.Profile = ticketObj[i].profile;
					tbticketing.TicketType = ticketObj[i].ticketType;
					tbticketing.SeatClass = ticketObj[i].seatClass;
					tbticketing.SeatInfo = ticketObj[i].carNo + ":"
							+ ticketObj[i].rowNo + ":" + ticketObj[i].seatNo;
					tbticketing.TransAmount = ticketObj[i].transAmount + "";
					tbticketing.PaymentType = ticketObj[i].paymentType + "";
					tbticketing.EndValidDate = "-";
					tbticketing.ReserveChannel = ticketObj[i].reserveChannel;
					tbticketing.RefundFee = ticketObj[i].refundFee + "";
					tbticketing.CustomerId = ticketObj[i].customerId;
					// "A" and "B" are stored as "A,B".
					tbticketing.CustomerName = ticketObj[i].customerLastName
							+ "," + ticketObj[i].customerFirstName;
					tbticketing.CustomerMobileNum = "-";
					tbticketing.CustomerPhoneNum = "-";
					// A null promotion flag becomes '-', so this column never receives null on
					// this path.
					if (ticketObj[i].creditCardPromoted == null) {

						tbticketing.CreditCardPromoted = "-";

					} else {

						tbticketing.CreditCardPromoted = ticketObj[i].creditCardPromoted;

					}
					// The train's modified value follows the same rule: null becomes '-'.
					if (ticketObj[i].train.modified == null) {
						tbticketing.Modified = "-";
					} else {
						tbticketing.Modified = ticketObj[i].train.modified;
					}
					tbticketing.CalEventId = "0";
					tbticketing.CalEventMins = "0";
					tbticketing.BookingCityCode = "-";
					// SplitState is copied as received, including null.
					tbticketing.SplitState = ticketObj[i].splitState;
					tbticketing.MemberId = "-";
					tbticketing.PromotionCode = "-";
					tbticketing.insert();
					tbticketing.close();

				}
			}

			isSuccessed = true;

		} catch (Exception e) {
			tbpnrrecord.close();
			tbticketing.close();
		}
		return isSuccessed;

	}

	/**
	 * Replaces the stored copy of a PNR with the content of a TransResult and keeps the original
	 * action date. It finds the active row for the PNR, reads the action date from column 0,
	 * deletes the PNR row and the tickets under that date, then inserts new rows that carry the
	 * same date on the PNR and on every ticket. The code expects at least one active row for the
	 * PNR.
	 */
	public static boolean updatePnrRecord(Context context, TransResult object,
			String imei) {
		boolean isSuccessed = false;
		PnrRecord tbpnrrecord = new PnrRecord(context);
		Ticketing tbticketing = new Ticketing(context);
		try {
			// Only the active row is consulted, and rows archived with Archive '1' are ignored.
			// The PNR passes through sqlString, so a quote inside it is escaped and does not end
			// the literal.
			Cursor pnrcursor = tbpnrrecord.select("Pnr=" + sqlString(object.pnrRecord.pnr)
					+ " and Archive = '0'");

			// Position 0 is taken as the row to replace. When several active rows share the PNR,
			// the first one the cursor returns is used.
			pnrcursor.moveToPosition(0);
			String mActionDate = pnrcursor.getString(0);
			// PnrRecord.delete is called with the PNR alone, while tickets are removed by action
			// date and PNR. Both deletes run before any new row is built, so a later failure
			// leaves the PNR without rows.
			tbpnrrecord.delete(object.pnrRecord.pnr);
			tbticketing.delete(mActionDate, object.pnrRecord.pnr);
			// Reusing the stored date instead of object.pnrRecord.actionDate keeps the rebuilt PNR
			// and its tickets under the same key as before.
			tbpnrrecord.ActionDate = mActionDate;
			tbpnrrecord.Pnr = object.pnrRecord.pnr;
			tbpnrrecord.ActionType = object.pnrRecord.actionType;
			tbpnrrecord.PnrState = object.pnrRecord.pnrState;
			tbpnrrecord.RoundTrip = object.pnrRecord.roundTrip;
			tbpnrrecord.TotalTicketPrice = object.pnrRecord.totalPrice + "";
			tbpnrrecord.PaymentGateway = object.pnrRecord.paymentGateway;
			tbpnrrecord.PaymentDateTime = object.pnrRecord.paymentDateTime;
			tbpnrrecord.HoldLimit = object.pnrRecord.holdLimit;
			tbpnrrecord.GetTicketDateTime = object.pnrRecord.getTicketDateTime;
			tbpnrrecord.RefundDateTime = "-";
			tbpnrrecord.AllTicketId = object.pnrRecord.allTicketId;
			tbpnrrecord.LastTicketDeptDateTime = object.pnrRecord.lastTicketDeptDateTime;
			tbpnrrecord.LastChangeDateTime = object.pnrRecord.lastChangedDateTime;
			tbpnrrecord.Archive = "0";
			tbpnrrecord.TicketAmount = object.tickets.length + "";
			tbpnrrecord.ContactId = object.pnrRecord.contactMan.contactId;
			if (object.pnrRecord.contactMan.contactLastname != null
					&& object.pnrRecord.contactMan.contactFirstname != null) {
				tbpnrrecord.ContactName = object.pnrRecord.contactMan.contactLastname
						+ object.pnrRecord.contactMan.contactFirstname;
			}
			if (object.pnrRecord.contactMan.contactMobileNum != null) {
				tbpnrrecord.ContactMobileNum = object.pnrRecord.contactMan.contactMobileNum;
			}
			if (object.pnrRecord.contactMan.contactPhoneNum != null) {
				tbpnrrecord.ContactPhoneNum = object.pnrRecord.contactMan.contactPhoneNum;
			}
			if (object.pnrRecord.contactMan.email != null) {
				tbpnrrecord.ContactEmail = object.pnrRecord.contactMan.email;
			}
			tbpnrrecord.BookingDateTime = object.bookingDateTime;
			tbpnrrecord.TrainInterval = object.trainInterval;
			tbpnrrecord.LastStatus = "-";
			// A null split is stored as '-'. Any other value, including an empty string, is
			// copied.
			if (object.pnrRecord.split == null) {
				tbpnrrecord.Split = "-";
			} else {
				tbpnrrecord.Split = object.pnrRecord.split;
			}
			if (object.pnrRecord.pnrVersion != null
					&& !object.pnrRecord.pnrVersion.equals("")) {
				tbpnrrecord.PnrVersion = object.pnrRecord.pnrVersion;
			} else {
				tbpnrrecord.PnrVersion = "-";
			}
			tbpnrrecord.insert();
			tbpnrrecord.close();

			Ticket[] ticketObj = object.tickets;
			if (object.tickets != null) {
				for (int i = 0; i < object.tickets.length; i++) {
					// Tickets take the kept action date, not their own actionDate field, so they
					// stay linked to the rebuilt PNR row.
					tbticketing.ActionDate = mActionDate;
					tbticketing.Pnr = ticketObj[i].pnr;
					tbticketing.TicketId = ticketObj[i].ticketId;
					tbticketing.TicketDateTime = object.pnrRecord.getTicketDateTime;
					tbticketing.TicketNum = "-";
					tbticketing.TicketCode = "-";
					tbticketing.UDID = "-";
					// QR matching by ticket ID works as in the insert methods, and a match also
					// records the imei as UDID.
					if (object.qrCodeZip != null) {
						for (int j = 0; j < object.qrCodeZip.length; j++) {
							if (ticketObj[i].ticketId
									.equals(object.qrCodeZip[j].ticketId)) {
								tbticketing.TicketNum = object.qrCodeZip[j].ticketNum;
								tbticketing.TicketCode = object.qrCodeZip[j].qrCode;
								tbticketing.UDID = imei;
							}
						}
					}
					tbticketing.TrainNo = ticketObj[i].train.trainNumber;
					tbticketing.DEPStation = ticketObj[i].train.deptStation;
					tbticketing.DEPDate = ticketObj[i].train.deptDateTime
							.substring(0, 10);
					tbticketing.DEPTime = ticketObj[i].train.deptDateTime
							.substring(11, 16);
					tbticketing.ArrivalStation = ticketObj[i].train.destStation;
					tbticketing.ArrivalDate = ticketObj[i].train.arrivalDateTime
							.substring(0, 10);
					tbticketing.ArrivalTime = ticketObj[i].train.arrivalDateTime
							.substring(11, 16);
					tbticketing.ReserveFlag = "1";
					tbticketing.OffpeakFlag = ticketObj[i].offpeakFlag;
					tbticketing.Profile = ticketObj[i].profile;
					tbticketing.TicketType = ticketObj[i].ticketType;
					tbticketing.SeatClass = ticketObj[i].seatClass;
					tbticketing.SeatInfo = ticketObj[i].carNo + ":"
							+ ticketObj[i].rowNo + ":" + ticketObj[i].seatNo;
					tbticketing.TransAmount = ticketObj[i].transAmount + "";
					tbticketing.PaymentType = ticketObj[i].paymentType + "";
					tbticketing.EndValidDate = "-";
					tbticketing.ReserveChannel = ticketObj[i].reserveChannel;
					tbticketing.RefundFee = ticketObj[i].refundFee + "";
					tbticketing.CustomerId = ticketObj[i].customerId;
					tbticketing.CustomerName = ticketObj[i].customerLastName
							+ "," + ticketObj[i].customerFirstName;
					tbticketing.CustomerMobileNum = "-";
					tbticketing.CustomerPhoneNum = "-";
					tbticketing.CreditCardPromoted = ticketObj[i].creditCardPromoted;
					tbticketing.Modified = ticketObj[i].train.modified;
					tbticketing.CalEventId = "0";
					tbticketing.CalEventMins = "0";
					tbticketing.BookingCityCode = ticketObj[i].bookingCityCode;
					// A null split state becomes '-', and any other value is copied.
					if (ticketObj[i].splitState == null) {
						tbticketing.SplitState = "-";
					} else {
						tbticketing.SplitState = ticketObj[i].splitState;
					}

					tbticketing.MemberId = "-";
					tbticketing.PromotionCode = "-";
					tbticketing.insert();
					tbticketing.close();

				}
			}

			isSuccessed = true;
		} catch (Exception e) {
			tbpnrrecord.close();
			tbticketing.close();
		}
		return isSuccessed;

	}

	/**
	 * Rebuilds a PNR from a LockPnrResult with the same delete-then-insert steps and keeps the
	 * stored action date. No QR data is read on this path, so every ticket is written with
	 * TicketDateTime, TicketNum, TicketCode and UDID set to '-'. Split is copied from the record
	 * as received.
	 */
	public static boolean updatePnrRecord(Context context, LockPnrResult object) {
		boolean isSuccessed = false;
		PnrRecord tbpnrrecord = new PnrRecord(context);
		Ticketing tbticketing = new Ticketing(context);
		try {
			// The active row is found in the same way as in the TransResult overload, and its
			// column 0 supplies the date to keep.
			Cursor pnrcursor = tbpnrrecord.select("Pnr=" + sqlString(object.pnrRecord.pnr)
					+ " and Archive = '0'");

			pnrcursor.moveToPosition(0);
			String mActionDate = pnrcursor.getString(0);
			tbpnrrecord.delete(object.pnrRecord.pnr);
			tbticketing.delete(mActionDate, object.pnrRecord.pnr);
			tbpnrrecord.ActionDate = mActionDate;
			tbpnrrecord.Pnr = object.pnrRecord.pnr;
			tbpnrrecord.ActionType = object.pnrRecord.actionType;
			tbpnrrecord.PnrState = object.pnrRecord.pnrState;
			tbpnrrecord.RoundTrip = object.pnrRecord.roundTrip;
			tbpnrrecord.TotalTicketPrice = object.pnrRecord.totalPrice + "";
			tbpnrrecord.PaymentGateway = object.pnrRecord.paymentGateway;
			tbpnrrecord.PaymentDateTime = object.pnrRecord.paymentDateTime;
			tbpnrrecord.HoldLimit = object.pnrRecord.holdLimit;
			tbpnrrecord.GetTicketDateTime = object.pnrRecord.getTicketDateTime;
			tbpnrrecord.RefundDateTime = "-";
			tbpnrrecord.AllTicketId = object.pnrRecord.allTicketId;
			tbpnrrecord.LastTicketDeptDateTime = object.pnrRecord.lastTicketDeptDateTime;
			tbpnrrecord.LastChangeDateTime = object.pnrRecord.lastChangedDateTime;
			tbpnrrecord.Archive = "0";
			tbpnrrecord.TicketAmount = object.tickets.length + "";
			tbpnrrecord.ContactId = object.pnrRecord.contactMan.contactId;
			if (object.pnrRecord.contactMan.contactLastname != null
					&& object.pnrRecord.contactMan.contactFirstname != null) {
				tbpnrrecord.ContactName = object.pnrRecord.contactMan.contactLastname
						+ object.pnrRecord.contactMan.contactFirstname;
			}
			if (object.pnrRecord.contactMan.contactMobileNum != null) {
				tbpnrrecord.ContactMobileNum = object.pnrRecord.contactMan.contactMobileNum;
			}
			if (object.pnrRecord.contactMan.contactPhoneNum != null) {
				tbpnrrecord.ContactPhoneNum = object.pnrRecord.contactMan.contactPhoneNum;
			}
			if (object.pnrRecord.contactMan.email != null) {
				tbpnrrecord.ContactEmail = object.pnrRecord.contactMan.email;
			}
			tbpnrrecord.BookingDateTime = object.bookingDateTime;
			tbpnrrecord.TrainInterval = object.trainInterval;
			tbpnrrecord.LastStatus = "-";
			tbpnrrecord.Split = object.pnrRecord.split;
			if (object.pnrRecord.pnrVersion != null
					&& !object.pnrRecord.pnrVersion.equals("")) {
				tbpnrrecord.PnrVersion = object.pnrRecord.pnrVersion;
			} else {
				tbpnrrecord.PnrVersion = "-";
			}
			tbpnrrecord.insert();
			tbpnrrecord.close();

			Ticket[] ticketObj = object.tickets;
			if (object.tickets != null) {
				for (int i = 0; i < object.tickets.length; i++) {
					// Tickets take the kept action date, like the PNR row.
					tbticketing.ActionDate = mActionDate;
					tbticketing.Pnr = ticketObj[i].pnr;
					tbticketing.TicketId = ticketObj[i].ticketId;
					// No issue time or QR data is filled in on this path, so both stay '-'.
					tbticketing.TicketDateTime = "-";
					tbticketing.TicketNum = "-";
					tbticketing.TicketCode = "-";
					tbticketing.TrainNo = ticketObj[i].train.trainNumber;
					tbticketing.DEPStation = ticketObj[i].train.deptStation;
					tbticketing.DEPDate = ticketObj[i].train.deptDateTime
							.substring(0, 10);
					tbticketing.DEPTime = ticketObj[i].train.deptDateTime
							.substring(11, 16);
					tbticketing.ArrivalStation = ticketObj[i].train.destStation;
					tbticketing.ArrivalDate = ticketObj[i].train.arrivalDateTime
							.substring(0, 10);
					tbticketing.ArrivalTime = ticketObj[i].train.arrivalDateTime
							.substring(11, 16);
					tbticketing.ReserveFlag = "1";
					tbticketing.OffpeakFlag = ticketObj[i].offpeakFlag;
					tbticketing.Profile = ticketObj[i].profile;
					tbticketing.TicketType = ticketObj[i].ticketType;
					tbticketing.SeatClass = ticketObj[i].seatClass;
					tbticketing.SeatInfo = ticketObj[i].carNo + ":"
							+ ticketObj[i].rowNo + ":" + ticketObj[i].seatNo;
					tbticketing.TransAmount = ticketObj[i].transAmount + "";
					tbticketing.PaymentType = ticketObj[i].paymentType + "";
					tbticketing.EndValidDate = "-";
					tbticketing.ReserveChannel = ticketObj[i].reserveChannel;
					tbticketing.RefundFee = ticketObj[i].refundFee + "";
					tbticketing.CustomerId = ticketObj[i].customerId;
					tbticketing.CustomerName = ticketObj[i].customerLastName
							+ "," + ticketObj[i].customerFirstName;
					tbticketing.CustomerMobileNum = "-";
					tbticketing.CustomerPhoneNum = "-";
					// UDID is reset each pass because the shared Ticketing object would otherwise
					// keep the previous ticket's value.
					tbticketing.UDID = "-";
					tbticketing.CreditCardPromoted = ticketObj[i].creditCardPromoted;
					tbticketing.Modified = ticketObj[i].train.modified;
					tbticketing.CalEventId = "0";
					tbticketing.CalEventMins = "0";
					tbticketing.BookingCityCode = ticketObj[i].bookingCityCode;
					if (ticketObj[i].splitState == null) {
						tbticketing.SplitState = "-";
					} else {
						tbticketing.SplitState = ticketObj[i].splitState;
					}

					tbticketing.MemberId = "-";
					tbticketing.PromotionCode = "-";
					tbticketing.insert();
					tbticketing.close();
				}
			}
			isSuccessed = true;
		} catch (Exception e) {
			tbpnrrecord.close();
			tbticketing.close();
		}
		return isSuccessed;

	}

	/**
	 * Rebuilds a PNR from a TransResult and adjusts ConfInfo.rednum from the stored and new PNR
	 * states. Unlike updatePnrRecord, the delete uses the stored action date but the new rows take
	 * the action date from the result. LastStatus is derived from dataStatus, the stored state and
	 * the new state. Split falls back to the caller's split argument when the result supplies
	 * none.
	 */
	public static boolean updatePnrRecord008(Context context,
			TransResult object, String split, String imei) {
		boolean isSuccessed = false;
		PnrRecord tbpnrrecord = new PnrRecord(context);
		Ticketing tbticketing = new Ticketing(context);
		try {
			Cursor pnrcursor = tbpnrrecord.select("Pnr=" + sqlString(object.pnrRecord.pnr)
					+ " and Archive = '0'");

			pnrcursor.moveToPosition(0);
			// Before any delete, reads the ticket rows stored under the PNR and the result's
			// action date to learn whether any of them has 'G' in column 34.
			Cursor ticcursor = tbticketing.select("Pnr=" + sqlString(object.pnrRecord.pnr)
					+ " and ActionDate=" + sqlString(object.pnrRecord.actionDate));
			boolean isGot = false;
			// Every row is scanned, and a single 'G' is enough to set isGot.
			for (int i = 0; i < ticcursor.getCount(); i++) {
				ticcursor.moveToPosition(i);
				if (ticcursor.getString(34).equals("G")) {
					isGot = true;
				}
			}

			// Column 0 of the active row gives the stored action date used for deletion. Column 3
			// gives the stored PNR state, which is compared with the new one below.
			String mActionDate = pnrcursor.getString(0);
			String mPnrState = pnrcursor.getString(3);
			tbpnrrecord.delete(object.pnrRecord.pnr);
			tbticketing.delete(mActionDate, object.pnrRecord.pnr);

			// LastStatus starts at '0' and becomes '1' when dataStatus is '008' and one of two
			// things holds: the state moves from stored '0' to new '2', or the new state is '2'
			// with paymentDateTime '-'. Stored '6', new '2' and paymentDateTime '-' give '1'.
			// Stored '0' and new '2' with a filled payment time also give '1'. Stored '2' and new
			// '2' with a payment time give '0'.
			String LastStatus = "0";
			if ((object.dataStatus.equals("008")) && (mPnrState.equals("0"))
					&& (object.pnrRecord.pnrState.equals("2"))) {
				LastStatus = "1";
			}
			if (object.dataStatus.equals("008")
					&& object.pnrRecord.pnrState.equals("2")
					&& object.pnrRecord.paymentDateTime.equals("-")) {
				LastStatus = "1";
			}
			// The new rows use the action date from the result, not the stored date read above.
			tbpnrrecord.ActionDate = object.pnrRecord.actionDate;
			tbpnrrecord.Pnr = object.pnrRecord.pnr;
			tbpnrrecord.ActionType = object.pnrRecord.actionType;
			tbpnrrecord.PnrState = object.pnrRecord.pnrState;
			tbpnrrecord.RoundTrip = object.pnrRecord.roundTrip;
			tbpnrrecord.TotalTicketPrice = object.pnrRecord.totalPrice + "";
			tbpnrrecord.PaymentGateway = object.pnrRecord.paymentGateway;
			tbpnrrecord.PaymentDateTime = object.pnrRecord.paymentDateTime;
			tbpnrrecord.HoldLimit = object.pnrRecord.holdLimit;
			tbpnrrecord.GetTicketDateTime = object.pnrRecord.getTicketDateTime;
			tbpnrrecord.RefundDateTime = "-";
			tbpnrrecord.AllTicketId = object.pnrRecord.allTicketId;
			tbpnrrecord.LastTicketDeptDateTime = object.pnrRecord.lastTicketDeptDateTime;
			tbpnrrecord.LastChangeDateTime = object.pnrRecord.lastChangedDateTime;
			tbpnrrecord.Archive = "0";
			tbpnrrecord.TicketAmount = object.tickets.length + "";
			tbpnrrecord.ContactId = object.pnrRecord.contactMan.contactId;
			if (object.pnrRecord.contactMan.contactLastname != null
					&& object.pnrRecord.contactMan.contactFirstname != null) {
				tbpnrrecord.ContactName = object.pnrRecord.contactMan.contactLastname
						+ object.pnrRecord.contactMan.contactFirstname;
			}
			if (object.pnrRecord.contactMan.contactMobileNum != null) {
				tbpnrrecord.ContactMobileNum = object.pnrRecord.contactMan.contactMobileNum;
			}
			if (object.pnrRecord.contactMan.contactPhoneNum != null) {
				tbpnrrecord.ContactPhoneNum = object.pnrRecord.contactMan.contactPhoneNum;
			}
			if (object.pnrRecord.contactMan.email != null) {
				tbpnrrecord.ContactEmail = object.pnrRecord.contactMan.email;
			}
			tbpnrrecord.BookingDateTime = object.bookingDateTime;
			tbpnrrecord.TrainInterval = object.trainInterval;

			// Unlike the insert methods, which write '-', this path stores the derived LastStatus.
			tbpnrrecord.LastStatus = LastStatus;
			// The result's split wins unless it is null, empty or '-', in which case the caller's
			// split argument is stored.
			if (object.pnrRecord.split != null
					&& !object.pnrRecord.split.equals("")
					&& !object.pnrRecord.split.equals("-")) {
				tbpnrrecord.Split = object.pnrRecord.split;
			} else {
				tbpnrrecord.Split = split;
			}

			if (object.pnrRecord.pnrVersion != null
					&& !object.pnrRecord.pnrVersion.equals("")) {
				tbpnrrecord.PnrVersion = object.pnrRecord.pnrVersion;
			} else {
				tbpnrrecord.PnrVersion = "-";
			}
			tbpnrrecord.insert();
			tbpnrrecord.close();

			Ticket[] ticketObj = object.tickets;
			if (object.tickets != null) {
				for (int i = 0; i < object.tickets.length; i++) {
					// Each ticket keeps its own actionDate from the result.
					tbticketing.ActionDate = ticketObj[i].actionDate;
					tbticketing.Pnr = ticketObj[i].pnr;
					tbticketing.TicketId = ticketObj[i].ticketId;
					tbticketing.TicketDateTime = object.pnrRecord.getTicketDateTime;
					tbticketing.TicketNum = "-";
					tbticketing.TicketCode = "-";
					tbticketing.UDID = "-";
					if (object.qrCodeZip != null) {
						for (int j = 0; j < object.qrCodeZip.length; j++) {
							if (ticketObj[i].ticketId
									.equals(object.qrCodeZip[j].ticketId)) {
								tbticketing.TicketNum = object.qrCodeZip[j].ticketNum;
								tbticketing.TicketCode = object.qrCodeZip[j].qrCode;
								tbticketing.UDID = imei;
							}
						}
					}
					tbticketing.TrainNo = ticketObj[i].train.trainNumber;
					tbticketing.DEPStation = ticketObj[i].train.deptStation;
					tbticketing.DEPDate = ticketObj[i].train.deptDateTime
							.substring(0, 10);
					tbticketing.DEPTime = ticketObj[i].train.deptDateTime
							.substring(11, 16);
					tbticketing.ArrivalStation = ticketObj[i].train.destStation;
					tbticketing.ArrivalDate = ticketObj[i].train.arrivalDateTime
							.substring(0, 10);
					tbticketing.ArrivalTime = ticketObj[i].train.arrivalDateTime
							.substring(11, 16);
					tbticketing.ReserveFlag = "1";
					tbticketing.OffpeakFlag = ticketObj[i].offpeakFlag;
					tbticketing.Profile = ticketObj[i].profile;
					tbticketing.TicketType = ticketObj[i].ticketType;
					tbticketing.SeatClass = ticketObj[i].seatClass;
					tbticketing.SeatInfo = ticketObj[i].carNo + ":"
							+ ticketObj[i].rowNo + ":" + ticketObj[i].seatNo;
					tbticketing.TransAmount = ticketObj[i].transAmount + "";
					tbticketing.PaymentType = ticketObj[i].paymentType + "";
					tbticketing.EndValidDate = "-";
					tbticketing.ReserveChannel = ticketObj[i].reserveChannel;
					tbticketing.RefundFee = ticketObj[i].refundFee + "";

					tbticketing.CustomerId = ticketObj[i].customerId;
					tbticketing.CustomerName = ticketObj[i].customerLastName
							+ "," + ticketObj[i].customerFirstName;
					tbticketing.CustomerMobileNum = "-";
					tbticketing.CustomerPhoneNum = "-";
					tbticketing.CreditCardPromoted = ticketObj[i].creditCardPromoted;
					tbticketing.Modified = ticketObj[i].train.modified;
					tbticketing.CalEventId = "0";
					tbticketing.CalEventMins = "0";
					tbticketing.BookingCityCode = ticketObj[i].bookingCityCode;

					if (ticketObj[i].splitState == null) {
						tbticketing.SplitState = "-";
					} else {
						tbticketing.SplitState = ticketObj[i].splitState;
					}
					tbticketing.MemberId = "-";
					tbticketing.PromotionCode = "-";
					// An incoming ticket with split state 'G' also sets isGot, so the count check
					// below sees stored and incoming tickets alike.
					if ("G".equals(ticketObj[i].splitState)) {
						isGot = true;
					}
					tbticketing.insert();
					tbticketing.close();

				}

			}
			// ConfInfo.rednum changes only when the stored state is '0' or '2', or is '6' with no
			// 'G' ticket. In that case it drops by one when the new state is not '0', '2' or '6',
			// or when the new state is '6' and isGot is set. The two tests exclude each other, so
			// it drops at most once per call. Stored '2' to new '4' lowers it by one, stored '0'
			// to new '6' with a 'G' ticket lowers it by one, and stored '2' to new '2' leaves it
			// unchanged.
			if (mPnrState.equals("0")
					|| mPnrState.equals("2")
					|| (mPnrState.equals("6") && !isGot)) {
				if (!(object.pnrRecord.pnrState.equals("0")
						|| object.pnrRecord.pnrState.equals("2") || (object.pnrRecord.pnrState
						.equals("6")))) {
					ConfInfo.rednum--;
				}
				if (object.pnrRecord.pnrState.equals("6") && isGot) {
					ConfInfo.rednum--;
				}

			}
			isSuccessed = true;
		} catch (Exception e) {
			tbpnrrecord.close();
			tbticketing.close();
		}
		return isSuccessed;

	}

	/**
	 * Variant of the overload above for callers that supply the booking time, train interval and
	 * fallback split states themselves. BookingDateTime and TrainInterval come from the arguments,
	 * not the result. When a ticket has no usable split state, ticketNum and splitstatus act as
	 * parallel arrays, and the entry whose number equals the ticket's number supplies the state.
	 */
	public static boolean updatePnrRecord008(Context context,
			TransResult object, String[] ticketNum, String[] splitstatus,
			String split, String bookingDateTime, String trainInterval,
			String imei) {
		boolean isSuccessed = false;
		PnrRecord tbpnrrecord = new PnrRecord(context);
		Ticketing tbticketing = new Ticketing(context);
		try {
			Cursor pnrcursor = tbpnrrecord.select("Pnr=" + sqlString(object.pnrRecord.pnr)
					+ " and Archive = '0'");

			pnrcursor.moveToPosition(0);
			// Runs the same scan of stored tickets for 'G' before deleting, as in the overload
			// above.
			Cursor ticcursor = tbticketing.select("Pnr=" + sqlString(object.pnrRecord.pnr)
					+ " and ActionDate=" + sqlString(object.pnrRecord.actionDate));
			boolean isGot = false;
			for (int i = 0; i < ticcursor.getCount(); i++) {
				ticcursor.moveToPosition(i);
				if (ticcursor.getString(34).equals("G")) {
					isGot = true;
				}
			}

			String mActionDate = pnrcursor.getString(0);
			String mPnrState = pnrcursor.getString(3);
			tbpnrrecord.delete(object.pnrRecord.pnr);
			tbticketing.delete(mActionDate, object.pnrRecord.pnr);
			// Uses the same LastStatus rule as the overload above: '1' only for dataStatus '008'
			// with a new state of '2' reached from '0' or with no payment time.
			String LastStatus = "0";
			if ((object.dataStatus.equals("008")) && (mPnrState.equals("0"))
					&& (object.pnrRecord.pnrState.equals("2"))) {
				LastStatus = "1";
			}
			if (object.dataStatus.equals("008")
					&& object.pnrRecord.pnrState.equals("2")
					&& object.pnrRecord.paymentDateTime.equals("-")) {
				LastStatus = "1";
			}
			tbpnrrecord.ActionDate = object.pnrRecord.actionDate;
			tbpnrrecord.Pnr = object.pnrRecord.pnr;
			tbpnrrecord.ActionType = object.pnrRecord.actionType;
			tbpnrrecord.PnrState = object.pnrRecord.pnrState;
			tbpnrrecord.RoundTrip = object.pnrRecord.roundTrip;
			tbpnrrecord.TotalTicketPrice = object.pnrRecord.totalPrice + "";
			tbpnrrecord.PaymentGateway = object.pnrRecord.paymentGateway;
			tbpnrrecord.PaymentDateTime = object.pnrRecord.paymentDateTime;
			tbpnrrecord.HoldLimit = object.pnrRecord.holdLimit;
			tbpnrrecord.GetTicketDateTime = object.pnrRecord.getTicketDateTime;
			tbpnrrecord.RefundDateTime = "-";
			tbpnrrecord.AllTicketId = object.pnrRecord.allTicketId;
			tbpnrrecord.LastTicketDeptDateTime = object.pnrRecord.lastTicketDeptDateTime;
			tbpnrrecord.LastChangeDateTime = object.pnrRecord.lastChangedDateTime;
			tbpnrrecord.Archive = "0";
			tbpnrrecord.TicketAmount = object.tickets.length + "";
			tbpnrrecord.ContactId = object.pnrRecord.contactMan.contactId;
			if (object.pnrRecord.contactMan.contactLastname != null
					&& object.pnrRecord.contactMan.contactFirstname != null) {
				tbpnrrecord.ContactName = object.pnrRecord.contactMan.contactLastname
						+ object.pnrRecord.contactMan.contactFirstname;
			}
			if (object.pnrRecord.contactMan.contactMobileNum != null) {
				tbpnrrecord.ContactMobileNum = object.pnrRecord.contactMan.contactMobileNum;
			}
			if (object.pnrRecord.contactMan.contactPhoneNum != null) {
				tbpnrrecord.ContactPhoneNum = object.pnrRecord.contactMan.contactPhoneNum;
			}
			if (object.pnrRecord.contactMan.email != null) {
				tbpnrrecord.ContactEmail = object.pnrRecord.contactMan.email;
			}
			// Booking time and interval come from the arguments, not from the result.
			tbpnrrecord.BookingDateTime = bookingDateTime;
			tbpnrrecord.TrainInterval = trainInterval;

			tbpnrrecord.LastStatus = LastStatus;
			// Here only a null or empty split falls back to the caller's value. A '-' from the
			// result is kept, unlike in the overload above.
			if (object.pnrRecord.split != null
					&& !object.pnrRecord.split.equals("")) {
				tbpnrrecord.Split = object.pnrRecord.split;
			} else {
				tbpnrrecord.Split = split;
			}

			if (object.pnrRecord.pnrVersion != null
					&& !object.pnrRecord.pnrVersion.equals("")) {
				tbpnrrecord.PnrVersion = object.pnrRecord.pnrVersion;
			} else {
				tbpnrrecord.PnrVersion = "-";
			}
			tbpnrrecord.insert();
			tbpnrrecord.close();

			Ticket[] ticketObj = object.tickets;
			if (object.tickets != null) {
				for (int i = 0; i < object.tickets.length; i++) {
					tbticketing.ActionDate = ticketObj[i].actionDate;
					tbticketing.Pnr = ticketObj[i].pnr;
					tbticketing.TicketId = ticketObj[i].ticketId;
					tbticketing.TicketDateTime = object.pnrRecord.getTicketDateTime;
					tbticketing.TicketNum = "-";
					tbticketing.TicketCode = "-";
					tbticketing.UDID = "-";
					if (object.qrCodeZip != null) {
						for (int j = 0; j < object.qrCodeZip.length; j++) {
							if (ticketObj[i].ticketId
									.equals(object.qrCodeZip[j].ticketId)) {
								tbticketing.TicketNum = object.qrCodeZip[j].ticketNum;
								tbticketing.TicketCode = object.qrCodeZip[j].qrCode;
								tbticketing.UDID = imei;
							}
						}
					}
					tbticketing.TrainNo = ticketObj[i].train.trainNumber;
					tbticketing.DEPStation = ticketObj[i].train.deptStation;
					tbticketing.DEPDate = ticketObj[i].train.deptDateTime
							.substring(0, 10);
					tbticketing.DEPTime = ticketObj[i].train.deptDateTime
							.substring(11, 16);
					tbticketing.ArrivalStation = ticketObj[i].train.destStation;
					tbticketing.ArrivalDate = ticketObj[i].train.arrivalDateTime
							.substring(0, 10);
					tbticketing.ArrivalTime = ticketObj[i].train.arrivalDateTime
							.substring(11, 16);
					tbticketing.ReserveFlag = "1";
					tbticketing.OffpeakFlag = ticketObj[i].offpeakFlag;
					tbticketing.Profile = ticketObj[i].profile;
					tbticketing.TicketType = ticketObj[i].ticketType;
					tbticketing.SeatClass = ticketObj[i].seatClass;
					tbticketing.SeatInfo = ticketObj[i].carNo + ":"
							+ ticketObj[i].rowNo + ":" + ticketObj[i].seatNo;
					tbticketing.TransAmount = ticketObj[i].transAmount + "";
					tbticketing.PaymentType = ticketObj[i].paymentType + "";
					tbticketing.EndValidDate = "-";
					tbticketing.ReserveChannel = ticketObj[i].reserveChannel;
					tbticketing.RefundFee = ticketObj[i].refundFee + "";
					tbticketing.CustomerId = ticketObj[i].customerId;
					tbticketing.CustomerName = ticketObj[i].customerLastName
							+ "," + ticketObj[i].customerFirstName;
					tbticketing.CustomerMobileNum = "-";
					tbticketing.CustomerPhoneNum = "-";
					tbticketing.CreditCardPromoted = ticketObj[i].creditCardPromoted;
					tbticketing.Modified = ticketObj[i].train.modified;
					tbticketing.CalEventId = "0";
					tbticketing.CalEventMins = "0";
					tbticketing.BookingCityCode = ticketObj[i].bookingCityCode;

					// A received split state is kept unless it is null, empty or '-'. Otherwise it
					// is looked up by TicketNum in the caller's arrays, which pair index by index,
					// so splitstatus must be at least as long as ticketNum.
					if (ticketObj[i].splitState != null
							&& !ticketObj[i].splitState.equals("")
							&& !ticketObj[i].splitState.equals("-")) {
						tbticketing.SplitState = ticketObj[i].splitState;
					} else {
						tbticketing.SplitState = "-";
						for (int j = 0; j < ticketNum.length; j++) {
							// TicketNum at this point is the number copied from qrCodeZip, or "-"
							// when no entry matched. A caller entry of "-" therefore matches every
							// ticket without a QR entry. When nothing matches, SplitState stays
							// "-".
							if (tbticketing.TicketNum.equals(ticketNum[j])) {
								tbticketing.SplitState = splitstatus[j];
							}
						}
					}
					tbticketing.MemberId = "-";
					tbticketing.PromotionCode = "-";
					// isGot tests only the received split state, not a state taken from the
					// caller's arrays.
					if ("G".equals(ticketObj[i].splitState)) {
						isGot = true;
					}
					tbticketing.insert();
					tbticketing.close();

				}

			}
			// Applies the same rednum rule as the overload above, using isGot from both the stored
			// scan and the incoming tickets.
			if (mPnrState.equals("0")
					|| mPnrState.equals("2")
					|| (mPnrState.equals("6") && !isGot)) {
				if (!(object.pnrRecord.pnrState.equals("0")
						|| object.pnrRecord.pnrState.equals("2") || (object.pnrRecord.pnrState
						.equals("6")))) {
					ConfInfo.rednum--;
				}
				if (object.pnrRecord.pnrState.equals("6") && isGot) {
					ConfInfo.rednum--;
				}

			}
			isSuccessed = true;
		} catch (Exception e) {
			tbpnrrecord.close();
			tbticketing.close();
		}
		return isSuccessed;
	}

	/**
	 * Rebuilds a PNR from an UnpayResult with the caller's booking time, train interval and split.
	 * It uses the same ticket-number fallback for split states and the same rednum rule as the
	 * TransResult variants. LastStatus is set to '-' here instead of being derived, and the
	 * caller's split always replaces the result's.
	 */
	public static boolean updatePnrRecord008(Context context,
			UnpayResult object, String[] ticketNum, String[] splitstatus,
			String split, String bookingDateTime, String trainInterval,
			String imei) {
		boolean isSuccessed = false;
		PnrRecord tbpnrrecord = new PnrRecord(context);
		Ticketing tbticketing = new Ticketing(context);
		try {
			Cursor pnrcursor = tbpnrrecord.select("Pnr=" + sqlString(object.pnrRecord.pnr)
					+ " and Archive = '0'");

			pnrcursor.moveToPosition(0);
			// Scans the stored tickets for 'G' before deleting, as the other variants with this
			// scan do.
			Cursor ticcursor = tbticketing.select("Pnr=" + sqlString(object.pnrRecord.pnr)
					+ " and ActionDate=" + sqlString(object.pnrRecord.actionDate));
			boolean isGot = false;
			for (int i = 0; i < ticcursor.getCount(); i++) {
				ticcursor.moveToPosition(i);
				if (ticcursor.getString(34).equals("G")) {
					isGot = true;
				}
			}
			String mActionDate = pnrcursor.getString(0);
			String mPnrState = pnrcursor.getString(3);
			tbpnrrecord.delete(object.pnrRecord.pnr);
			tbticketing.delete(mActionDate, object.pnrRecord.pnr);
			// The new rows take the result's action date, while the delete above used the stored
			// one.
			tbpnrrecord.ActionDate = object.pnrRecord.actionDate;
			tbpnrrecord.Pnr = object.pnrRecord.pnr;
			tbpnrrecord.ActionType = object.pnrRecord.actionType;
			tbpnrrecord.PnrState = object.pnrRecord.pnrState;
			tbpnrrecord.RoundTrip = object.pnrRecord.roundTrip;
			tbpnrrecord.TotalTicketPrice = object.pnrRecord.totalPrice + "";
			tbpnrrecord.PaymentGateway = object.pnrRecord.paymentGateway;
			tbpnrrecord.PaymentDateTime = object.pnrRecord.paymentDateTime;
			tbpnrrecord.HoldLimit = object.pnrRecord.holdLimit;
			tbpnrrecord.GetTicketDateTime = object.pnrRecord.getTicketDateTime;
			tbpnrrecord.RefundDateTime = "-";
			tbpnrrecord.AllTicketId = object.pnrRecord.allTicketId;
			tbpnrrecord.LastTicketDeptDateTime = object.pnrRecord.lastTicketDeptDateTime;
			tbpnrrecord.LastChangeDateTime = object.pnrRecord.lastChangedDateTime;
			tbpnrrecord.Archive = "0";
			tbpnrrecord.TicketAmount = object.tickets.length + "";
			tbpnrrecord.ContactId = object.pnrRecord.contactMan.contactId;
			if (object.pnrRecord.contactMan.contactLastname != null
					&& object.pnrRecord.contactMan.contactFirstname != null) {
				tbpnrrecord.ContactName = object.pnrRecord.contactMan.contactLastname
						+ object.pnrRecord.contactMan.contactFirstname;
			}
			if (object.pnrRecord.contactMan.contactMobileNum != null) {
				tbpnrrecord.ContactMobileNum = object.pnrRecord.contactMan.contactMobileNum;
			}
			if (object.pnrRecord.contactMan.contactPhoneNum != null) {
				tbpnrrecord.ContactPhoneNum = object.pnrRecord.contactMan.contactPhoneNum;
			}
			if (object.pnrRecord.contactMan.email != null) {
				tbpnrrecord.ContactEmail = object.pnrRecord.contactMan.email;
			}
			tbpnrrecord.BookingDateTime = bookingDateTime;
			tbpnrrecord.TrainInterval = trainInterval;
			tbpnrrecord.LastStatus = "-";
			// The caller's split is stored unconditionally on this path.
			tbpnrrecord.Split = split;
			if (object.pnrRecord.pnrVersion != null
					&& !object.pnrRecord.pnrVersion.equals("")) {
				tbpnrrecord.PnrVersion = object.pnrRecord.pnrVersion;
			} else {
				tbpnrrecord.PnrVersion = "-";
			}
			tbpnrrecord.insert();
			tbpnrrecord.close();

			Ticket[] ticketObj = object.tickets;
			if (object.tickets != null) {
				for (int i = 0; i < object.tickets.length; i++) {
					tbticketing.ActionDate = ticketObj[i].actionDate;
					tbticketing.Pnr = ticketObj[i].pnr;
					tbticketing.TicketId = ticketObj[i].ticketId;
					tbticketing.TicketDateTime = object.pnrRecord.getTicketDateTime;
					tbticketing.TicketNum = "-";
					tbticketing.TicketCode = "-";
					tbticketing.UDID = "-";
					if (object.qrCodeZip != null) {
						for (int j = 0; j < object.qrCodeZip.length; j++) {
							// The last qrCodeZip entry with an equal ticket ID supplies the
							// number, the QR code and the imei.
							if (ticketObj[i].ticketId.equals(object.qrCodeZip[j].ticketId)) {
								tbticketing.TicketNum = object.qrCodeZip[j].ticketNum;
								tbticketing.TicketCode = object.qrCodeZip[j].qrCode;
								tbticketing.UDID = imei;
							}
						}
					}
					tbticketing.TrainNo = ticketObj[i].train.trainNumber;
					tbticketing.DEPStation = ticketObj[i].train.deptStation;
					tbticketing.DEPDate = ticketObj[i].train.deptDateTime
							.substring(0, 10);
					tbticketing.DEPTime = ticketObj[i].train.deptDateTime
							.substring(11, 16);
					tbticketing.ArrivalStation = ticketObj[i].train.destStation;
					tbticketing.ArrivalDate = ticketObj[i].train.arrivalDateTime
							.substring(0, 10);
					tbticketing.ArrivalTime = ticketObj[i].train.arrivalDateTime
							.substring(11, 16);
					tbticketing.ReserveFlag = "1";
					tbticketing.OffpeakFlag = ticketObj[i].offpeakFlag;
					tbticketing.Profile = ticketObj[i].profile;
					tbticketing.TicketType = ticketObj[i].ticketType;
					tbticketing.SeatClass = ticketObj[i].seatClass;
					tbticketing.SeatInfo = ticketObj[i].carNo + ":"
							+ ticketObj[i].rowNo + ":" + ticketObj[i].seatNo;
					tbticketing.TransAmount = ticketObj[i].transAmount + "";
					tbticketing.PaymentType = ticketObj[i].paymentType + "";
					tbticketing.EndValidDate = "-";
					tbticketing.ReserveChannel = ticketObj[i].reserveChannel;
					tbticketing.RefundFee = ticketObj[i].refundFee + "";
					tbticketing.CustomerId = ticketObj[i].customerId;
					tbticketing.CustomerName = ticketObj[i].customerLastName
							+ "," + ticketObj[i].customerFirstName;
					tbticketing.CustomerMobileNum = "-";
					tbticketing.CustomerPhoneNum = "-";
					tbticketing.CreditCardPromoted = ticketObj[i].creditCardPromoted;
					tbticketing.Modified = ticketObj[i].train.modified;
					tbticketing.CalEventId = "0";
					tbticketing.CalEventMins = "0";
					tbticketing.BookingCityCode = ticketObj[i].bookingCityCode;
					// With no usable received split state, the caller's arrays are searched by the
					// ticket number set above. The last matching index wins, and '-' remains when
					// none matches.
					if (ticketObj[i].splitState != null && !ticketObj[i].splitState.equals("") && !ticketObj[i].splitState.equals("-")) {
						tbticketing.SplitState = ticketObj[i].splitState;
					} else {
						tbticketing.SplitState = "-";
						for (int j = 0; j < ticketNum.length; j++) {
							if (tbticketing.TicketNum.equals(ticketNum[j])) {
								tbticketing.SplitState = splitstatus[j];
							}
						}
					}
					tbticketing.MemberId = "-";
					tbticketing.PromotionCode = "-";
					// Only the received split state counts toward isGot.
					if ("G".equals(ticketObj[i].splitState)) {
						isGot = true;
					}
					tbticketing.insert();
					tbticketing.close();

				}

			}
			// Uses the same rednum rule as the TransResult variants.
			if (mPnrState.equals("0")
					|| mPnrState.equals("2")
					|| (mPnrState.equals("6") && !isGot)) {
				if (!(object.pnrRecord.pnrState.equals("0")
						|| object.pnrRecord.pnrState.equals("2") || (object.pnrRecord.pnrState
						.equals("6")))) {
					ConfInfo.rednum--;
				}
				if (object.pnrRecord.pnrState.equals("6") && isGot) {
					ConfInfo.rednum--;
				}

			}
			isSuccessed = true;
		} catch (Exception e) {
			tbpnrrecord.close();
			tbticketing.close();
		}
		return isSuccessed;
	}

	/**
	 * Rebuilds a PNR from a LockPnrResult. LastStatus is derived as in the TransResult variants,
	 * and the caller's split is used when the result's is null, empty or '-'. Stored tickets are
	 * not scanned, and the rednum check looks only at states '0' and '2'. Tickets are written
	 * without issue time or QR data.
	 */
	public static boolean updatePnrRecord008(Context context,
			LockPnrResult object, String split) {
		boolean isSuccessed = false;
		PnrRecord tbpnrrecord = new PnrRecord(context);
		Ticketing tbticketing = new Ticketing(context);
		try {
			Cursor pnrcursor = tbpnrrecord.select("Pnr=" + sqlString(object.pnrRecord.pnr)
					+ " and Archive = '0'");

			pnrcursor.moveToPosition(0);

			// Column 0 gives the stored action date for the delete, and column 3 gives the stored
			// state for the LastStatus and rednum checks.
			String mActionDate = pnrcursor.getString(0);
			String mPnrState = pnrcursor.getString(3);
			tbpnrrecord.delete(object.pnrRecord.pnr);
			tbticketing.delete(mActionDate, object.pnrRecord.pnr);
			// Uses the same LastStatus rule as the TransResult variants.
			String LastStatus = "0";
			if ((object.dataStatus.equals("008")) && (mPnrState.equals("0"))
					&& (object.pnrRecord.pnrState.equals("2"))) {
				LastStatus = "1";
			}
			if (object.dataStatus.equals("008")
					&& object.pnrRecord.pnrState.equals("2")
					&& object.pnrRecord.paymentDateTime.equals("-")) {
				LastStatus = "1";
			}
			// The rebuilt row takes the action date from the result.
			tbpnrrecord.ActionDate = object.pnrRecord.actionDate;
			tbpnrrecord.Pnr = object.pnrRecord.pnr;
			tbpnrrecord.ActionType = object.pnrRecord.actionType;
			tbpnrrecord.PnrState = object.pnrRecord.pnrState;
			tbpnrrecord.RoundTrip = object.pnrRecord.roundTrip;
			tbpnrrecord.TotalTicketPrice = object.pnrRecord.totalPrice + "";
			tbpnrrecord.PaymentGateway = object.pnrRecord.paymentGateway;
			tbpnrrecord.PaymentDateTime = object.pnrRecord.paymentDateTime;
			tbpnrrecord.HoldLimit = object.pnrRecord.holdLimit;
			tbpnrrecord.GetTicketDateTime = object.pnrRecord.getTicketDateTime;
			tbpnrrecord.RefundDateTime = "-";
			tbpnrrecord.AllTicketId = object.pnrRecord.allTicketId;
			tbpnrrecord.LastTicketDeptDateTime = object.pnrRecord.lastTicketDeptDateTime;
			tbpnrrecord.LastChangeDateTime = object.pnrRecord.lastChangedDateTime;
			tbpnrrecord.Archive = "0";
			tbpnrrecord.TicketAmount = object.tickets.length + "";
			tbpnrrecord.ContactId = object.pnrRecord.contactMan.contactId;
			if (object.pnrRecord.contactMan.contactLastname != null
					&& object.pnrRecord.contactMan.contactFirstname != null) {
				tbpnrrecord.ContactName = object.pnrRecord.contactMan.contactLastname
						+ object.pnrRecord.contactMan.contactFirstname;
			}
			if (object.pnrRecord.contactMan.contactMobileNum != null) {
				tbpnrrecord.ContactMobileNum = object.pnrRecord.contactMan.contactMobileNum;
			}
			if (object.pnrRecord.contactMan.contactPhoneNum != null) {
				tbpnrrecord.ContactPhoneNum = object.pnrRecord.contactMan.contactPhoneNum;
			}
			if (object.pnrRecord.contactMan.email != null) {
				tbpnrrecord.ContactEmail = object.pnrRecord.contactMan.email;
			}
			tbpnrrecord.BookingDateTime = object.bookingDateTime;
			tbpnrrecord.TrainInterval = object.trainInterval;

			tbpnrrecord.LastStatus = LastStatus;
			if (object.pnrRecord.split != null
					&& !object.pnrRecord.split.equals("")
					&& !object.pnrRecord.split.equals("-")) {
				tbpnrrecord.Split = object.pnrRecord.split;
			} else {
				tbpnrrecord.Split = split;
			}
			if (object.pnrRecord.pnrVersion != null
					&& !object.pnrRecord.pnrVersion.equals("")) {
				tbpnrrecord.PnrVersion = object.pnrRecord.pnrVersion;
			} else {
				tbpnrrecord.PnrVersion = "-";
			}
			tbpnrrecord.insert();
			tbpnrrecord.close();
			// rednum drops by one when the stored state was '0' or '2' and the new one is neither,
			// and state '6' plays no part on this path. Stored '0' to new '6' lowers it, while
			// stored '0' to new '2' leaves it unchanged. This step runs after the PNR row is
			// written but before the tickets, so the count has already changed if a ticket step
			// later throws.
			if (mPnrState.equals("0") || mPnrState.equals("2")) {
				if (!(object.pnrRecord.pnrState.equals("0") || object.pnrRecord.pnrState
						.equals("2"))) {
					ConfInfo.rednum--;
				}

			}

			Ticket[] ticketObj = object.tickets;
			if (object.tickets != null) {
				for (int i = 0; i < object.tickets.length; i++) {
					tbticketing.ActionDate = ticketObj[i].actionDate;
					tbticketing.Pnr = ticketObj[i].pnr;
					tbticketing.TicketId = ticketObj[i].ticketId;
					// No issue time or QR data is filled in here, and UDID is set to '-' further
					// down.
					tbticketing.TicketDateTime = "-";
					tbticketing.TicketNum = "-";
					tbticketing.TicketCode = "-";
					tbticketing.TrainNo = ticketObj[i].train.trainNumber;
					tbticketing.DEPStation = ticketObj[i].train.deptStation;
					tbticketing.DEPDate = ticketObj[i].train.deptDateTime
							.substring(0, 10);
					tbticketing.DEPTime = ticketObj[i].train.deptDateTime
							.substring(11, 16);
					tbticketing.ArrivalStation = ticketObj[i].train.destStation;
					tbticketing.ArrivalDate = ticketObj[i].train.arrivalDateTime
							.substring(0, 10);
					tbticketing.ArrivalTime = ticketObj[i].train.arrivalDateTime
							.substring(11, 16);
					tbticketing.ReserveFlag = "1";
					tbticketing.OffpeakFlag = ticketObj[i].offpeakFlag;
					tbticketing.Profile = ticketObj[i].profile;
					tbticketing.TicketType = ticketObj[i].ticketType;
					tbticketing.SeatClass = ticketObj[i].seatClass;
					tbticketing.SeatInfo = ticketObj[i].carNo + ":"
							+ ticketObj[i].rowNo + ":" + ticketObj[i].seatNo;
					tbticketing.TransAmount = ticketObj[i].transAmount + "";
					tbticketing.PaymentType = ticketObj[i].paymentType + "";
					tbticketing.EndValidDate = "-";
					tbticketing.ReserveChannel = ticketObj[i].reserveChannel;
					tbticketing.RefundFee = ticketObj[i].refundFee + "";
					tbticketing.CustomerId = ticketObj[i].customerId;
					tbticketing.CustomerName = ticketObj[i].customerLastName
							+ "," + ticketObj[i].customerFirstName;
					tbticketing.CustomerMobileNum = "-";
					tbticketing.CustomerPhoneNum = "-";
					tbticketing.UDID = "-";
					tbticketing.CreditCardPromoted = ticketObj[i].creditCardPromoted;
					tbticketing.Modified = ticketObj[i].train.modified;
					tbticketing.CalEventId = "0";
					tbticketing.CalEventMins = "0";
					tbticketing.BookingCityCode = ticketObj[i].bookingCityCode;

					// A null split state becomes '-', and any other value is copied.
					if (ticketObj[i].splitState == null) {
						tbticketing.SplitState = "-";
					} else {
						tbticketing.SplitState = ticketObj[i].splitState;
					}
					tbticketing.MemberId = "-";
					tbticketing.PromotionCode = "-";
					tbticketing.insert();
					tbticketing.close();
				}
			}
			isSuccessed = true;
		} catch (Exception e) {
			tbpnrrecord.close();
			tbticketing.close();
		}
		return isSuccessed;

	}

	/**
	 * Rebuilds a PNR from a GenResult and takes the booking time, train interval, ticket numbers
	 * and QR codes from the UnPayParam argument. The stored row's action date is used only for the
	 * delete, and the new rows use the result's dates. Split falls back to the split argument when
	 * the result's is null, empty or '-'. LastStatus is written as '-'.
	 */
	public static boolean updatePnrRecordRefund(Context context,
			GenResult object, UnPayParam object1, String imei, String split,
			String splitstate[], String[] ticNum) {
		boolean isSuccessed = false;
		PnrRecord tbpnrrecord = new PnrRecord(context);
		Ticketing tbticketing = new Ticketing(context);
		try {
			Cursor pnrcursor = tbpnrrecord.select("Pnr=" + sqlString(object.pnrRecord.pnr)
					+ " and Archive = '0'");
			// Position 0 of the active row supplies the stored action date for the delete below.
			pnrcursor.moveToPosition(0);
			String mActionDate = pnrcursor.getString(0);
			pnrcursor.getString(3);
			tbpnrrecord.delete(object.pnrRecord.pnr);
			tbticketing.delete(mActionDate, object.pnrRecord.pnr);

			// The new rows use the result's action date.
			tbpnrrecord.ActionDate = object.pnrRecord.actionDate;
			tbpnrrecord.Pnr = object.pnrRecord.pnr;
			tbpnrrecord.ActionType = object.pnrRecord.actionType;
			tbpnrrecord.PnrState = object.pnrRecord.pnrState;
			tbpnrrecord.RoundTrip = object.pnrRecord.roundTrip;
			tbpnrrecord.TotalTicketPrice = object.pnrRecord.totalPrice + "";
			tbpnrrecord.PaymentGateway = object.pnrRecord.paymentGateway;
			tbpnrrecord.PaymentDateTime = object.pnrRecord.paymentDateTime;
			tbpnrrecord.HoldLimit = object.pnrRecord.holdLimit;
			tbpnrrecord.GetTicketDateTime = object.pnrRecord.getTicketDateTime;
			tbpnrrecord.RefundDateTime = "-";
			tbpnrrecord.AllTicketId = object.pnrRecord.allTicketId;
			tbpnrrecord.LastTicketDeptDateTime = object.pnrRecord.lastTicketDeptDateTime;
			tbpnrrecord.LastChangeDateTime = object.pnrRecord.lastChangedDateTime;
			tbpnrrecord.Archive = "0";
			tbpnrrecord.TicketAmount = object.tickets.length + "";
			tbpnrrecord.ContactId = object.pnrRecord.contactMan.contactId;
			if (object.pnrRecord.contactMan.contactLastname != null
					&& object.pnrRecord.contactMan.contactFirstname != null) {
				tbpnrrecord.ContactName = object.pnrRecord.contactMan.contactLastname
						+ object.pnrRecord.contactMan.contactFirstname;
			}
			if (object.pnrRecord.contactMan.contactMobileNum != null) {
				tbpnrrecord.ContactMobileNum = object.pnrRecord.contactMan.contactMobileNum;
			}
			if (object.pnrRecord.contactMan.contactPhoneNum != null) {
				tbpnrrecord.ContactPhoneNum = object.pnrRecord.contactMan.contactPhoneNum;
			}
			if (object.pnrRecord.contactMan.email != null) {
				tbpnrrecord.ContactEmail = object.pnrRecord.contactMan.email;
			}
			// Booking time and interval come from the UnPayParam, not from the GenResult.
			tbpnrrecord.BookingDateTime = object1.getBookingDateTime();
			tbpnrrecord.TrainInterval = object1.getTrainInterval();
			tbpnrrecord.LastStatus = "-";

			if (object.pnrRecord.split != null
					&& !object.pnrRecord.split.equals("")
					&& !object.pnrRecord.split.equals("-")) {
				tbpnrrecord.Split = object.pnrRecord.split;
			} else {
				tbpnrrecord.Split = split;
			}
			if (object.pnrRecord.pnrVersion != null
					&& !object.pnrRecord.pnrVersion.equals("")) {
				tbpnrrecord.PnrVersion = object.pnrRecord.pnrVersion;
			} else {
				tbpnrrecord.PnrVersion = "-";
			}
			tbpnrrecord.insert();
			tbpnrrecord.close();

			Ticket[] ticketObj = object.tickets;
			if (object.tickets != null) {
				for (int i = 0; i < object.tickets.length; i++) {
					tbticketing.ActionDate = ticketObj[i].actionDate;
					tbticketing.Pnr = ticketObj[i].pnr;
					tbticketing.TicketId = ticketObj[i].ticketId;
					tbticketing.TicketDateTime = object.pnrRecord.getTicketDateTime;
					tbticketing.TicketNum = "-";
					tbticketing.TicketCode = "-";
					tbticketing.UDID = "-";
					// The GenResult's qrCodeZip is only tested for null, and the data comes from
					// object1. Tickets are matched by ticket number, not ticket ID, against
					// object1.getTicketNum(), and the code at the same index of getQrCode() is
					// stored. The loop runs to the length of getQrCode(), so getTicketNum() must
					// be at least that long. The last matching index wins.
					if (object.qrCodeZip != null) {
						for (int j = 0; j < object1.getQrCode().length; j++) {
							if (ticketObj[i].ticketNum
									.equals(object1.getTicketNum()[j])) {
								tbticketing.TicketNum = object1.getTicketNum()[j];
								tbticketing.TicketCode = object1.getQrCode()[j];
								tbticketing.UDID = imei;
							}
						}
					}
					tbticketing.TrainNo = ticketObj[i].train.trainNumber;
					tbticketing.DEPStation = ticketObj[i].train.deptStation;
					tbticketing.DEPDate = ticketObj[i].train.deptDateTime
							.substring(0, 10);
					tbticketing.DEPTime = ticketObj[i].train.deptDateTime
							.substring(11, 16);
					tbticketing.ArrivalStation = ticketObj[i].train.destStation;
					tbticketing.ArrivalDate = ticketObj[i].train.arrivalDateTime
							.substring(0, 10);
					tbticketing.ArrivalTime = ticketObj[i].train.arrivalDateTime
							.substring(11, 16);
					tbticketing.ReserveFlag = "1";
					tbticketing.OffpeakFlag = ticketObj[i].offpeakFlag;
					tbticketing.Profile = ticketObj[i].profile;
					tbticketing.TicketType = ticketObj[i].ticketType;
					tbticketing.SeatClass = ticketObj[i].seatClass;
					tbticketing.SeatInfo = ticketObj[i].carNo + ":"
							+ ticketObj[i].rowNo + ":" + ticketObj[i].seatNo;
					tbticketing.TransAmount = ticketObj[i].transAmount + "";
					tbticketing.PaymentType = ticketObj[i].paymentType + "";
					tbticketing.EndValidDate = "-";
					tbticketing.ReserveChannel = ticketObj[i].reserveChannel;
					tbticketing.RefundFee = ticketObj[i].refundFee + "";
					tbticketing.CustomerId = ticketObj[i].customerId;
					tbticketing.CustomerName = ticketObj[i].customerLastName
							+ "," + ticketObj[i].customerFirstName;
					tbticketing.CustomerMobileNum = "-";
					tbticketing.CustomerPhoneNum = "-";
					tbticketing.CreditCardPromoted = ticketObj[i].creditCardPromoted;
					tbticketing.Modified = ticketObj[i].train.modified;
					tbticketing.CalEventId = "0";
					tbticketing.CalEventMins = "0";
					tbticketing.BookingCityCode = ticketObj[i].bookingCityCode;

					// A received split state is kept unless it is null, empty or '-'.
					if (ticketObj[i].splitState != null
							&& !ticketObj[i].splitState.equals("")
							&& !ticketObj[i].splitState.equals("-")) {
						tbticketing.SplitState = ticketObj[i].splitState;
					} else {
						// ticNum[j] pairs with splitstate[j]. The last match wins, and with no
						// match SplitState stays "-".
						tbticketing.SplitState = "-";
						for (int j = 0; j < ticNum.length; j++) {
							if (tbticketing.TicketNum.equals(ticNum[j])) {
								tbticketing.SplitState = splitstate[j];
							}
						}
					}
					tbticketing.MemberId = "-";
					tbticketing.PromotionCode = "-";
					tbticketing.insert();
					tbticketing.close();

				}

			}
			isSuccessed = true;
		} catch (Exception e) {
			tbpnrrecord.close();
			tbticketing.close();
		}
		return isSuccessed;

	}

	/**
	 * Sets LastStatus on one PNR row in place, keyed by action date and PNR, and stamps
	 * LastChangeDateTime with the current time. LastStatus is written as given, while the
	 * timestamp passes through DataDesProcess.encryptData first. No rows are deleted and no
	 * tickets are touched.
	 */
	public static void upDatePnrRecordLastStatus(Context context,
			String ActionDate, String Pnr, String LastStatus) {
		Calendar cal = Calendar.getInstance();
		PnrRecord tbpnrrecord = new PnrRecord(context);

		tbpnrrecord.load(ActionDate, Pnr);
		tbpnrrecord.LastStatus = LastStatus;
		// formatDate(cal, 3) formats the current moment, and the resulting text is encrypted
		// before it is stored.
		tbpnrrecord.LastChangeDateTime = DataDesProcess.encryptData(FieldRegular
				.formatDate(cal, 3));
		tbpnrrecord.update(ActionDate, Pnr);
		tbpnrrecord.close();

	}

	/**
	 * Marks one PNR row as archived in place. When a row loads for the param's action date and
	 * PNR, Archive becomes '1', the param's state is stored encrypted and LastChangeDateTime gets
	 * the encrypted current time. Archived rows then drop out of the Archive = '0' lookups used by
	 * the update methods. If no row loads, nothing is written and the counter is left alone.
	 */
	public static void updatePnrRecordArchive(Context context,
			InquiryParam object) {
		String mNowDateTime = FieldRegular.formatDate(Calendar.getInstance(), 3);
		PnrRecord tbpnrrecord = new PnrRecord(context);
		if (tbpnrrecord.load(object.getActionDate(), object.getPnr())) {
			tbpnrrecord.Archive = "1";
			tbpnrrecord.PnrState = DataDesProcess.encryptData(object
					.getPnrState());
			tbpnrrecord.LastChangeDateTime = DataDesProcess
					.encryptData(mNowDateTime);
			tbpnrrecord.update(object.getActionDate(), object.getPnr());
			// The plain, unencrypted state from the param is compared, and a state of '0' or '2'
			// lowers ConfInfo.rednum by one.
			if (object.getPnrState().equals("0")
					|| object.getPnrState().equals("2")) {
				ConfInfo.rednum--;
			}
		}
		// Runs whether or not a row was loaded.
		tbpnrrecord.close();

	}

	/**
	 * Archives the row named by an UnPayParam with the same steps as the InquiryParam overload.
	 */
	public static void updatePnrRecordArchive(Context context,
			UnPayParam object) {
		String mNowDateTime = FieldRegular.formatDate(Calendar.getInstance(), 3);
		PnrRecord tbpnrrecord = new PnrRecord(context);
		if (tbpnrrecord.load(object.getActionDate(), object.getPnr())) {
			tbpnrrecord.Archive = "1";
			tbpnrrecord.PnrState = DataDesProcess.encryptData(object
					.getPnrState());
			tbpnrrecord.LastChangeDateTime = DataDesProcess
					.encryptData(mNowDateTime);
			tbpnrrecord.update(object.getActionDate(), object.getPnr());
			// Compares the plain state from the param; '0' or '2' lowers the counter once.
			if (object.getPnrState().equals("0")
					|| object.getPnrState().equals("2")) {
				ConfInfo.rednum--;
			}
		}
		tbpnrrecord.close();

	}

	/**
	 * Archives the row named by a LockPNRParam with the same load, mark, encrypt and update steps
	 * as the overloads above.
	 */
	public static void updatePnrRecordArchive(Context context,
			LockPNRParam object) {
		String mNowDateTime = FieldRegular.formatDate(Calendar.getInstance(), 3);
		PnrRecord tbpnrrecord = new PnrRecord(context);
		if (tbpnrrecord.load(object.getActionDate(), object.getPnr())) {
			tbpnrrecord.Archive = "1";
			tbpnrrecord.PnrState = DataDesProcess.encryptData(object
					.getPnrState());
			tbpnrrecord.LastChangeDateTime = DataDesProcess
					.encryptData(mNowDateTime);
			tbpnrrecord.update(object.getActionDate(), object.getPnr());
			// Compares the plain state from the param; '0' or '2' lowers the counter once.
			if (object.getPnrState().equals("0")
					|| object.getPnrState().equals("2")) {
				ConfInfo.rednum--;
			}
		}
		tbpnrrecord.close();

	}

	/**
	 * Archives the row named by a QueryPNRParam with the same steps. The counter drops only when a
	 * row was loaded and the plain state is '0' or '2'.
	 */
	public static void updatePnrRecordArchive(Context context,
			QueryPNRParam object) {
		String mNowDateTime = FieldRegular.formatDate(Calendar.getInstance(), 3);
		PnrRecord tbpnrrecord = new PnrRecord(context);
		if (tbpnrrecord.load(object.getActionDate(), object.getPnr())) {
			tbpnrrecord.Archive = "1";
			tbpnrrecord.PnrState = DataDesProcess.encryptData(object
					.getPnrState());
			tbpnrrecord.LastChangeDateTime = DataDesProcess
					.encryptData(mNowDateTime);
			tbpnrrecord.update(object.getActionDate(), object.getPnr());
			if (object.getPnrState().equals("0")
					|| object.getPnrState().equals("2")) {
				ConfInfo.rednum--;
			}
		}
		tbpnrrecord.close();

	}

	/**
	 * Archives the row named by an UpdateTicketParam with the same steps as the other archive
	 * overloads.
	 */
	public static void updatePnrRecordArchive(Context context,
			UpdateTicketParam object) {
		String mNowDateTime = FieldRegular.formatDate(Calendar.getInstance(), 3);
		PnrRecord tbpnrrecord = new PnrRecord(context);
		if (tbpnrrecord.load(object.getActionDate(), object.getPnr())) {
			tbpnrrecord.Archive = "1";
			tbpnrrecord.PnrState = DataDesProcess.encryptData(object
					.getPnrState());
			tbpnrrecord.LastChangeDateTime = DataDesProcess
					.encryptData(mNowDateTime);
			tbpnrrecord.update(object.getActionDate(), object.getPnr());
			// Compares the plain state from the param; '0' or '2' lowers the counter once.
			if (object.getPnrState().equals("0")
					|| object.getPnrState().equals("2")) {
				ConfInfo.rednum--;
			}
		}
		tbpnrrecord.close();

	}

	/**
	 * Removes a PNR row and its ticket rows, keyed by action date and PNR. Unlike the update
	 * methods, it passes both keys to PnrRecord.delete. Returns true once both deletes and both
	 * closes finish without an exception.
	 */
	public static boolean delPnrRecord(Context context, String pnr,
			String actiondate) {
		boolean isSuccessed = false;
		PnrRecord tbpnrrecord = new PnrRecord(context);
		Ticketing tbticketing = new Ticketing(context);
		try {

			// The PNR row is deleted first, so an exception from the ticket delete leaves the PNR
			// row removed while its tickets remain.
			tbpnrrecord.delete(actiondate, pnr);
			tbticketing.delete(actiondate, pnr);
			tbpnrrecord.close();
			tbticketing.close();
			isSuccessed = true;
		} catch (Exception e) {
			tbpnrrecord.close();
			tbticketing.close();
		}
		return isSuccessed;

	}

}
