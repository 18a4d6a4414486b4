/*
 * Mutable result object for card operations: error code and detail, card serial number, issuer
 * code, up to eight card accounts and eight agreed accounts, a memo, transaction serial, TAC, and
 * mode data. Every String field starts as an empty string and every int field as 0, except mode
 * and mode key ID, which start at -1; the mode vector starts null. Most accessors only store and
 * return values. The exceptions are the card serial and TAC getters, which upper-case on read, and
 * the issuer setter, which keeps only three characters.
 */
package ecom.sdapi;

public class SDSCDataObject{
    private int iLibVersion = 0;
    /**
     * Starts empty. An operation that fills only the data fields and leaves this unset still
     * reports an empty error code.
     */
    private String sErrCode = "";
    /**
     * Extra error detail kept apart from sErrCode; also starts empty.
     */
    private String sErrEx = "";
    /**
     * Stored exactly as given; only getsCardSerialNo upper-cases it.
     */
    private String sCardSerialNo = "";
    /**
     * Starts at 0; nothing in this class ties it to how many account slots are filled.
     */
    private int iRecordCount = 0;
    /**
     * Holds at most three characters, because the setter truncates its argument.
     */
    private String sOpenCardOrg = "";
    /**
     * Eight fixed account slots, each starting as an empty string and set one by one.
     */
    private String sCardAccount1 = "";
    private String sCardAccount2 = "";
    private String sCardAccount3 = "";
    private String sCardAccount4 = "";
    private String sCardAccount5 = "";
    private String sCardAccount6 = "";
    private String sCardAccount7 = "";
    private String sCardAccount8 = "";
    private String sMemo = "";
    /**
     * Eight agreed-account slots that work the same way as the card account slots.
     */
    private String sAgreeAccount1 = "";
    private String sAgreeAccount2 = "";
    private String sAgreeAccount3 = "";
    private String sAgreeAccount4 = "";
    private String sAgreeAccount5 = "";
    private String sAgreeAccount6 = "";
    private String sAgreeAccount7 = "";
    private String sAgreeAccount8 = "";
    private String sTransSerialNo = "";
    /**
     * Stored exactly as given; only getsTAC upper-cases it.
     */
    private String sTAC = "";
    /**
     * -1 until a mode is set, which tells apart a mode that was never read from a real value of 0.
     */
    private int sMode = -1;
    /**
     * -1 until set, like sMode.
     */
    private int sModeKeyID = -1;
    /**
     * Null until set; the setter stores the caller's array itself, so later changes to that array
     * show through the getter.
     */
    private byte[] sModeVector;
    
    /**
     * 設定Library Version
     * @param iLibVersion Library Version
     */
    public void setiLibVersion(int iLibVersion){
    	this.iLibVersion=iLibVersion;
    }
    public int getiLibVersion(){
    	return iLibVersion;
    }

    /**
     * 回傳錯誤代碼
     * @return String 錯誤代碼
     */
    public String getsErrCode(){
    	return sErrCode;
    }
    /**
     * 設定錯誤代碼
     * @param errCode 錯誤代碼
     */
    public void setsErrCode(String errCode){
    	this.sErrCode=errCode;
    }
    
    /**
     * 回傳錯誤代碼
     * @return String 錯誤代碼
     */
    public String getsErrEx(){
    	return sErrEx;
    }
    /**
     * 設定錯誤代碼
     * @param errEX 錯誤代碼
     */
    public void setsErrEx(String errEX){
    	this.sErrEx=errEX;
    }

	/**
     * 取得卡片序號
     */
    public String getsCardSerialNo(){
    	// Upper-cases on each read, so "ab12" is stored as given but returned as "AB12"; a null
    	// set through the setter makes this throw NullPointerException.
    	return sCardSerialNo.toUpperCase();    	
    }
    public void setsCardSerialNo(String cardSerialNo){
    	this.sCardSerialNo=cardSerialNo;
    }
    
