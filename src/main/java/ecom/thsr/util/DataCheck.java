/*
 * Validates the fields of incoming requests (device start-up, station codes, train queries,
 * shopping and booking, passengers, payment, PNR handling and refund marking). Each check reports
 * the first problem it finds as a ResultCode string, or ResultCode.OK when all of its tests pass.
 * Tests run in a fixed order and return at the first failure, so the reported code depends on that
 * order. Several methods reuse checkStations for station codes and FieldCheck with StringUtil for
 * date, time and length tests. The class keeps no state, so one instance can serve any number of
 * calls.
 */
package ecom.thsr.util;

import ecom.thsr.common.CarriageCategoryCode;
import ecom.thsr.common.ConnectType;
import ecom.thsr.common.PhoneType;
import ecom.thsr.common.ResultCode;
import ecom.thsr.common.TicketClassCode;
import ecom.thsr.valueobject.BookingRequest;
import ecom.thsr.valueobject.ContactMan;
import ecom.thsr.valueobject.ModifyPnrRequest;
import ecom.thsr.valueobject.Passenger;
import ecom.thsr.valueobject.QueryTrainRequest;
import ecom.thsr.valueobject.RefundSegement;
import ecom.thsr.valueobject.RefundSegements;
import ecom.thsr.valueobject.SendEmailRequest;
import ecom.thsr.valueobject.ShopperRequest;

/**
 * Holds no fields. Each method returns a status string that callers compare against ResultCode.OK,
 * as checkQueryTrainRequest does with checkStations.
 */
public class DataCheck {
	public DataCheck(){}
	/**
     *验证初始化数据
     *@param deviceid String
     *@param devicecategory String
     *@param appversion String
     *@param parameterversion String
     *@param connType String
     *@param connUrl String
     *@return String
     */
    public String checkInitData(String deviceid, String devicecategory,
                                String appversion, String parameterversion,
                                String connType, String connUrl) {
        // Checks run in the order deviceid, devicecategory, appversion, parameterversion, then
        // connUrl, and the first failure is returned. A null deviceid therefore yields
        // DEVICEID_NULL even if every other argument is also bad. Each text field gets separate
        // codes for null and for the empty string.
        if (deviceid != null) {
            if (deviceid.equals("")) {
                return ResultCode.DEVICEID_EMPTY;
            }
        } else {
            return ResultCode.DEVICEID_NULL;
        }

        // devicecategory must equal one of the five PhoneType constants exactly. equals is
        // case-sensitive, so a value that differs only in letter case still returns
        // DEVICECATEGORY_ILLEGAL.
        if (devicecategory != null) {
            if (!devicecategory.equals(PhoneType.IPHONE) &&
                !devicecategory.equals(PhoneType.ANDROID) &&
                !devicecategory.equals(PhoneType.WINDOWSPHONE) &&
                !devicecategory.equals(PhoneType.WINDOWSMOBILE) &&
                !devicecategory.equals(PhoneType.SYMBIAN)) {
                return ResultCode.DEVICECATEGORY_ILLEGAL;
            }
        } else {
            return ResultCode.DEVICECATEGORY_NULL;
        }

        // appversion and parameterversion only need to be non-null and non-empty; no version
        // format is enforced.
        if (appversion != null) {
            if (appversion.equals("")) {
                return ResultCode.APPVERSION_EMPTY;
            }

        } else {
            return ResultCode.APPVERSION_NULL;
        }

        if (parameterversion != null) {
            if (parameterversion.equals("")) {
                return ResultCode.PARAMETERVERSION_EMPTY;
            }

        } else {
            return ResultCode.PARAMETERVERSION_NULL;
        }

        // connUrl is checked last, and its empty test runs before the scheme test, so "" returns
        // CONNURL_EMPTY whatever connType is.
        if (connUrl != null) {
            if (connUrl.equals("")) {
                return ResultCode.CONNURL_EMPTY;
            }
            if (connType != null && (connType.equals(ConnectType.HTTP_POST) ||
                 connType.equals(ConnectType.HTTP_GET) ||
                 connType.equals(ConnectType.WEB_SERVICE)) &&
                (connUrl.toLowerCase().indexOf("http://") == -1 &&
                 connUrl.toLowerCase().indexOf("https://") == -1)) {
                return ResultCode.CONNURL_ILLEGAL;
            }
        } else {
            return ResultCode.CONNURL_NULL;
        }

        return ResultCode.OK;
    }

