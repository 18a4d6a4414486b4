/*
 * Writes diagnostic data into files under the directory returned by MyUtility.getSdpathFile, each
 * named by genFilename as a prefix plus the first counter from 0 whose name does not exist yet,
 * with a .txt or .bin suffix. The static logData, logErrorData and logErrorStrings each create,
 * write, sync and close one file per call. An instance instead keeps one RandomAccessFile open
 * between open and close: writeBin and write(StringBuilder) go straight to the file, while
 * write(boolean,String), writeNonline and logClusters gather text in a 64K-character buffer that
 * sync flushes. open must run before any writing method, and close only syncs the file, so text
 * still in the buffer needs a sync call first.
 */
package com.midavan.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;

/**
 * 提供EdFlashTL项目中方便开发者排错的日志输出工具。<br>
 * 本类不负责代替Android提供的Log.x()类的功能，而是负责输出设备中的出错信息。
 */

public class MyLogger {
	/**
	 * Capacity of the text buffer in characters; the buffering methods keep 64 characters of
	 * headroom below it.
	 */
	private static final int m_logbufsize=1024*64;
	
	private File m_root=null;
	private File m_filePath=null;
	
	private RandomAccessFile m_random=null;
	private StringBuilder m_strbud=null;
	
	public MyLogger() throws MidavanTunnelException{
		m_root=null;
		m_filePath=null;
		m_random=null;
		m_strbud = new StringBuilder( m_logbufsize );
		
		if(m_strbud==null) 
			throw new MidavanTunnelException("MyLogger f0",-1);
	}
	
	/**
	 * 将数据输出到SD卡根目录下的新文件中
	 * 
	 * @param pbdata 待输出的信息输出的buffer区域
	 * @param len 输出的数据长度
	 * @param prefixname 输出文件的名称前缀
	 * @return 当输出信息成功后返回true；<br>
	 * 			否则返回false
	 */
	public static boolean logData(byte[] pbdata,int len,String prefixname ){
		// Returns false without creating a file for a null buffer, zero length or empty prefix.
		if(pbdata==null ||  len==0 || prefixname.length()==0 )
			return false;
		
		boolean iscreateok=false;
		boolean isexist=true;
		String namestr="";
		
		try{
			File root= MyUtility.getSdpathFile(), filePath;
			//只有在SD卡是可写的情况下才能进行生成文件操作
			if(root.canWrite()){
				// Repeats while the chosen .bin name exists; genFilename already skips existing
				// names, so this usually runs once.
				do{
					filePath=new File(root, namestr);
					namestr=genFilename(prefixname, false, root, filePath);
					filePath=new File(root, namestr);
					isexist=filePath.exists();
				}while(isexist && iscreateok!=true);
				
				//一旦创建成功，后续程序不会对该文件进行move或者rename
				RandomAccessFile currRfileRandomFile=new RandomAccessFile(filePath, "rw");
				try{
				currRfileRandomFile.write(pbdata, 0, len);
				
				//确保数据被正常写入
				currRfileRandomFile.getFD().sync();
				}finally{
					currRfileRandomFile.close();
				}
				
				// Set only after the write, sync and close succeed; any exception on the way is
				// swallowed and the method returns false.
				iscreateok=true;
			}
			
		}catch (SyncFailedException e) {
		}catch (IOException e) {
		}catch(Exception e){
		}
		
		return iscreateok;
	}
	
	
	/**
	 * 在SD卡根目录下创建名称以filename开头的文件，用于存储byte[]数据。
	 * <li>如果创建过程中出现异常或者失败，<b>将抛出异常</b>。</li>
	 * 
	 * @param pbdata	待输出的数据
	 * @param len		待输出的数据长度
	 * @param filename	输出文件名称
	 * 
	 * @throws MidavanTunnelException 抛出异常用于判断哪个函数调用失败。
	 */
	public static void logErrorData(byte[] pbdata,int len,String filename)
		throws MidavanTunnelException{
		if(pbdata==null || len==0 || filename.length()==0){
			throw new MidavanTunnelException("argu invalid",-1);
		}
		
		boolean iscreateok=false;
		boolean isexist=true;
		int filenamecnt=0;
		try{
			File root=MyUtility.getSdpathFile(), filePath;
			//只有在SD卡是可写的情况下才能进行生成文件操作
			if(root.canWrite()){
				// Each pass appends the counter to the previous name rather than to the original,
				// so with 'err' as the argument and err0 taken the names tried are err0, then
				// err01, err012 and so on, stopping at the first that does not exist; no suffix is
				// added.
				do{
					String namestr=filename+Integer.toString(filenamecnt++);
					filename=new String( namestr.getBytes("UTF-8"),"UTF-8");
					
					filePath=new File(root, filename);
					iscreateok=filePath.exists();
				}while(iscreateok && isexist);
				
				RandomAccessFile currRfileRandomFile=new RandomAccessFile(filePath, "rw");
				try{
				currRfileRandomFile.write(pbdata, 0, len);

				//确保数据被正常写入
				currRfileRandomFile.getFD().sync();
				}finally{
					currRfileRandomFile.close();
				}
			}else{
				// Caught by the last catch below and rethrown wrapped, so callers see this message
				// prefixed with 'logErrorData '.
				throw new MidavanTunnelException("logErrorData canWrite() fail ",0);
			}
		}catch (SyncFailedException e) {
			throw new MidavanTunnelException("logErrorData "+e.toString(),0);
		}catch (IOException e) {
			throw new MidavanTunnelException("logErrorData "+e.toString(),0);
		}catch(Exception e){
			throw new MidavanTunnelException("logErrorData "+e.toString(),0);
		}
	}
	
