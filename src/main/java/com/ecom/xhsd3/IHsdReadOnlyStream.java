package com.ecom.xhsd3;

/**
 * Positions and lengths are ints. read returns the number of bytes actually read, which can be
 * fewer than count. A reference of this type may point to an IHsdStream, so canWrite can still be
 * true.
 */
public interface IHsdReadOnlyStream {
	
	/**
	 * 获得流中数据的长度
	 * @return 流中数据长度
	 */
	public abstract int length();
	/**
	 * 获得流操作指针所在位置
	 * @return 当前指针所在位置
	 * @throws HsdException
	 */
	public abstract int getPosition()throws HsdException;
	
	/**
	 * 设置流操作指针位置
	 * @param position 要设置的位置
	 * @throws HsdException
	 */
	public abstract void setPosition(int position)throws HsdException;
	
	/**
	 * 获得流打开方式
	 * @return 流打开方式
	 */
	public abstract int getMode();

	/**
	 * 判断流是否可读取
	 * @return true表示可读取
	 */
	public abstract boolean canRead();
	
	/**
	 *  判断流是否可写入
	 * @return true表示可写入
	 */
	public abstract boolean canWrite();
	
	/**
	 * 读取数据
	 * @param buffer 缓存数据
	 * @param offset 缓存偏移
	 * @param count 要读取的字节数
	 * @return 返回读取到的字节数
	 * @throws HsdException
	 */
	public abstract int read(byte [] buffer, int offset, int count)throws HsdException;
	
	/**
	 * 关闭流
	 * @throws HsdException 当存在缓存数据时抛出
	 */
	public abstract void close() throws HsdException;
}
