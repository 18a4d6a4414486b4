/*
 * Whole-file operations on paths that each method turns into a File through getFile: streaming a
 * file out to a caller's stream, filling a file from a caller's stream, deleting it, and reading
 * its size and modification time. Every method except writeFile raises IOException for a null or
 * blank name before touching the file.
 */
package com.android.file;

import com.android.util.FieldRegular;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public class FileAccessM 
{

	/**
	 * Bit flags; READ_WRITE combines both into 0x03.
	 */
	public static final int READ = 0x01;
	public static final int WRITE = 0x02;
	public static final int READ_WRITE = READ | WRITE;
	
	public FileAccessM() 
	{
		
	}

	
	/**
	 * 读取文件
	 * @param filename	在存储设备上的文件路径，可以使用绝对路径，也可以使用相对路径
	 * @param destStrm	数据目标流
	 * @return	返回文件长度
	 * @throws IOException
	 */
	public long readFile(String filename, OutputStream destStrm) throws IOException
	{
		if (filename == null || filename.trim().equals(""))
			throw new IOException("filename is null");
		if (destStrm == null)
			throw new IOException("destStrm is null");
		FileInputStream fis = null;
		long fileSize = 0;
		try
		{
			File file = getFile(filename);

			if (!file.exists())
			{
				throw new IOException("file is not exist");
			}
			fis = new FileInputStream(file);			
			byte[] buf = new byte[4096];
			// Copies in 4096-byte chunks until read reports end of stream (-1) and counts the
			// bytes to return. fis is closed in the finally block, while destStrm stays open for
			// the caller.
			while (true)
			{
				int count = fis.read(buf);
				if (count <= 0)
					break;
				destStrm.write(buf, 0, count);
				fileSize += count;
			}
		}
		finally 
		{
			if (fis != null)
			{
				fis.close();
			}
		}
		return fileSize;
	}

	/**
	 * 把数据写入文件
	 * @param srcStrm	数据源
	 * @param filename	在存储设备上的文件路径，可以使用绝对路径，也可以使用相对路径
	 * @return	返回文件长度
	 * @throws IOException
	 */
	public long writeFile(InputStream srcStrm, String filename) throws IOException
	{
		if (srcStrm == null)
			throw new IOException("srcStrm is null");
		FileOutputStream fos = null;
		long fileSize = 0;
		try
		{
			File file=getFile(filename);
			// FileOutputStream truncates an existing file, so the result holds only the bytes read
			// from srcStrm. srcStrm itself is not closed here.
			if(!file.exists())
			{
				file.createNewFile();
			}
			
			fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			while (true)
			{
				int count = srcStrm.read(buf);
				if (count <= 0)
					break;
				fos.write(buf, 0, count);
				fileSize += count;
			}
		}
		finally
		{
			if (fos != null)
			{
				fos.close();
			}
		}
		return fileSize;
	}
	
	/**
	 * 删除文件
	 * @param filename	在存储设备上的文件路径，可以使用绝对路径，也可以使用相对路径
	 * @return	删除成功返回true，否则返回false
	 * @throws IOException
	 */
	public boolean deleteFile(String filename) throws IOException
	{
		if (filename == null || filename.trim().equals(""))
			throw new IOException("filename is null");
		
		File file = getFile(filename);
		// A missing file gives false rather than an exception, unlike getModifiedTime and
		// getLength.
		if (!file.exists())
		{
			return false;
		}
		else
		{
			return file.delete();
		}
	}
	

	
	/**
	 * 取得文件的修改时间
	 * @param filename	在存储设备上的文件路径，可以使用绝对路径，也可以使用相对路径
	 * @return	返回文件的修改时间
	 * @throws IOException
	 */
	public String getModifiedTime(String filename) throws IOException
	{
		if (filename == null || filename.trim().equals(""))
			throw new IOException("filename is null");
		
		File file = getFile(filename);
		if (!file.exists())
		{
			throw new IOException("file is not exist");
		}
		else
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(file.lastModified()));
			// lastModified is in epoch milliseconds and is wrapped in a Calendar so it goes
			// through the same formatDate pattern 6 that the activities use for their time
			// strings.
			return FieldRegular.formatDate(cal, 6);
		}
	}
	
	/**
	 * 取得文件大小
	 * @param filename	在存储设备上的文件路径，可以使用绝对路径，也可以使用相对路径
	 * @return	返回文件大小，单位字节
	 * @throws IOException
	 */
	public long getLength(String filename) throws IOException
	{
		if (filename == null || filename.trim().equals(""))
			throw new IOException("filename is null");
		
		File file = getFile(filename);
		if (!file.exists())
		{
			throw new IOException("file is not exist");
		}
		else
		{
			return file.length();
		}
	}	
	
	
	/**
	 * Relative names resolve against the process's working directory. The method is protected and
	 * not final, so a subclass can override it to resolve names differently.
	 */
	protected File getFile(String filename) throws IOException
	{
		File file;
		file=new File(filename);
		return file;
	}
}