	/**
	 * 写入Error类型用的字符串数据
	 * 	filename产生
	 * 
	 * @param stringdata
	 * @param prefixname
	 */
	public static void logErrorStrings(String stringdata,String prefixname){
		if(prefixname.length()==0){
			return;
		}
		
		try{
		File root=MyUtility.getSdpathFile(), filePath;
			//只有在SD卡是可写的情况下才能进行生成文件操作
			if(root.canWrite()){
				//新的命名规则，以txt结尾
				filePath=new File(root, prefixname);
				//生成新的文件名称
				String namestr=genFilename(prefixname, true, root, filePath);
				//用新创建的文件名称替换
				filePath=new File(root, namestr);
				
				RandomAccessFile currRfileRandomFile=new RandomAccessFile(filePath, "rw");
				try{
				// writeBytes writes only the low eight bits of each char, one byte per character.
				currRfileRandomFile.writeBytes(stringdata);

				//确保数据被正常写入
				currRfileRandomFile.getFD().sync();
				}finally{
				//使用结束，需要关闭文件
				currRfileRandomFile.close();
				}
			}else{
				// Caught by the last catch below, so an unwritable root ends the method silently
				// like every other failure.
				throw new MidavanTunnelException("logErrorData canWrite() fail ",0);
			}
		}catch (SyncFailedException e) {
		}catch (IOException e) {
		}catch(Exception e){
		}
	}
	
	/**
	 * 只支持文件创建，写读，寻址，关闭；sync在写之后调用
	 * 
	 * @param prefixname
	 * @throws Exception
	 */
	public void open(String prefixname) throws Exception{
		m_root=MyUtility.getSdpathFile();
		
		//生成新的文件名称
		String namestr=genFilename(prefixname, true, m_root, m_filePath);
		//用新创建的文件名称替换
		m_filePath=new File(m_root, namestr);
		
		// genFilename returns an unused name, so the file is normally created here; if creation
		// leaves no file the open fails.
		if(m_filePath.exists()==false){
			m_filePath.createNewFile();
			if(m_filePath.exists()==false)
				throw new MidavanTunnelException("log open f1",0);
		}
		
		m_random=new RandomAccessFile(m_filePath, "rw");
		
		if(m_random==null) 
			throw new MidavanTunnelException("log open f0",0);
	}
	
	/**
	 * Same as open(String) but istxt picks the .txt or .bin suffix; BitArray.logBinary passes
	 * false.
	 */
	public void open(String prefixname,boolean istxt) throws Exception{
		m_root=MyUtility.getSdpathFile();
		
		//生成新的文件名称
		String namestr=genFilename(prefixname, istxt, m_root,  m_filePath);
		//用新创建的文件名称替换
		m_filePath=new File(m_root, namestr);
		
		if(m_filePath.exists()==false){
			m_filePath.createNewFile();
			if(m_filePath.exists()==false)
				throw new MidavanTunnelException("log open f1",0);
		}
		
		m_random=new RandomAccessFile(m_filePath, "rw");
		
		if(m_random==null) 
			throw new MidavanTunnelException("log open f0",0);
	}
	
	/**
	 * 关闭当前文件
	 */
	public void close() throws Exception{
		// Only the file is synced; characters still in m_strbud are not written, and a second
		// close does nothing because m_random is reset to null.
		if(m_random!=null){
			m_random.getFD().sync();
			
			m_random.close();
			m_random=null;
		}
	}
	
