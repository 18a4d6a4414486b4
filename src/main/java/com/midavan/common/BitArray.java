/*
 * Stores a fixed number of bits packed eight per byte, lowest bit of each byte first, and offers
 * set, reset and get by index plus bulk setting of the leading bits. logdata and logBinary dump
 * the bits through a MyLogger: the first as text lines of '0' and '1' characters, the second as
 * the raw packed bytes, each opening a new file, writing and closing it in one call.
 */
package com.midavan.common;

/**
 * 定长正整数型BitArray，用以存储使用OR方式存储的Bit值
 * 
 * 
 */

public class BitArray {
	private int m_length;
	private byte[] m_pbits;
	
	/**
	 * 创建指定的Bits集合，全部Bit值为false(初始状态)
	 * 
	 * @param length
	 */
	public BitArray(int length){
		m_length = length;

		if(m_length < 1 ) 
			throw new RuntimeException("Can't create ZERO length array !");

		// Rounds up to whole bytes: length 10 gives (10-1)/8+1 = 2 bytes, length 8 gives 1.
		m_pbits = new byte[(m_length-1)/8+1];
		
		for (int i = 0; i < m_pbits.length; i++) {
			m_pbits[i]=0;
		}
	}
	
	/**
	 * 清空所有Bit值，然后将前value个Bit置为1；如果value为0则全部清零
	 * 
	 * @param value 需要预先置位的Bit数量
	 */
	public void clear(int value){
		for (int i = 0; i < m_pbits.length; i++) {
			m_pbits[i]=0;
		}
		
		initial(value);
	}
	
	/**
	 * Only sets bits and never clears any; a value larger than the length throws
	 * IndexOutOfBoundsException at index length, leaving the earlier bits set.
	 */
	public void initial(int value){
		for (int i = 0; i < value; i++) {
			set(i);
		}
	}
	
	/**
	 * 设置指定bitindex值为true
	 * 
	 * @param bitindex
	 */
	public void set(int bitindex){
		if(bitindex >= m_length) throw new IndexOutOfBoundsException();
		// Index 10 selects byte 1 and mask 1<<2 = 0x04.
		m_pbits[bitindex/8] |= (1<<(bitindex%8));
	}
	
	/**
	 * 设置指定bitindex值为false
	 * 
	 * @param bitindex
	 */
	public void reset(int bitindex){
		if(bitindex >= m_length) throw new IndexOutOfBoundsException();
		m_pbits[bitindex/8] &= ~(1<<(bitindex%8));
	}
	
	/**
	 * 获得当前bitindex指定的数值
	 * 
	 * @param bitindex
	 * @return true-该Bit位为1<br>false-该Bit位为0
	 */
	public boolean get(int bitindex){
		if(bitindex >= m_length) 
			throw new IndexOutOfBoundsException();
		
		// Both operands are promoted to int with sign extension, so for bit 7 the mask -128 still
		// equals the masked value of a byte that has that bit set.
		byte tmp = (byte)(1<<(bitindex%8));
		if((m_pbits[bitindex/8] & tmp) != tmp) return false;
		return true;
	}
	
	/**
	 * 返回当前指定bitindex的值
	 * 
	 * @param bitindex
	 * @return
	 */
	public boolean isSet(int bitindex){
		return get(bitindex);
	}
	
	/**
	 * @return  返回当前BitArray的长度
	 */
	public int length(){
		return m_length;
	}
	
	/**
	 * 将当前的BitArray根据解析，按照'0'和'1'逐个写入文件
	 * 
	 * @param name 写入的文件的名称前缀，本方法会重命名文件以避免多次写入时重写
	 * @param loglen 是否指定写入的Bits长度
	 * @throws RuntimeException 用以封装底层异常输出
	 */
	public void logdata(String name,int loglen) throws RuntimeException{
		try{
			MyLogger clulog=new MyLogger();
			if(clulog==null) throw new RuntimeException("BitArray.logdata f0");
			
			int len;
			//是否使用指定的长度
			if(loglen!=0) len = Math.min(m_length, loglen);
			else{
				len = m_length;
			}
			
			//处理重命名
			String tmpname=MyUtility.genUniqueFilename(name );
			//打开文件
			clulog.open(tmpname);
			try{
			
			StringBuilder builder=new StringBuilder(512);
			//逐条写入"1"|"0"
			for (int i = 0; i < len; i++) {
				builder.append(get(i)?"1":"0");
				
				// write appends a newline and empties the builder, so each file line holds 64
				// characters; 70 bits give one line of 64 and a trailing line of 6.
				if(builder.length()>=64){
					clulog.write( builder );
				}
			}
			
			//写入剩余不足一行的部分
			if(builder.length()>0){
				clulog.write( builder );
			}
			
			}finally{
				clulog.close();
			}
		}catch(Exception e){
			throw new RuntimeException("BitArray.logdata f1");
		}
	}
	
	/***
	 * 将当前的BitArray的中的内容输出到文件中
	 * 
	 * @param name 写入的文件的名称前缀，本方法会重命名文件以避免多次写入时重写
	 * @param logbitlen 是否指定写入的Bits长度
	 * @throws RuntimeException 用以封装底层异常输出
	 */
	public void logBinary(String name,int logbitlen) throws RuntimeException{
		try{
			MyLogger clulog=new MyLogger();
			if(clulog==null) throw new RuntimeException("BitArray.logBinary f0");
			
			int len=m_length;
			
			//是否使用指定的长度
			if(logbitlen!=0) len = Math.min(m_length, logbitlen);
			// Converts the bit count to whole bytes, so the last byte may carry bits past
			// logbitlen: 20 bits write 3 bytes.
			len = (len-1)/8+1;
			
			//处理重命名
			String tmpname=MyUtility.genUniqueFilename(name );
			//打开文件(以二进制模式)
			clulog.open(tmpname,false);
			try{
			
			clulog.writeBin(m_pbits, 0, len);
			
			}finally{
				clulog.close();
			}
		}catch(Exception e){
			throw new RuntimeException("BitArray.logBinary f1");
		}
	}
	
}
