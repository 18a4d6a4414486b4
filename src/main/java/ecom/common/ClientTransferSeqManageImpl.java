/*
 * Implements the transfer-sequence contract with a constant sequence string. arrangeTransferSeq
 * sets the seq field to zero and returns true on every call.
 */
package ecom.common;

public class ClientTransferSeqManageImpl extends ClientTransferSeqManage {
	
	
	private int seq;
	
	/* (non-Javadoc)
	 * @see ecom.common.ClientTransferSeqManage#arrangeTransferSeq()
	 */
	public boolean arrangeTransferSeq() {
		seq=0;
		return true;
	}

	/* (non-Javadoc)
	 * @see ecom.common.ClientTransferSeqManage#getTransferSeq()
	 */
	public String getTransferSeq() {
		return "A0000001";
	}

}
