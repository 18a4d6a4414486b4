package ecom.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Writes text to one file and reads it back, keeping at most one open output stream and one open
 * input stream per instance. write and writeLn open the output on first use and keep it open
 * across calls. The first open after construction or closeLogger deletes and recreates the file,
 * so earlier content is discarded. getAsString opens its own input on the same path, reads to the
 * end and closes it again. All stream state is guarded by the instance lock.
 */
public class FileLogger implements ILogger{

	/**
	 * Always equal to url; setFullPathName sets both together.
	 */
	private String fullPathName;
	private String url;
	/**
	 * Cached file handles, one per mode; the close methods null them so the next open builds a new
	 * one.
	 */
	private File fconnW = null;
	private File fconnR = null;
	private OutputStream outs = null;
	private InputStream ins = null;
	
	/**
	 * Charset used to encode writes and decode getAsString; set to an empty string once a write
	 * finds it unsupported.
	 */
	private String encoding = "utf-8";
	/**
	 * Set only by the two-argument constructor and stored as given; null after the one-argument
	 * constructor.
	 */
	private String path;
	private String name;
	public FileLogger(String fullPathName){
		setFullPathName(fullPathName);		
	}
	
	public FileLogger(String path, String name){
		// A slash is added only when name is non-empty, so ("logs", "a.txt") becomes "logs/a.txt",
		// then "/logs/a.txt" in setFullPathName.
		if (name!=null && name.length()>0){
			if (!path.endsWith("/"))
				path+="/";
		}
		this.path = path;
		this.name = name;
		setFullPathName(path + name);	
	}
	
	protected synchronized File getConnection(boolean writemode)
		throws IOException {
		if (writemode) {
			if (fconnW == null) {
				fconnW = new File(url);
				// Deleting and recreating the file on the first write-mode call means each output
				// session starts from an empty file.
				if (fconnW.exists())
					fconnW.delete();
				fconnW.createNewFile();
	            
			}
			return fconnW;
		} else {
			if (fconnR == null) {
				fconnR = new File(url);
			}
			return fconnR;
		}
	}

	protected synchronized OutputStream openOutput() throws IOException {
		if (outs == null) {
			File F = getConnection(true);
			outs = new FileOutputStream(F);
		}
		return outs;
	}

	protected synchronized void closeOutput() throws IOException {
		if (outs != null) {
			outs.flush();
			outs.close();
			outs = null;
		}
		// Clearing the handle makes the next openOutput go through getConnection again, which
		// deletes the file and so drops all text written before closeLogger.
		if (fconnW != null) {
			fconnW = null;
		}
	}

	protected synchronized InputStream openInput() throws IOException  {
		if (ins == null) {
			File F = getConnection(false);
			ins = new FileInputStream(F);
		}
		return ins;
	}

	protected synchronized void closeInput() throws IOException {
		if (ins != null) {
			ins.close();
			ins = null;
		}
		if (fconnR != null) {
			fconnR = null;
		}
	}

	public synchronized void closeLogger() throws IOException {
		this.closeInput();
		this.closeOutput();
	}

	public synchronized void flush() throws IOException {
		if (outs != null)
			outs.flush();
	}

	/**
	 * Each call reuses the open output stream and appends msg encoded with the current encoding,
	 * or the platform default when encoding is null or empty.
	 */
	public synchronized void write(String msg)
		throws IOException {
		OutputStream F = this.openOutput();
		if (encoding==null || encoding.length()==0)
			F.write(msg.getBytes());
		else{
			try{
				F.write(msg.getBytes(encoding));	
			}catch(UnsupportedEncodingException e){
				F.write(msg.getBytes());
				encoding = "";
			}
		}
		// Flushing after every write puts the text in the file before any later getAsString reads
		// it.
		F.flush();		
	}

	public synchronized void writeLn(String msg)
		throws IOException {    
		write(msg + "\n");
	}

	/**
	 * The encoding argument is not used; the returned stream is the shared input, which stays open
	 * until closeLogger.
	 */
	public synchronized InputStream getAsStream(String encoding) throws Exception {		
		return this.openInput();
	}

	public synchronized String getAsString() throws Exception {
		byte[] buf = new byte[1024];
        
        InputStream dis = this.openInput();
		// available() only sizes the initial buffer; the loop below grows it as needed.
		ByteArrayOutputStream  bais = new ByteArrayOutputStream(dis.available());
		try{
            int readed = 0;
			while(true){
				readed = dis.read(buf);
				if (readed>0) bais.write(buf, 0, readed);
				// Only end of stream (-1) ends the loop; a read of zero bytes is skipped and
				// reading continues.
				if (readed<0) break;
			}
			return new String(bais.toByteArray(), encoding);
		}finally{
			bais.close();
			// Closing the input in finally means each call reads the file again from the start.
			this.closeInput();
		}

	}

	protected synchronized void setFullPathName(String fullPathName){
		// Any path without a leading slash gets one, e.g. "logs/a.txt" becomes "/logs/a.txt".
		if (!fullPathName.startsWith("/")) {
			fullPathName = "/" + fullPathName;
		}
		this.fullPathName = fullPathName;
		this.url = fullPathName;
	}
	public synchronized String getFullPathName(){
		return fullPathName;
	}
	public synchronized String getUrl(){
		return url;
	}

	public synchronized void setEncoding(String encoding){
		this.encoding = encoding;
	}

	public String getEncoding(){
		return encoding;
	}

	public String getPath() {
		return path;
	}
	public String getName() {
		return name;
	}

}
