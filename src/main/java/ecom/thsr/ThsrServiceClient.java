package ecom.thsr;

import android.util.Log;

import ecom.comm.HttpCommunication;
import ecom.thsr.common.ConnectData;
import ecom.thsr.common.ConnectType;
import ecom.thsr.common.ResultCode;
import ecom.thsr.util.DataCheck;
import ecom.thsr.util.SHA1;
import ecom.thsr.valueobject.BookingRequest;
import ecom.thsr.valueobject.CaptchaCodeResult;
import ecom.thsr.valueobject.ContactMan;
import ecom.thsr.valueobject.CurrentInfoResult;
import ecom.thsr.valueobject.GenResult;
import ecom.thsr.valueobject.LockPnrResult;
import ecom.thsr.valueobject.ModifyPnrRequest;
import ecom.thsr.valueobject.OffilineScheduledTableResult;
import ecom.thsr.valueobject.Passenger;
import ecom.thsr.valueobject.QueryTrainRequest;
import ecom.thsr.valueobject.QueryTrainResult;
import ecom.thsr.valueobject.RefundSegement;
import ecom.thsr.valueobject.RefundSegements;
import ecom.thsr.valueobject.SendEmailRequest;
import ecom.thsr.valueobject.ShopperRequest;
import ecom.thsr.valueobject.ShopperResult;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.TransResult;
import ecom.thsr.valueobject.UnpayResult;

/***
 * Client網站呼叫線上售票的Service API
 *
 */
public class ThsrServiceClient implements IThsrServiceClient{

	/**
	 * 連線環境 1:正式  2:整合測試  其他:測試
	 */
	 public static String connEnv = "1";
	
	/**
	 * Device identity values supplied once through the constructor and sent as the first form
	 * fields of every request; they are not checked here but by checkInitData at the start of each
	 * call.
	 */
	private String deviceid;
	private String devicecategory;
	private String appversion;
	private String parameterversion;
	/**
	 * Holds the latest genHash result; each network method recomputes it from deviceid just before
	 * building its form, so between calls it only reflects the most recent request.
	 */
	private String deviceidhash;
	
	/**
	 * Endpoint of the current request, rebuilt at the start of each method from a connEnv-selected
	 * base plus an endpoint suffix; checkInitData receives it, so it has to be assigned before
	 * that check runs.
	 */
	private String connUrl;
	
	/**
	 * Transport selector compared against the ConnectType constants when sending; methods reset it
	 * to HTTP_POST, and a value matching neither POST nor GET makes the call return
	 * CONNURL_NOT_ENOUGH.
	 */
	private String connType = ConnectType.HTTP_POST;
		
	/**
	 * Stores the four device values without validating them; a bad value only surfaces later, as
	 * the resultCode that checkInitData returns on the first request.
	 */
	public ThsrServiceClient(String deviceid,String devicecategory, 
			String appversion,String parameterversion)
	{
		// The raw device id is written to the verbose Android log each time a client is created.
		Log.v("====================deviceid====================", deviceid);
		this.deviceid = deviceid;
		this.devicecategory = devicecategory;
		this.appversion = appversion;
		this.parameterversion = parameterversion;	
		
	}
	
	/**
	 * 自動產生邏輯處理好的deviceidhash值，提供給Client端使用
	 * @param deviceid 手機裝置ID
	 * @return
	 */
	public static String genHash(String deviceid)
	{
		// Builds the device hash in three stages: a SHA1 digest of the device id's bytes, a
		// character-by-character substitution into a 36-symbol alphabet, then a half-reversal by
		// GetChangedPositionString. getBytes uses the platform default charset. Any exception,
		// including a null deviceid failing at getBytes, is turned into the
		// ResultCode.DEVICEHASH_EXCEPTION string, which callers compare against before using the
		// result.
		String sHashResult = "";
		try
		{
			SHA1 sha1DeviceID = new SHA1();
			String shaResult = sha1DeviceID.getDigestOfString(deviceid.getBytes());
			
			// Source alphabet of the ten digits followed by the 26 lowercase letters, 36
			// characters; a character's index here selects the character at the same index in
			// sToStr.
			String sOrgStr = "0123456789abcdefghijklmnopqrstuvwxyz";
			String sToStr = "";
			// The replacement table depends on the static connEnv: only "1" selects the first
			// table, while "2" and every other value share the second, so changing connEnv changes
			// the hash the server receives for the same device.
			if(connEnv.equals("1"))
			{
				sToStr= "twe512y6rxq8aso0vcp9gh7mfnzkjb3dl4ui";	
			}
			else
			{
				sToStr= "frczstmue7w5jlg6v3onyb2i4kh0dax9p1q8";
			}
									
			// For each digest character the inner loop finds its index i in sOrgStr and appends
			// the character of sToStr at i; a digest character not present in sOrgStr, such as an
			// uppercase letter, contributes nothing, so the output can be shorter than the digest.
			for(int j=0;j<shaResult.length();j++)
			{
				for(int i=0;i<sOrgStr.length();i++)
				{
					if(sOrgStr.substring(i,i+1).equals(shaResult.substring(j,j+1)))
					{
						sHashResult = sHashResult + sToStr.substring(i,i+1);
 						// sOrgStr has no repeated characters, so stopping at the first match never
 						// skips a different mapping.
 						break;	
					}
				}
			}
			
			// The substituted string is rearranged before it is logged and returned, so the value
			// sent as deviceidhash is the rearranged form.
			sHashResult = GetChangedPositionString(sHashResult);
			
			Log.v("====================sHashResult====================", sHashResult);
			
			return sHashResult;
	
		}
		catch(Exception e)
		{
			// Failure is reported in-band as a string rather than thrown, so every caller must
			// compare with equals before treating the value as a hash.
			return ResultCode.DEVICEHASH_EXCEPTION;
		}
		
	}
	/**
	 * Reverses each half of the string in place, with the middle character of an odd length
	 * belonging to the second half. For "abcdef" the first loop prepends a, b and c giving "cba",
	 * then the second appends f, e and d giving "cbafed"; "abcde" splits into "ab" and "cde" and
	 * gives "baedc". An empty input returns an empty string.
	 */
	private static String GetChangedPositionString(String inputString)
	{
		StringBuffer sb = new StringBuffer();
		
		// Inserting each first-half character at index 0 reverses the first length/2 characters.
		for (int i = 0; i < inputString.length()/2; i++)
		{
			sb.insert(0, inputString.charAt(i));
		}

		// Walking back from the last index down to length/2 appends the second half in reverse
		// order after the reversed first half.
		for (int i = inputString.length()-1; i >= inputString.length()/2; i--)
		{
			sb.append(inputString.charAt(i));
		}
		return sb.toString();

	}
	
	
	/**
	 * 重新組合passenger物件變為字串
	 * @param passengers 所有旅客資訊
	 * @return
	 */
	private String combinePassenger(Passenger[] passengers)
	{
		// Serialises passengers in array order, each as five fields joined by "|" (passIndex,
		// ticketClass, lastName, firstName, identifyId), with ";" between passengers. Two
		// passengers give "p1|c1|l1|f1|i1;p2|c2|l2|f2|i2", and an empty array gives an empty
		// string.
		String passenegerData = "";
		
		for (int i=0;i<passengers.length;i++)
		{
			// Only the first passenger is written without a leading ";", so separators appear
			// strictly between entries.
			if (i == 0)
			{
				passenegerData = passenegerData + passengers[i].passIndex;
				passenegerData = passenegerData + "|" + passengers[i].ticketClass;
				passenegerData = passenegerData + "|" + passengers[i].lastName;
				passenegerData = passenegerData + "|" + passengers[i].firstName;
				passenegerData = passenegerData + "|" + passengers[i].identifyId;
			}
			else
			{
				passenegerData = passenegerData + ";";
				passenegerData = passenegerData + passengers[i].passIndex;
				passenegerData = passenegerData + "|" + passengers[i].ticketClass;
				passenegerData = passenegerData + "|" + passengers[i].lastName;
				passenegerData = passenegerData + "|" + passengers[i].firstName;
				passenegerData = passenegerData + "|" + passengers[i].identifyId;				
			}
		}		
		
		return passenegerData;
	}
	
	
	/***
	 * 單程訂位與網購取號
	 * @param bookingRequest 單程訂位與網購取號Request物件，需帶入各項參數資訊
	 * @return 單程訂位與網購取號回復物件，包含訂位後回覆之pnr、pnrVersion等資訊
	 */
	@Override
	public TransResult booking(BookingRequest bookingRequest)
	{		
		
		// Places a one-way or round-trip booking. The method returns early with only resultCode
		// set if the device values, the device hash or the booking request fail their checks, and
		// otherwise returns the TransResult parsed from the server's JSON.
		TransResult transResult = new TransResult();
		
		// Reset on each call because connType is shared instance state, and the value is compared
		// again below when choosing how to send.
		connType = ConnectType.HTTP_POST;
		
		// connEnv "1" selects the production base, "2" the integration-test base, and any other
		// value the test base; the BOOKING suffix is appended to whichever base is chosen.
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.BOOKING ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.BOOKING ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.BOOKING ;
		}
		
		
		DataCheck dataCheck = new DataCheck();
		