    /**
     * 验证 车站代号
     * @param stationCode String
     * @return String
     * */
    public String checkStations(String stationCode){
        // A null code returns STATION_NULL and an empty one returns STATION_EMPTY. Otherwise the
        // text must pass FieldCheck.isNum and parse to a value in range: "5" gives OK, while "13"
        // or "0" gives STATION_ILLEGAL.
        if (stationCode != null) {
          if (stationCode.equals("")) {
            return ResultCode.STATION_EMPTY;
          }

          //车站代号须为数字,范围 1-12
          if (!FieldCheck.isNum(stationCode)) {
            return ResultCode.STATION_NOT_NUMBER;
          } else {
            if (Integer.parseInt(stationCode) >= 1 &&
                Integer.parseInt(stationCode) <= 12) {
              // Empty statement: an in-range value falls through to the OK return.
              ;
            } else {
              return ResultCode.STATION_ILLEGAL;
            }
          }
        } else {
          return ResultCode.STATION_NULL;
        }

        return ResultCode.OK;
    }

	/**
	 *搜寻车次信息
	 *@param queryTrainRequest QueryTrainRequest
	 *@return String
	 */
	public String checkQueryTrainRequest(QueryTrainRequest queryTrainRequest) {
        // The request must be non-null, since its fields are read without a check. trainFrom is
        // tested before trainTo, so when both are bad the trainFrom error is returned.
        String result = checkStations(queryTrainRequest.trainFrom);
        if (result.equals(ResultCode.OK)) {
            result = checkStations(queryTrainRequest.trainTo);
        }
        else{
            return result;
        }
        // Empty branch: a valid trainTo continues to the date checks; otherwise its error code is
        // returned.
        if (result.equals(ResultCode.OK)) {
        }
        else{
            return result;
        }

        //搭车日期
        if (queryTrainRequest.trainDate != null) {
            // Dashes are stripped before FieldCheck.isLegalDate sees the value. The dash and the
            // exact length of 10 are checked afterwards, and only if the stripped text was
            // accepted. A value with no dash can therefore reach TRAINDATE_FORMAT_ERROR only if
            // FieldCheck.isLegalDate accepts it.
            if (!FieldCheck.isLegalDate(StringUtil.replace(queryTrainRequest.
                trainDate,"-","") , 2)) {
                return ResultCode.TRAINDATE_ILLEGAL;
            } else {
                if (queryTrainRequest.trainDate.indexOf("-") == -1) {
                    return ResultCode.TRAINDATE_FORMAT_ERROR;
                }
                if(!FieldCheck.isLegalLen(queryTrainRequest.trainDate,10,10)){
                    return ResultCode.TRAINDATE_LENGTH_ERROR;
                }
            }
        } else {
            return ResultCode.TRAINDATE_NULL;
        }

        //出发时间
        if (queryTrainRequest.deptDateTime != null) {
            // The departure time follows the same pattern with colons. Colons are stripped, the
            // result is validated through FieldCheck.isLegalDate, and then a colon and exactly
            // five characters are required. "08:30" passes both later tests, while "8:30" fails on
            // length.
            if (!FieldCheck.isLegalDate(StringUtil.replace(queryTrainRequest.deptDateTime,":",""), 5)) {
                return ResultCode.DEPTDATETIME_ILLEGAL;
            } else {
                if (queryTrainRequest.deptDateTime.indexOf(":") == -1) {
                    return ResultCode.DEPTDATETIME_FORMAT_ERROR;
                }
                if(!FieldCheck.isLegalLen(queryTrainRequest.deptDateTime,5,5)){
                    return ResultCode.DEPTDATETIME_LENGTH_ERROR;
                }
            }

        } else {
            return ResultCode.DEPTDATETIME_NULL;
        }

        //请购票数
        int totalCount = queryTrainRequest.apNum +
                         queryTrainRequest.cpNum +
                         queryTrainRequest.spNum + queryTrainRequest.dpNum;
        // The four passenger counts are summed and only the sum is bounded. 2+1+0+0 = 3 passes; an
        // all-zero request, or 8+3 = 11, gives TICKETNUM_ILLEGAL. The carriage and discount checks
        // sit inside this branch, so they run only once the count is in range.
        if (totalCount >= 1 && totalCount <= 10) {

            //列车等级
            if (queryTrainRequest.carriageCategory != null) {
                // carriageCategory must equal CarriageCategoryCode.STANDARD or BUSINESS; null
                // gives CARRIAGECATEGORY_NULL.
                if (!queryTrainRequest.carriageCategory.equals(
                    CarriageCategoryCode.
                    STANDARD) &&
                    !queryTrainRequest.carriageCategory.equals(
                        CarriageCategoryCode.
                        BUSINESS)) {
                    return ResultCode.CARRIAGECATEGORY_ILLEGAL;
                }
            } else {
                return ResultCode.CARRIAGECATEGORY_NULL;
            }

            //是否优惠车次：
            if (queryTrainRequest.onlyShowDiscount != null) {
                // onlyShowDiscount is a flag accepted only as the exact strings "0" or "1".
                if (!queryTrainRequest.onlyShowDiscount.equals("0") &&
                    !queryTrainRequest.onlyShowDiscount.equals("1")) {
                    return ResultCode.ONLYSHOWDISCOUNT_ILLEGAL;
                }
            } else {
                return ResultCode.ONLYSHOWDISCOUNT_NULL;
            }

        } else {
            // Reached for any sum below 1 or above 10, before carriageCategory or onlyShowDiscount
            // are read.
            return ResultCode.TICKETNUM_ILLEGAL;
        }

        return ResultCode.OK;
	}

