/*
 * Carries the data of an inquiry and booking flow between steps: PNR and state, stations, outbound
 * and return dates, per-profile ticket counts and prices, chosen trains, passenger contact
 * details, captcha data and per-ticket arrays. Every method is a plain getter or setter; none
 * validates, parses or cross-checks a value. Keeping related fields consistent, such as counts
 * against TotalTicCount or array lengths against each other, is left to callers. Scalar strings
 * default to empty, prices to "0", the total to 0 and arrays to null.
 */
package com.android.valueobj;

import java.io.Serializable;

public class InquiryParam extends DeviceParam implements Serializable{
	/**
	 * This is the class's own PNR field. InquiryParam does not extend CancelBookingParam, so it
	 * has no link to that class's Pnr.
	 */
	private String Pnr = "";
	private String Split = "";
	private String PnrState = ""; // PnrState [N]查詢訂購紀錄的車票狀態 1: 已付款、已取票; 2: 已付款、未取票; 3: 未付款 PnrState [T]查詢選票的車票狀態
	private String ActionDate = "";
	private String GoAcmdCode = "";

	/**
	 * The Back-prefixed fields mirror the Go-prefixed ones field for field: accommodation code,
	 * date, hour, minute and weekday.
	 */
	private String BackAcmdCode = "";
	private String DeptStation = "";
	private String ArrivalStation = "";
	/**
	 * Date, hour and minute are separate strings that nothing here combines or range-checks; an
	 * hour of "25" is stored as given.
	 */
	private String GoDeptDate = "";
	private String GoDeptDateHour = "";
	private String GoDeptDateMinute = "";
	private String GoDayofweek = "";
	private String BackDeptDate = "";
	private String BackDeptDateHour = "";
	private String BackDeptDateMinute = "";
	private String BackDayofweek = "";
	/**
	 * The counts start as empty strings, while the matching ProfilePrice fields start at "0". Code
	 * that converts a count and its price to numbers has to allow for the empty default.
	 */
	private String Profile0 = ""; // 全票張數
	private String Profile1 = ""; // 孩童票張數
	private String Profile3 = ""; // 孩童加大票張數
	private String Profile7 = ""; // 敬老/愛心票張數
	/**
	 * The tmp counts are independent copies. Setting ProfileN does not touch tmpProfileN or the
	 * reverse, so any restore between them is the caller's job.
	 */
	private String  tmpProfile0 = ""; // 用來記錄使用者剛加時的數量
	private String  tmpProfile1 = "";
	private String  tmpProfile3 = "";
	private String  tmpProfile7 = "";
	private String ProfilePrice0 = "0"; // 全票票價
	private String ProfilePrice1 = "0"; // 孩童票票價
	private String ProfilePrice3 = "0"; // 孩童加大票票價
	private String ProfilePrice7 = "0"; // 敬老/愛心票票價	
	/**
	 * This int is kept apart from the string counts and is never recomputed. For example, setting
	 * Profile0 to "2" leaves TotalTicCount at its previous value.
	 */
	private int TotalTicCount = 0; //總票數
	private String TicketType = ""; // 'OFW': 單程, 'RT0': 去回程
	private String CarClass = ""; // CarClass 0:全車廂  1:商務車廂   2:自由座車廂
	private String SeachArea = ""; // 搜尋區間車次
	private String GoTrainNo = ""; // 去程車次
	/**
	 * Set independently of GoTrainNo; nothing here copies one into the other.
	 */
	private String GoTrainNoTmp = ""; // 紀錄回上一頁的去程車次
	private String GoCalEventId = ""; // 紀錄加入行事曆回傳的id 取消加入行事曆時用
	private String GoTrainIndex = ""; // 去程車次Index
	private String BackTrainNo = ""; // 回程車次
	/**
	 * The return-leg index uses the Come prefix, while its train number uses Back. A change to
	 * return-leg handling has to cover both names.
	 */
	private String ComeTrainIndex = ""; // 回程車次Index
	private String GoTrainDepTime = ""; // 去程車次出發時間
	private String GoTrainArrTime = ""; // 去程車次抵達時間
	private String BackTrainDepTime = ""; // 回程車次出發時間
	private String BackTrainArrTime = ""; // 回程車次抵達時間
	private String GoPeakoffPeaktype = ""; // 用來呈現車票價格,去程
	private String BackPeakoffPeaktype = ""; // 用來呈現車票價格,回程

