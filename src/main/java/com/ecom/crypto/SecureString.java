/*
 * Keeps characters at random, non-repeating slots inside a buffer of random filler, recording each
 * slot in an IntegerList in append order. appendChar gets an unused slot from getRandIndex, writes
 * the char there and appends the slot, so the i-th recorded slot holds the i-th char. getCharAt
 * and size work only through that list, and clear discards it; the index list is created lazily on
 * first use.
 */
package com.ecom.crypto;

import java.util.Random;

public class SecureString implements ISecureString {
    private char[] rbuf = null;
    private IIntegerList ndxList = null;
    private Random rnd = null;

    public SecureString() {
        rnd = new Random();
        // random-length buffer filled with random filler characters; real chars are hidden at random positions
        rbuf = new char[getRandomInt(1536, 2048)];
        for (int i = 0; i < rbuf.length; i++)
            rbuf[i] = (char) getRandomInt(33, 160);
    }

    private IIntegerList getNdxList() {
        if (ndxList == null)
            ndxList = new IntegerList(getRandomInt(4, 10));

        return ndxList;
    }

    /**
     * The bound passed to nextInt is exclusive, so the result runs from min to max-1: the buffer
     * is 1536 to 2047 chars long and filler codes are 33 to 159.
     */
    private int getRandomInt(int min, int max) {
        return rnd.nextInt(max-min) + min;
    }

    /**
     * Draws a slot from 0 to length-2 and draws again while that slot is already recorded, so no
     * two appended chars share a slot.
     */
    private Integer getRandIndex() {
        Integer i = null;
        do {
            i = new Integer(getRandomInt(0,(rbuf.length-1)));
        } while (getNdxList().contains(i));

        return i;
    }

    public void appendChar(char c) {
        Integer i = getRandIndex();
        rbuf[i.intValue()] = c;
        getNdxList().add(i);
    }

    /**
     * An index at or past size makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
     */
    public char getCharAt(int i) {
        Integer ndx = getNdxList().get(i);
        return rbuf[ndx.intValue()];
    }

    public int size() {
        return getNdxList().getCount();
    }

    /**
     * Each recorded index is overwritten with a random value before the list is emptied; the
     * characters in the buffer are left as they are.
     */
    public void clear() {
        for (int i =0; i < this.size(); i++)
            getNdxList().set(i, new Integer(getRandomInt(0,(rbuf.length-1))));
        getNdxList().clear();
    }
}
