/*
 * Holds the string result codes for a request: three-digit codes for the overall outcome and
 * four-digit codes that name the exact field or conversion step that failed. Input fields get
 * adjacent codes, usually null first and then illegal, as with PNR_NULL 1078 and PNR_ILLEGAL 1079.
 * The date and time groups instead run illegal, null, length, format, as with TRAINDATE at 1030 to
 * 1033. Compare codes as strings: parsing "010" gives 10, and 10 printed back is "10", which no
 * longer equals FORCED_UPDATEPARAM.
 */
package ecom.thsr.common;

/**
 * OK is "100"; "000" here is UNKNOWNSTATUS, while DataStatusCode uses "000" for success, so
 * checking against the wrong class inverts the meaning. The three-digit codes split into update
 * signals (010 to 012), success (100), stored procedure and connection failures (101, 102), no
 * data (110) and out-of-range parameters (120). The four-digit values run from 1001 to 1096 with
 * no gaps, one per constant, so the next free value is 1097. The fields are not final, so
 * reassigning one changes it for every reader.
 */
public class ResultCode {
    
    /**
     * 正常執行且資料已轉換完成    
     */
    public static String OK = "100";  
    
    /**
     * 未知狀態
     */
    public static String UNKNOWNSTATUS = "000";
    
    /**
     * 強制更參
     */
    public static String FORCED_UPDATEPARAM = "010";   
    
    /**
     * 建議APP升級
     */
    public static String RECOMMENDED_UPDATEAP = "011";  
    
    /**
     * 強制APP升級
     */
    public static String FORCED_UPDATEAP = "012";     
    
    /**
     * SP執行異常    
     */
    public static String UPDATEDB_EXCEPTION = "101"; 
    
    /**
     * 發行站連線異常    
     */
    public static String CONNECTION_EXCEPTION = "102"; 
    
    /**
     * 執行SP後，查無資料
     */
    public static String NODATA = "110"; 
    
    /**
     * 來源參數不在格式範圍內
     */
    public static String PARAM_ERROR = "120"; 
    
    /**
     * 裝置ID為null。
     */
    public static String DEVICEID_NULL = "1001";   
    
    /**
     * 裝置ID為""
     */
    public static String DEVICEID_EMPTY = "1002";    
    
    /**
     * 裝置ID Hash結果錯誤
     */
    public static String DEVICEHASH_EXCEPTION = "1003";  
    
    /**
     * 裝置分類為null
     */
    public static String DEVICECATEGORY_NULL = "1004";   
    
    /**
     * 裝置分類不為合法值
     */
    public static String DEVICECATEGORY_ILLEGAL = "1005"; 
    
    
    /**
     * APP版本為null
     */
    public static String APPVERSION_NULL = "1006";  
    
    /**
     * APP版本為""
     */
    public static String APPVERSION_EMPTY = "1007";  
    
    
    /**
     * 參數版本為null
     */
    public static String PARAMETERVERSION_NULL = "1008";  
    
    /**
     * 參數版本為""
     */
    public static String PARAMETERVERSION_EMPTY = "1009";  
    
    
    /**
     * 發行站連結為null
     */
    public static String CONNURL_NULL = "1010";  
    
    /**
     * 發行站連結為""
     */
    public static String CONNURL_EMPTY = "1011";  
    
    /**
     * 發行站連結為非法網址
     */
    public static String CONNURL_ILLEGAL = "1012";
    
    
    /**
     * 發行站連結數量不足
     */
    public static String CONNURL_NOT_ENOUGH = "1013"; 
    
    
    /**
     * HITRUST回傳的內容為null
     */
    public static String JSON_RETURN_NULL = "1014";
    
    
    /**
     * 回傳的內容為""
     */
    public static String JSON_RETURN_EMPTY = "1015"; 
    
    /**
     * JSON解析異常
     */
    public static String JSON_JSONEXCEPTION = "1016"; 
    
    /**
     * 其他例外
     */
    public static String JSON_EXCEPTION = "1017";  
    
    /**
     * 轉換HITRUST ERROR CODE時發生例外
     */
    public static String HITRUSTRETURNCODE_EXCEPTION = "1018"; 
    
    /**
     * 轉換手機版BARCODE資料時發生例外
     */
    public static String PUBLISHMESSAGE_EXCEPTION = "1019"; 
    
    
    /**
     * 轉換手機版PNR資料時發生例外
     */
    public static String PNRRECORD_EXCEPTION = "1020"; 
    
    /**
     * 轉換手機版TICKET資料時發生例外
     */
    public static String TICKET_EXCEPTION = "1021";
    
    /**
     * 轉換TrainInfo資料時發生例外
     */
    public static String OFFLINETRAININFO_EXCEPTION = "1022";
    