	private String Lastname = ""; // 姓
	private String Firstname = ""; // 名
	/**
	 * Personal details are plain strings in a Serializable object, so they travel with every
	 * serialized copy of the instance.
	 */
	private String Id = ""; // 身分證字號
	private String PassportId = ""; // 護照號碼
	private String Phonenum1 = ""; // 旅客聯絡電話
	private String Phonenum2 = ""; // 住家聯絡電話
	private String Mobilenum = ""; // 手機
	private String Email = ""; // 電子郵件
	/**
	 * The three captcha values are set separately. Nothing here ties a code to its hash or its
	 * image.
	 */
	private String CaptchaHash = ""; // 驗證碼:圖形的產生號碼序號
	private String CaptchaImage = ""; // 驗證碼:圖形
	private String CaptchaCode = ""; // 驗證碼:號碼

	/**
	 * Array fields start null, so each getter returns null until its setter runs. Check for null
	 * before reading a length.
	 */
	private String PassIndex[] = null;
	private String Profile[] = null;
	private String roundTrip[] = null;
	/**
	 * Per-ticket prices are doubles here, while the ProfilePrice fields hold strings.
	 */
	private double TicketPrice[] = null;
	private String Names[] = null;
	private String Ids[] = null;
	private String TicActionDate[] = null;
	private String DelTicketId[] = null;


	/**
	 * Only the device identifier is required; every other field keeps its default until set.
	 */
	public InquiryParam(String IMEI){
		super(IMEI);
	}

	public void setPnr(String Pnr){
		this.Pnr = Pnr;
	}

	public String getPnr(){
		return this.Pnr;
	}

	public String getSplit(){
		return this.Split;
	}

	public void setSplit(String Split){
		this.Split = Split;
	}

	public void setPnrState(String PnrState){
		this.PnrState = PnrState;
	}
	public String getPnrState(){
		return this.PnrState;
	}
	public void setActionDate(String ActionDate){
		this.ActionDate = ActionDate;
	}
	public String getActionDate(){
		return this.ActionDate;
	}
	
	public void setGoAcmdCode(String GoAcmdCode){
		this.GoAcmdCode = GoAcmdCode;
	}
	public String getGoAcmdCode(){
		return this.GoAcmdCode;
	}

	public void setBackAcmdCode(String BackAcmdCode){
		this.BackAcmdCode = BackAcmdCode;
	}
	public String getBackAcmdCode(){
		return this.BackAcmdCode;
	}

	public String getDeptStation(){
		return this.DeptStation;
	}
	/**
	 * The parameter's lowercase name differs from the field, so the assignment reaches the field
	 * without needing this.
	 */
	public void setDeptStation(String deptstation){
		this.DeptStation =deptstation;
	}

	public String getArrivalStation(){
		return this.ArrivalStation;
	}

	public void setArrivalStation(String arrivalstation){
		this.ArrivalStation = arrivalstation;
	}

	public String getGoDeptDate(){
		return this.GoDeptDate;
	}

	public void setGoDeptDate(String GoDeptDate){
		this.GoDeptDate = GoDeptDate;
	}

	public String getGoDeptDateHour(){
		return this.GoDeptDateHour;
	}
	public void setGoDeptDateHour(String GoDeptDateHour){
		this.GoDeptDateHour = GoDeptDateHour;
	}

	public String getGoDeptDateMinute(){
		return this.GoDeptDateMinute;
	}

	public void setGoDeptDateMinute(String GoDeptDateMinute){
		this.GoDeptDateMinute = GoDeptDateMinute;
	}

	public void setGoDayofweek(String GoDayofweek){
		this.GoDayofweek = GoDayofweek;
	}
	public String getGoDayofweek(){
		return this.GoDayofweek;
	}

	public String getBackDeptDate(){
		return this.BackDeptDate;
	}
	public void setBackDeptDate(String BackDeptDate){
		this.BackDeptDate = BackDeptDate;
	}
	
	public String getBackDeptDateHour(){
		return this.BackDeptDateHour;
	}
	
	public void setBackDeptDateHour(String BackDeptDateHour){
		this.BackDeptDateHour = BackDeptDateHour;
	}

	public String getBackDeptDateMinute(){
		return this.BackDeptDateMinute;
	}

	public void setBackDeptDateMinute(String BackDeptDateMinute){
		this.BackDeptDateMinute = BackDeptDateMinute;
	}