    public int getiRecordCount(){
    	return iRecordCount;
    }
    public void setiRecordCount(int recordCount){
    	this.iRecordCount=recordCount;
    }
    
    /**
     * 發卡機構代碼
     */
    public String getsOpenCardOrg(){
    	return sOpenCardOrg;

    }
    public void setsOpenCardOrg(String sOpenCardOrg){
    	// Keeps the first three characters, so "0123456" is stored as "012". An argument shorter
    	// than three throws StringIndexOutOfBoundsException, and a null one throws
    	// NullPointerException.
    	this.sOpenCardOrg=sOpenCardOrg.substring(0, 3);
    }
    
    public String getsCardAccount1(){
    	return sCardAccount1;
    }
    /**
     * 設定帳戶代碼
     * @param cardAccount1  帳戶代碼1
     */
    public void setsCardAccount1(String cardAccount1){
    	this.sCardAccount1=cardAccount1;
    }
    
    public String getsCardAccount2(){
    	return sCardAccount2;
    }
    /**
     * 設定帳戶代碼
     * @param cardAccount2  帳戶代碼2
     */
    public void setsCardAccount2(String cardAccount2){
    	this.sCardAccount2=cardAccount2;
    }
    
    public String getsCardAccount3(){
    	return sCardAccount3;
    }
    /**
     * 設定帳戶代碼
     * @param cardAccount3  帳戶代碼3
     */
    public void setsCardAccount3(String cardAccount3){
    	this.sCardAccount3=cardAccount3;
    }
    
    public String getsCardAccount4(){
    	return sCardAccount4;
    }
    /**
     * 設定帳戶代碼
     * @param cardAccount4  帳戶代碼4
     */
    public void setsCardAccount4(String cardAccount4){
    	this.sCardAccount4=cardAccount4;
    }
    
    public String getsCardAccount5(){
    	return sCardAccount5;
    }
    /**
     * 設定帳戶代碼
     * @param cardAccount5  帳戶代碼5
     */
    public void setsCardAccount5(String cardAccount5){
    	this.sCardAccount5=cardAccount5;
    }
    
    public String getsCardAccount6(){
    	return sCardAccount6;
    }
    /**
     * 設定帳戶代碼
     * @param cardAccount6  帳戶代碼6
     */
    public void setsCardAccount6(String cardAccount6){
    	this.sCardAccount6=cardAccount6;
    }
    
    public String getsCardAccount7(){
    	return sCardAccount7;
    }
    /**
     * 設定帳戶代碼
     * @param cardAccount7  帳戶代碼7
     */
    public void setsCardAccount7(String cardAccount7){
    	this.sCardAccount7=cardAccount7;
    }
    
    public String getsCardAccount8(){
    	return sCardAccount8;
    }
    /**
     * 設定帳戶代碼
     * @param cardAccount8  帳戶代碼8
     */
    public void setsCardAccount8(String cardAccount8){
    	this.sCardAccount8=cardAccount8;
    }
    
    public String getsMemo(){
    	return sMemo;
    }
    /**
     * 設定附註訊息
     * @param memo  FLASH附註訊息
     */
    public void setsMemo(String memo){
    	this.sMemo=memo;
    }
    
    /**
     * 取得已完成指定轉帳約定帳戶代碼
     */
    public String getsAgreeAccount1(){
    	return sAgreeAccount1;
    }
    /**
     * 設定已完成指定轉帳約定帳戶代碼
     * @param agreeAccount1 已完成指定轉帳約定帳戶代碼1
     */
    public void setsAgreeAccount1(String agreeAccount1){
    	this.sAgreeAccount1=agreeAccount1;
    }
    
    public String getsAgreeAccount2(){
    	return sAgreeAccount2;
    }
    /**
     * 設定已完成指定轉帳約定帳戶代碼
     * @param agreeAccount2 已完成指定轉帳約定帳戶代碼2
     */
    public void setsAgreeAccount2(String agreeAccount2){
    	this.sAgreeAccount2=agreeAccount2;
    }

