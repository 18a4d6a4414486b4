/*
 * Wraps a raw Vector as an IIntegerList; each method delegates directly to the matching Vector
 * operation.
 */
package com.ecom.crypto;

import java.util.Vector;

class IntegerList implements IIntegerList {
    private Vector list = null;
    
    public IntegerList(int initCapacity) {
    	this.list = new Vector(initCapacity);
    }

    /**
     * The returned index is size minus one after the append, so the third add returns 2;
     * SecureString relies on this order to map positions to buffer slots.
     */
    public int add(Integer item) {
        this.list.addElement(item);
        return list.size()-1;
    }
    
    public void clear() {
        this.list.removeAllElements();
    }

    public Integer get(int index) {
    	return (Integer) this.list.elementAt(index);
    }

    public int getCount() {
    	return this.list.size();
    }

    public void set(int index, Integer item) {
    	this.list.setElementAt(item, index);
    }
    
    /**
     * Vector.contains compares with equals, so any Integer with the same value matches, not only
     * the same object.
     */
    public boolean contains(Integer item) {
    	return list.contains(item);
    }
 }
