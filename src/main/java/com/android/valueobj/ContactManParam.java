/*
 * Holds one booking contact as a serializable bean whose six string fields each have a plain
 * getter and setter; no setter checks its value, so null and empty strings pass through unchanged.
 */
package com.android.valueobj;

import java.io.Serializable;

/**
 * Contact person of a booking, copied from the server's ContactMan; any field may be null.
 */
public class ContactManParam implements Serializable {
	private String contactId;
	private String contactLastname;
	private String contactFirstname;
	/**
	 * Mobile and fixed-line numbers are separate fields and are stored as text, unformatted.
	 */
	private String contactMobileNum;
	private String contactPhoneNum;
	/**
	 * Unlike the other fields, email carries no contact prefix; its accessors follow that name.
	 */
	private String email;

	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getContactLastname() {
		return contactLastname;
	}
	public void setContactLastname(String contactLastname) {
		this.contactLastname = contactLastname;
	}
	public String getContactFirstname() {
		return contactFirstname;
	}
	public void setContactFirstname(String contactFirstname) {
		this.contactFirstname = contactFirstname;
	}
	public String getContactMobileNum() {
		return contactMobileNum;
	}
	public void setContactMobileNum(String contactMobileNum) {
		this.contactMobileNum = contactMobileNum;
	}
	public String getContactPhoneNum() {
		return contactPhoneNum;
	}
	public void setContactPhoneNum(String contactPhoneNum) {
		this.contactPhoneNum = contactPhoneNum;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}