    public String getsAgreeAccount3(){
    	return sAgreeAccount3;
    }
    /**
     * 設定已完成指定轉帳約定帳戶代碼
     * @param agreeAccount3 已完成指定轉帳約定帳戶代碼3
     */
    public void setsAgreeAccount3(String agreeAccount3){
    	this.sAgreeAccount3=agreeAccount3;
    }
    
    public String getsAgreeAccount4(){
    	return sAgreeAccount4;
    }
    /**
     * 設定已完成指定轉帳約定帳戶代碼
     * @param agreeAccount4 已完成指定轉帳約定帳戶代碼4
     */
    public void setsAgreeAccount4(String agreeAccount4){
    	this.sAgreeAccount4=agreeAccount4;
    }
    
    public String getsAgreeAccount5(){
    	return sAgreeAccount5;
    }
    /**
     * 設定已完成指定轉帳約定帳戶代碼
     * @param agreeAccount5 已完成指定轉帳約定帳戶代碼5
     */
    public void setsAgreeAccount5(String agreeAccount5){
    	this.sAgreeAccount5=agreeAccount5;
    }
    
    public String getsAgreeAccount6(){
    	return sAgreeAccount6;
    }
    /**
     * 設定已完成指定轉帳約定帳戶代碼
     * @param agreeAccount6 已完成指定轉帳約定帳戶代碼6
     */
    public void setsAgreeAccount6(String agreeAccount6){
    	this.sAgreeAccount6=agreeAccount6;
    }
    
    public String getsAgreeAccount7(){
    	return sAgreeAccount7;
    }
    /**
     * 設定已完成指定轉帳約定帳戶代碼
     * @param agreeAccount7 已完成指定轉帳約定帳戶代碼7
     */
    public void setsAgreeAccount7(String agreeAccount7){
    	this.sAgreeAccount7=agreeAccount7;
    }
    
    public String getsAgreeAccount8(){
    	return sAgreeAccount8;
    }
    /**
     * 設定已完成指定轉帳約定帳戶代碼
     * @param agreeAccount8 已完成指定轉帳約定帳戶代碼8
     */
    public void setsAgreeAccount8(String agreeAccount8){
    	this.sAgreeAccount8=agreeAccount8;
    }
    
    public String getsTransSerialNo(){
    	return sTransSerialNo;
    }
    /**
     * 設定持卡人作業交易序號
     * @param TransSerialNo 持卡人作業交易序號
     */
    public void setsTransSerialNo(String TransSerialNo){
    	this.sTransSerialNo=TransSerialNo;
    }
    
    /**
     * 取得持卡人轉交易資料
     */
    public String getsTAC(){
    	// Upper-cases on each read, as getsCardSerialNo does; a null set through setsTAC makes
    	// this throw NullPointerException.
    	return sTAC.toUpperCase();
    }
    /**
     * 設定持卡人交易資料
     * @param TAC 持卡人交易資料
     */
    public void setsTAC(String TAC){
    	this.sTAC=TAC;
    }
    
    /**
     * 取得持卡卡片模式
     */
    public int getsMode(){
    	return sMode;
    }
    /**
     * 設定持卡卡片模式
     * @param sMode 持卡模式
     */
    public void setsMode(int sMode){
    	// Stored as given; any int, including -1, is accepted.
    	this.sMode=sMode;
    }

    /**
     * 取得持卡卡片模式KeyID
     */
    public int getsModeKeyID(){
    	return sModeKeyID;
    }
    /**
     * 設定持卡卡片模式KeyID
     * @param sModeKeyID 持卡卡片模式KeyID
     */
    public void setsModeKeyID(int sModeKeyID){
    	this.sModeKeyID=sModeKeyID;
    }
    
    public void setsModeVector(byte[] sModeVector){
    	// Stores the reference without copying.
    	this.sModeVector=sModeVector;
    }
    
    public byte[] getsModeVector(){
    	// Returns the stored array itself, or null when no vector was set.
    	return sModeVector;
    }    
}
