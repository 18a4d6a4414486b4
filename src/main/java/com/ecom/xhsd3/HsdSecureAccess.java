package com.ecom.xhsd3;

import com.ecom.xhsd3.crypto.CryptoException;
import com.ecom.xhsd3.crypto.CryptoParam;
import com.ecom.xhsd3.crypto.ISecureString;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Almost every operation takes the connection ID returned by connect. A null or empty password
 * means no password. keepAlive is 0 for none, or a heartbeat period in seconds of at least 30.
 */
public abstract class HsdSecureAccess {

	/**
	 * 获得API版本信息
	 * 
	 * @return API版本信息
	 */
	public abstract VersionInfo getApiVersion();

	/**
	 * 获得设备固件版本信息
	 * 
	 * @return 设备固件版本信息
	 */
	public abstract VersionInfo getFirmwareVersion();


	/**
	 * <pre>
	 * 初始化联机连接
	 * 1、密码为null或空字符串表示没有密码。
	 * </pre>
	 * 
	 * @param passwd 密码
	 * @param keepAlive 0表示不保活；大于0表示心跳保活周期(秒数,最小不能低于30秒)
	 * @return 链接ID
	 */
	public abstract long connect(ISecureString passwd, int keepAlive) throws HsdException;

	/**
	 * 释放连接
	 * 1、释放连接会自动提交事物；
	 * 2、释放连接会自动关闭所有已打开的文件；
	 * 3、释放连接不会自动关闭所有已打开的密钥密码设备文件；
	 * 4、释放连接不会自动关闭所有SESSION；
	 * 
	 * @param connectionId 链接ID
	 * @return true表示释放连接成功
	 */
	public abstract boolean disconnect(long connectionId);

	/**
	 * 修改密码
	 * 1、oldPasswd为null或空字符串表示没有密码。
	 * 2、newPasswd为null或空字符串表示没有密码。
	 * 
	 * @param connectionId 链接ID
	 * @param oldPasswd 旧密码
	 * @param newPasswd 新密码
	 */
	public abstract void changeConnectionPasswd(long connectionId, ISecureString oldPasswd, ISecureString newPasswd) throws HsdException;

	/**
	 * 复位密钥密码设备
	 * 
	 * 1、复位密钥密码设备不需要密码认证;
	 * 2、复位密钥密码设备后设备连接密码被清除;
	 * 3、复位密钥密码设备后设备的数据和密钥被清除,只保留固件系统和芯片信息;
	 * 4、复位密钥密码设备后设备恢复到出厂配置状态
	 * 
	 * @param passwd 密码
	 */
	public abstract void resetConnection(ISecureString passwd) throws HsdException;

	/**
	 * 加解密初始化,并设置会话密钥
	 * 
	 * @param connectionId 链接ID
	 * @param paramList 加密等参数
	 */
	public abstract void initCrypto(long connectionId, CryptoParam paramList) throws CryptoException, HsdException;

	


	/**
	 * 计算交易授权摘要
	 * 
	 * @param connectionId 链接ID
	 * @param simKeyName 会话密钥名称
	 * @param msg 需要计算摘要的消息内容
	 * @return 交易授权摘要
	 */
	public abstract byte[] genTransactionAuthCode(long connectionId, String simKeyName, byte[] msg) throws HsdException;
	



	/**
	 * 加密交易消息
	 * 
	 * @param connectionId 连接ID
	 * @param simKeyName 会话密钥名称
	 * @param msg 需要加密的消息
	 * @return 加密后的消息
	 */
	public abstract byte[] encryptTransactionMessage(long connectionId, String simKeyName, byte[] msg) throws HsdException;

	/**
	 * 结束加解密
	 * 
	 * @param connectionId 链接ID
	 */
	public abstract void finalCrypto(long connectionId) throws HsdException;

	/**
	 * 对输入流进行加密
	 * @param connectionId 连接ID
	 * @param simKeyName 加密密钥名称
	 * @param is 输入流
	 * @param os 输出流
	 * @return 写入输出流的数目
	 * @throws CryptoException
	 */
	public abstract int encryptStream(long connectionId, String simKeyName, InputStream is, OutputStream os) throws CryptoException;
	
	/**
	 * 对输入流进行解密
	 * @param connectionId 连接ID
	 * @param simKeyName 加密密钥名称
	 * @param is 输入流
	 * @param os 输出流
	 * @return 写入输出流的数目
	 * @throws CryptoException
	 */
	public abstract int decryptStream(long connectionId, String simKeyName, InputStream is, OutputStream os) throws CryptoException;

