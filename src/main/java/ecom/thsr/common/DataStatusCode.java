/*
 * Three-digit string status codes for the outcome of a data operation, compared as strings. Here
 * "000" means success, whereas ResultCode uses "100" for OK and "000" for unknown status, so the
 * two sets must not be mixed.
 */
package ecom.thsr.common;

public class DataStatusCode {
    
    // 共同status
    public static String OK = "000";  // 成功
    public static String NO_PNR = "001";  // 找不到訂位資料
    public static String LOCK_PNR = "002"; // 訂位資料已被鎖定
    public static String HOLDLIMIT_EXPIRED = "003"; // 付款應在期限內，逾時作廢
    public static String NOT_ALLOWED_CHANNEL = "004"; // card enquiry訂位，不可由WEB付款
    public static String ILLEGAL_PROFILE = "005"; // 非註冊Profile
    public static String ILLEGAL_IDENTIFTID = "006"; // Identify ID不符
    public static String GETTICKET_ON_OTHER_MOBILE_DEVICE = "007"; // 訂位已在其他行動裝置取票
    public static String DATA_INCONSISTENT = "008"; //資料有異，請洽訂位單位(欄位參數不符合)
    // 超過訂位期限
    public static String OVER_BOOKINGDATE = "009";
    // 超過取票期限
    public static String OVER_GETTICKETDATE = "009";
}
