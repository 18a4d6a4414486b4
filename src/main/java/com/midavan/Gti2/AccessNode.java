/*
 * Mutable holder of mode flags, counters, a split array, a protected data buffer and a fixed
 * 128-slot adjust table. The constructor calls reset, and reset and clear do the same work: every
 * field goes to false, zero or null, and the table is zeroed in place rather than reallocated.
 */
package com.midavan.Gti2;

public class AccessNode {

	public boolean enable;
	public byte mode;
	public int sectors;
	protected byte[] mpbdatabuf;
	public byte outerLoop;
	public byte innerLoop;
	public int[] psplit;
	public int curridx;
	protected int[] mpadjustSplit = new int[128];
	protected int mvalidAdjustSplit;

	public AccessNode() {
		this.reset();
	}

	public void reset() {
		enable = false;
		mode = 0;
		sectors = 0;
		outerLoop = 0;
		innerLoop = 0;
		psplit = null;
		curridx = 0;
		mpbdatabuf = null;
		for(int i=0;i<mpadjustSplit.length;i++){
			mpadjustSplit[i]=0;
		}
		mvalidAdjustSplit = 0;
	}

	public void clear() {
		enable = false;
		mode = 0;
		sectors = 0;
		outerLoop = 0;
		innerLoop = 0;
		psplit = null;
		curridx = 0;
		mpbdatabuf = null;
		for(int i=0;i<mpadjustSplit.length;i++){
			mpadjustSplit[i]=0;
		}
		mvalidAdjustSplit = 0;
	}
}
