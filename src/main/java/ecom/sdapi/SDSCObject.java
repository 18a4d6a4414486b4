/*
 * Mutable state passed to and returned from the card manager calls: an error code and detail, a
 * connection handle, an object string, returned data with its length, and a white list. Strings
 * start empty and retDataLen starts at 0.
 */
package ecom.sdapi;

public class SDSCObject {

	private String sErrCode = "";
	
	private String sErrEx = "";

	/**
	 * Starts at -1 until a connection handle is set, so -1 marks a handle that was never assigned.
	 */
	private int SDConnectObj = -1;

	private String SDSCObj = "";

	private String sRetData = "";

	/**
	 * Set apart from sRetData; nothing here keeps it equal to that string's length.
	 */
	private int retDataLen = 0;

	/**
	 * Null until setWhite_list is called; the setter and getter pass the array reference without
	 * copying.
	 */
	private String[] white_list; 


	public void setSErrCode(String sErrCode){
		this.sErrCode = sErrCode;
	}
	public String getSErrCode(){
		return this.sErrCode;
	}
	
	public void setSErrEx(String sErrEx){
		this.sErrEx = sErrEx;
	}
	public String getSErrEx(){
		return this.sErrEx;
	}

	public void setSDConnectObj(int connectObj){
		this.SDConnectObj = connectObj;
	}
	public int getSDConnectObj(){
		return this.SDConnectObj;
	}

	public void setSDSCObj(String SDSCObj){
		this.SDSCObj = SDSCObj;
	}
	public String getSDSCObj(){
		return this.SDSCObj;
	}

	public void setSRetData(String sRetData){
		this.sRetData = sRetData;
	}
	public String getSRetData(){
		return this.sRetData;
	}
	
	public void setRetDataLen(int RetDsataLen){
		this.retDataLen = RetDsataLen;
	}
	public int getRetDataLen(){
		return this.retDataLen;
	}

	public String[] getWhite_list() {
		return white_list;
	}

	public void setWhite_list(String[] white_list) {
		this.white_list = white_list;
	}

}
