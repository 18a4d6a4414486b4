package com.ecom.xhsd3.crypto;

/**
 * Characters are read back by their zero-based position in append order.
 */
public interface ISecureString {
	/**
	 * Add one character to an empty cell of the array.
	 * @param ch
	 */
	public abstract void appendChar(char ch);

	/**
	 * Clear the string.
	 */
	public abstract void clear();

	/**
	 * Get the character at the specified position.
	 * @param ndx	A zero-based position in the array.
	 * @return character
	 */
	public abstract char getCharAt(int ndx);
	
	/**
	 * Get the number of characters in the array/
	 * @return	number of characters in the array.
	 */
	public abstract int size();
}