	/**
	 *购票流程设置
	 *@param shopperRequest ShopperRequest
	 *@return String
	 */
	public String checkShopperRequest(ShopperRequest shopperRequest) {
        // Order: round-trip flag, acmdCode, peakoffPeaktype, ticket count, then the outbound
        // stations, date, time and train number. The return leg is checked last, and only when
        // isRoundTrip is "1". result holds each checkStations outcome so that a failure can be
        // returned unchanged.
        String result;
        //是否来回程：0 否 1 是
        if (shopperRequest.isRoundTrip != null) {
            if (!shopperRequest.isRoundTrip.equals("0") &&
                !shopperRequest.isRoundTrip.equals("1")) {
                return ResultCode.ISROUNDTRIP_ILLEGAL;
            }
        } else {
            return ResultCode.ISROUNDTRIP_NULL;
        }

        // acmdCode and peakoffPeaktype only need to be non-empty; any other content is accepted.
        // An empty value gets the ILLEGAL code rather than a separate EMPTY code.
        if (shopperRequest.acmdCode != null) {
            if (shopperRequest.acmdCode.equals("")) {
                return ResultCode.ACMDCODE_ILLEGAL;
            }
        } else {
            return ResultCode.ACMDCODE_NULL;
         }
        if (shopperRequest.peakoffPeaktype != null) {
            if (shopperRequest.peakoffPeaktype.equals("")) {
                return ResultCode.PEAKOFFPEAKTYPE_ILLEGAL;
            }
        } else {
            return ResultCode.PEAKOFFPEAKTYPE_NULL;
        }

        //请购票数
        int totalCount = shopperRequest.apNum +
                         shopperRequest.cpNum +
                         shopperRequest.spNum + shopperRequest.dpNum;
        // Same 1 to 10 bound on the summed counts as in checkQueryTrainRequest. The empty branch
        // continues to the station checks.
        if (totalCount >= 1 && totalCount <= 10) {

        } else {
            return ResultCode.TICKETNUM_ILLEGAL;
        }
        // Outbound stations are checked only after the count passes. startFrom is tested before
        // startTo, and the first error is returned.
        result = checkStations(shopperRequest.startFrom);
        if (result.equals(ResultCode.OK)) {
           // Empty statement: a valid station falls through to the next check.
           ;
        }
        else{
            return result;
        }
        result = checkStations(shopperRequest.startTo);
        if (result.equals(ResultCode.OK)) {
           ;
        }
        else{
            return result;
        }
        //去程日期
        if (shopperRequest.startDate != null) {
            // The outbound date and time report the same TRAINDATE and DEPTDATETIME codes that
            // checkQueryTrainRequest uses for the same tests.
            if (!FieldCheck.isLegalDate(StringUtil.replace(shopperRequest.
                startDate,"-","") , 2)) {
                return ResultCode.TRAINDATE_ILLEGAL;
            } else {
                // yyyy-MM-dd
                if (shopperRequest.startDate.indexOf("-") == -1) {
                    return ResultCode.TRAINDATE_FORMAT_ERROR;
                }
                if(!FieldCheck.isLegalLen(shopperRequest.startDate,10,10)){
                    return ResultCode.TRAINDATE_LENGTH_ERROR;
                }
            }
        } else {
            return ResultCode.TRAINDATE_NULL;
        }

        //去程发车时间
        if (shopperRequest.startTime != null) {
            // Same colon strip, colon presence and five-character test as the train-query
            // departure time.
            if (!FieldCheck.isLegalDate(StringUtil.replace(shopperRequest.startTime,":",""), 5)) {
                return ResultCode.DEPTDATETIME_ILLEGAL;
            } else {
                if (shopperRequest.startTime.indexOf(":") == -1) {
                    return ResultCode.DEPTDATETIME_FORMAT_ERROR;
                }
                if(!FieldCheck.isLegalLen(shopperRequest.startTime,5,5)){
                    return ResultCode.DEPTDATETIME_LENGTH_ERROR;
                }
            }

        } else {
            return ResultCode.DEPTDATETIME_NULL;
        }
        //去程车次编号
        if (shopperRequest.startTrainNumber != null) {
            // Train numbers only need to be non-empty; their format is not examined.
            if (shopperRequest.startTrainNumber.equals("")) {
               return ResultCode.STARTTRAINNUMBER_ILLEGAL;
            }

        } else {
            return ResultCode.STARTTRAINNUMBER_NULL;
        }

        // isRoundTrip cannot be null here because a null value already returned ISROUNDTRIP_NULL,
        // so equals cannot throw. For "0" the return-leg fields are ignored, even if they are null
        // or malformed.
        if (shopperRequest.isRoundTrip.equals("1")) {
            result = checkStations(shopperRequest.endFrom);
            if (result.equals(ResultCode.OK)) {
                ;
            } else {
                return result;
            }
            result = checkStations(shopperRequest.endTo);
            if (result.equals(ResultCode.OK)) {
                ;
            } else {
                return result;
            }

            //回程日期
            if (shopperRequest.endDate != null) {
                // The return leg repeats the outbound tests but reports ENDDATE and ENDDATETIME
                // codes, so the code shows which leg failed.
                if (!FieldCheck.isLegalDate(StringUtil.replace(shopperRequest.
                    endDate,"-","") , 2)) {
                    return ResultCode.ENDDATE_ILLEGAL;
                } else {
                    if (shopperRequest.endDate.indexOf("-") == -1) {
                        return ResultCode.ENDDATE_FORMAT_ERROR;
                    }
                    if(!FieldCheck.isLegalLen(shopperRequest.endDate,10,10)){
                        return ResultCode.ENDDATE_LENGTH_ERROR;
                    }
                }
            } else {
                return ResultCode.ENDDATE_NULL;
            }

            //回程时间
            if (shopperRequest.endTime != null) {
                // The return time uses the same five-character rule as the outbound time, for
                // example "17:45".
                if (!FieldCheck.isLegalDate(StringUtil.replace(shopperRequest.endTime,":",""), 5)) {
                    return ResultCode.ENDDATETIME_ILLEGAL;
                } else {
                    if (shopperRequest.endTime.indexOf(":") == -1) {
                        return ResultCode.ENDDATETIME_FORMAT_ERROR;
                    }
                    if(!FieldCheck.isLegalLen(shopperRequest.endTime,5,5)){
                        return ResultCode.ENDDATETIME_LENGTH_ERROR;
                    }
                }

            } else {
                return ResultCode.ENDDATETIME_NULL;
            }
            //回程车次编号
            if (shopperRequest.endTrainNumber != null) {
                if (shopperRequest.endTrainNumber.equals("")) {
                    return ResultCode.ENDTRAINNUMBER_ILLEGAL;
                }

            } else {
                return ResultCode.ENDTRAINNUMBER_NULL;
            }

        } else {
        }

        return ResultCode.OK;
      }

