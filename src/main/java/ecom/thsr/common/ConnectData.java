/*
 * Holds the issuing station's base URLs for production, test and internal test, each in an old and
 * a new form, plus the relative path of every service endpoint. Every base ends in a slash and no
 * path begins with one, so a full request URL is one base concatenated with one path.
 */
package ecom.thsr.common;

/**
 * All fields are public static but not final, so an assignment anywhere changes the URL that every
 * later reader builds.
 */
public class ConnectData {

    /**
     * Example: CONNECT_TEST followed by QUERYTRAIN gives the test base with
     * iPhoneWebService/queryTrain.do appended. UNLOCKPNR on the same base also carries the numeric
     * segment 200 before pnrUnlock.do.
     */
    public static String CONNECT_PRODUCT = "https://booking.example/ETS/"; //發行站傳送URL--正式區_舊機
    public static String CONNECT_NEWPRODUCT = "https://booking.example/NewETS/"; //發行站傳送URL--正式區_新機
    public static String CONNECT_TEST = "https://test.booking.example/ETS/"; //發行站傳送URL--測試區_舊機
    public static String CONNECT_NEWTEST = "https://test.booking.example/NewETS/"; //發行站傳送URL--測試區_新機
    /**
     * Only the two internal test bases name port 8443; the other four use the HTTPS default port.
     */
    public static String CONNECT_INTER_TEST = "https://dev.booking.example:8443/ETS/"; //發行站傳送URL--內網測試區_舊機
    public static String CONNECT_INTER_NEWTEST = "https://dev.booking.example:8443/NewETS/"; //發行站傳送URL--內網測試區_新機

    //1.訂位
    public static String BOOKING = "iPhoneWebService/booking.do"; 
    
    //寄送Email
    public static String SendEmail = "iPhoneWebService/sendEmail.do";
    
    //2.註冊裝置
    public static String REGISTERDEVICE = "iPhoneWebService/100/registerDevice.do"; 
    
    //3.取得離線時刻表
    public static String GETOFFLINESCHEDULEDTIMETABLE = "iPhoneWebService/100/getOffilineScheduledTimeTable.do"; 
    
    //4.車次查詢
    public static String QUERYTRAIN = "iPhoneWebService/queryTrain.do"; 
    
    //5.車次
    public static String SHOPPER = "iPhoneWebService/shopper.do"; 
    
    //6.付款
    public static String PAYMENT = "iPhoneWebService/payment.do"; 
    
    //7.取消
    public static String CANCELPNR = "iPhoneWebService/cancelPnr.do"; 
    
    //8.訂位查詢
    public static String QUERYPNR = "iPhoneWebService/queryPnr.do"; 
    
    //9.訂位查詢
    public static String QUERYPNRBYPID = "iPhoneWebService/queryPnrByPid.do"; 
    
    //10.鎖定訂位
    public static String LOCKPNR = "iPhoneWebService/lockPnr.do"; 
    
    //11.解鎖定訂位
    public static String UNLOCKPNR = "iPhoneWebService/200/pnrUnlock.do"; 
    
    //12.帶回票資料
    public static String UPDATETICKET = "iPhoneWebService/400/updateTicket.do"; 
    
    //13.取票
    public static String GETTICKET = "iPhoneWebService/400/getTicket.do"; 
    
    //14.更改車次
    public static String MODIFYPNR = "iPhoneWebService/500/modifyPnr.do"; 
    
    //15.改票查詢
    public static String UNPAY = "iPhoneWebService/500/unpay.do"; 
    
    //16.確認改票
    public static String CONFIRMUNPAY = "iPhoneWebService/500/confirmUnpay.do";
    
    //17.退票查詢
    public static String REFUNDPNR = "iPhoneWebService/500/refundPnr.do"; 
    
    //18.退票
    public static String CONFIRMREFUNDPNR = "iPhoneWebService/500/confirmRefundPnr.do"; 
    
    //19.同步參數
    public static String SYNCPARAMETER = "iPhoneWebService/500/syncParameter.do"; 
    
    //20.註冊使用者的Profile
    public static String UPLOADAGENTPROFILE = "iPhoneWebService/100/uploadAgentProfile.do";
    
    //21.驗證碼
    public static String CaptchaCode = "iPhoneWebService/captchaCode.do";

}
