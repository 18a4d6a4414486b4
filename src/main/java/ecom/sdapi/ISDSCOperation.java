package ecom.sdapi;

import android.content.Context;

import com.ecom.xhsd3.crypto.ISecureString;

import java.util.Vector;

/**
 * Card operations used by the app. Every call takes an Android Context, and results and error
 * codes come back in SDSCDataObject, since no checked exceptions are declared.
 */
public interface ISDSCOperation { 
	
	/**
	 * The password is a plain String here, while the PIN arguments below use ISecureString.
	 */
	public SDSCDataObject VerifyPass(Context context,String sUserPadd);
	
	public SDSCDataObject ReadAgreeAccount(Context context);
	
	public SDSCDataObject QueryFirmwareVer(Context context);
	
	SDSCDataObject ChangePass(Context context, String sPass1, String sPasspadd);
	
	public SDSCDataObject ReadUserData(Context context);
	
	/**
	 * 產生　加值要求 WTAC　
	 * @param account
	 * @param amount
	 * @param ybcode
	 * @param systemseq
	 * @param inPIN
	 * @return
	 */
	public SDSCDataObject QueryWTAC(Context context,String account,String amount,String ybcode,String systemseq,ISecureString inPIN);
	
	/**
	 * 跨行繳費　產生　加值要求 WTAC
	 * @param outaccount
	 * @param amount
	 * @param inbank
	 * @param inaccount
	 * @param transdate
	 * @param ybcode
	 * @param transseq
	 * @param mexchange
	 * @param inPIN
	 * @return
	 */
	public SDSCDataObject TransAccountWTAC(Context context,String outaccount,long amount,String inbank,String inaccount,String transdate,String ybcode,String transseq,String mexchange,ISecureString inPIN);
	
	/**
	 * EBILL帳戶 產生　付款要求 TAC
	 * @param billtype
	 * @param amount
	 * @param ybcode
	 * @param systemseq
	 * @param mexchange
	 * @param transdate
	 * @param transseq
	 * @param inPIN
	 * @return
	 */
	public SDSCDataObject EbillTAC(Context context,String billtype,long amount,String ybcode,String systemseq,String mexchange,String transdate,String transseq,ISecureString inPIN);
	
	/**
	 * 讀取卡片序號
	 * @return
	 */
	public SDSCDataObject ReadCardSerialNo(Context context);
	
	/**
	 * 以指定參數讀取卡片序號
	 * @param keys
	 * @return
	 */
	public SDSCDataObject ReadCardSerialNo(Context context,String[] keys);
	
	/**
	 * 取得支援的讀卡機
	 * @return
	 */
	Vector<String> getDevs(Context context);
	
	/**
	 * Takes no Context, unlike the other operations, and reports only true or false.
	 */
	boolean initTest();
	
	public SDSCDataObject ECOMGetCurrentModeKeyID(Context context);
	
	public SDSCDataObject ECOMGetCurrentMode(Context context);
	
	public SDSCDataObject ECOMRequestModeVector(Context context,int uiModeType);
	
	/**
	 * Needs an SDSCObject as well as the Context, unlike the other calls here.
	 */
	public SDSCDataObject EnterMode(Context context,SDSCObject oSDSCObject,int ucModeType,ISecureString inPIN);
}