	/**
	 * 写入二进制形式的数据
	 * 
	 * @param pbdata
	 * @param objbuf_offset
	 * @param len
	 * @throws Exception
	 */
	public void writeBin(byte[] pbdata,int objbuf_offset,int len) throws Exception{
		// Every call syncs after writing, so each block reaches the device before the method
		// returns.
		if(pbdata==null || len==0)
			throw new MidavanTunnelException("log writeBin f0",0);
		
		try{
			m_random.write(pbdata, objbuf_offset, len);
			m_random.getFD().sync();
		}catch(Exception ex){
			throw new MidavanTunnelException("log writeBin f1 "+ex.toString()+" "+"\n",0);
		}
	}
	
	/**
	 * 附加换行符后写入文件，并清空传入的StringBuilder
	 * 
	 * @param stringdata
	 * @throws Exception
	 */
	public void write(StringBuilder stringdata) throws Exception{
		// An empty builder is rejected; on success the newline and text are written and the
		// caller's builder is emptied for reuse, which BitArray.logdata relies on.
		if(stringdata.length()==0)
			throw new MidavanTunnelException("log write f0",0);
		
		stringdata.append("\n");
		String tmp=stringdata.toString();
		try{
			m_random.writeBytes( tmp );
			m_random.getFD().sync();
			
			int tmplen=stringdata.length();
			stringdata.delete(0, tmplen);
		}catch(Exception ex){
			throw new MidavanTunnelException("log write f1 "+ex.toString()+" "+"\n",0);
		}
	}

	/**
	 * 将string附加到内部用缓冲区中
	 * 使用的是本类成员的缓冲区
	 * ok->keep to true
	 * 
	 * @param strdata
	 * @throws MidavanTunnelException 
	 */
	public void write(boolean needsync,String strdata) throws Exception{
		int tmplen=0;
		
		if(m_strbud==null){
			throw new MidavanTunnelException("log write f1",0);
		}
		
		// Buffers while the text plus 64 characters of headroom fits in 64K and no sync is asked
		// for; otherwise the text is appended anyway and the whole buffer, this line included, is
		// written and cleared.
		if( (m_strbud.length()+strdata.length()+64<=m_logbufsize) && needsync==false ){
			//如果总的字符数量也没有超出log-buf,且是无需立即同步的情况，使用本类的buffer
			m_strbud.append( strdata );
			//需要手动换行
			m_strbud.append("\n");
		}else{
			m_strbud.append( strdata );
			//需要手动换行
			m_strbud.append("\n");
			//超出了，或者明确需要某些即时的同步操作
			try{
				m_random.writeBytes( m_strbud.toString() );
				
				m_random.getFD().sync();
				
				//用结束的字符数量清空log-buf
				tmplen=m_strbud.length();
				m_strbud.delete(0, tmplen);
			}catch(Exception ex){
				throw new MidavanTunnelException("log write f2 "+ex.toString()+" "+"\n",0);
			}
		}
	}
	
	/**
	 * 将string附加到内部用缓冲区中，不附加换行符
	 * 使用的是本类成员的缓冲区
	 * ok->keep to true
	 * 
	 * @param strdata
	 * @throws MidavanTunnelException 
	 */
	public void writeNonline(boolean needsync,String strdata) throws Exception{
		if(m_strbud==null){
			throw new MidavanTunnelException("log writeNonline f1",0);
		}
		
		// Same rule as write(boolean,String) but without a newline; the flush goes through sync().
		if( (m_strbud.length()+strdata.length()+64<=m_logbufsize) && needsync==false ){
			//如果总的字符数量也没有超出log-buf,且是无需立即同步的情况，使用本类的buffer
			m_strbud.append( strdata );
		}else{
			m_strbud.append( strdata );
			
			sync();
		}
	}