	/**
	 *订位
   * @param bookingRequest BookingRequest
	 *@return String
	 */
	public String checkBookingRequest(BookingRequest bookingRequest) {
        // Mirrors checkShopperRequest step for step, except that carriageCategory is checked where
        // that method checks peakoffPeaktype.
        String result;
        //是否来回程：0 否 1 是
        if (bookingRequest.isRoundTrip != null) {
            if (!bookingRequest.isRoundTrip.equals("0") &&
                !bookingRequest.isRoundTrip.equals("1")) {
                return ResultCode.ISROUNDTRIP_ILLEGAL;
            }
        } else {
            return ResultCode.ISROUNDTRIP_NULL;
        }

        if (bookingRequest.acmdCode != null) {
            if (bookingRequest.acmdCode.equals("")) {
                return ResultCode.ACMDCODE_ILLEGAL;
            }
        } else {
            return ResultCode.ACMDCODE_NULL;
         }

         //车厢等级
         if (bookingRequest.carriageCategory != null) {
           // Same two-value rule for carriageCategory as in checkQueryTrainRequest. Here it is
           // checked before the ticket count rather than inside it.
           if (!bookingRequest.carriageCategory.equals(CarriageCategoryCode.STANDARD) &&
               !bookingRequest.carriageCategory.equals(CarriageCategoryCode.BUSINESS)) {
             return ResultCode.CARRIAGECATEGORY_ILLEGAL;
           }
         } else {
           return ResultCode.CARRIAGECATEGORY_NULL;
         }

        //请购票数
        int totalCount = bookingRequest.apNum +
                         bookingRequest.cpNum +
                         bookingRequest.spNum + bookingRequest.dpNum;
        // Counts whose sum falls outside 1 to 10 stop the check before any station is read.
        if (totalCount >= 1 && totalCount <= 10) {

        } else {
            return ResultCode.TICKETNUM_ILLEGAL;
        }
        result = checkStations(bookingRequest.startFrom);
        if (result.equals(ResultCode.OK)) {
           ;
        }
        else{
            return result;
        }
        result = checkStations(bookingRequest.startTo);
        if (result.equals(ResultCode.OK)) {
           ;
        }
        else{
            return result;
        }
        //去程日期
        if (bookingRequest.startDate != null) {
            if (!FieldCheck.isLegalDate(StringUtil.replace(bookingRequest.
                startDate,"-","") , 2)) {
                return ResultCode.TRAINDATE_ILLEGAL;
            } else {
                // yyyy-MM-dd
                if (bookingRequest.startDate.indexOf("-") == -1) {
                    return ResultCode.TRAINDATE_FORMAT_ERROR;
                }
                if(!FieldCheck.isLegalLen(bookingRequest.startDate,10,10)){
                    return ResultCode.TRAINDATE_LENGTH_ERROR;
                }
            }
        } else {
            return ResultCode.TRAINDATE_NULL;
        }

        //去程发车时间
        if (bookingRequest.startTime != null) {
            if (!FieldCheck.isLegalDate(StringUtil.replace(bookingRequest.startTime,":",""), 5)) {
                return ResultCode.DEPTDATETIME_ILLEGAL;
            } else {
                if (bookingRequest.startTime.indexOf(":") == -1) {
                    return ResultCode.DEPTDATETIME_FORMAT_ERROR;
                }
                if(!FieldCheck.isLegalLen(bookingRequest.startTime,5,5)){
                    return ResultCode.DEPTDATETIME_LENGTH_ERROR;
                }
            }

        } else {
            return ResultCode.DEPTDATETIME_NULL;
        }
        //去程车次编号
        if (bookingRequest.startTrainNumber != null) {
            if (bookingRequest.startTrainNumber.equals("")) {
               return ResultCode.STARTTRAINNUMBER_ILLEGAL;
            }

        } else {
            return ResultCode.STARTTRAINNUMBER_NULL;
        }

        // As in checkShopperRequest, the earlier null check guarantees isRoundTrip is non-null
        // here. "0" skips all return-leg checks.
        if (bookingRequest.isRoundTrip.equals("1")) {
            result = checkStations(bookingRequest.endFrom);
            if (result.equals(ResultCode.OK)) {
                ;
            } else {
                return result;
            }
            result = checkStations(bookingRequest.endTo);
            if (result.equals(ResultCode.OK)) {
                ;
            } else {
                return result;
            }

            //回程日期
            if (bookingRequest.endDate != null) {
                if (!FieldCheck.isLegalDate(StringUtil.replace(bookingRequest.
                    endDate,"-","") , 2)) {
                    return ResultCode.ENDDATE_ILLEGAL;
                } else {
                    if (bookingRequest.endDate.indexOf("-") == -1) {
                        return ResultCode.ENDDATE_FORMAT_ERROR;
                    }
                    if(!FieldCheck.isLegalLen(bookingRequest.endDate,10,10)){
                        return ResultCode.ENDDATE_LENGTH_ERROR;
                    }
                }
            } else {
                return ResultCode.ENDDATE_NULL;
            }

            //回程时间
            if (bookingRequest.endTime != null) {
                if (!FieldCheck.isLegalDate(StringUtil.replace(bookingRequest.endTime,":",""), 5)) {
                    return ResultCode.ENDDATETIME_ILLEGAL;
                } else {
                    if (bookingRequest.endTime.indexOf(":") == -1) {
                        return ResultCode.ENDDATETIME_FORMAT_ERROR;
                    }
                    if(!FieldCheck.isLegalLen(bookingRequest.endTime,5,5)){
                        return ResultCode.ENDDATETIME_LENGTH_ERROR;
                    }
                }

            } else {
                return ResultCode.ENDDATETIME_NULL;
            }
            //回程车次编号
            if (bookingRequest.endTrainNumber != null) {
                if (bookingRequest.endTrainNumber.equals("")) {
                    return ResultCode.ENDTRAINNUMBER_ILLEGAL;
                }

            } else {
                return ResultCode.ENDTRAINNUMBER_NULL;
            }

        } else {
        }

        return ResultCode.OK;
      }

