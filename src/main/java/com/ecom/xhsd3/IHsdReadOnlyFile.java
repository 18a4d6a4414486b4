package com.ecom.xhsd3;

import java.util.Date;

/**
 * Every accessor declares HsdException, so even getFilename can fail. getFileSize returns an int,
 * while FileInfo holds a long. disconnect closes open files, but close releases this handle
 * earlier.
 */
public interface IHsdReadOnlyFile {

	/**
	 * 查看文件是否存在
	 * 
	 * @return true表示文件存在，否则表示不存在。
	 */
	public abstract boolean isExists() throws HsdException;

	/**
	 * 获得当前文件的名称
	 * 
	 * @return 文件名称信息
	 */
	public abstract String getFilename() throws HsdException;

	/**
	 * 获得当前文件的分区ID
	 * 
	 * @return 文件所在分区ID
	 */
	public abstract int getPartitionId() throws HsdException;

	/**
	 * 获得当前文件的长度
	 * 
	 * @return 文件长度
	 */
	public abstract int getFileSize() throws HsdException;

	/**
	 * 获得当前文件的最后修改时间
	 * 
	 * @return 文件最后修改时间
	 */
	public abstract Date getModifiedTime() throws HsdException;

	/**
	 * 打开对该文件的只读流
	 * 
	 * @return 只读的流对象
	 */
	public abstract IHsdReadOnlyStream openReadStream() throws HsdException;

	/**
	 * 查看文件是否加密
	 * 
	 * @return true表示文件已加密
	 */
	public abstract boolean isEncrypted() throws HsdException;
	
	/**
	 * 关闭文件句柄
	 */
	public abstract void close() throws HsdException;
}