    /**
     * 轉換手機版TrainInfo資料時發生例外
     */
    public static String TRAIN_EXCEPTION = "1023";   
    
    /**
     * 轉換手機版DiscountInfo資料時發生例外
     */
    public static String PASSENGER_EXCEPTION = "1024"; 
    
    /**
     * 轉換QRCode/Barcode資料時發生例外
     */
    public static String QRCODEZIP_EXCEPTION = "1025";    
    
    /**
     * 站別為null
     */
    public static String STATION_NULL = "1026"; 
    
    /**
     * 站別為""
     */
    public static String STATION_EMPTY = "1027";  
    
    /**
     * 站別不為數字
     */
    public static String STATION_NOT_NUMBER = "1028"; 
    
    /**
     * 站別不為合法值
     */
    public static String STATION_ILLEGAL = "1029";  
    
    /**
     * 出發日期不為合法值
     */
    public static String TRAINDATE_ILLEGAL = "1030"; 
    
    /**
     * 出發日期為null
     */
    public static String TRAINDATE_NULL = "1031";  
    
    /**
     * 出發日期長度不為YYYY/MM/DD
     */
    public static String TRAINDATE_LENGTH_ERROR = "1032"; 
    
    /**
     * 出發日期格式不為YYYY/MM/DD
     */
    public static String TRAINDATE_FORMAT_ERROR = "1033"; 
    
    
    /**
     * 出發時間不為合法值
     */
    public static String DEPTDATETIME_ILLEGAL = "1034"; 
    
    /**
     * 出發時間為null
     */
    public static String DEPTDATETIME_NULL = "1035";  
    
    /**
     * 出發時間長度不為YYYY/MM/DD HH:mm
     */
    public static String DEPTDATETIME_LENGTH_ERROR = "1036"; 
    
    /**
     * 出發時間格式不為YYYY/MM/DD HH:mm
     */
    public static String DEPTDATETIME_FORMAT_ERROR = "1037"; 
    
    /**
     * 票數不為合法值
     */
    public static String TICKETNUM_ILLEGAL = "1038"; 
    
    /**
     * 車廂等級不為合法值
     */
    public static String CARRIAGECATEGORY_ILLEGAL = "1039"; 
    
    /**
     * 車廂等級為Null
     */
    public static String CARRIAGECATEGORY_NULL = "1040"; 
    
    /**
     * 排除一般車次為null
     */
    public static String ONLYSHOWDISCOUNT_NULL = "1041"; 
    
    /**
     * 排除一般車次不為合法值
     */
    public static String ONLYSHOWDISCOUNT_ILLEGAL = "1042"; 
    
    
    /**
     * 單雙程註記為null
     */
    public static String ISROUNDTRIP_NULL = "1043"; 
    
    /**
     * 單雙程註記不為合法值
     */
    public static String ISROUNDTRIP_ILLEGAL = "1044"; 
    
    /**
     * 目標車站代碼為null
     */
    public static String ACMDCODE_NULL = "1045"; 
    
    /**
     * 目標車站代碼不為合法值
     */
    public static String ACMDCODE_ILLEGAL = "1046";
    
    /**
     * 車次時段為null
     */
    public static String PEAKOFFPEAKTYPE_NULL = "1047"; 
    
    /**
     * 車次時段不為合法值
     */
    public static String PEAKOFFPEAKTYPE_ILLEGAL = "1048";
    
    /**
     * 起始車次號碼為null
     */
    public static String STARTTRAINNUMBER_NULL = "1049"; 
    
    /**
     * 起始車次號碼不為合法值
     */
    public static String STARTTRAINNUMBER_ILLEGAL = "1050";
    
    /**
     * 出發日期0時不為合法值
     */
    public static String ENDDATE_ILLEGAL = "1051"; 
    
    /**
     * 出發日期0時為null
     */
    public static String ENDDATE_NULL = "1052";  
    
    /**
     * 出發日期長度不為YYYY/MM/DD 00:00
     */
    public static String ENDDATE_LENGTH_ERROR = "1053"; 
    
    /**
     * 出發日期格式不為YYYY/MM/DD 00:00
     */
    public static String ENDDATE_FORMAT_ERROR = "1054"; 
    
    
    /**
     * 結束出發時間不為合法值
     */
    public static String ENDDATETIME_ILLEGAL = "1055"; 
    
    /**
     * 結束出發時間為null
     */
    public static String ENDDATETIME_NULL = "1056";  
    
    /**
     * 結束出發時間長度不為YYYY/MM/DD HH:mm
     */
    public static String ENDDATETIME_LENGTH_ERROR = "1057"; 
    
    /**
     * 結束出發時間格式不為YYYY/MM/DD HH:mm
     */
    public static String ENDDATETIME_FORMAT_ERROR = "1058"; 
    
    /**
     * 結束車次號碼為null
     */
    public static String ENDTRAINNUMBER_NULL = "1059"; 
    