	/**
	 * 创建文件
	 * 
	 * @param connectionId 连接ID
	 * @param filename 文件名称
	 * @return 文件操作对象
	 */
	public abstract IHsdFile createFile(long connectionId, String filename) throws HsdException;

	/**
	 * 创建文件
	 * 
	 * @param connectionId 连接ID
	 * @param filename 文件名称
	 * @param partitionName 分区名
	 * @return 文件操作对象
	 */
	public abstract IHsdFile createFile(long connectionId, String filename, String partitionName) throws HsdException;

	/**
	 * 打开要写入的文件
	 * 
	 * @param connectionId 连接ID
	 * @param filename 文件名称
	 * @return 文件操作对象
	 */
	public abstract IHsdFile writeFile(long connectionId, String filename) throws HsdException;

	/**
	 * 打开要写入的文件
	 * 
	 * @param connectionId 连接ID
	 * @param filename 文件名称
	 * @param partitionName 分区名
	 * @return 文件操作对象
	 */
	public abstract IHsdFile writeFile(long connectionId, String filename, String partitionName) throws HsdException;

	/**
	 * 打开文件进行读操作
	 * 
	 * @param connectionId 连接ID
	 * @param filename 文件名称
	 * @return 只读文件对象
	 */
	public abstract IHsdReadOnlyFile readFile(long connectionId, String filename) throws HsdException;

	/**
	 * 打开文件进行读操作
	 * 
	 * @param connectionId 连接ID
	 * @param filename 文件名称
	 * @param partitionName 分区名
	 * @return 只读文件对象
	 */
	public abstract IHsdReadOnlyFile readFile(long connectionId, String filename, String partitionName) throws HsdException;

	/**
	 * 获得文件信息
	 * 
	 * @param connectionId 连接ID
	 * @param filename 文件名称
	 * @return 文件信息
	 */
	public abstract FileInfo getFileInfo(long connectionId, String filename) throws HsdException;
	
	/**
	 * 获得文件列表
	 * @param connectionId 连接ID
	 * @return 文件列表
	 */
	public abstract List<String> getFileList(long connectionId) throws HsdException;

	/**
	 * 删除文件
	 * 
	 * @param connectionId 连接ID
	 * @param filename 文件名称
	 */
	public abstract void deleteFile(long connectionId, String filename) throws HsdException;

	/**
	 * 生成密钥并将该密钥保存在密钥密码设备内
	 * 
	 * @param connectionId 连接ID
	 * @param keyAttribute 密钥属性
	 * @param keyAuth 密钥授权数据
	 * @return 密钥ID
	 */
	public abstract String genKey(long connectionId, KeyAttribute keyAttribute, byte[] keyAuth) throws CryptoException, HsdException;

	/**
	 * 生成密钥并将该密钥保存在指定密钥名称的密钥密码设备内
	 * 
	 * @param connectionId 连接ID
	 * @param keyName 密钥名称
	 * @param keyAttribute 密钥属性
	 * @param keyAuth 密钥授权数据
	 */
	public abstract void genKey(long connectionId, String keyName, KeyAttribute keyAttribute, byte[] keyAuth) throws CryptoException, HsdException;

	/**
	 * 导入密钥
	 * 
	 * @param connectionId 连接ID
	 * @param keyAttribute 密钥属性
	 * @param keyAuth 密钥授权数据
	 * @param encKeyData 用传输密钥加密后的密钥数据
	 * @return 密钥ID
	 */
	public abstract String importKey(long connectionId, KeyAttribute keyAttribute, byte[] keyAuth, byte[] encKeyData) throws CryptoException, HsdException;

	/**
	 * 导入密钥
	 * 
	 * @param connectionId 连接ID
	 * @param keyName 密钥名称
	 * @param keyAttribute 密钥属性
	 * @param keyAuth 密钥授权数据
	 * @param encKeyData 用传输密钥加密后的密钥数据
	 */
	public abstract void importKey(long connectionId, String keyName, KeyAttribute keyAttribute, byte[] keyAuth, byte[] encKeyData) throws CryptoException, HsdException;

	/**
	 * 获得密钥信息
	 * 
	 * @param connectionId 连接ID
	 * @param keyName 密钥名称
	 * @return 密钥信息
	 */
	public abstract KeyInfo getKeyInfo(long connectionId, String keyName) throws HsdException;

	/**
	 * 删除密钥
	 * 
	 * @param connectionId 连接ID
	 * @param keyName 密钥名称
	 */
	public abstract void deleteKey(long connectionId, String keyName) throws HsdException;

