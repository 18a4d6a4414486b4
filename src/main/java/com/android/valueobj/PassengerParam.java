package com.android.valueobj;

import java.io.Serializable;

/**
 * One passenger slot of the booking form: name, national id or passport number (may be null)
 * and the masked name shown on screen.
 */
public class PassengerParam implements Serializable {
	private String hiName;
	private String name;
	private String id;

	public String getHiName() {
		return hiName;
	}
	public void setHiName(String hiName) {
		this.hiName = hiName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