    /**
     * 結束車次號碼不為合法值
     */
    public static String ENDTRAINNUMBER_ILLEGAL = "1060";
    
    /**
     * 旅行序無資料
     */
    public static String PASSINDEX_NULL = "1061";  
    
    /**
     * 旅行序不為合法值
     */
    public static String PASSINDEX_ILLEGAL = "1062"; 
    
    
    /**
     * 票種無資料
     */
    public static String TICKETCLASS_NULL = "1063"; 
    
    /**
     * 票種不為合法值
     */
    public static String TICKETCLASS_ILLEGAL = "1064"; 
    
    
    /**
     * 姓氏無資料
     */
    public static String LASTNAME_NULL = "1065"; 
    
    /**
     * 姓氏不為合法值
     */
    public static String LASTNAME_ILLEGAL = "1066"; 
    
    
    /**
     * 名字無資料
     */
    public static String FIRSTNAME_NULL = "1067"; 
    
    /**
     * 名字不為合法值
     */
    public static String FIRSTNAME_ILLEGAL = "1068";
    
    
    /**
     * Identify ID重複或格式不符
     */
    public static String IDENTIFYID_ILLEGAL = "1069";
    
    /**
     * Passport ID重複或格式不符
     */
    public static String PASSPORT_ILLEGAL = "1070";
    
     /**
     * 行動電話聯絡人無資料
     */
    public static String CONTACTMAN_CONTACT_NULL = "1071";
    
    /**
     * 行動電話聯絡人非合法值
     */
    public static String CONTACTMAN_CONTACT_ILLEGAL = "1072";
    
    /**
     * 行動電話號碼格式錯誤
     */
    public static String MOBILENUM_ILLEGAL = "1073";
    
    /**
     * 電話號碼格式錯誤
     */
    public static String PHONENUM_ILLEGAL = "1074";
    
    /**
     * email格式錯誤
     */
    public static String EMAIL_ILLEGAL = "1075";
    
    
    /**
     * 交易序號無資料
     */
    public static String TRANSID_NULL = "1076"; 
    
    /**
     * 交易序號非合法值
     */
    public static String TRANSID_ILLEGAL = "1077";
    
    
    /**
     * PNR無資料
     */
    public static String PNR_NULL = "1078"; 
    
    /**
     * PNR不為合法值
     */
    public static String PNR_ILLEGAL = "1079"; 
    
    
    /**
     * 總票價格式錯誤
     */    
    public static String TOTALPRICE_ILLEGAL = "1080";
    
    /**
     * 付款顯灘道為null
     */
    public static String PAYMENTGATEWAY_NULL = "1081";
    
    /**
     * 付款可顯灘道不為合法值
     */
    public static String PAYMENTGATEWAY_ILLEGAL = "1082";
    
    /**
     * PNR狀態為null
     */
    public static String PNRSTATE_NULL = "1083";
    
    /**
     * PNR狀態不為合法值
     */
    public static String PNRSTATE_ILLEGAL = "1084";
    
    /**
     * ALLTICKETID為null
     */
    public static String ALLTICKETID_NULL = "1085";
    
    /**
     * ALLTICKETID不為合法值
     */
    public static String ALLTICKETID_ILLEGAL = "1086";
    
    /**
     * IDENTIFIYID起始後四碼長度非四碼
     */
    public static String IDENTIFYID_FOUR_LENGTH_ILLEGAL = "1087";
    
    /**
     * IDENTIFIYID起始後四碼非合法值
     */
    public static String IDENTIFYID_FOUR_ILLEGAL = "1088";
    
    /**
     * 改票之單行程標準車廂列表為null
     */
    public static String TRAINSEGMENTS_NULL = "1089";
    
    /**
     * 改票之單行程標準車廂列表不為合法值
     */
    public static String TRAINSEGMENTS_ILLEGAL = "1090";
    
    /**
     * 退票之單行程標準車廂區段別為null
     */
    public static String REFUNDSEGEMENTS_NULL = "1091";
    
    /**
     * 退票之單行程標準車廂區段別不為合法值
     */
    public static String REFUNDSEGEMENTS_ILLEGAL = "1092";
    
    /**
     * 退票之單行程標準車廂區段車次indexes為null
     */
    public static String TRAININDEXES_NULL = "1093";
    
    /**
     * 退票之單行程標準車廂區段車次indexes不為合法值
     */
    public static String TRAININDEXES_ILLEGAL = "1094";
    
    /**
     * 退票之單行程標準車廂區段車次numbers為null
     */
    public static String TRAINNUMBERS_NULL = "1095";
    
    /**
     * 退票之單行程標準車廂區段車次numbers不為合法值
     */
    public static String TRAINNUMBERS_ILLEGAL = "1096";    
    
}
