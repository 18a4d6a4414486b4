/*
 * Result record for one payment, with public fields covering the payment type, order and
 * transaction identifiers, amount and fee, the bank's response code, message and times, and a
 * PaymentResult object. No method fills or checks these fields here.
 */
package ecom.payment.client;

import tw.com.norneria.PaymentService.PaymentResult;

public class PayResult{

	/**
	 * Starts at 0 until a caller assigns it.
	 */
	public int xType = 0;

    /**
     * 支付參數
     */
    public PaymentResult result;

    /**
     * 交易日期時間
     */
    public String orderDateTime;

    /**
     * 支付代碼
     */
	public String vendorID;
    /**
     * 支付種類
     */
    public String xpaytype;
	/**
	 * 交易序號
	 */
	public String transSeq;
	/**
	 * 支付日期時間
	 */
	public String payDateTime;
	/**
	 * 訂單序號
	 */
	public String orderID;
	/**
	 * 支付金額
	 */
	public double payAmount;
	/**
	 * 銀行回應結果代碼
	 */
	public String bankResultCode;
	/**
	 * 銀行回應結果訊息
	 */
	public String bankResultMessaage;
	/**
	 * 銀行處理時間
	 */
	public String bankProcTime;

	/**
	 * 銀行交易序號
	 */
	public String bankTransSeq;
	/**
	 * 交易手續費
	 */
	public int transFee;
	
	public String JsonStr;
}
