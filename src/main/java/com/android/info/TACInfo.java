/*
 * Holds a tac string, a transaction number and a status flag. All three are set once by the
 * constructor and read only through getters; isSuccessed returns the flag.
 */
package com.android.info;

public class TACInfo {
	private String tac = null;
	private String transNo = null;
	private boolean status = false;
	
	public TACInfo(String tac, String transNo, boolean status){
		this.tac = tac;
		this.transNo = transNo;
		this.status = status;
	}
	
	public String getTac(){
		return this.tac;
	}
	
	public String getTransNo(){
		return this.transNo;
	}
	
	public boolean isSuccessed(){
		return status;
	}
}
