/*
 * Holds payment fields on top of the cancel-booking fields: a start flag, an authorization
 * session, card captcha data, payment and card types, and the two groups the field notes tag Tx916
 * (transaction date, time, id) and Tx926 (merchant, order and per-product arrays). Every method is
 * a plain getter or setter. Nothing checks that ProductsCount matches the array lengths or that
 * the TransAmount entries add up to OrderAmount.
 */
package com.android.valueobj;

import java.io.Serializable;

public class PaymentParam extends CancelBookingParam implements Serializable{

  // 等同 Tx916 和 Tx926
  private String StartPay = ""; // 啟動刷卡 1: 啟動, 其他: 不啟動刷卡
  private String SessionId = "";  // 信用卡交易授權碼
  private String CaptchaID = "";  // 讓使用者輸入正確信用卡資料的驗證碼
  private String CaptchaImg = "";
  private String PayType = ""; // 付款方式, C0: 信用卡, K0: 郵局ATM
  /**
   * Defaults to 0, which matches none of the listed card codes until set.
   */
  private int XType = 0; // 信用卡別  1: MasterCard, 2: VISA Card, 6: AMEX Card
  private String TransDate = ""; //交 易 日 期 Tx916
  private String TransTime = ""; //交 易 時 間 Tx916
  private String TransID = "";  //交 易 代 號 Tx916
  private int ProductsCount = 0; // 商品項目個數 Tx926
  private String VenderID = ""; // 商店代號 Tx926
  private String OrderNo = ""; // 訂單編號 Tx926
  private String OrderName = "";  //訂 單 名 稱 Tx926
  /**
   * An int, while the per-product TransAmount values are doubles, so comparing a sum against it
   * needs a conversion.
   */
  private int OrderAmount = 0;  // 訂 單 金 額 Tx926
  private String OrderDate = "";  // 訂 單 日 期 Tx926
  /**
   * The three product arrays start null and are stored and returned by reference. Nothing keeps
   * their lengths equal to each other or to ProductsCount.
   */
  private String ProductsId[] = null; // 商品編號 Tx926 Array
  private String ProductsType[] = null; // 商品名稱 Tx926 Array
  private double TransAmount[] = null;  // 商品金額 Tx926 Array
  
  /**
   * A plain string with no format imposed here.
   */
  private String CallPaymentTime = "";
  /**
   * Unlike the other booleans in these classes, this one defaults to true. A new object reports
   * the true case of the note until setGetByCell(false) is called.
   */
  private boolean GetByCell = true; // 是否以簡訊付款 true: 以簡訊付款; false: 即時付款
  /**
   * Independent of XType; setting one never updates the other, and both start at 0.
   */
  private int CreditCardType = 0; //OTP付款方式信用卡另外放一個值
  
  public PaymentParam(String IMEI){
	  super(IMEI);
	  }

  public void setStartPay(String StartPay){
    this.StartPay = StartPay;
    }
  
  public String getStartPay(){
	  return this.StartPay;
	  }   
  
  public void setSessionId(String SessionId){
    this.SessionId = SessionId;
    }
 
  public String getSessionId(){
	  return this.SessionId;
	  }   
 
  public void setCaptchaID(String CaptchaID){
    this.CaptchaID = CaptchaID;
    }
  
  public String getCaptchaID(){
	  return this.CaptchaID;
	  }   
  
  public void setCaptchaImg(String CaptchaImg){
    this.CaptchaImg = CaptchaImg;
    }
  
  public String getCaptchaImg(){
	  return this.CaptchaImg;
	  }   
  
  public void setPayType(String PayType){
    this.PayType = PayType;
    }
  
  public String getPayType(){
	  return this.PayType;
	  } 
  
  public void setXType(int XType){
    this.XType = XType;
    }
  
  public int getXType(){
	  return this.XType;
	  }   

  public void setTransDate(String TransDate){
    this.TransDate = TransDate;
    }
  
  public String getTransDate(){
	  return this.TransDate;
	  } 
  
  public void setTransTime(String TransTime){
    this.TransTime = TransTime;
    }
  
  public String getTransTime(){
	  return this.TransTime;
	  } 
  
  public void setTransID(String TransID){
    this.TransID = TransID;
    }
  
  public String getTransID(){
	  return this.TransID;
	  } 
  
  public void setProductsCount(int ProductsCount){
    this.ProductsCount = ProductsCount;
    }
  
  public int getProductsCount(){
	  return this.ProductsCount;
	  } 
  
  
  public void setVenderID(String VenderID){
    this.VenderID = VenderID;
    }
    
  public String getVenderID(){
	  return this.VenderID;
	  } 
  
  public void setOrderNo(String OrderNo){
    this.OrderNo = OrderNo;
    }
    
  public String getOrderNo(){
	  return this.OrderNo;
	  }

  public void setOrderName(String OrderName){
    this.OrderName = OrderName;
    }
    
  public String getOrderName(){
	  return this.OrderName;
	  }
  
  public void setOrderAmount(int OrderAmount){
    this.OrderAmount = OrderAmount;
    }
    
  public int getOrderAmount(){
	  return this.OrderAmount;
	  }

  public void setOrderDate(String OrderDate){
    this.OrderDate = OrderDate;
    }
    
  public String getOrderDate(){
	  return this.OrderDate;
	  }
  
  public void setProductsId(String ProductsId[]){
    this.ProductsId = ProductsId;
    }
    
  public String[] getProductsId(){
	  return this.ProductsId;
	  }

  public void setProductsType(String ProductsType[]){
    this.ProductsType = ProductsType;
    }
    
  public String[] getProductsType(){
	  return this.ProductsType;
	  }

  /**
   * Keeps the caller's array, so later edits to it show through getTransAmount.
   */
  public void setTransAmount(double TransAmount[]){
    this.TransAmount = TransAmount;
    }
    
  public double[] getTransAmount(){
	  return this.TransAmount;
	  }

  public void setCallPaymentTime(String CallPaymentTime){
	  this.CallPaymentTime = CallPaymentTime;
	  }
  
  public String getCallPaymentTime(){
	  return this.CallPaymentTime;
	  }

  public void setGetByCell(boolean GetByCell){
	  this.GetByCell = GetByCell;
	  }
  
  public boolean isGetByCell(){
	  return this.GetByCell;
	  }
  
  public int getCreditCardType() {
		return this.CreditCardType;
	}

	public void setCreditCardType(int CreditCardType) {
		this.CreditCardType = CreditCardType;
	}
}
