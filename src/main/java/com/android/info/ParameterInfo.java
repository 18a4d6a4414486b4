/*
 * A Serializable holder of settings, all kept as Strings with built-in defaults. The one-argument
 * constructor overrides only AgreeTerms, and the long constructor replaces every field.
 */
package com.android.info;

import java.io.Serializable;

public class ParameterInfo implements Serializable {

	public String AgreeTerms = "";
	public String NewMsg = "";
	
	/**
	 * Numeric settings stay as text, so readers must parse them. Units differ: WaitingTimeout
	 * "60000" sits beside minute counts such as "60".
	 */
	public String BookingLeadingMinute = "60";
	public String ParameterVersion = "20111111";
	public String EarlyBirdLeadingDay = "28";
	public String SpecialDate = "2011-11-11";
	public String WaitingTimeout = "60000";
	public String GetTicketRule = "S";
	public String CreditCardIsPayable = "1";
	public String PreviousQueryMinute = "60";
	public String NextQueryMinute = "1";
	public String StoreIdA = "80010";
	public String StoreIdI = "80020";
	public String VendorIdA = "00001";
	public String VendorIdI = "00001";
	
	/**
	 * NewMsg and every other setting keep the defaults declared above.
	 */
	public ParameterInfo(String AgreeTerms){
		this.AgreeTerms = AgreeTerms;
	}
	
	/**
	 * Arguments are positional and all Strings, in the same order as the fields. Swapped arguments
	 * therefore compile without error, and null is stored unchanged.
	 */
	public ParameterInfo(String AgreeTerms, String NewMsg, String BookingLeadingMinute,
			String ParameterVersion, String EarlyBirdLeadingDay,
			String SpecialDate, String WaitingTimeout, String GetTicketRule,
			String CreditCardIsPayable, String PreviousQueryMinute,
			String NextQueryMinute, String StoreIdA, String StoreIdI,
			String VendorIdA, String VendorIdI) {
		this.AgreeTerms = AgreeTerms;
		this.NewMsg = NewMsg;
		
		this.BookingLeadingMinute = BookingLeadingMinute;
		this.ParameterVersion = ParameterVersion;
		this.EarlyBirdLeadingDay = EarlyBirdLeadingDay;
		this.SpecialDate = SpecialDate;
		this.WaitingTimeout = WaitingTimeout;
		this.GetTicketRule = GetTicketRule;
		this.CreditCardIsPayable = CreditCardIsPayable;
		this.PreviousQueryMinute = PreviousQueryMinute;
		this.NextQueryMinute = NextQueryMinute;
		this.StoreIdA = StoreIdA;
		this.StoreIdI = StoreIdI;
		this.VendorIdA = VendorIdA;
		this.VendorIdI = VendorIdI;
		
	}
	
}