	/**
	 * 与密钥密码设备建立会话连接
	 * 
	 * @param connectionId 连接ID
	 * @param seed 难数种子
	 */
	public abstract void startSession(long connectionId, byte[] seed) throws HsdException;

	/**
	 * <pre>
	 * 修改现有会话的认证种子
	 * 以下会话的认证种子不能被修改:
	 * 1、XPERSO会话；
	 * 2、BANK会话；
	 * 3、PARTNER会话；
	 * 4、EXTEND会话；
	 * </pre>
	 * 
	 * @param connectionId 连接ID
	 * @param role 角色
	 * @param currAuthData 当前认证种子
	 * @param newAuthData 新认证种子
	 */
	public abstract void changeSessionAuthSeed(long connectionId, int role, byte[] currAuthData, byte[] newAuthData) throws HsdException;

	/**
	 * 结束会话
	 */
	public abstract void endSession();

	/**
	 * 获得最近一次启动的软件会话角色(注意:该方法不能在多线程下使用)
	 * 
	 * @param connectionId 连接ID
	 * @return 软件会话角色
	 */
	public abstract int getCurrentSessionRole(long connectionId) throws HsdException;

	/**
	 * 获得密钥密码设备当前分区
	 * 
	 * @param connectionId 连接ID
	 * @return 当前分区ID
	 */
	public abstract int getCurrentPartition(long connectionId) throws HsdException;

	/**
	 * 选择密钥密码设备分区
	 * 
	 * @param connectionId 连接ID
	 * @param partitionId 分区ID
	 */
	public abstract void selectPartition(long connectionId, int partitionId) throws HsdException;
	
	/**
	 * 获得密钥列表
	 * @param connectionId 连接ID
	 */
	public abstract MasterIndexInfo[] getMasterIndex(long connectionId) throws HsdException;
	
	/**
	 * 启动临时SESSION会话
	 * @param connectionId 连接ID
	 * @param pin 私钥口令
	 * @throws HsdException
	 */
	public abstract void startXSession(long connectionId, ISecureString pin) throws HsdException;
	
	/**
	 * 申请一个临时SESSION会话
	 * @param connectionId 连接ID
	 * @param role 软件会话角色，有效值为：EXTEND，XAPP，XPERSO，XUSER
	 * @param timeout 会话有效期(秒数)
	 * @return 临时SESSION会话句柄
	 * @throws HsdException
	 */
	public abstract long requestXSession(long connectionId, int role, int timeout) throws HsdException;
	
	/**
	 * 获取指定参数信息
	 * @param connectionId 连接ID
	 * @param paramName 参数名称
	 * @return 参数信息
	 */
	public abstract ParameterInfo getParameterInfo(long connectionId, String paramName) throws HsdException;
	
	/**
	 * 获得参数列表
	 * @param connectionId 连接ID
	 * @return 参数列表
	 */
	public abstract List<String> getParameterList(long connectionId) throws HsdException;
	
	/**
	 * 设置密钥是否允许使用
	 * @param keyId 密钥ID
	 * @param enabled 是否允许使用
	 */
	public abstract void setKeyEnabled(long connectionId, String keyId, boolean enabled) throws HsdException;
	
	/**
	 * 申请交易会话方式
	 * @param connectionId 连接ID
	 * @param role 交易角色
	 * @param authMode 认证方式，定义在类HsdSessionRoleAuthMode中
	 * @return 交易会话申请结果
	 */
	public abstract XSessionRequestResult requestSession(long connectionId, int role, int authMode) throws HsdException;

	/**
	 * 生产流水线创建文件
	 * @param connectionId 连接ID
	 * @param filename 文件名
	 * @return 文件句柄
	 */
	public abstract IHsdFile persoCreateFile(long connectionId, String filename) throws HsdException;
	
	/**
	 * 生产工具创建文件
	 * @param connectionId 链接ID
	 * @param filename 文件名称
	 * @param partitionName 指定分区
	 * @return 文件句柄
	 */
	public abstract IHsdFile persoCreateFile(long connectionId, String filename, String partitionName) throws HsdException;

	/**
	 * 写入文件
	 * @param connectionId 连接ID
	 * @param filename 文件名
	 * @return 文件句柄
	 */
	public abstract IHsdFile persoWriteFile(long connectionId, String filename) throws HsdException;
	
	/**
	 * 写入文件
	 * @param connectionId 连接ID
	 * @param filename 文件名
	 * @param partitionName 指定分区
	 * @return 文件句柄
	 */
	public abstract IHsdFile persoWriteFile(long connectionId, String filename, String partitionName) throws HsdException;
	
