/*
 * Abstract contract for getting a transfer sequence string to send to the server and for resetting
 * it.
 */
package ecom.common;

public abstract class ClientTransferSeqManage {
	/**
	 *取得傳送序號給Server進行識別
	 */
    public abstract String getTransferSeq();
    
	/**
	 * 重置傳送序號
	 */
    public abstract boolean arrangeTransferSeq();
}