	/**
	 *SendEmailRequest
	 *@param sendEmailRequest SendEmailRequest
	 *@return String
	 */
	public String checkSendEmailRequest(SendEmailRequest sendEmailRequest) {

        // Returns OK for any argument, null included, without reading the request.
        return ResultCode.OK;
	}
    /**
     *联系人资料
     *@param contactMan ContactMan
     *@return String
     */
    public String checkContactMan(ContactMan contactMan) {
        // Likewise returns OK for any ContactMan, null included.
        return ResultCode.OK;
    }

    /**
     *乘客资料
     *@param passengers Passenger[]
     *@return String
     */
    public String checkPassenger(Passenger[] passengers) {
        // The array and each of its elements must be non-null, since both are dereferenced
        // directly; an empty array passes with OK. Passengers are checked in index order, and the
        // first bad one decides the result.
        for (int i = 0; i < passengers.length; i++) {
            if (passengers[i].passIndex != null) {
                if (passengers[i].passIndex.equals("")) {
                    return ResultCode.PASSINDEX_ILLEGAL;
                }
            } else {
                return ResultCode.PASSINDEX_NULL;
            }
            if (passengers[i].ticketClass != null) {
                // ticketClass must equal one of five TicketClassCode constants. The empty branch
                // accepts a match and moves on to the next passenger.
                if (passengers[i].ticketClass.equals(TicketClassCode.ADULT_OUTBOUND) ||
                    passengers[i].ticketClass.equals(TicketClassCode.ADULT_OUTBOUND_INBOUND) ||
                    passengers[i].ticketClass.equals(TicketClassCode.CHILD) ||
                    passengers[i].ticketClass.equals(TicketClassCode.SENIOR) ||
                    passengers[i].ticketClass.equals(TicketClassCode.DISABLED)) {
                }
                else{
                    return ResultCode.TICKETCLASS_ILLEGAL;
                }
            } else {
                return ResultCode.TICKETCLASS_NULL;
            }
        }

        // Reached only when every passenger passed both tests, or when the array is empty.
        return ResultCode.OK;
    }
    /**
     *付款
     *@param transDate String
     *@param transTime String
     *@param transId String
     *@param pnr String
     *@param totalPrice int
     *@param paymentGateway String
     *@return String
     */
    public String checkPaymentRequest(String transDate, String transTime, String transId,
                                      String pnr, int totalPrice,
                                      String paymentGateway) {
        //交易日期
        if (transDate != null) {
            // The transaction date goes through the same sequence as the travel dates (dash strip,
            // FieldCheck.isLegalDate, dash presence, length 10) and reports the same TRAINDATE
            // codes.
            if (!FieldCheck.isLegalDate(StringUtil.replace(transDate,"-",""), 2)) {
                return ResultCode.TRAINDATE_ILLEGAL;
            } else {
                // yyyy-MM-dd
                if (transDate.indexOf("-") == -1) {
                    return ResultCode.TRAINDATE_FORMAT_ERROR;
                }
                if(!FieldCheck.isLegalLen(transDate,10,10)){
                    return ResultCode.TRAINDATE_LENGTH_ERROR;
                }
            }
        } else {
            return ResultCode.TRAINDATE_NULL;
        }

        //交易时间
        if (transTime != null) {
            // The transaction time is passed to FieldCheck.isLegalDate with a different mode
            // argument than the travel times. It must be exactly eight characters, for example
            // "14:05:09", and it reports DEPTDATETIME codes.
            if (!FieldCheck.isLegalDate(StringUtil.replace(transTime,":",""), 4)) {
                return ResultCode.DEPTDATETIME_ILLEGAL;
            } else {
                // HH:mm:ss
                if (transTime.indexOf(":") == -1) {
                    return ResultCode.DEPTDATETIME_FORMAT_ERROR;
                }
                if(!FieldCheck.isLegalLen(transTime,8,8)){
                    return ResultCode.DEPTDATETIME_LENGTH_ERROR;
                }
            }
        } else {
            return ResultCode.DEPTDATETIME_NULL;
        }
        //交易号
        if (transId != null) {
            // transId and pnr only need to be non-empty; their content is not parsed.
            if (transId.equals("")) {
               return ResultCode.TRANSID_ILLEGAL;
            }

        } else {
            return ResultCode.TRANSID_NULL;
        }

        if (pnr != null) {
            if (pnr.equals("")) {
               return ResultCode.PNR_ILLEGAL;
            }

        } else {
            return ResultCode.PNR_NULL;
        }

        if (paymentGateway != null) {
            // paymentGateway is accepted only as the upper-case single letters "C" or "S", so "c"
            // returns PAYMENTGATEWAY_ILLEGAL.
            if (!paymentGateway.equals("C") && !paymentGateway.equals("S")) {
                return ResultCode.PAYMENTGATEWAY_ILLEGAL;
            }

        } else {
            return ResultCode.PAYMENTGATEWAY_NULL;
        }


        return ResultCode.OK;
    }
    /**
     *PNR
     *@param pnr String
     *@return String
     */
    public String checkPnr(String pnr) {
        // Only null and the empty string are rejected; any other text, including a single space,
        // counts as a PNR.
        if (pnr != null) {
            if (pnr.equals("")) {
               return ResultCode.PNR_ILLEGAL;
            }

        } else {
            return ResultCode.PNR_NULL;
        }

        return ResultCode.OK;
    }
    /**
     *取得車票
     *@param pnr String
     *@param pnrState String
     *@param identifyId String
     *@param totalPrice int
     *@param apNum int
     *@param cpNum int
     *@param spNum int
     *@param dpNum int
     *@param allticketId String
     *@return String
     */
    public String checkPnrRequest(String pnr, String pnrState, String identifyId, int totalPrice,
                                  int apNum, int cpNum,int spNum, int dpNum,String allticketId) {
        if (pnr != null) {
            if (pnr.equals("")) {
               return ResultCode.PNR_ILLEGAL;
            }

        } else {
            return ResultCode.PNR_NULL;
        }

        //PNR状态须为 0-6 的数字
        if (pnrState != null) {
           // Non-numeric and out-of-range states share PNRSTATE_ILLEGAL. For example, "3" passes
           // while "7" or "x" is rejected.
           if (!FieldCheck.isNum(pnrState)) {
              return ResultCode.PNRSTATE_ILLEGAL;
            } else {
              if (Integer.parseInt(pnrState) < 0 ||
                  Integer.parseInt(pnrState) > 6) {
                return ResultCode.PNRSTATE_ILLEGAL;
              }
            }
         } else {
             // A null pnrState returns PNRSTATE_NULL before the ticket counts are looked at.
             return ResultCode.PNRSTATE_NULL;
         }

         //请购票数
         int totalCount = apNum + cpNum + spNum + dpNum;
         // Same summed-count bound as the other ticket checks, applied here to separate int
         // arguments.
         if (totalCount >= 1 && totalCount <= 10) {

         } else {
             return ResultCode.TICKETNUM_ILLEGAL;
         }

         // allticketId must be non-null and non-empty; its content is not parsed.
         if (allticketId != null) {
             if (allticketId.equals("")) {
                 return ResultCode.ALLTICKETID_ILLEGAL;
             }
         } else {
             return ResultCode.ALLTICKETID_NULL;
          }

        return ResultCode.OK;
    }
    /**
     *依pid取得車票
     *@param pnr String
     *@param identifyId String
     *@return String
     */
    public String checkPnrByPid(String pnr, String identifyId) {
        // Only pnr is validated, with the same null and empty codes as checkPnr.
        if (pnr != null) {
            if (pnr.equals("")) {
               return ResultCode.PNR_ILLEGAL;
            }

        } else {
            return ResultCode.PNR_NULL;
        }


        return ResultCode.OK;
    }
    /**
     *锁票
     *@param pnr String
     *@param totalPrice int
     *@param apNum int
     *@param cpNum int
     *@param spNum int
     *@param dpNum int
     *@param allticketId String
     *@param identifyId String
     *@return String
     */
    public String checkLockPnrRequest(String pnr, int totalPrice,
                                      int apNum, int cpNum,int spNum,
                                      int dpNum,String allticketId, String identifyId ) {
        // Runs the pnr, summed-count and allticketId tests in that order: the same tests as
        // checkPnrRequest without the pnrState test.
        if (pnr != null) {
            if (pnr.equals("")) {
               return ResultCode.PNR_ILLEGAL;
            }

        } else {
            return ResultCode.PNR_NULL;
        }

         //请购票数
         int totalCount = apNum + cpNum + spNum + dpNum;
         if (totalCount >= 1 && totalCount <= 10) {

         } else {
             return ResultCode.TICKETNUM_ILLEGAL;
         }

         if (allticketId != null) {
             if (allticketId.equals("")) {
                 return ResultCode.ALLTICKETID_ILLEGAL;
             }
         } else {
             return ResultCode.ALLTICKETID_NULL;
          }


        return ResultCode.OK;
    }
    /**
     *解锁
     *@param pnr String
     *@return String
     */
    public String checkUnLockRequest(String pnr) {
        // Same null and empty pnr test as checkPnr.
        if (pnr != null) {
            if (pnr.equals("")) {
               return ResultCode.PNR_ILLEGAL;
            }

        } else {
            return ResultCode.PNR_NULL;
        }


        return ResultCode.OK;
    }
    /**
     *标注为无票无退款
     *@param pnr String
     *@param apNum int
     *@param cpNum int
     *@param spNum int
     *@param dpNum int
     *@param deptDatetime String
     *@return String
     */
    public String checkUnPayRequest(String pnr,int apNum, int cpNum,int spNum,
                                    int dpNum, String deptDatetime) {
        // Order: pnr, then the summed ticket count, then the departure date-time.
        if (pnr != null) {
            if (pnr.equals("")) {
               return ResultCode.PNR_ILLEGAL;
            }

        } else {
            return ResultCode.PNR_NULL;
        }

        //请购票数
        int totalCount = apNum + cpNum + spNum + dpNum;
        // The counts arrive as separate arguments but, as in the request-based checks, only their
        // sum is bounded.
        if (totalCount >= 1 && totalCount <= 10) {

        } else {
            return ResultCode.TICKETNUM_ILLEGAL;
        }

        //出发日期时间
        if (deptDatetime != null) {
            // Colons are stripped first and dashes second before FieldCheck.isLegalDate.
            // Afterwards the original text must contain both a dash and a colon and be exactly 19
            // characters, which is 10 for the date, 1 separator and 8 for the time.
            if (!FieldCheck.isLegalDate(StringUtil.replace(StringUtil.replace(deptDatetime,":",""),"-",""), 6)) {
                return ResultCode.DEPTDATETIME_ILLEGAL;

            } else {
                // yyyy-MM-dd HH:mm:ss
                if (deptDatetime.indexOf("-") == -1) {
                    return ResultCode.DEPTDATETIME_FORMAT_ERROR;
                }

                if (deptDatetime.indexOf(":") == -1) {
                    return ResultCode.DEPTDATETIME_FORMAT_ERROR;
                }

                if(!FieldCheck.isLegalLen(deptDatetime,19,19)){
                    return ResultCode.DEPTDATETIME_LENGTH_ERROR;
                }
            }
        } else {
            return ResultCode.DEPTDATETIME_NULL;
        }

        return ResultCode.OK;
    }
    /**
     *标注为退款成功/失败
     *@param pnr String
     *@param refundSegements RefundSegements[]
     *@return String
     */
    public String checkConfirmUnPayRequest(String pnr,
                                           RefundSegements[] refundSegements) {
        // The pnr test runs first, so a bad pnr hides any array problem. A non-empty array returns
        // OK straight from inside the branch without looking at its elements. An empty array gives
        // REFUNDSEGEMENTS_ILLEGAL and null gives REFUNDSEGEMENTS_NULL.
        if (pnr != null) {
            if (pnr.equals("")) {
               return ResultCode.PNR_ILLEGAL;
            }

        } else {
            return ResultCode.PNR_NULL;
        }

        if (refundSegements != null) {
            if (refundSegements.length > 0) {
                return ResultCode.OK;
            }
            else{
                return ResultCode.REFUNDSEGEMENTS_ILLEGAL;
            }

        } else {
            return ResultCode.REFUNDSEGEMENTS_NULL;
        }
   }

