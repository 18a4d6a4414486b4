/*
 * A writable file handle that adds a read-write stream to the read-only file operations.
 */
package com.ecom.xhsd3;

public interface IHsdFile extends IHsdReadOnlyFile{
	
	/**
	 * 打开对该文件的写流
	 * @return 可读写流
	 */
	public abstract IHsdStream openStream() throws HsdException;
	
}