	/**
	 * 生产流水线添加授权
	 * @param connectionId 连接ID
	 * @param authorizations 授权数据
	 */
	public abstract void persoAddAuthorization(long connectionId, AuthorizationInfo[] authorizations) throws HsdException;
	
	/**
	 * 修改参数
	 * @param connectionId 连接ID
	 * @param param 参数
	 */
	public abstract void setParameter(long connectionId, Parameter param) throws HsdException;
	
	/**
	 * 修改参数
	 * @param connectionId 连接ID
	 * @param param 参数
	 * @param partitionName 分区名
	 */
	public abstract void setParameter(long connectionId, Parameter param, String partitionName) throws HsdException;
	
	/**
	 * 生产工具添加参数
	 * @param connectionId 连接ID
	 * @param param 参数
	 */
	public abstract void addParameter(long connectionId, Parameter param) throws HsdException;
	
	/**
	 * 生产工具添加参数
	 * @param connectionId 连接ID
	 * @param param 参数
	 * @param partitionName 分区名
	 */
	public abstract void addParameter(long connectionId, Parameter param, String partitionName) throws HsdException;
	
	/**
	 * 生产流水线设置参数，与生产工具的persoAddParam相同
	 * @param connectionId 连接ID
	 * @param param 参数
	 */
	public abstract void persoSetParam(long connectionId, Parameter param) throws HsdException;
	
	/**
	 * 修改参数
	 * @param connectionId 连接ID
	 * @param param 参数
	 * @param partitionName 分区名
	 */
	public abstract void persoSetParam(long connectionId, Parameter param, String partitionName) throws HsdException;
	
	/**
	 * 生产流水线添加参数
	 * @param connectionId 连接ID
	 * @param param 参数
	 */
	public abstract void persoAddParam(long connectionId, Parameter param) throws HsdException;
	
	/**
	 * 生产流水线添加参数
	 * @param connectionId 连接ID
	 * @param param 参数
	 * @param partitionName 分区名
	 */
	public abstract void persoAddParam(long connectionId, Parameter param, String partitionName) throws HsdException;
	
	/**
	 * 获取指定参数信息
	 * @param connectionId 连接ID
	 * @param name 参数名称
	 */
	public abstract ParameterContent getParameter(long connectionId, String name) throws HsdException;
	
	/**
	 * 获取指定参数信息
	 * @param connectionId 连接ID
	 * @param name 参数名称
	 * @param partitionName 分区名称
	 * @return 参数
	 */
	public abstract ParameterContent getParameter(long connectionId, String name, String partitionName) throws HsdException;
	
	/**
	 * 删除参数
	 * @param connectionId 连接ID
	 * @param name 参数名称
	 * @throws HsdException
	 */
	public abstract void deleteParameter(long connectionId, String name) throws HsdException;

	/**
	 * 生产工具初始化SFS
	 * @param sfsPaths 根目录列表
	 * @param serialNo 设备序列号
	 */
	public abstract void initSfs(String[] sfsPaths, String serialNo) throws HsdException;
	
	/**
	 * 生产工具生成密钥
	 * @param connectionId 连接ID
	 * @param keyAttribute 密钥属性
	 * @param keyAuth 密钥授权数据
	 * @return 密钥ID
	 * @throws CryptoException
	 * @throws HsdException
	 */
	public abstract String persoGenKey(long connectionId, KeyAttribute keyAttribute, byte[] keyAuth) throws CryptoException, HsdException;
	
	/**
	 * 生产工具导入密钥
	 * @param connectionId 连接ID
	 * @param keyId 密钥ID
	 * @param keyAttribute 算法信息
	 * @param keyAuth 密码
	 * @param rawKeyData 密码数据
	 */
	public abstract void persoImportKey(long connectionId, String keyId, KeyAttribute keyAttribute, byte[] keyAuth, byte[] rawKeyData) throws CryptoException, HsdException;
	
	/**
	 * 生产工具生成密钥
	 * @param connectionId 连接ID
	 * @param keyId 密钥ID
	 * @param keyAttribute 算法信息
	 * @param keyAuth 密码
	 */
	public abstract void persoGenKey(long connectionId, String keyId, KeyAttribute keyAttribute, byte[] keyAuth) throws CryptoException, HsdException;
	
	/**
	 * 生产工具导入密钥
	 * @param connectionId 连接ID
	 * @param keyAttribute 算法信息
	 * @param keyAuth 密码，为空则传入null
	 * @param rawKeyData 密码数据
	 * @return 密钥ID
	 */
	public abstract String persoImportKey(long connectionId, KeyAttribute keyAttribute, byte[] keyAuth, byte[] rawKeyData) throws CryptoException, HsdException;

}
