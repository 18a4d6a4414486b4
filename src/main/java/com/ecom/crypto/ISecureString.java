/*
 * Character sequence built one char at a time, read back by position, and emptied by clear.
 */
package com.ecom.crypto;

public interface ISecureString {
	void    appendChar(char c);
    void    clear();
    char    getCharAt(int index);
    int     size();
    
}