	public void setBackDayofweek(String BackDayofweek){
		this.BackDayofweek = BackDayofweek;
	}
	public String getBackDayofweek(){
		return this.BackDayofweek;
	}

	public String getProfile0(){
		return this.Profile0;
	}
	
	public void setProfile0(String Profile0){
		this.Profile0 = Profile0;
	}

	public String getProfile1(){
		return this.Profile1;
	}
	
	public void setProfile1(String Profile1){
		this.Profile1 = Profile1;
	}

	public String getProfile3(){
		return this.Profile3;
	}
	
	public void setProfile3(String Profile3){
		this.Profile3 = Profile3;
	}

	public String getProfile7(){
		return this.Profile7;
	}

	public void setProfile7(String Profile7){
		this.Profile7 = Profile7;
	}

	public void setProfilePrice0(String ProfilePrice0){
		this.ProfilePrice0 = ProfilePrice0;
	}

	public String getProfilePrice0(){
		return this.ProfilePrice0;
	}

	public void setProfilePrice1(String ProfilePrice1){
		this.ProfilePrice1 = ProfilePrice1;
	}

	public String getProfilePrice1(){
		return this.ProfilePrice1;
	}

	public void setProfilePrice3(String ProfilePrice3){
		this.ProfilePrice3 = ProfilePrice3;
	}

	public String getProfilePrice3(){
		return this.ProfilePrice3;
	}

	public void setProfilePrice7(String ProfilePrice7){
		this.ProfilePrice7 = ProfilePrice7;
	}

	public String getProfilePrice7(){
		return this.ProfilePrice7;
	}

	public void setTmpProfile0(String TmpProfile0){
		this.tmpProfile0 = TmpProfile0;
	}

	public String getTmpProfile0(){
		return this.tmpProfile0;
	}

	public void setTmpProfile1(String TmpProfile1){
		this.tmpProfile1 = TmpProfile1;
	}

	public String getTmpProfile1(){
		return this.tmpProfile1;
	}

	public void setTmpProfile3(String TmpProfile3){
		this.tmpProfile3 = TmpProfile3;
	}

	public String getTmpProfile3(){
		return this.tmpProfile3;
	}

	public void setTmpProfile7(String TmpProfile7){
		this.tmpProfile7 = TmpProfile7;
	}

	public String getTmpProfile7(){
		return this.tmpProfile7;
	}

	
	public void setTotalTicCount(int TotalTicCount){
		this.TotalTicCount = TotalTicCount;
	}
	
	public int getTotalTicCount(){
		return this.TotalTicCount;
	}
	

	public String getTicketType() {
		return TicketType;
	}

	public void setTicketType(String TicketType) {
		this.TicketType = TicketType;
	}

	public String getCarClass() {
		return CarClass;
	}

	public void setCarClass(String CarClass) {
		this.CarClass = CarClass;
	}

	public String getSeachArea() {
		return SeachArea;
	}

	public void setSeachArea(String SeachArea) {
		this.SeachArea = SeachArea;
	}

	public void setGoTrainNo(String GoTrainNo){
		this.GoTrainNo = GoTrainNo;
	}

	public String getGoTrainNo(){
		return this.GoTrainNo;
	}

	public void setGoTrainIndex(String GoTrainIndex){
		this.GoTrainIndex = GoTrainIndex;
	}

	public String getGoTrainIndex(){
		return this.GoTrainIndex;
	}

	public void setBackTrainNo(String BackTrainNo){
		this.BackTrainNo = BackTrainNo;
	}

	public String getBackTrainNo(){
		return this.BackTrainNo;
	}

	public void setComeTrainIndex(String ComeTrainIndex){
		this.ComeTrainIndex = ComeTrainIndex;
	}

	public String getComeTrainIndex(){
		return this.ComeTrainIndex;
	}

	public void setGoTrainDepTime(String GoTrainDepTime){
		this.GoTrainDepTime = GoTrainDepTime;
	}

	public String getGoTrainDepTime(){
		return this.GoTrainDepTime;
	}

	public void setGoTrainArrTime(String GoTrainArrTime){
		this.GoTrainArrTime = GoTrainArrTime;
	}

	public String getGoTrainArrTime(){
		return this.GoTrainArrTime;
	}

	public void setBackTrainDepTime(String BackTrainDepTime){
		this.BackTrainDepTime = BackTrainDepTime;
	}

	public String getBackTrainDepTime(){
		return this.BackTrainDepTime;
	}

