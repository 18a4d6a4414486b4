/*
 * Declares SfsErrorCode as an interface with no members.
 */
package com.midavan.sfs2;

public interface SfsErrorCode {
}
