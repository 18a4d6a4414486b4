/*
 * A checked exception that carries an integer error code along with its message. The codes are
 * built as offsets from two bases.
 */
package com.ecom.xhsd3;

public class HsdException extends Exception
{

	private static final long serialVersionUID = 1L;

	/**
	 * Library codes are this base plus an offset. For example, ERR_OBJECT_NOTFOUND = 1000 + 22 =
	 * 1022.
	 */
	public static final int DEFAULT_ERR_CODE_BASE = 1000;

	public static final int ERR_INTERNAL_IO_EXCEPTION = DEFAULT_ERR_CODE_BASE + 1;

	public static final int ERR_NOTSUPPORTED_OPT = DEFAULT_ERR_CODE_BASE + 2;

	public static final int ERR_INVALID_OPT = DEFAULT_ERR_CODE_BASE + 3;

	public static final int ERR_OBJECT_EXISTS = DEFAULT_ERR_CODE_BASE + 21;

	public static final int ERR_OBJECT_NOTFOUND = DEFAULT_ERR_CODE_BASE + 22;

	/**
	 * Offsets are not in declaration order: ERR_AUTH_LOCK_ERROR (1010) sits below ERR_AUTH_ERROR
	 * (1011). When adding a code, check that its value stays unique.
	 */
	public static final int ERR_AUTH_ERROR = DEFAULT_ERR_CODE_BASE + 11;

	public static final int ERR_AUTH_LOCK_ERROR = DEFAULT_ERR_CODE_BASE + 10;

	public static final int ERR_INVALID_PWD_FORMAT = DEFAULT_ERR_CODE_BASE + 15;

	public static final int ERR_INVALID_CONNECTION = DEFAULT_ERR_CODE_BASE + 12;

	public static final int ERR_INVALID_SESSION = DEFAULT_ERR_CODE_BASE + 13;

	public static final int ERR_INVALID_AUTOENC_KEYLEN = DEFAULT_ERR_CODE_BASE + 23;

	/**
	 * This base is ten times the default, giving 10000. So ERR_NOT_SELECT_PARTITION is 10001 and
	 * ERR_PARAMETER_INVALID_PTYPE is 10005.
	 */
	public static final int CUSTOMER_ERR_CODE_BASE = DEFAULT_ERR_CODE_BASE * 10;

	public static final int ERR_NOT_SELECT_PARTITION = CUSTOMER_ERR_CODE_BASE + 1;

	public static final int ERR_NOT_PUBLIC_ROLE = CUSTOMER_ERR_CODE_BASE + 2;
	
	public static final int ERR_INVALID_TIMEOUT = CUSTOMER_ERR_CODE_BASE + 3;
	
	public static final int ERR_PARAMETER_INVALID_ENCRYPTED = CUSTOMER_ERR_CODE_BASE + 4;
	
	public static final int ERR_PARAMETER_INVALID_PTYPE = CUSTOMER_ERR_CODE_BASE + 5;
	
	public static final int ERR_PERMISSION_DENIED = DEFAULT_ERR_CODE_BASE + 14;
	
	public static final int ERR_KEYSTORE_FULL = DEFAULT_ERR_CODE_BASE + 24;
	
	public static final int ERR_PARAMETER_FULL = DEFAULT_ERR_CODE_BASE + 25;

	/**
	 * The constructor always overwrites this initial 0 with the code it is passed.
	 */
	private int code = 0;

	public HsdException(int code, String msg) {
		super(msg);
		this.code = code;
	}
	
	public int getCode() {
		return this.code;
	}
	
}
