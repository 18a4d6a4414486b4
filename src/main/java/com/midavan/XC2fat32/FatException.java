/*
 * Checked exception for this FAT layer that can carry an integer code; only the two-argument
 * constructor sets errorCode, others leave it 0, equal to kNoErr.
 */
package com.midavan.XC2fat32;

public class FatException extends Exception
{
	private static final long serialVersionUID = 1L;

	public int errorCode;
	
	public FatException()
	{
	}

	public FatException(int errcode, String detailMessage)
	{
		super(detailMessage);
		this.errorCode = errcode;
	}

	public FatException(String detailMessage)
	{
		super(detailMessage);
	}

	public FatException(Throwable throwable)
	{
		super(throwable);
	}

	public FatException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