	public void seek(long pos) throws Exception{
		long filePointer;
		
		if(0>pos)
			throw new MidavanTunnelException("f-1 log seek ",0);
		
		try{
			m_random.seek(pos);
			
			filePointer = m_random.getFilePointer();
		}catch(Exception ex){
			throw new MidavanTunnelException("f0 log seek "+ex.toString()+" "+"\n ",0);
		}
		
		// Confirms the file pointer actually moved to pos.
		if(filePointer != pos)
			throw new MidavanTunnelException("f1 log seek ",0);
	}
	
	
	/**
	 * 生成不与已有文件重名的文件名称，出错时返回空字符串
	 * 
	 * @param prefixname
	 * @param istxt
	 * @param root
	 * @param filePath
	 * @return
	 */
	private static String genFilename(String prefixname,boolean istxt,File root,File filePath){
		boolean isexist=true;
		String namestr="",tmpstr="";
		
		int filenamecnt=0;
		// The counter starts at 0 on every call: prefix 'bits' with bits0.txt present and
		// bits1.txt absent returns 'bits1.txt'. Any exception ends the search with an empty
		// string.
		do{
			try {
				if(istxt==true){
					namestr=prefixname+Integer.toString(filenamecnt)+".txt";
					tmpstr=new String( namestr.getBytes("UTF-8"),"UTF-8");
					
					filenamecnt++;
					
					filePath=new File(root, tmpstr);
				}else{
					namestr=prefixname+Integer.toString(filenamecnt)+".bin";
					tmpstr=new String( namestr.getBytes("UTF-8"),"UTF-8");
					
					filenamecnt++;
					
					filePath=new File(root, tmpstr);
				}
				isexist=filePath.exists();
			} catch (Exception e) {
				return "";
			}
		}while(isexist );
		
		return tmpstr;
	}
	
	/**
	 * 将缓冲区内容写入文件并清空缓冲区
	 * 
	 */
	public void sync() throws MidavanTunnelException{
		int tmplen=0;
		
		//超出了，或者明确需要某些即时的同步操作
		try{
			// Writes the whole buffer even when it is empty; the buffer is cleared only after the
			// write and sync succeed, so a failure leaves the text in place.
			m_random.writeBytes( m_strbud.toString() );
			m_random.getFD().sync();
		}catch(Exception ex){
			throw new MidavanTunnelException("logClusters.sync f1 "+ex.toString()+" "+"\n",0);
		}
		
		tmplen=m_strbud.length();
		//用结束的字符数量清空log-buf
		m_strbud.delete(0, tmplen);
	}
	
	/**
	 * 输出簇列表以及与之冲突的簇列表
	 * 
	 * @param padfclus
	 * @param pcollide
	 * @throws Exception 
	 */
	public void logClusters(int[] padfclus,int[] pcollide) throws Exception{
		String tmpstr;
		
		if(padfclus==null || m_strbud==null){
			throw new MidavanTunnelException("logClusters f1",0);
		}
		
		//以簇为基本单位
		for (int k = 0; k < padfclus.length; k++) {
			// Each entry shows the cluster number and that number divided by 2048, e.g. 5000
			// prints [#5000@2].
			tmpstr=String.format("[#%d@%d]",padfclus[k],padfclus[k]/2048 );
			
			// Flushes before appending when the entry would break the 64-character headroom, so
			// the buffer stays within the limit.
			if( m_strbud.length()+tmpstr.length()+64 > m_logbufsize ){
				sync();
				
				m_strbud.append( tmpstr );
			}else{
				m_strbud.append( tmpstr );
			}
		}
		
		m_strbud.append( "\n" );
		// The cluster list is written out before the collision list starts, so the two lists never
		// share a flush.
		sync();
		
		//针对collision 部分的log
		m_strbud.append( "\n collision with \n" );
		
		for (int k = 0; k < pcollide.length; k++) {
			tmpstr=String.format("[*%d@%d]",pcollide[k],pcollide[k]/2048 );
			
			// Here the entry is appended before the flush, using part of the 64-character
			// headroom.
			if( m_strbud.length()+tmpstr.length()+64 > m_logbufsize ){
				m_strbud.append( tmpstr );
				
				sync();
			}else{
				m_strbud.append( tmpstr );
			}
		}
		m_strbud.append( "\n" );
		//有可能跳出上面的循环之后，需要将最后一部分字符串写入文件
		sync();
	}
	
	/**
	 * 打印文件簇列表
	 * 
	 * @param pclus
	 * @return
	 */
	public static String fileClusterString(int[] pclus) throws Exception{
		if(pclus==null) throw new MidavanTunnelException("fileClusterString f0",0);
		
		StringBuilder strbuf=new StringBuilder( m_logbufsize );
		if(strbuf==null) throw new MidavanTunnelException("fileClusterString f1",-1);
		
		for (int k = 0; k < pclus.length; k++) {
			String tmpstr=String.format("[#%d@%d]",pclus[k],pclus[k]/2048 );
			
			// There is no file to flush to here, so a list too long for the 64K buffer throws
			// instead.
			if( strbuf.length()+tmpstr.length()+64 > m_logbufsize ){
				throw new MidavanTunnelException("fileClusterString short buffer f2",-1);
				
			}else{
				strbuf.append( tmpstr );
			}
		}
		
		strbuf.append( "\n" );
		
		return strbuf.toString();
	}
	
}
