/*
 * Integer list backed by a java.util.Vector: add appends and returns the new index (size minus
 * one), and get and set throw ArrayIndexOutOfBoundsException for an index outside 0 to count minus
 * 1.
 */
package com.ecom.xhsd3.crypto;

import java.util.Vector;

class IntegerList implements IIntegerList {
	private Vector list	= null;

	public IntegerList(int capacity) {
		list	= new Vector(capacity);
	}


	public int add(Integer entry) {
		list.addElement(entry);
		return list.size() - 1;
	}


	public void clear() {
		list.removeAllElements();
	}


	public Integer get(int ndx) {
		return (Integer)list.elementAt(ndx);
	}


	public int getCount() {
		return list.size();
	}


	public void set(int ndx, Integer intr) {
		list.setElementAt(intr, ndx);
	}
	
	public boolean contains(Integer entry) {
		return list.contains(entry);
	}
}