		// The device values are validated together with the transport and the URL just built,
		// which is why the URL is assigned above this call.
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			
			return transResult;
		}
		
		// Recomputed from deviceid on every call and kept in the shared field, then sent as the
		// second form value.
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			transResult.resultCode = deviceidhash;
			
			return transResult;
		}
		
		
		// Request validation runs only after the device checks pass, so a call with both kinds of
		// problem reports the device error first.
		checkResultCode = dataCheck.checkBookingRequest(bookingRequest);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			
			return transResult;
		}
		
		// Per-type ticket counts joined by ":" in the order apNum, cpNum, spNum, dpNum; counts of
		// 2, 1, 0, 0 give "2:1:0:0".
		String ticketCount = Integer.toString(bookingRequest.apNum) + ":" + Integer.toString(bookingRequest.cpNum)+ ":" + Integer.toString(bookingRequest.spNum) + ":" + Integer.toString(bookingRequest.dpNum) ;
		
		// Serialised once and placed in the passengersinfo slot of whichever form is built below.
		String passengerData = combinePassenger(bookingRequest.passengers);
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = null;
		String[] postValue = null;
		
		// Only the exact string "0" takes the one-way form; any other value, "1" included, takes
		// the round-trip form with the three end fields.
		if(bookingRequest.isRoundTrip.equals("0"))
		{
			// postName and postValue are parallel arrays: the value at index k is sent under the
			// name at index k, so an insertion in one must be mirrored in the other.
			postName = new String[]{ "deviceid",
									 "deviceidhash",
									 "devicecategory",
									 "appversion",
									 "parameterversion",
									 "isroundtrip",
									 "acmdcodes",
									 "carriagecategory",
									 "ticket",
									 "startfrom",
									 "startto",
									 "startdate",
									 "starttime",
									 "starttrainnumber" ,
									 "passengersinfo" ,
									 "contactid" ,
									 "contactlastname" ,
									 "contactfirstname" ,
									 "contactmobilenum" ,
									 "contactphonenum" ,
									 "email",
									 "captcha",
									 "captchaHash"}; 
			
			
			// The empty string at index 15 reserves the contactid slot, which is filled just
			// below.
			postValue = new String[]{deviceid,
									deviceidhash,
									devicecategory,
									appversion,
									parameterversion,
									bookingRequest.isRoundTrip,
									bookingRequest.acmdCode,
									bookingRequest.carriageCategory,
									ticketCount,
									bookingRequest.startFrom,
									bookingRequest.startTo,
									bookingRequest.startDate,
									bookingRequest.startTime,									
									bookingRequest.startTrainNumber,							
			                        passengerData,	
			                        "",
			                        bookingRequest.contactMan.contactLastname,
			                        bookingRequest.contactMan.contactFirstname,
			                        bookingRequest.contactMan.contactMobileNum,
			                        bookingRequest.contactMan.contactPhoneNum,
			                        bookingRequest.contactMan.email,
			                        bookingRequest.captcha,
			                        bookingRequest.captchaHash};
			
			//將contactid和contactpassportid的值參插在contactid之中
			if (!bookingRequest.contactMan.contactId.equals(""))
			{
				// Index 15 is contactid in the one-way arrays, after the fifteen fields deviceid
				// through passengersinfo; the national id is sent when non-empty, otherwise the
				// passport id goes in the same slot.
				postValue[15] = bookingRequest.contactMan.contactId;
			}
			else
			{
				postValue[15] = bookingRequest.contactMan.contactPassportId;
			}
		}
		else
		{
			// The round-trip form inserts enddate, endtime and endtrainnumber after
			// starttrainnumber, which moves passengersinfo to index 17 and contactid to index 18.
			postName = new String[]{ "deviceid",
					 "deviceidhash",
					 "devicecategory",
					 "appversion",
					 "parameterversion",
					 "isroundtrip",
					 "acmdcodes",
					 "carriagecategory",
					 "ticket",
					 "startfrom",
					 "startto",
					 "startdate",
					 "starttime",
					 "starttrainnumber" ,
					 "enddate" ,
					 "endtime",
					 "endtrainnumber",
					 "passengersinfo" ,
					 "contactid" ,
					 "contactlastname" ,
					 "contactfirstname" ,
					 "contactmobilenum" ,
					 "contactphonenum" ,
					 "email",
					 "captcha",
					 "captchaHash"}; 


			postValue = new String[]{deviceid,
									deviceidhash,
									devicecategory,
									appversion,
									parameterversion,
									bookingRequest.isRoundTrip,
									bookingRequest.acmdCode,
									bookingRequest.carriageCategory,
									ticketCount,
									bookingRequest.startFrom,
									bookingRequest.startTo,
									bookingRequest.startDate,
									bookingRequest.startTime,									
									bookingRequest.startTrainNumber,
									bookingRequest.endDate,
									bookingRequest.endTime,
									bookingRequest.endTrainNumber,
			                        passengerData,
			                        "",
			                        bookingRequest.contactMan.contactLastname,
			                        bookingRequest.contactMan.contactFirstname,
			                        bookingRequest.contactMan.contactMobileNum,
			                        bookingRequest.contactMan.contactPhoneNum,
			                        bookingRequest.contactMan.email,
			                        bookingRequest.captcha,
			                        bookingRequest.captchaHash};
			
			//將contactid和contactpassportid的值參插在contactid之中
			if (!bookingRequest.contactMan.contactId.equals(""))
			{
				// Same contact-id choice as the one-way branch, at index 18 because of the three
				// extra end fields.
				postValue[18] = bookingRequest.contactMan.contactId;
			}
			else
			{
				postValue[18] = bookingRequest.contactMan.contactPassportId;
			}			
		}		
				
		String jsonString = "";
		
		
		// connType was set to HTTP_POST at the top of this method, so the form goes out through
		// ConnectionByPost.
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			transResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return transResult;
		}
				
		// The null test comes first because the equals and indexOf calls below would otherwise
		// throw on a null reply.
		if(jsonString ==null)
		{
			transResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return transResult;
		}
		
		// An empty reply is reported separately from a null one, as JSON_RETURN_EMPTY.
		if(jsonString.equals(""))
		{
			transResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return transResult;				
		}
		
		// Any reply containing the case-sensitive substring "Error" anywhere, including inside a
		// field value, is reported as JSON_EXCEPTION without being parsed.
		if(jsonString.indexOf("Error") >= 0)
		{
			transResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return transResult;	
		}
		
		// Only a reply that passed all three screens is parsed; the object created at the top is
		// discarded and the one from fromJSON is returned.
		transResult = TransResult.fromJSON(jsonString);
					
		return transResult;	
		
	}	
	
	/**
	 * 寄發e-mail，寄發網購取票之訂票明細、付費方式、取票方式等內容資訊
	 * @param sendEmailRequest 需要寄發的mail資訊
	 * @return
	 */
	public TransResult sendEmail(SendEmailRequest sendEmailRequest)
	{		
		
		// Sends the booking-summary mail request. It follows the same check order as booking,
		// validates with checkSendEmailRequest and posts to the SendEmail endpoint.
		TransResult transResult = new TransResult();
		
		connType = ConnectType.HTTP_POST;
		
		// Same three-way environment choice as booking, with the SendEmail suffix.
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.SendEmail ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.SendEmail ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.SendEmail ;
		}
		
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			
			return transResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			transResult.resultCode = deviceidhash;
			
			return transResult;
		}
		
		
		// Runs only after checkInitData and genHash have both succeeded; its non-OK code is
		// returned unchanged.
		checkResultCode = dataCheck.checkSendEmailRequest(sendEmailRequest);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			
			return transResult;
		}
		
		// Here the four counts are joined with "|" instead of ":", so 2, 1, 0, 0 becomes
		// "2|1|0|0".
		String ticketCount = Integer.toString(sendEmailRequest.apNum) + "|" + Integer.toString(sendEmailRequest.cpNum)+ "|" + Integer.toString(sendEmailRequest.spNum) + "|" + Integer.toString(sendEmailRequest.dpNum) ;
				
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = null;
		String[] postValue = null;
		

		// Twenty-one names paired by position with the values below: ticketCount is sent under
		// "passengers", and sendEmailRequest.passengers under "passengersinfo".
		postName = new String[]{ "deviceid",
								 "deviceidhash",
								 "devicecategory",
								 "appversion",
								 "parameterversion",
								 "pnr",
								 "totalprice",
								 "paymentDeadline",
								 "identifyId",
								 "telephone" ,
								 "email" ,
								 "passengers" ,
								 "outboundDate" ,
								 "outboundTrain" ,
								 "outboundCar" ,
								 "outboundSeats" ,
								 "inboundDate" ,
								 "inboundTrain" ,
								 "inboundCar" ,
								 "inboundSeats",
								 "passengersinfo"}; 
		
		
		// The order must track postName exactly; outbound and inbound date, train, car and seats
		// are passed through as given.
		postValue = new String[]{deviceid,
								deviceidhash,
								devicecategory,
								appversion,
								parameterversion,
								sendEmailRequest.pnr,
								sendEmailRequest.totalprice,
								sendEmailRequest.paymentDeadline,
								sendEmailRequest.identifyId,
								sendEmailRequest.telephone,
		                        sendEmailRequest.email,
		                        ticketCount,	
		                        sendEmailRequest.outboundDate,
		                        sendEmailRequest.outboundTrain,
		                        sendEmailRequest.outboundCar,
		                        sendEmailRequest.outboundSeats,
		                        sendEmailRequest.inboundDate,
		                        sendEmailRequest.inboundTrain,
		                        sendEmailRequest.inboundCar,
		                        sendEmailRequest.inboundSeats,
		                        sendEmailRequest.passengers};		
						
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			transResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return transResult;
		}
				
		if(jsonString ==null)
		{
			transResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return transResult;
		}
		
		if(jsonString.equals(""))
		{
			transResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return transResult;				
		}
		
		// The mail reply gets the same "Error" substring screen as the other calls before
		// TransResult parses it.
		if(jsonString.indexOf("Error") >= 0)
		{
			transResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return transResult;	
		}
		
		transResult = TransResult.fromJSON(jsonString);
					
		return transResult;	
		
	}
		
	/***
	 * 取消訂位
	 * @param pnr 訂位代號
 	 * @return 註銷訂位紀錄回覆物件，包含訂位代號、target state等資訊
	 */
	@Override
	public GenResult cancelPnr(String pnr)
	{		
		
		// Cancels a booking identified by its PNR alone: after the device checks, checkPnr
		// validates the code and a six-field form of the five device values plus pnr is posted to
		// CANCELPNR.
		GenResult genResult = new GenResult();
		
		connType = ConnectType.HTTP_POST;
		
		// Environment choice as in booking, with the CANCELPNR suffix.
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.CANCELPNR;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.CANCELPNR;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.CANCELPNR;
		}
		
		
		DataCheck dataCheck = new DataCheck();
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			genResult.resultCode = checkResultCode;
			
			return genResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			genResult.resultCode = deviceidhash;
			
			return genResult;
		}
			
		
		// The only request-specific check in this method; a non-OK code is returned unchanged in
		// resultCode.
		checkResultCode = dataCheck.checkPnr(pnr);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			genResult.resultCode = checkResultCode;
			
			return genResult;
		}
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		// Six names in the same order as the values: the five device fields shared by most
		// requests, then pnr.
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion",
										 "pnr"};
		
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion,
										  pnr};
				
		String jsonString = "";
		
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			genResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return genResult;
		}
				
		if(jsonString ==null)
		{
			genResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return genResult;
		}
		
		if(jsonString.equals(""))
		{
			genResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return genResult;				
		}

		
		if(jsonString.indexOf("Error") >= 0)
		{
			genResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return genResult;	
		}
		
		// GenResult.fromJSON builds the returned object; the early-return objects above carry only
		// a resultCode.
		genResult = GenResult.fromJSON(jsonString);
		
		return genResult;					
	}	
	
	/**
	 * Unlike the other network calls, this method assigns neither connType nor connUrl: it
	 * validates and posts to whatever values the most recent call on this instance left in those
	 * fields, and on a new instance connUrl has not been assigned yet.
	 */
	@Override
	public CurrentInfoResult getCurrentInfo() {
		
		CurrentInfoResult currentInfoResult = new CurrentInfoResult();
		
				
		DataCheck dataCheck = new DataCheck();
		
		// checkInitData receives the inherited connType and connUrl, so its outcome depends on
		// which method ran before this one.
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			currentInfoResult.resultCode = checkResultCode;
			
			return currentInfoResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			currentInfoResult.resultCode = deviceidhash;
			
			return currentInfoResult;
		}
		
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		// Only the five device fields are sent; the CurrentInfoResult content comes entirely from
		// the reply.
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion"};
		
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion};
				
		String jsonString = "";
		
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			currentInfoResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return currentInfoResult;
		}
				
		if(jsonString ==null)
		{
			currentInfoResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return currentInfoResult;
		}
		
		if(jsonString.equals(""))
		{
			currentInfoResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return currentInfoResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			currentInfoResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return currentInfoResult;	
		}
		
		// Parsing is delegated to CurrentInfoResult.fromJSON once the reply passed the null, empty
		// and "Error" screens.
		currentInfoResult = CurrentInfoResult.fromJSON(jsonString);
				
		return currentInfoResult;
	}

	/**
	 * 取得離線班次時刻表
	 * @return
	 */
	@Override
	public OffilineScheduledTableResult getOffilineScheduledTimeTable() {
		
		// Fetches the offline timetable without any request arguments: the form is just the five
		// device fields, posted to GETOFFLINESCHEDULEDTIMETABLE on the base chosen by connEnv.
		OffilineScheduledTableResult offilineScheduledTableResult = new OffilineScheduledTableResult();
		
				
		connType = ConnectType.HTTP_POST;
		
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.GETOFFLINESCHEDULEDTIMETABLE;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.GETOFFLINESCHEDULEDTIMETABLE;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.GETOFFLINESCHEDULEDTIMETABLE;
		}
		
		DataCheck dataCheck = new DataCheck();		
		
		// Device checks run after the URL is set; there is no request-specific check because the
		// method takes no arguments.
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			offilineScheduledTableResult.resultCode = checkResultCode;
			
			return offilineScheduledTableResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			offilineScheduledTableResult.resultCode = deviceidhash;
			
			return offilineScheduledTableResult;
		}
		
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion"};
		
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion};
				
		String jsonString = "";
		
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			offilineScheduledTableResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return offilineScheduledTableResult;
		}
				
		if(jsonString ==null)
		{
			offilineScheduledTableResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return offilineScheduledTableResult;
		}
		
		if(jsonString.equals(""))
		{
			offilineScheduledTableResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return offilineScheduledTableResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			offilineScheduledTableResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return offilineScheduledTableResult;	
		}
		
		// OffilineScheduledTableResult.fromJSON does all of the parsing; this method only screens
		// the reply first.
		offilineScheduledTableResult = OffilineScheduledTableResult.fromJSON(jsonString);		
				
		return offilineScheduledTableResult;
	}
	
	
	
	/***
	 * 訂單付款
	 * @param transDate 交易日期(西元年月日YYYYMMDD)
	 * @param transTime 交易時間
	 * @param transId 交易代碼
	 * @param pnr 訂位代號
	 * @param totalPrice 訂位總金額
 	 * @param paymentGateway 付款方式　
	 * @return 付費方式變更回覆物件
	 */
	@Override
	public TransResult payment(String transDate,
						 String transTime,
						 String transId, 
						 String pnr,
						 int totalPrice,
						 String paymentGateway)
	{		
		
		// Records a payment against a PNR; all six payment arguments go through
		// checkPaymentRequest before the form is built.
		TransResult transResult = new TransResult();
		
		connType = ConnectType.HTTP_POST;
		
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.PAYMENT ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.PAYMENT ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.PAYMENT ;
		}
		
		DataCheck dataCheck = new DataCheck();
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			return transResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			transResult.resultCode = deviceidhash;
			
			return transResult;
		}
			
		
		// totalPrice is checked as an int and only converted to text when the value array is
		// built.
		checkResultCode = dataCheck.checkPaymentRequest(transDate,transTime,transId,pnr,totalPrice,paymentGateway);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			
			return transResult;
		}
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		// Eleven fields: the five device values, then transdate, transtime, transid, pnr,
		// totalprice and paymentgateway, matching the value order below.
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion",
										 "transdate",
										 "transtime",
										 "transid",
										 "pnr",
										 "totalprice",
										 "paymentgateway"};
		
		// totalPrice is written as plain decimal text, so 280 is sent as "280".
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion,
										  transDate,
										  transTime,
										  transId,
										  pnr,
										  Integer.toString(totalPrice),
										  paymentGateway};
				
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			transResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return transResult;
		}
				
		if(jsonString ==null)
		{
			transResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return transResult;
		}
		
		if(jsonString.equals(""))
		{
			transResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return transResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			transResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return transResult;	
		}
		
		transResult = TransResult.fromJSON(jsonString);
		
		return transResult;	
		
	}
	
	
	
	/***
	 * 查詢pnr
	 * @param pnr 訂位代號
 	 * @return 查詢訂位紀錄回覆物件，查詢後回傳之訂位資訊
	 */
	@Override
	public TransResult queryPnr(String pnr,
								String pnrversion,
								String pnrState,
								String identifyId, 
								int totalPrice,
								int apNum,
								int cpNum,
								int spNum,
								int dpNum,
								String allticketId,
								String processname)
	{		
		
		// Looks up a booking's details. Unlike booking, it uses the CONNECT_NEWPRODUCT,
		// CONNECT_INTER_NEWTEST and CONNECT_NEWTEST bases.
		TransResult transResult = new TransResult();
		
		connType = ConnectType.HTTP_POST;
		// "1" selects CONNECT_NEWPRODUCT, "2" CONNECT_INTER_NEWTEST, and any other value
		// CONNECT_NEWTEST, each followed by QUERYPNR.
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_NEWPRODUCT + ConnectData.QUERYPNR ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_NEWTEST + ConnectData.QUERYPNR ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_NEWTEST + ConnectData.QUERYPNR ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			
			return transResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			transResult.resultCode = deviceidhash;
			
			return transResult;
		}
			
		
		// pnrversion and processname are not among the arguments handed to checkPnrRequest; they
		// go into the form as given.
		checkResultCode = dataCheck.checkPnrRequest(pnr,pnrState,identifyId,totalPrice,apNum,cpNum,spNum,dpNum,allticketId);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			
			return transResult;
		}
		
				
		// Unlike booking, this sends a single total: counts 2, 1, 0, 0 become "3".
		String ticketCount = Integer.toString(apNum + cpNum + spNum + dpNum);
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion",
										 "pnr",
										 "pnrversion",
										 "pnrstate",
										 "identifyid",
										 "totalprice",
										 "ticketcount",
										 "allticketid",
										 "processname"};
		
		// Thirteen values in postName order; totalPrice is sent as decimal text and the summed
		// count under ticketcount.
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion,
										  pnr,
										  pnrversion,
										  pnrState,
										  identifyId,
										  Integer.toString(totalPrice),
										  ticketCount,
										  allticketId,
										  processname};
		
				
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			transResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return transResult;
		}
				
		if(jsonString ==null)
		{
			transResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return transResult;
		}
		
		if(jsonString.equals(""))
		{
			transResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return transResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			transResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return transResult;	
		}
		
		transResult = TransResult.fromJSON(jsonString);
		
		return transResult;					
	}
	
	
	/***
	 * 列車時刻、票價查詢
	 * @param queryTrainRequest 查詢車次可用Request物件，需帶入各項參數資訊。
	 * @return 查詢車次可用回復物件，包含所有可售之車次時刻與票價資訊。
	 */
	@Override
	public QueryTrainResult queryTrain(QueryTrainRequest queryTrainRequest)
	{		
		
		// Searches trains and fares: the request is checked by checkQueryTrainRequest, posted to
		// QUERYTRAIN, and the parsed QueryTrainResult is returned.
		QueryTrainResult queryTrainResult = new QueryTrainResult();
		
		connType = ConnectType.HTTP_POST;
		
		// Same environment choice as booking, with the QUERYTRAIN suffix.
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.QUERYTRAIN ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.QUERYTRAIN ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.QUERYTRAIN ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			queryTrainResult.resultCode = checkResultCode;
			
			return queryTrainResult;
		}
		
		deviceidhash = genHash(deviceid);
		
		// The computed hash, or the DEVICEHASH_EXCEPTION code if hashing failed, is logged at
		// verbose level before it is tested.
		Log.v("============deviceidhash============",deviceidhash);
		
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			queryTrainResult.resultCode = deviceidhash;
			
			return queryTrainResult;
		}
		
		
		checkResultCode = dataCheck.checkQueryTrainRequest(queryTrainRequest);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			queryTrainResult.resultCode = checkResultCode;
			
			return queryTrainResult;
		}
		
				
		// The server receives one passenger total: apNum 1, cpNum 1, spNum 0 and dpNum 1 give "3".
		String ticketCount = Integer.toString(queryTrainRequest.apNum + queryTrainRequest.cpNum + queryTrainRequest.spNum + queryTrainRequest.dpNum);
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion",
										 "from",
										 "to",
										 "date",
										 "timetable",
										 "ticketcount",
										 "carriagecategory",
										 "onlyshowdiscount"					 
		};
		
		// deptDateTime goes out under "timetable", and trainFrom, trainTo and trainDate under
		// "from", "to" and "date"; the value order must follow postName.
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion,
										  queryTrainRequest.trainFrom,
										  queryTrainRequest.trainTo,
										  queryTrainRequest.trainDate,
										  queryTrainRequest.deptDateTime,
										  ticketCount,
										  queryTrainRequest.carriageCategory,
										  queryTrainRequest.onlyShowDiscount};
		
				
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			queryTrainResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return queryTrainResult;
		}
				
		if(jsonString ==null)
		{
			queryTrainResult.resultCode = ResultCode.JSON_RETURN_NULL;
			return queryTrainResult;
		}
		
		if(jsonString.equals(""))
		{
			
			queryTrainResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return queryTrainResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			
			queryTrainResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return queryTrainResult;	
		}
		
		// A reply that passed the screens replaces the empty result created at the top.
		queryTrainResult = QueryTrainResult.fromJSON(jsonString);
		
		return queryTrainResult;			
			
	}


	@Override
	public GenResult registerDevice() {
						
		// Registers the device by posting only the five device fields to REGISTERDEVICE; apart
		// from checkInitData and genHash there is no request check.
		GenResult genResult = new GenResult();
		
		connType = ConnectType.HTTP_POST;
		
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.REGISTERDEVICE ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.REGISTERDEVICE ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.REGISTERDEVICE ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			genResult.resultCode = checkResultCode;
			
			return genResult;
		}
		
		// The hash is the only derived value in this request; a failure returns
		// DEVICEHASH_EXCEPTION as the resultCode.
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			genResult.resultCode = deviceidhash;

			return genResult;
		}
				
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion"};
		
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion};
				
		String jsonString = "";
		
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			genResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return genResult;
		}
				
		if(jsonString ==null)
		{
			genResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return genResult;
		}
		
		if(jsonString.equals(""))
		{
			genResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return genResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			genResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return genResult;	
		}
		
		genResult = GenResult.fromJSON(jsonString);
		
		return genResult;	
			
	}

	/***
	 * 訂位詢價
	 * @param shopperRequest 訂位詢價Request物件，需帶入查詢所需之參數資訊
	 * @return 訂位詢價回復物件，包含所有以人計、票種+座別計之票價
	 */
	@Override
 	public ShopperResult shopper(ShopperRequest shopperRequest)
	{		
		
		// Requests a fare quote. It uses the same check order as booking, validates with
		// checkShopperRequest, and returns a ShopperResult.
		ShopperResult shopperResult = new ShopperResult();
		
		connType = ConnectType.HTTP_POST;
		
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.SHOPPER ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.SHOPPER ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.SHOPPER ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			shopperResult.resultCode = checkResultCode;
			
			return shopperResult;
		}
		
		deviceidhash = genHash(deviceid);		
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			shopperResult.resultCode = deviceidhash;
			
			return shopperResult;
		}
		
		// Quote-specific validation happens after the device checks, as in booking.
		checkResultCode = dataCheck.checkShopperRequest(shopperRequest);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			shopperResult.resultCode = checkResultCode;
			
			return shopperResult;
		}
		
		// Same ":"-joined per-type counts as booking; 1, 0, 2, 0 gives "1:0:2:0".
		String ticketCount = Integer.toString(shopperRequest.apNum) + ":" + Integer.toString(shopperRequest.cpNum)+ ":" + Integer.toString(shopperRequest.spNum) + ":" + Integer.toString(shopperRequest.dpNum) ;
		
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = null;
		String[] postValue = null;
		
		// As in booking, only "0" selects the fourteen-field one-way form; any other value adds
		// endfrom, endto, enddate, endtime and endtrainnumber for nineteen fields.
		if(shopperRequest.isRoundTrip.equals("0"))
		{
			postName = new String[]{ "deviceid",
									 "deviceidhash",
									 "devicecategory",
									 "appversion",
									 "parameterversion",
									 "isroundtrip",
									 "acmdcodes",
									 "peakoffpeaktypes",
									 "ticket",
									 "startfrom",
									 "startto",
									 "startdate",
									 "starttime",
									 "starttrainnumber" };
			
			
			// peakoffPeaktype is sent under "peakoffpeaktypes"; this form carries no passenger or
			// contact data.
			postValue = new String[]{deviceid,
									deviceidhash,
									devicecategory,
									appversion,
									parameterversion,
									shopperRequest.isRoundTrip,
									shopperRequest.acmdCode,
									shopperRequest.peakoffPeaktype,
									ticketCount,
									shopperRequest.startFrom,
			                        shopperRequest.startTo,
			                        shopperRequest.startDate,
			                        shopperRequest.startTime,
			                        shopperRequest.startTrainNumber };
		}
		else
		{
			postName = new String[]{ "deviceid",
									 "deviceidhash",
									 "devicecategory",
									 "appversion",
									 "parameterversion",
									 "isroundtrip",
									 "acmdcodes",
									 "peakoffpeaktypes",
									 "ticket",
									 "startfrom",
									 "startto",
									 "startdate",
									 "starttime",
									 "starttrainnumber",
									 "endfrom",
									 "endto",
									 "enddate",
									 "endtime",
									 "endtrainnumber"};

	
			// Round-trip values follow the same order as the nineteen names above, with the five
			// end fields after starttrainnumber.
			postValue = new String[]{deviceid,
									deviceidhash,
									devicecategory,
									appversion,
									parameterversion,
									shopperRequest.isRoundTrip,
									shopperRequest.acmdCode,
									shopperRequest.peakoffPeaktype,
									ticketCount,
									shopperRequest.startFrom,
			                        shopperRequest.startTo,
									shopperRequest.startDate,
									shopperRequest.startTime,									
									shopperRequest.startTrainNumber,
									shopperRequest.endFrom,
									shopperRequest.endTo,
									shopperRequest.endDate,
									shopperRequest.endTime,
									shopperRequest.endTrainNumber};
		}		
				
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			shopperResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return shopperResult;
		}
				
		if(jsonString ==null)
		{
			shopperResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return shopperResult;
		}
		
		if(jsonString.equals(""))
		{
			shopperResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return shopperResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			shopperResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return shopperResult;	
		}
		
		shopperResult = ShopperResult.fromJSON(jsonString);
		
		return shopperResult;	
		
	}

	/***
	 * syncParameter
	 * @return SyncParameterResult
	 */
	@Override
	public SyncParameterResult syncParameter()
	{		
		
		// Fetches parameter data from the NEW* bases. Its form sends only deviceid, deviceidhash
		// and devicecategory, although checkInitData still examines appversion and
		// parameterversion.
		SyncParameterResult syncParameterResult = new SyncParameterResult();
		
		connType = ConnectType.HTTP_POST;
		
		// "1" selects CONNECT_NEWPRODUCT, "2" CONNECT_INTER_NEWTEST and anything else
		// CONNECT_NEWTEST, followed by SYNCPARAMETER.
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_NEWPRODUCT + ConnectData.SYNCPARAMETER ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_NEWTEST + ConnectData.SYNCPARAMETER ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_NEWTEST + ConnectData.SYNCPARAMETER ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			syncParameterResult.resultCode = checkResultCode;
			
			return syncParameterResult;
		}
		
		deviceidhash = genHash(deviceid);		
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			syncParameterResult.resultCode = deviceidhash;
			
			return syncParameterResult;
		}
				
		HttpCommunication httpCommunication = new HttpCommunication();
		
		// Three names and three values; the two arrays must keep the same length and order.
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory"};
		
		String[] postValue = new String[]{deviceid,     		 
			                             deviceidhash,
										 devicecategory };
				
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			syncParameterResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return syncParameterResult;
		}
				
		if(jsonString ==null)
		{
			syncParameterResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return syncParameterResult;
		}
		
		if(jsonString.equals(""))
		{
			syncParameterResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return syncParameterResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			syncParameterResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return syncParameterResult;	
		}
		
		// SyncParameterResult.fromJSON parses the screened reply.
		syncParameterResult = SyncParameterResult.fromJSON(jsonString);
		
		return syncParameterResult;	
		
	}

	@Override
	public GenResult uploadAgentProfile(ContactMan contactMan) {
						
		// Uploads the contact person's profile after checkContactMan. Unlike booking, the national
		// id and the passport id are sent as separate fields rather than sharing one slot.
		GenResult genResult = new GenResult();
		
		connType = ConnectType.HTTP_POST;
		
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.UPLOADAGENTPROFILE ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.UPLOADAGENTPROFILE ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.UPLOADAGENTPROFILE ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			genResult.resultCode = checkResultCode;
			
			return genResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			genResult.resultCode = deviceidhash;

			return genResult;
		}
				
		// The contact is validated only after the device checks and the hash succeed.
		checkResultCode = dataCheck.checkContactMan(contactMan);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			genResult.resultCode = checkResultCode;			
			return genResult;
		}
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion",
										 "identifyid",
										 "passportid",
										 "lastname",
										 "firstname",
										 "mobilenum",
										 "phonenum",
										 "email"};
		
		// Values follow the names above: contactId to identifyid, contactPassportId to passportid,
		// then the names, both phone numbers and email.
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion,
										  contactMan.contactId,
										  contactMan.contactPassportId,
										  contactMan.contactLastname,
										  contactMan.contactFirstname,
										  contactMan.contactMobileNum,
										  contactMan.contactPhoneNum,
										  contactMan.email};
				
		String jsonString = "";
		
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			genResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return genResult;
		}
				
		if(jsonString ==null)
		{
			genResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return genResult;
		}
		
		if(jsonString.equals(""))
		{
			genResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return genResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			genResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return genResult;	
		}
		
		genResult = GenResult.fromJSON(jsonString);
				
		return genResult;	
			
	}
	
	/**
	 * Parses a fixed JSON literal through GenResult.fromJSON and returns the result, without a
	 * network request, an environment choice or any device checks.
	 */
	public GenResult test()
	{
		// The literal has a resultValue object holding pnrRecord, ticketings and zips, plus
		// top-level exceptionCode and resultCode; it is not screened for null, empty or "Error"
		// the way network replies are.
		String s = "{\"resultValue\":{\"isSuccess\":\"3\",\"pnrRecord\":{\"actionDate\":\"2013-10-29\",\"pnr\":\"00928136\",\"actionType\":\"P\",\"pnrState\":\"5\",\"roundTrip\":\"0\",\"totalPrice\":\"280\",\"paymentGateway\":\"S\",\"paymentDateTime\":\"2013-10-29 14:58:26\",\"getTicketDateTime\":\"2013-10-29 15:01:31\",\"holdLimit\":\"-\",\"allTicketId\":\"P1S1\",\"lastTicketDeptDateTime\":\"2013-10-30 17:08:00\",\"lastChangedDateTime\":\"2013-10-29 15:05:08\",\"contactId\":\"A123456789\",\"contactLastName\":\"CONTACTFU\",\"contactFirstName\":\" ETSFU\",\"contactMobileNum\":\"-\",\"contactPhoneNum\":\"-\",\"contactEmail\":\"-\",\"pnrVersion\":\"00000009\",\"split\":\"-\"},\"ticketings\":[{\"actionDate\":\"2013-10-29\",\"pnr\":\"00928136\",\"train\":{\"trainNumber\":\"725\",\"deptStation\":\"3\",\"destStation\":\"5\",\"acmdCode\":\"-\",\"peakOffpeakType\":\"C\",\"deptDateTime\":\"2013-10-30 17:08:00\",\"arrivalDateTime\":\"2013-10-30 17:31:00\",\"roundTrip\":\"-\",\"modified\":\"0 \"},\"ticketId\":\"P1S1\",\"ticketNum\":\"2900113022292\",\"offpeakFlag\":\"C\",\"profile\":\"0\",\"ticketType\":\"1\",\"seatClass\":\"0\",\"carNo\":\"5\",\"rowNo\":\"1\",\"seatNo\":\"A\",\"transAmount\":\"280\",\"paymentType\":\"8\",\"reserveChannel\":\"INT\",\"refundFee\":\"0\",\"customerId\":\"A123456789\",\"customerLastName\":\"ADULTFT\",\"customerFirstName\":\"ETSFT\",\"creditCardPromoted\":\"-\",\"memberId\":\"-\",\"promotionCode\":\"-\",\"bookingCityCode\":\"ETS\",\"splitState\":\"-\"}],\"zips\":[{\"ticketId\":\"P1S1\",\"ticketNum\":\"2900113022292\",\"qrCode\":\"R0lGODlhjACMAPAAAAAAAP///ywAAAAAjACMAEAI/wADCBxIsKDBgwgTKlzIsKHDhxANApg4cKLFixUpFryoUSFHAAw/hvzY0WJCkxtLkgQpEGVGlgFWwnTpUqJKmThzkjx586XIljd/xuwYkSfGlDCNyjRqcyZRpDSfFi26FKrUlz5XZj16MCpXrECdchW6kGzYrTqrDhULtmvapGcRelXr1arYmnKlCq0bFm9DvgTfwg18NS7awmvpcmwK+PDgvYjVOp66lnHOtn63OtbZtrNhwYLzPo6stW/PsqRHj9UbNHVmt6oBmyW803RsxJYHTxYtGfbrxKdp76bN2bbf0HZH6iZe2iNu25qNs2YL3e7x4L0fyl5c3ff07MPncv+vbP359dXoozNHj5y89/TSawP/6l55bs/zmfJuTR82fvWviQffevchZR9q8hVYX3cOgTYeZNQRGFF76uH3W4Xztbddf7mdd95m42HmIF4Cblhchg++JWKCCJqYIlwjbrjijJ9hZ2OELoJmoGjDAcgfiDEC2eFlOyqo3GwKevhcfoYZWZ5qRSoW4ZB3pYahfy0uuSKJIfLY5JNKaVmkhUsi+WWYLKKoY3Jgxvdfdx+euR+UNS7HpJpN0biegOH9CFGJRP75XYz9nQgkhGb9BuGVgNrZ2Jxo5rioc7dVWemjCwoHaZY4UXYkf3FSauadTuK5aaZXxqdkpaki+OmAeZ7/eqGaJ44a6Y0+pilknbNu+WKfsD5JIa+DpvXmsbHuCaqYpMpa7Gy1PkUojn6K2mWz7g2bLaFjutpgc1Te6ii4Z/bqWaNkcsimtXYCq5+mpi6Ibp3vTjtivctSKx+X7UZ5rZ58ermtpebKKbCqgcpI78IDA4wrsWseO6+EAzc67a7Kdtptrkn+y6m4UmYHnsHakYutr/uajHKyAZ/8Hsv2DojpodPhq3HD8JbMXpnPvohoteFCzK+7JIdsJYMHn3pgs7YyHPTLE9a8canIepppqJP+9TDFrb7H76jRFvprmxQravLIS9OsL5pqZ51u2ypi6XK8bDu98app+8sitFt3/5ymwhnnmnXTMEesM5X3CtvzzSNPnPedhsLZHNot93j12HMbzeq36tKteL9gY47yqpqTfrbHOU/F97iXTr646az/HGyygi/+dtJcz4m21ZCf3q/nuQdPuejrCjx4vqGL/TvVlFWutb7OCx/o0xPD7m3ZmK8ue9jiju66rlbnWHvnwxMcXOGJcov088dbannG4j9PdLxufx55xa9/f72U7zKP7cxkc9z69Fa//12rVwhUmeQ2p7PE9W5KA+SUyA4oNXbx7oIYzKAGN8jBDnrwg+zS0I0S+DcKmq+EJ4xcwVClO9egrnyro931SCbDELqQfAoEXqjyVr1iveqHEjzf3f/ydS4iCu17pdOfmzgnKSH2MIU+Q2LCjMi+ERLviRJDXsyS5z3oXZFZ0XOY+4xnxc7VsH8slBsXGbZGnAEPjZSynxLdCLg6bs2OQdpgDIOIQzqlsYAgZGIFQXY0eJltdrw75PvaZzH10Sp/KHQWAwnnPwfer3yChOADV9g1S05viXJrnu8UibAT2gxr1aJk8Lr3sXKhjmNKI9ubVPnGdeGtlX98oe+Kd8Q80vGGE2Qdxh7FyQWSEHFUlB0r8UefYm6SZ63bmTQ7OcfeYLFoUhRmBFMHNfkhTZkzXODKoqZJbWURRlH83S1/aUYyRrONMiQcAGs5NzjuMJbczOA9mVn/NUMK0YDtDBwG99myFQKOUa+UJT3Dtk7r2RKYtlPdJx9pLF7Sb45+Kxw5g3kxiyZRk7D05/K4KUKQGtNBtxPpFgMENIV2c54ETWguTalGXYIPeya9HAPh2EWP9u2hkbTbRaUZv8NNDZSAPKpOMRXGbeLukOBM4zkzSsAbkhNuIyXpSt8Jye0VRoBxBCpHk5nD6DWOio/zqvKe2EbtdamhLRUoQA1q0+TtbqZF7ak7gei1MtYPqmVEn037adfsTRGdfWQqWksJVm3Jk1n4JCX8iEfRp1EPo1X0Yw1LisxoLpN/YcWpQ3XKU6cyFrI2DCgJC7pLiFmWjQq83xnFulh24o5WjKpU62zlWkkTFjanTWOtF29WKmfScmnBTaVfy2pCqsjUqPWs6Rgz51vmpoymS31uZX06zavycaqSzKRbJ6ndfAawkFS1ZzrHKVdPxs6wFaWnKIc7PsD2cX6CDah3+XnSxA4WqYW0piOPC2D6grKz7A1naENKzfdi12Z1YyFdybtTpep2f1Y12DWHCtOY5bezSdXrTCNc3H9e9sGm3fBuf6vR7/bSfy925VoHibvX4hTGoVTwRxsITcUSt5RFzOpo77pKoCL4c0F270FN21cUxlSd5Q2klKdM5Spb+coJCQgAOw==\",\"md5\":\"8f6d34282247ea990f9c4e4c5a59a75b\"}]},\"exceptionCode\":0,\"resultCode\":\"100\"}";
		
		GenResult genResult = GenResult.fromJSON(s);
		
		return genResult;
	}
	
	/***
	 * 確認取消訂位
	 * @param pnr 訂位代號
	 * @param pnrversion 訂位的最終版本號
 	 * @param totalprice 訂位總金額
 	 * @param ticketCount 取消之車票總數
 	 * @param allticketid 訂位中所有車票的Id，以分號隔開
 	 * @param refundSegements 單張車票退票內容，組成如1/1/1955/1955/192/0;2/1/1955/1955/192/0;3/1/1955/1955/192/0;4/1/1840/1840/180/0 
	 * @return 取消訂位完成後之狀態
	 */
	@Override
	public GenResult confirmRefundPnr(String pnr,
									String pnrversion,
									String totalprice,
									String ticketCount,
									String allticketid,
									RefundSegements[] refundSegements)
	{		
		
		// Confirms a refund on the NEW* bases: the segments are validated by
		// checkConfirmUnPayRequest and flattened into one inputrefundsegement string.
		GenResult genResult = new GenResult();
		
		connType = ConnectType.HTTP_POST;
		
		// "1" selects CONNECT_NEWPRODUCT, "2" CONNECT_INTER_NEWTEST and any other value
		// CONNECT_NEWTEST, with the CONFIRMREFUNDPNR suffix.
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_NEWPRODUCT + ConnectData.CONFIRMREFUNDPNR ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_NEWTEST + ConnectData.CONFIRMREFUNDPNR ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_NEWTEST + ConnectData.CONFIRMREFUNDPNR ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			genResult.resultCode = checkResultCode;
			
			return genResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			genResult.resultCode = deviceidhash;

			return genResult;
		}
		
		// Only pnr and the segment array are validated; pnrversion, totalprice, ticketCount and
		// allticketid are passed through as the caller's strings.
		checkResultCode = dataCheck.checkConfirmUnPayRequest(pnr,refundSegements);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			genResult.resultCode = checkResultCode;			
			return genResult;
		}
		
		// Each segment becomes six "/"-separated fields (passengerIndex, itineraryIndex,
		// ticketnumber, originalFarePrice, refundValue, serviceCharge), and segments are joined
		// with ";" in array order; an empty array yields an empty string.
		String sInputrefundsegement ="";
		for(int i=0;i<refundSegements.length;i++)
		{
			// Only the first segment is written without a leading ";", so there is no leading or
			// trailing separator.
			if(i==0)
			{
				sInputrefundsegement = refundSegements[i].passengerIndex + "/" + 
									   refundSegements[i].itineraryIndex + "/" + 
									   refundSegements[i].ticketnumber + "/" +  
									   refundSegements[i].originalFarePrice + "/" +
									   refundSegements[i].refundValue + "/" +
									   Integer.toString(refundSegements[i].serviceCharge) ;
			}	
			else
			{
				sInputrefundsegement = sInputrefundsegement + ";" + 
									   refundSegements[i].passengerIndex + "/" +
									   refundSegements[i].itineraryIndex + "/" + 
									   refundSegements[i].ticketnumber + "/" +  
									   refundSegements[i].originalFarePrice + "/" +
									   refundSegements[i].refundValue + "/" +
									   Integer.toString(refundSegements[i].serviceCharge) ;
			}
		}
		
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion",
										 "pnr",
										 "pnrversion",
										 "totalprice",
										 "ticketcount",
										 "allticketid",
										 "inputrefundsegement"};
		
		// ticketCount here is the caller's own string, not a total computed from per-type counts
		// as in queryPnr.
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion,
										  pnr,
										  pnrversion,
										  totalprice,
										  ticketCount,
										  allticketid,
										  sInputrefundsegement					 
										  };
				
		String jsonString = "";
		
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			genResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return genResult;
		}
				
		if(jsonString ==null)
		{
			genResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return genResult;
		}
		
		if(jsonString.equals(""))
		{
			genResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return genResult;				
		}

		
		if(jsonString.indexOf("Error") >= 0)
		{
			genResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return genResult;	
		}
		
		genResult = GenResult.fromJSON(jsonString);
		
		return genResult;					
	}
	
	/***
	 * 確認取消訂位
	 * @param pnr 訂位代號
 	 * @param refundSegements 單張車票退票內容
	 * @return 取消訂位完成後之狀態
	 */
	@Override
	public GenResult confirmUnpay(String pnr,
									RefundSegement[] refundSegements)
	{		
		
		// Confirms cancellation of an unpaid booking using RefundSegement items on the same bases
		// as booking; it validates with checkConfirmUnPaysRequest and sends a seven-field form.
		GenResult genResult = new GenResult();
		
		connType = ConnectType.HTTP_POST;
		
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.CONFIRMUNPAY ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.CONFIRMUNPAY ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.CONFIRMUNPAY ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			genResult.resultCode = checkResultCode;
			
			return genResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			genResult.resultCode = deviceidhash;

			return genResult;
		}
		
		// This is the plural-named check, which takes the RefundSegement array; confirmRefundPnr
		// uses checkConfirmUnPayRequest with the other segment type.
		checkResultCode = dataCheck.checkConfirmUnPaysRequest(pnr,refundSegements);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			genResult.resultCode = checkResultCode;			
			return genResult;
		}
		
		// Segments are joined as in confirmRefundPnr, but the fields differ: there is no ticket
		// number, fares are doubles, and the sixth field is discountReturn.
		String sInputrefundsegement ="";
		for(int i=0;i<refundSegements.length;i++)
		{
			if(i==0)
			{
				// Double.toString(1955.0) gives "1955.0", and replace(".0", "") turns it into
				// "1955", so whole-valued fares and refunds are sent without a decimal part;
				// serviceCharge and discountReturn are ints and go out as plain decimal text.
				sInputrefundsegement = refundSegements[i].passengerIndex + "/" + 
									   refundSegements[i].itineraryIndex + "/" + 
									   Double.toString(refundSegements[i].originalFarePrice).replace(".0", "") + "/" +  
									   Double.toString(refundSegements[i].refundValue).replace(".0", "") + "/" +
									   Integer.toString(refundSegements[i].serviceCharge) + "/" +
									   Integer.toString(refundSegements[i].discountReturn);
			}	
			else
			{
				sInputrefundsegement = sInputrefundsegement + ";" + 
									   refundSegements[i].passengerIndex + "/" +
									   refundSegements[i].itineraryIndex + "/" + 
									   Double.toString(refundSegements[i].originalFarePrice).replace(".0", "") + "/" +  
									   Double.toString(refundSegements[i].refundValue).replace(".0", "") + "/" +
									   Integer.toString(refundSegements[i].serviceCharge) + "/" +
									   Integer.toString(refundSegements[i].discountReturn);	
			}
		}
		
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion",
										 "pnr",
										 "inputrefundsegement"};
		
		// The whole refund detail travels in the single inputrefundsegement value after pnr.
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion,
										  pnr,
										  sInputrefundsegement					 
										  };
				
		String jsonString = "";
		
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			genResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return genResult;
		}
				
		if(jsonString ==null)
		{
			genResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return genResult;
		}
		
		if(jsonString.equals(""))
		{
			genResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return genResult;				
		}

		
		if(jsonString.indexOf("Error") >= 0)
		{
			genResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return genResult;	
		}
		
		genResult = GenResult.fromJSON(jsonString);
		
		return genResult;					
	}

	@Override
	public LockPnrResult lockPnr(String pnr,
							   int totalPrice,
							   int apNum,
								int cpNum,
								int spNum,
								int dpNum,
								String allticketId,
								String identifyId,
								String bookingDateTime) {
		
		// Locks a booking: checkLockPnrRequest validates pnr, price, counts, ticket ids and
		// identity, and the request is posted to LOCKPNR on the same bases as booking.
		LockPnrResult lockPnrResult= new LockPnrResult();
		
		
		connType = ConnectType.HTTP_POST;
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.LOCKPNR ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.LOCKPNR ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.LOCKPNR ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			lockPnrResult.resultCode = checkResultCode;
			
			return lockPnrResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			lockPnrResult.resultCode = deviceidhash;
			
			return lockPnrResult;
		}
			
		
		// bookingDateTime is not among the values passed to this check; it is sent as given.
		checkResultCode = dataCheck.checkLockPnrRequest(pnr,totalPrice,apNum,cpNum,spNum,dpNum,allticketId,identifyId);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			lockPnrResult.resultCode = checkResultCode;
			
			return lockPnrResult;
		}
		
				
		// The four counts are summed into one total, as in queryPnr.
		String ticketCount = Integer.toString(apNum + cpNum + spNum + dpNum);
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion",
										 "pnr",
										 "totalprice",
										 "ticketcount",
										 "allticketid",
										 "identifyid",
										 "bookingDateTime"};
		
		// Eleven values paired with postName, with totalPrice sent as decimal text and
		// bookingDateTime last.
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion,
										  pnr,
										  Integer.toString(totalPrice),
										  ticketCount,
										  allticketId,
										  identifyId,
										  bookingDateTime};		
				
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			lockPnrResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return lockPnrResult;
		}
				
		if(jsonString ==null)
		{
			lockPnrResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return lockPnrResult;
		}
		
		if(jsonString.equals(""))
		{
			lockPnrResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return lockPnrResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			lockPnrResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return lockPnrResult;	
		}
		
				
		// LockPnrResult.fromJSON parses the screened reply into the returned object.
		lockPnrResult = LockPnrResult.fromJSON(jsonString);
		
		return lockPnrResult;	
		
	}

	
	@Override
	public GenResult unlockPnr(String pnr) {

		// Releases a lock using only the pnr, which checkUnLockRequest validates before the
		// six-field form is posted to UNLOCKPNR.
		GenResult genResult = new GenResult();
		
		connType = ConnectType.HTTP_POST;
		
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.UNLOCKPNR ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.UNLOCKPNR ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.UNLOCKPNR ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			genResult.resultCode = checkResultCode;
			
			return genResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			genResult.resultCode = deviceidhash;

			return genResult;
		}
		
		// The only request check here; a non-OK code becomes the resultCode of the returned
		// GenResult.
		checkResultCode = dataCheck.checkUnLockRequest(pnr);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			genResult.resultCode = checkResultCode;			
			return genResult;
		}
						
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion",
										 "pnr"};
		
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion,
										  pnr};
										
				
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			genResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return genResult;
		}
				
		if(jsonString ==null)
		{
			genResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return genResult;
		}
		
		if(jsonString.equals(""))
		{
			genResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return genResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			genResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return genResult;	
		}
		
		genResult = GenResult.fromJSON(jsonString);
		
		return genResult;	
			
	}

	
	@Override
	public TransResult modifyPnr(ModifyPnrRequest modifyPnrRequest) {
		
		// Changes trains, stations, dates or passengers on an existing booking. After
		// checkModifyPnrRequest it packs outbound and return values into "|"-separated pairs
		// before posting to MODIFYPNR.
		TransResult transResult = new TransResult();
		
		connType = ConnectType.HTTP_POST;
		
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.MODIFYPNR ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.MODIFYPNR ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.MODIFYPNR ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			
			return transResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			transResult.resultCode = deviceidhash;

			return transResult;
		}
		
		checkResultCode = dataCheck.checkModifyPnrRequest(modifyPnrRequest);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;			
			return transResult;
		}
		
		// Each pair string is the outbound text, then "|", then the return text; a null or empty
		// side contributes nothing, but the "|" is always written. With starttrainIndex "1" and a
		// null endtrainIndex the result is "1|", and with both sides empty it is "|".
		String trainIndexes = "";
		if (modifyPnrRequest.starttrainIndex != null && !modifyPnrRequest.starttrainIndex.equals(""))
		{
			trainIndexes = trainIndexes + modifyPnrRequest.starttrainIndex ;
		}
		
		trainIndexes = trainIndexes + "|";
		
		if (modifyPnrRequest.endtrainIndex != null && !modifyPnrRequest.endtrainIndex.equals(""))
		{
			trainIndexes = trainIndexes + modifyPnrRequest.endtrainIndex ;
		}
		
		
		// Train numbers use the same scheme: "725" and "830" give "725|830".
		String trainNumbers = "";
		if (modifyPnrRequest.starttrainNumber != null && !modifyPnrRequest.starttrainNumber.equals(""))
		{
			trainNumbers = trainNumbers + modifyPnrRequest.starttrainNumber ;
		}
		
		trainNumbers = trainNumbers + "|";
		
		if (modifyPnrRequest.endtrainNumber != null && !modifyPnrRequest.endtrainNumber.equals(""))
		{
			trainNumbers = trainNumbers + modifyPnrRequest.endtrainNumber;
		}
		
		
		// Stations use two levels, with ";" between from and to inside a leg and "|" between legs.
		// startFrom "1", startTo "5", endFrom "5" and endTo "1" give "1;5|5;1"; a missing from
		// with a present to gives ";5" for that leg, and no return stations give "1;5|".
		String stations = "";
		if (modifyPnrRequest.startFrom != null && !modifyPnrRequest.startFrom.equals(""))
		{
			stations = stations + modifyPnrRequest.startFrom;
		}
		
		if (modifyPnrRequest.startTo != null && !modifyPnrRequest.startTo.equals(""))
		{
			stations = stations + ";" + modifyPnrRequest.startTo ;
		}
		
		stations = stations + "|";
		
		if (modifyPnrRequest.endFrom != null && !modifyPnrRequest.endFrom.equals(""))
		{
			stations = stations + modifyPnrRequest.endFrom;
		}
		
		if (modifyPnrRequest.endTo != null && !modifyPnrRequest.endTo.equals(""))
		{
			stations = stations + ";" + modifyPnrRequest.endTo ;
		}
		
								
		// Dates follow the same outbound|return pattern, so "D1" with no return date gives "D1|".
		String trainDates = "";
		if (modifyPnrRequest.startDate != null && !modifyPnrRequest.startDate.equals(""))
		{
			trainDates = trainDates + modifyPnrRequest.startDate ;
		}
				
		trainDates = trainDates + "|";
		
		// This if has no braces: only the single concatenation below it is conditional.
		if (modifyPnrRequest.endDate != null && !modifyPnrRequest.endDate.equals(""))
			trainDates = trainDates + modifyPnrRequest.endDate;
		
		// rmpassengers entries are joined with ";" in array order, so {"1","3"} gives "1;3"; a
		// null or empty array leaves the string empty.
		String passengerIndex = "";
		
		if (modifyPnrRequest.rmpassengers != null)
		{
			for(int i=0;i<modifyPnrRequest.rmpassengers.length;i++)
			{
				if(i==0)
				{
					passengerIndex = modifyPnrRequest.rmpassengers[i] ;
				}
				else
				{
					passengerIndex = passengerIndex+ ";"+modifyPnrRequest.rmpassengers[i] ;
				}
			}
		}		
		
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = null;
		String[] postValue = null;
		
		// The rmpassengers field is included only when the joined string is non-empty, which gives
		// twelve fields; otherwise an eleven-field form without it is sent.
		if (!passengerIndex.equals(""))
		{
			postName = new String[]{ "deviceid",
					 "deviceidhash",
					 "devicecategory",
					 "appversion",
					 "parameterversion",
					 "trainindexes",
					 "trainnumbers",
					 "stations",
					 "acmdcodes",
					 "dates",
					 "pnr", 
					 "rmpassengers"};
		
		
			// acmdCode and pnr come straight from the request; only the composed pair strings
			// above are reformatted.
			postValue = new String[]{deviceid,
									deviceidhash,
									devicecategory,
									appversion,
									parameterversion,
									trainIndexes,
									trainNumbers,
									stations,
									modifyPnrRequest.acmdCode,
									trainDates,		
			                        modifyPnrRequest.pnr, 
			                        passengerIndex};
		}
		else
		{
			postName = new String[]{ "deviceid",
					 "deviceidhash",
					 "devicecategory",
					 "appversion",
					 "parameterversion",
					 "trainindexes",
					 "trainnumbers",
					 "stations",
					 "acmdcodes",
					 "dates",
					 "pnr"}; 
			
			postValue = new String[]{deviceid,
									deviceidhash,
									devicecategory,
									appversion,
									parameterversion,
									trainIndexes,
									trainNumbers,
									stations,
									modifyPnrRequest.acmdCode,
									trainDates,		
			                        modifyPnrRequest.pnr};		
		}
		
				
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			transResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return transResult;
		}
				
		if(jsonString ==null)
		{
			transResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return transResult;
		}
		
		if(jsonString.equals(""))
		{
			transResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return transResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			transResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return transResult;	
		}
		
		transResult = TransResult.fromJSON(jsonString);
		
		return transResult;	
			
	}

	@Override
	public TransResult queryPnrByPid(String pnr, String identifyId) {
		
		// Looks up a booking by PNR and identity number on the NEW* bases; checkPnrByPid validates
		// both before the seven-field form is posted to QUERYPNRBYPID.
		TransResult transResult = new TransResult();
		
		connType = ConnectType.HTTP_POST;
		// "1" selects CONNECT_NEWPRODUCT, "2" CONNECT_INTER_NEWTEST and anything else
		// CONNECT_NEWTEST.
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_NEWPRODUCT + ConnectData.QUERYPNRBYPID ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_NEWTEST + ConnectData.QUERYPNRBYPID ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_NEWTEST + ConnectData.QUERYPNRBYPID ;
		}
		
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			
			return transResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			transResult.resultCode = deviceidhash;
			
			return transResult;
		}
			
		
		// Both pnr and identifyId are checked together; the first failing code comes back in
		// resultCode.
		checkResultCode = dataCheck.checkPnrByPid(pnr,identifyId);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			
			return transResult;
		}
				
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion",
										 "pnr",
										 "identifyid"};
		
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion,
										  pnr,
										  identifyId};
		
				
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			transResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return transResult;
		}
				
		if(jsonString ==null)
		{
			transResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return transResult;
		}
		
		if(jsonString.equals(""))
		{
			transResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return transResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			transResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return transResult;	
		}
		
		transResult = TransResult.fromJSON(jsonString);
		
		return transResult;					
	}

	@Override
	public UnpayResult refundPnr(String pnr,
								   String pnrversion,
								   String pnrstate,
								   String identifyid,
								   String totalprice,
								   String allticketid,
								   String ticketNums,
								   int apNum,
								   int cpNum,
								   int spNum,
								   int dpNum,
								   String deptDatetime) {
		
		
		// Requests refund details for a booking on the NEW* bases, validated with
		// checkUnPayRequest, and returns an UnpayResult.
		UnpayResult unpayResult = new UnpayResult();
		
		connType = ConnectType.HTTP_POST;
		
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_NEWPRODUCT + ConnectData.REFUNDPNR ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_NEWTEST + ConnectData.REFUNDPNR ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_NEWTEST + ConnectData.REFUNDPNR ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			unpayResult.resultCode = checkResultCode;
			
			return unpayResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			unpayResult.resultCode = deviceidhash;

			return unpayResult;
		}
				
		// Only pnr, the four counts and deptDatetime are checked; pnrversion, pnrstate,
		// identifyid, totalprice, allticketid and ticketNums are sent as given.
		checkResultCode = dataCheck.checkUnPayRequest(pnr,apNum,cpNum,spNum,dpNum,deptDatetime);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			unpayResult.resultCode = checkResultCode;			
			return unpayResult;
		}
		
		// The counts are summed into a single total, so 1, 1, 0, 0 gives "2".
		String ticketCount = Integer.toString(apNum + cpNum + spNum + dpNum);
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion",
										 "pnr",
										 "pnrversion",
										 "pnrstate",
										 "identifyid",
										 "totalprice",
										 "ticketcount",
										 "allticketid",
										 "ticketNums",
										 "deptdatetime"};
		
		// Fourteen values aligned with postName; ticketNums goes out under the mixed-case name
		// "ticketNums" and deptDatetime under "deptdatetime".
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion,
										  pnr,
										  pnrversion,
										  pnrstate,
										  identifyid,
										  totalprice,	
										  ticketCount,
										  allticketid,
										  ticketNums,	
			                              deptDatetime};
		
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			unpayResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return unpayResult;
		}
				
		if(jsonString ==null)
		{
			unpayResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return unpayResult;
		}
		
		if(jsonString.equals(""))
		{
			unpayResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return unpayResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			unpayResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return unpayResult;	
		}
		
		//在此將JSON VALUE進行轉換程序
		unpayResult = UnpayResult.fromJSON(jsonString,"");
		
		// The returned object comes from fromJSON called with an empty second argument, whereas
		// unpay passes the caller's pnrState.
		return unpayResult;	
			
	}
	
	
	@Override
	public UnpayResult unpay(String pnr,
			   String pnrState,
			   int apNum,
			   int cpNum,
			   int spNum,
			   int dpNum,
			   String trainSegments,
			   String deptDatetime) {
		
		
		// Cancels an unpaid booking through UNPAY on the same bases as booking. It uses the same
		// checkUnPayRequest as refundPnr but sends a smaller, nine-field form.
		UnpayResult unpayResult = new UnpayResult();
		
		connType = ConnectType.HTTP_POST;
		
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.UNPAY ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.UNPAY ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.UNPAY ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			unpayResult.resultCode = checkResultCode;
			
			return unpayResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			unpayResult.resultCode = deviceidhash;

			return unpayResult;
		}
				
		checkResultCode = dataCheck.checkUnPayRequest(pnr,apNum,cpNum,spNum,dpNum,deptDatetime);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			unpayResult.resultCode = checkResultCode;			
			return unpayResult;
		}
		
		// The summed count, so 2, 0, 0, 1 gives "3".
		String ticketCount = Integer.toString(apNum + cpNum + spNum + dpNum);
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion",
										 "pnr",
										 "ticketcount",
										 "trainsegments",
										 "deptdatetime"};
		
		// trainSegments is sent as given; pnrState is not part of the form but is handed to
		// UnpayResult.fromJSON together with the reply.
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion,
										  pnr,
										  ticketCount,
										  trainSegments,
			                              deptDatetime};
		
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			unpayResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return unpayResult;
		}
				
		if(jsonString ==null)
		{
			unpayResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return unpayResult;
		}
		
		if(jsonString.equals(""))
		{
			unpayResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return unpayResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			unpayResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return unpayResult;	
		}
		
		//在此將JSON VALUE進行轉換程序
		unpayResult = UnpayResult.fromJSON(jsonString,pnrState);
		
		return unpayResult;	
			
	}
	
	
	@Override
	public TransResult updateTicket(String pnr,
			   String pnrversion,
			   String pnrstate,
			   int totalPrice,
			   int apNum,
			   int cpNum,
			   int spNum,
			   int dpNum,
			   String allticketId,
			   String identifyId,
			   String getProfile) {
		
		// Refreshes ticket data for a booking at UPDATETICKET on the NEW* bases; validation reuses
		// checkLockPnrRequest, so pnrversion, pnrstate and getProfile are not checked here.
		TransResult transResult =new TransResult();
		
		connType = ConnectType.HTTP_POST;
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_NEWPRODUCT + ConnectData.UPDATETICKET ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_NEWTEST + ConnectData.UPDATETICKET ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_NEWTEST + ConnectData.UPDATETICKET ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			
			return transResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			transResult.resultCode = deviceidhash;
			
			return transResult;
		}
			
		
		// This is the same check lockPnr uses, applied to the same pnr, price, count, ticket-id
		// and identity arguments.
		checkResultCode = dataCheck.checkLockPnrRequest(pnr,totalPrice,apNum,cpNum,spNum,dpNum,allticketId,identifyId);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			
			return transResult;
		}
		
				
		// Counts summed into one total, as in lockPnr.
		String ticketCount = Integer.toString(apNum + cpNum + spNum + dpNum);
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion",
										 "pnr",
										 "pnrversion",
										 "pnrstate",
										 "totalprice",
										 "ticketcount",
										 "allticketid",
										 "identifyid",
										 "getProfile"};
		
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion,
										  pnr,
										  pnrversion,
										  pnrstate,
										  Integer.toString(totalPrice),
										  ticketCount,
										  allticketId,
										  identifyId,
										  getProfile};
		
		// getProfile is written to the verbose log just before the request is sent.
		Log.v("===========getProfile===========", getProfile);
		
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			transResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return transResult;
		}
				
		if(jsonString ==null)
		{
			transResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return transResult;
		}
		
		if(jsonString.equals(""))
		{
			transResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return transResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			transResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return transResult;	
		}
		
		// The full reply is logged only after it passed the null, empty and "Error" screens.
		Log.v("=============jsonString============", jsonString);
		
		transResult = TransResult.fromJSON(jsonString);
		
		return transResult;	
			
	}
	
	public TransResult getTicket(String pnr,
			   String pnrversion,
			   String pnrstate,
			   int totalPrice,
			   int apNum,
			   int cpNum,
			   int spNum,
			   int dpNum,
			   String allticketId,
			   String identifyId,
			   String getProfile) {
		
		// Takes the same arguments, runs the same checks and builds the same thirteen-field form
		// as updateTicket, but posts to GETTICKET and makes neither of its log calls.
		TransResult transResult =new TransResult();
		
		connType = ConnectType.HTTP_POST;
		// "1" selects CONNECT_NEWPRODUCT, "2" CONNECT_INTER_NEWTEST and any other value
		// CONNECT_NEWTEST, followed by GETTICKET.
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_NEWPRODUCT + ConnectData.GETTICKET ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_NEWTEST + ConnectData.GETTICKET ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_NEWTEST + ConnectData.GETTICKET ;
		}
		
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			
			return transResult;
		}
		
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			transResult.resultCode = deviceidhash;
			
			return transResult;
		}
			
		
		checkResultCode = dataCheck.checkLockPnrRequest(pnr,totalPrice,apNum,cpNum,spNum,dpNum,allticketId,identifyId);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			transResult.resultCode = checkResultCode;
			
			return transResult;
		}
		
				
		// Counts summed into one total, for example 1, 0, 0, 1 gives "2".
		String ticketCount = Integer.toString(apNum + cpNum + spNum + dpNum);
		
		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion",
										 "pnr",
										 "pnrversion",
										 "pnrstate",
										 "totalprice",
										 "ticketcount",
										 "allticketid",
										 "identifyid",
										 "getProfile"};
		
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion,
										  pnr,
										  pnrversion,
										  pnrstate,
										  Integer.toString(totalPrice),
										  ticketCount,
										  allticketId,
										  identifyId,
										  getProfile};
				
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			transResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return transResult;
		}
				
		if(jsonString ==null)
		{
			transResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return transResult;
		}
		
		if(jsonString.equals(""))
		{
			transResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return transResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			transResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return transResult;	
		}
		
		transResult = TransResult.fromJSON(jsonString);
		
		return transResult;	
			
	}
	
	/**
	 * Applies only the reply screens (null, empty, and the "Error" substring) to a JSON string the
	 * caller already holds, then parses it with TransResult.fromJSON; it makes no device check,
	 * hash or network request.
	 */
	public TransResult divideTicket(String jsonString)
	{
		TransResult transResult =new TransResult();
		
		if(jsonString ==null)
		{
			transResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return transResult;
		}
		
		if(jsonString.equals(""))
		{
			transResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return transResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			transResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return transResult;	
		}
		
		transResult = TransResult.fromJSON(jsonString);
		
		return transResult;	

	}
	

	@Override
	public CaptchaCodeResult captchaCode()
	{
		// Fetches a captcha from the CaptchaCode endpoint on the same bases as booking; the five
		// device fields are the whole form, and the parsed CaptchaCodeResult is returned.
		CaptchaCodeResult captchaCodeResult = new CaptchaCodeResult();
				
		connType = ConnectType.HTTP_POST;
		
		if(connEnv.equals("1"))
		{
			connUrl = ConnectData.CONNECT_PRODUCT + ConnectData.CaptchaCode ;
		}
		else if(connEnv.equals("2"))
		{
			connUrl = ConnectData.CONNECT_INTER_TEST + ConnectData.CaptchaCode ;
		}
		else
		{
			connUrl = ConnectData.CONNECT_TEST + ConnectData.CaptchaCode ;
		}
				
		DataCheck dataCheck = new DataCheck();
		
		String checkResultCode = dataCheck.checkInitData(deviceid,devicecategory,appversion,parameterversion,connType,connUrl);
		
		if(!checkResultCode.equals(ResultCode.OK))
		{
			captchaCodeResult.resultCode = checkResultCode;
			
			return captchaCodeResult;
		}
		
		// As in the other calls, a hashing failure ends the method before any request is sent.
		deviceidhash = genHash(deviceid);
		if(deviceidhash.equals(ResultCode.DEVICEHASH_EXCEPTION))
		{
			captchaCodeResult.resultCode = deviceidhash;
			
			return captchaCodeResult ;
		}

		HttpCommunication httpCommunication = new HttpCommunication();
		
		String[] postName = new String[]{ "deviceid",
										 "deviceidhash",
										 "devicecategory",
										 "appversion",
										 "parameterversion"};
		
		String[] postValue = new String[]{deviceid,
										  deviceidhash,
										  devicecategory,
										  appversion,
										  parameterversion};
				
		String jsonString = "";
		
		if(connType.equals(ConnectType.HTTP_POST))
		{
			jsonString = httpCommunication.ConnectionByPost(connUrl,postName,postValue);
		}
		else if(connType.equals(ConnectType.HTTP_GET))
		{
			jsonString = httpCommunication.ConnectionByGet(connUrl,postName,postValue);
		}
		else
		{
			captchaCodeResult.resultCode = ResultCode.CONNURL_NOT_ENOUGH;
			return captchaCodeResult;
		}
				
		if(jsonString ==null)
		{
			captchaCodeResult.resultCode = ResultCode.JSON_RETURN_NULL;
			
			return captchaCodeResult;
		}
		
		if(jsonString.equals(""))
		{
			captchaCodeResult.resultCode = ResultCode.JSON_RETURN_EMPTY;
			
			return captchaCodeResult;				
		}
		
		if(jsonString.indexOf("Error") >= 0)
		{
			captchaCodeResult.resultCode = ResultCode.JSON_EXCEPTION;
			
			return captchaCodeResult;	
		}
		
		// CaptchaCodeResult.fromJSON parses the screened reply into the returned object.
		captchaCodeResult = CaptchaCodeResult.fromJSON(jsonString);
		
		return captchaCodeResult;	
		
	}
	
}
