/*
 * Declares SfsFileTests as a public class with no members.
 */
package com.midavan.sfs2;

public class  SfsFileTests {
}
