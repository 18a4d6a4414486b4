/*
 * Parses one JSON object string into a PnrRecord, copying each booking field only when its key is
 * present. Contact keys are gathered into a separate ContactMan, which is attached whenever
 * parsing gets that far, even with no contact key, so contactMan is non-null on success. Any
 * failure, such as a malformed string or a non-numeric totalPrice, prints the exception and
 * returns null rather than a partly filled record.
 */
package ecom.thsr.valueobject;

import org.json.JSONException;
import org.json.JSONObject;

public class PnrRecord {

	public String actionDate;
	public String pnr;
	public String actionType;
	public String pnrState;
	public String roundTrip;
	public double totalPrice;
	public String paymentGateway;
	public String paymentDateTime;
	public String getTicketDateTime;
	public String holdLimit;
	public String allTicketId;
	public String lastTicketDeptDateTime;
	public String lastChangedDateTime;
	public String split;
	public String pnrVersion;
	public ContactMan contactMan;
	
	
	public static PnrRecord fromJSON(final String jsonString) {
		PnrRecord oPnrRecord = new PnrRecord();
		// Created up front so the contact values can be collected across several key checks before
		// being attached below.
		ContactMan oContactMan = new ContactMan();
		try {
			final JSONObject jsonObject = new JSONObject(jsonString);

			if (jsonObject.has("actionDate")) {
				oPnrRecord.actionDate = jsonObject.getString("actionDate");
			}
			
			if (jsonObject.has("pnr")) {
				oPnrRecord.pnr = jsonObject.getString("pnr");
			}
			
			if (jsonObject.has("actionType")) {
				oPnrRecord.actionType = jsonObject.getString("actionType");
			}	
			
			if (jsonObject.has("pnrState")) {
				oPnrRecord.pnrState = jsonObject.getString("pnrState");
			}

			if (jsonObject.has("roundTrip")) {
				oPnrRecord.roundTrip = jsonObject.getString("roundTrip");
			}
			
			if (jsonObject.has("totalPrice")) {
				// totalPrice stays 0.0 when the key is absent; a value that is not a decimal
				// number throws NumberFormatException and the method returns null.
				oPnrRecord.totalPrice = Double.parseDouble(jsonObject.getString("totalPrice"));
			}
			
			if (jsonObject.has("paymentGateway")) {
				oPnrRecord.paymentGateway = jsonObject.getString("paymentGateway");
			}
			
			if (jsonObject.has("paymentDateTime")) {
				oPnrRecord.paymentDateTime = jsonObject.getString("paymentDateTime");
			}
			
			if (jsonObject.has("getTicketDateTime")) {
				oPnrRecord.getTicketDateTime = jsonObject.getString("getTicketDateTime");
			}
			
			if (jsonObject.has("holdLimit")) {
				oPnrRecord.holdLimit = jsonObject.getString("holdLimit");
			}
			
			if (jsonObject.has("allTicketId")) {
				oPnrRecord.allTicketId = jsonObject.getString("allTicketId");
			}
			
			if (jsonObject.has("lastTicketDeptDateTime")) {
				oPnrRecord.lastTicketDeptDateTime = jsonObject.getString("lastTicketDeptDateTime");
			}
			
			if (jsonObject.has("lastChangedDateTime")) {
				oPnrRecord.lastChangedDateTime = jsonObject.getString("lastChangedDateTime");
			}
			
			// The JSON keys and ContactMan field names differ: contactLastName fills
			// contactLastname, contactFirstName fills contactFirstname and contactEmail fills
			// email.
			if (jsonObject.has("contactId")) {
				oContactMan.contactId = jsonObject.getString("contactId");
			}
			
			if (jsonObject.has("contactLastName")) {
				oContactMan.contactLastname = jsonObject.getString("contactLastName");
			}
			
			if (jsonObject.has("contactFirstName")) {
				oContactMan.contactFirstname = jsonObject.getString("contactFirstName");
			}
			
			if (jsonObject.has("contactMobileNum")) {
				oContactMan.contactMobileNum = jsonObject.getString("contactMobileNum");
			}
			
			if (jsonObject.has("contactPhoneNum")) {
				oContactMan.contactPhoneNum = jsonObject.getString("contactPhoneNum");
			}

			if (jsonObject.has("contactEmail")) {
				oContactMan.email = jsonObject.getString("contactEmail");
			}

			// Attached even when none of the contact keys was present, leaving a ContactMan whose
			// fields are all null.
			oPnrRecord.contactMan = oContactMan;
			
			if (jsonObject.has("split")) {
				oPnrRecord.split = jsonObject.getString("split");
			}
			
			if (jsonObject.has("pnrVersion")) {
				oPnrRecord.pnrVersion = jsonObject.getString("pnrVersion");
			}
			
		} catch (JSONException e) {
			System.out.println(e.toString());
			// Dropping the record means callers get null, never a record with only the fields read
			// before the failure.
			oPnrRecord = null;
		} catch (Exception e) {
			System.out.println(e.toString());
			oPnrRecord = null;
		}
		return oPnrRecord;
	}

}
