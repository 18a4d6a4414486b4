/*
 * Declares an empty class with no fields or methods.
 */
package com.midavan.sfs2;

public class FatFileSystem
{
}
