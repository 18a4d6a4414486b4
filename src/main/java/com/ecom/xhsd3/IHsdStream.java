package com.ecom.xhsd3;

/**
 * close throws while buffered data remains, so call flush after the last write and before close.
 */
public interface IHsdStream extends IHsdReadOnlyStream{
	
	/**
	 * 写入数据
	 * @param buffer 数据缓存
	 * @param offset 缓存偏移量
	 * @param count 要写入字节数
	 * @return 写入字节数
	 * @throws HsdException
	 */
	public abstract int write(byte[] buffer, int offset, int count)throws HsdException;
	
	/**
	 * 同步数据到文件
	 * @throws HsdException
	 */
	public abstract void flush()throws HsdException;
}