	public void setBackTrainArrTime(String BackTrainArrTime){
		this.BackTrainArrTime = BackTrainArrTime;
	}

	public String getBackTrainArrTime(){
		return this.BackTrainArrTime;
	}


	public void setGoPeakoffPeaktype(String GoPeakoffPeaktype){
		this.GoPeakoffPeaktype = GoPeakoffPeaktype;
	}

	public String getGoPeakoffPeaktype(){
		return this.GoPeakoffPeaktype;
	}
	
	public void setBackPeakoffPeaktype(String BackPeakoffPeaktype){
		this.BackPeakoffPeaktype = BackPeakoffPeaktype;
	}

	public String getBackPeakoffPeaktype(){
		return this.BackPeakoffPeaktype;
	}

	/**
	 * Stores the caller's array itself, not a copy. Later writes to that array, or to the one a
	 * getter returns, change this object's state; the same holds for every array accessor below.
	 */
	public void setPassIndex(String PassIndex[]) {
		this.PassIndex = PassIndex;
	}

	public String[] getPassIndex() {
		return PassIndex;
	}

	public void setProfile(String Profile[]) {
		this.Profile = Profile;
	}

	public String[] getProfile() {
		return Profile;
	}

	public void setRoundTrip(String roundTrip[]) {
		this.roundTrip = roundTrip;
	}

	public String[] getRoundTrip() {
		return roundTrip;
	}

	public void setTicketPrice(double TicketPrice[]) {
		this.TicketPrice = TicketPrice;
	}

	public double[] getTicketPrice() {
		return TicketPrice;
	}

	public void setNames(String Names[]) {
		this.Names = Names;
	}

	public String[] getNames() {
		return Names;
	}

	public void setIds(String Ids[]) {
		this.Ids = Ids;
	}

	public String[] getIds() {
		return Ids;
	}

	public void setTicActionDate(String TicActionDate[]) {
		this.TicActionDate = TicActionDate;
	}

	public String[] getTicActionDate() {
		return TicActionDate;
	}

	public void setDelTicketId(String DelTicketId[]) {
		this.DelTicketId = DelTicketId;
	}

	public String[] getDelTicketId() {
		return DelTicketId;
	}

	public void setLastname(String Lastname){
		this.Lastname = Lastname;
	}

	public String getLastname(){
		return this.Lastname;
	}

	public void setFirstname(String Firstname){
		this.Firstname = Firstname;
	}

	public String getFirstname(){
		return this.Firstname;
	}

	public void setId(String Id){
		this.Id = Id;
	}

	public String getId(){
		return this.Id;
	}

	public void setPassportId(String PassportId){
		this.PassportId = PassportId;
	}

	public String getPassportId(){
		return this.PassportId;
	}

	public void setPhonenum1(String Phonenum1){
		this.Phonenum1 = Phonenum1;
	}

	public String getPhonenum1(){
		return this.Phonenum1;
	}

	public void setPhonenum2(String Phonenum2){
		this.Phonenum2 = Phonenum2;
	}

	public String getPhonenum2(){
		return this.Phonenum2;
	}

	public void setMobilenum(String Mobilenum){
		this.Mobilenum = Mobilenum;
	}

	public String getMobilenum(){
		return this.Mobilenum;
	}

	public void setEmail(String Email){
		this.Email = Email;
	}

	public String getEmail(){
		return this.Email;
	}

	public void setCaptchaHash(String CaptchaHash){
		this.CaptchaHash = CaptchaHash;
	}

	public String getCaptchaHash(){
		return this.CaptchaHash;
	}

	public void setCaptchaImage(String CaptchaImage){
		this.CaptchaImage = CaptchaImage;
	}

	public String getCaptchaImage(){
		return this.CaptchaImage;
	}

	public void setCaptchaCode(String CaptchaCode){
		this.CaptchaCode = CaptchaCode;
	}

	public String getCaptchaCode(){
		return this.CaptchaCode;
	}
	/**
	 * The parameter name differs from the field only in case, which is why these assignments work
	 * without this.
	 */
	public String getGoTrainNoTmp() {
		return GoTrainNoTmp;
	}

	public void setGoTrainNoTmp(String goTrainNoTmp) {
		GoTrainNoTmp = goTrainNoTmp;
	}
	public String getGoCalEventId() {
		return GoCalEventId;
	}
	public void setGoCalEventId(String goCalEventId) {
		GoCalEventId = goCalEventId;
	}
}
