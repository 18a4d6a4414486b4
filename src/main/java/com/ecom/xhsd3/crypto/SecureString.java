package com.ecom.xhsd3.crypto;

import java.util.Random;

/**
 * Characters are scattered over a larger buffer pre-filled with random filler; ndxList records
 * which cell holds each appended character, in append order.
 */
public class SecureString implements ISecureString {
	private char[]			rbuf	= null;
	private IIntegerList	ndxList	= null;
	private Random			rnd		= null;

	/**
	 * Constructor
	 */
	public SecureString() {
		super();

		// initialize the random number generator
		rnd	= new Random();

		// initialize the random buffer
		rbuf= new char[getRandomInt(1536, 2048)];	// use a random size
		for (int i = 0; i < rbuf.length; i++) {
			// Filler values run from '!' (33) to 159.
			rbuf[i]	= (char)getRandomInt('!', 160);
		}
	}

	private IIntegerList getNdxList() {
		if (ndxList == null) {
			// create an array of arbitrary size (4 <= size < 10)
			ndxList	= new IntegerList(getRandomInt(4, 10));
		}

		return ndxList;
	}

	/**
	 * Returns min to max - 1. max must be greater than min, or nextInt throws.
	 */
	private int getRandomInt(int min, int max) {
		return rnd.nextInt(max - min) + min;
	}

	private Integer getRandIndex() {
		Integer ndx;

		// Retries until a cell not already used is picked, so two characters never share a cell.
		do {
			ndx	= new Integer(getRandomInt(0, rbuf.length - 1));
		} while (getNdxList().contains(ndx));

		return ndx;
	}

	/**
	 * Add one character to a random empty cell of the buffer.
	 * @param entry
	 */
	public void appendChar(char entry) {
		// place the character at a random cell
		Integer ndx	= getRandIndex();
		rbuf[ndx.intValue()]	= entry;

		// add the index of the cell to the list
		getNdxList().add(ndx);
	}


	/**
	 * @param ndx
	 * @return	A character.
	 */
	public char getCharAt(int ndx) {
		// ndx is the append position, not a buffer cell. Out-of-range values throw from the list.
		Integer cell = getNdxList().get(ndx);
		return rbuf[cell.intValue()];
	}

	public int size() {
		return getNdxList().getCount();
	}

	public void clear() {
		// randomize all items in the array.
		for (int i = 0; i < size(); i++) {
			getNdxList().set(i, 
					new Integer(getRandomInt(0, rbuf.length - 1)));
		}

		// clear the index list
		getNdxList().clear();
	}
}
