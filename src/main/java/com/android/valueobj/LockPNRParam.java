/*
 * Holds, on top of the cancel-booking fields, what paying for and collecting tickets on a PNR
 * needs: an identity number, a total price, per-profile ticket counts, a combined ticket id
 * string, a booking time and a payment flag. The counts and the price are ints here, whereas
 * InquiryParam holds counts as strings. Values copied between the two classes therefore need a
 * conversion, and the empty string InquiryParam starts with has no int form.
 */
package com.android.valueobj;

import java.io.Serializable;

public class LockPNRParam extends CancelBookingParam implements Serializable{

  /**
   * This is separate from InquiryParam's Split; nothing relates the two.
   */
  private String split = "";
  private String identifyId = ""; // 身分證號
  /**
   * Starts at 0 and is not derived from the profile counts; setting a count leaves it unchanged.
   */
  private int totalPrice = 0; // 取票金額 付款用
  private int Profile0 = 0; // 全票張數 取票用
  private int Profile1 = 0; // 孩童票張數 取票用
  private int Profile3 = 0; // 孩童加大票張數 取票用
  private int Profile7 = 0; // 敬老/愛心票張數 取票用
  /**
   * Held as a single string; this class neither splits nor validates it.
   */
  private String allticketId = ""; // 所有線上取票id資料
  
  private String bookingDateTime = "";  //查詢定訂記錄用
  
  /**
   * Defaults to false and is read back through isbXPay.
   */
  private boolean bXPay = false;

  public LockPNRParam(String IMEI){
	  super(IMEI);
	  }

  public void setIdentifyId(String identifyId){
    this.identifyId = identifyId;
    }
  
  public String getIdentifyId(){
	  return this.identifyId;
	  }

  public void setTotalPrice(int totalPrice){
    this.totalPrice = totalPrice;
    }
  
  public int getTotalPrice(){
	  return this.totalPrice;
	  }

  public int getProfile0() {
		return Profile0;
	}

	public void setProfile0(int Profile0) {
		this.Profile0 = Profile0;
	}

	public int getProfile1() {
		return Profile1;
	}

	public void setProfile1(int Profile1) {
		this.Profile1 = Profile1;
	}

	public int getProfile3() {
		return Profile3;
	}

	public void setProfile3(int Profile3) {
		this.Profile3 = Profile3;
	}

	public int getProfile7() {
		return Profile7;
	}

	public void setProfile7(int Profile7) {
		this.Profile7 = Profile7;
	}

	public void setAllticketId(String allTicketId) {
		this.allticketId = allTicketId;
	}
	
	public String getAllticketId(){
		return this.allticketId;
	}

	public String getBookingDateTime() {
		return bookingDateTime;
	}

	public void setBookingDateTime(String bookingDateTime) {
		this.bookingDateTime = bookingDateTime;
	}

	public void setbXPay(boolean bXPay){
	    this.bXPay = bXPay;
	  }
	  
	  public boolean isbXPay(){
		  return this.bXPay;
		  }

	public String getSplit() {
		return split;
	}

	public void setSplit(String split) {
		this.split = split;
	}
}