   /**
    * Applies the same pnr and non-empty array rules as checkConfirmUnPayRequest, but takes an
    * array of RefundSegement rather than RefundSegements. Only the array length is read, never its
    * elements.
    */
   public String checkConfirmUnPaysRequest(String pnr,
                                           RefundSegement[] refundSegements) {
       if (pnr != null) {
           if (pnr.equals("")) {
              return ResultCode.PNR_ILLEGAL;
           }

       } else {
           return ResultCode.PNR_NULL;
       }

       if (refundSegements != null) {
           if (refundSegements.length > 0) {
               return ResultCode.OK;
           }
           else{
               return ResultCode.REFUNDSEGEMENTS_ILLEGAL;
           }

       } else {
           return ResultCode.REFUNDSEGEMENTS_NULL;
       }
   }
    /**
     *退票说明
     *@param modifyPnrRequest ModifyPnrRequest
     *@return String
     */
    public String checkModifyPnrRequest(ModifyPnrRequest modifyPnrRequest){
        // Only the request's pnr is checked. The request itself must be non-null because its field
        // is read directly.
        if (modifyPnrRequest.pnr != null) {
            if (modifyPnrRequest.pnr.equals("")) {
               return ResultCode.PNR_ILLEGAL;
            }

        } else {
            return ResultCode.PNR_NULL;
        }
       return ResultCode.OK;
    }
}
