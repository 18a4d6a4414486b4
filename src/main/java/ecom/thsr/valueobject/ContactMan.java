/*
 * Public-field holder for a booking contact's names, ID and passport numbers, mobile and phone
 * numbers and e-mail, all starting null.
 */
package ecom.thsr.valueobject;

public class ContactMan {
	public String contactFirstname = null;

	public String contactLastname = null;

	public String contactId = null;

	public String contactPassportId = null;

	public String contactMobileNum = null;
	
	public String contactPhoneNum = null;

	public String email = null;

	public ContactMan() {

	}

}
