/*
 * Declares the contract of a client for the booking service. Each operation returns a typed result
 * value object and takes either one request value object or a long run of positional scalar
 * parameters. Paging is passed as separate int arguments instead of an object. Several operations
 * share a lockId string: unlockPnr, updateTicket, unpay, confirmUnpay and confirmRefundPnr.
 */
package ecom.thsr;

import ecom.thsr.valueobject.BookingRequest;
import ecom.thsr.valueobject.CaptchaCodeResult;
import ecom.thsr.valueobject.ContactMan;
import ecom.thsr.valueobject.CurrentInfoResult;
import ecom.thsr.valueobject.GenResult;
import ecom.thsr.valueobject.LockPnrResult;
import ecom.thsr.valueobject.ModifyPnrRequest;
import ecom.thsr.valueobject.OffilineScheduledTableResult;
import ecom.thsr.valueobject.QueryTrainRequest;
import ecom.thsr.valueobject.QueryTrainResult;
import ecom.thsr.valueobject.RefundSegement;
import ecom.thsr.valueobject.RefundSegements;
import ecom.thsr.valueobject.ShopperRequest;
import ecom.thsr.valueobject.ShopperResult;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.TransResult;
import ecom.thsr.valueobject.UnpayResult;

public interface IThsrServiceClient{
	
	CaptchaCodeResult captchaCode();
	
	GenResult registerDevice();
	
	OffilineScheduledTableResult getOffilineScheduledTimeTable();
	
	GenResult uploadAgentProfile(ContactMan contactMan);
	
	QueryTrainResult queryTrain(QueryTrainRequest request);
	
	ShopperResult shopper(ShopperRequest request);
	
	TransResult booking(BookingRequest request);
	
	/**
	 * The five ints pnrState, isHistoryData, startPage, currentPage and pageSize sit back to back,
	 * so swapping two of them still compiles; match argument order against this declaration.
	 */
	TransResult queryPnr(String phoneType, String captchaCodeQuery, String inputCaptchaCode, 
    		String idNum, int pnrState, int isHistoryData, int startPage, int currentPage, int pageSize, String ticketNum,String identifyKey);
	
	TransResult queryPnrByPid(String pnrId, String securityCode);

	TransResult payment(
			String phoneType, String mobileNum,String transId, 
			String securityCode,int paymentGateway, String identifyKey);
	
	GenResult cancelPnr(String pnrId);
	
	/**
	 * The PNR lists arrive as single strings, pnrLockList and pnrIdList, and six ints run in a row
	 * from startPage to lockPnrNum.
	 */
	LockPnrResult lockPnr(
	    	String phoneType,
	    	int startPage, int currentPage, int totalPage, int pageSize, int lockPnrNum,
	    	String pnrLockList, String pnrIdList, String idNum);
	
	GenResult unlockPnr(String lockId);
	
	/**
	 * Takes both pnr and pnrId as separate strings, and five consecutive ints from lockCarNum to
	 * currentPage.
	 */
	TransResult updateTicket(String lockId, String lastNameCHCol, String firstNameCHCol,
		      int lockCarNum, int newCarNum, int ticketIndex, int ticketValue,
		      int currentPage, String pnr, String acmdPage, String pnrId);
	
	TransResult modifyPnr(ModifyPnrRequest request);
	
	UnpayResult unpay(String phoneType, String captchaCodeQuery,
			           int inputPage, int currentPage, int arrayIndex, int pageSize, 
			           String pnrList, String lockId);
	
	/**
	 * The element type RefundSegement is a different class from the RefundSegements array that
	 * confirmRefundPnr takes, so the two arrays are not interchangeable.
	 */
	public GenResult confirmUnpay(String lockId, RefundSegement[] refundSegements);
	
	/**
	 * pnrState is a String here but an int in queryPnr, so the same state must be passed in a
	 * different form to each call.
	 */
	UnpayResult refundPnr(String phoneType, String captchaCodeQuery, String inputCaptchaCode, 
            String allTicketId, String pnrState, String idNum, String identifyKey,
            int includeCancelFlag, int startPage, 
            int currentPage, int pageSize, String pnrId);
	
	GenResult confirmRefundPnr(String lockId, String alltickeid,
            String refundTrainSegments, String boardingStas,
            String getoffStas, RefundSegements[] refundSegements);
	
	SyncParameterResult syncParameter();
	
	CurrentInfoResult getCurrentInfo();
}
