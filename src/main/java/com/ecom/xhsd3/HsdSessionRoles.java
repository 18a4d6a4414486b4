package com.ecom.xhsd3;

/**
 * These are plain int codes, not an enum, so any int compiles where a role is expected. Software
 * roles are 1001-1003 and 1999. The composite roles are 10000 and 15000. BANK, PARTNER and EXTEND
 * are 20000-25000. Keep new values out of these ranges.
 */
public class HsdSessionRoles {
	
	/**
	 * <pre>
	 * 提示：为了能够适配不同设备的密钥结构，对会话角色做了不同的组合说明
	 * 
	 * 软件加密设备会话角色:
	 * 	XPERSO	-- XPERSO角色
	 * 	XUSER	-- 普通用户角色
	 *  EXTEND  -- 扩展角色
	 *  
	 * </pre>
	 */
	
	/**
	 * XPERSO角色,具有生产管理权限
	 */
	public static final int XPERSO	= 1001;
	
	/**
	 * XAPP应用服务角色,可以进行扩展单密钥指令操作
	 */
	public static final int XAPP	= 1002;
	
	/**
	 * 普通用户角色
	 */
	public static final int XUSER   = 1003;
	
	/**
	 * 不设置角色，不可以进行任何操作(内部使用)
	 */
	public static final int TXUSER	= 1999;
	
	/**
	 * 银行系统
	 */
	public static final int BANK = 20000;
	
	/**
	 * 第三方合作系统
	 */
	public static final int PARTNER	= 20500;
	
	/**
	 * 保留
	 */
	public static final int EXTEND = 25000;
	

	/**
	 * <pre>
	 * 密码杠
	 * 可以进行的操作：ALL
	 *     BANK
	 *     EXTEND
	 * </pre>
	 */
	public static final int BNK_TXUSER = 10000;

	/**
	 * <pre>
	 * 扩展密码杠
	 * 可以进行的操作：ALL
	 *     PARTNER
	 *     EXTEND
	 * </pre>
	 */
	public static final int MBR_TXUSER	= 15000;
	
}
