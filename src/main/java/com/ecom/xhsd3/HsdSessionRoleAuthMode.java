/*
 * Two integer constants that choose how a session role authenticates.
 */
package com.ecom.xhsd3;

public class HsdSessionRoleAuthMode {

	/**
	 * 交易角色使用交互方式认证
	 */
	public static final int INTERATIVE = 0;
	
	/**
	 * 交易角色使用证书进行认证
	 */
	public static final int XCARD = 1;
}
