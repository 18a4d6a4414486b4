package com.ecom.xhsd3.crypto;

/**
 * Index-based list of Integer objects. Indices run from 0 to getCount() - 1 in the order entries
 * were added.
 */
interface IIntegerList {
	/**
	 * Add specified integer to the integer list.
	 * @param entry		The specified integer.
	 * @return	The index of the added integer.
	 */
	abstract public int add(Integer entry);

	/**
	 * Clear all items of the list.
	 */
	abstract public void clear();

	/**
	 * Get the integer at the spscified location.
	 * @param ndx	The specified location in the list.
	 * @return	An Integer object.
	 */
	abstract public Integer get(int ndx);

	/**
	 * Get the number of items in this list.
	 * @return An integer.
	 */
	abstract public int getCount();


	/**
	 * Replace the integer at the specified location with a new integer.
	 * @param ndx	The index of the Integer to be replaced.
	 * @param intr	The new Integer.
	 */
	abstract public void set(int ndx, Integer intr);

	
	/**
	 * Check if the array contains the Integer previously added.
	 * @param entry
	 * @return true if the specified Integer exists
	 */
	abstract public boolean contains(Integer entry);
}
