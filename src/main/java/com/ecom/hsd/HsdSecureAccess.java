/*
 * Implements whole-file and offset-based copying between caller streams and device files on top of
 * the abstract openFile, leaving sessions, crypto, keys and storage queries to subclasses. Each
 * file method opens an IHsdFile, rejects a null result with ERR_INTERNAL_IO_EXCEPTION and checks
 * existence; the copy methods then open an IHsdStream and move data in BUFFER_SIZE chunks until
 * read returns a negative count. Stream and file are closed in finally blocks, stream first, so an
 * exception while copying still releases both.
 */
package com.ecom.hsd;

import com.ecom.xhsd3.HsdException;

import com.ecom.crypto.CryptoException;
import com.ecom.crypto.ISecureString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public abstract class HsdSecureAccess implements IHsdCryptoSession, IHsdSecureAccess {
	/**
	 * Error codes are offsets from 1000: ERR_INTERNAL_IO_EXCEPTION is 1001, ERR_FILE_NOT_EXISTS is
	 * 1002, and CUSTOMER_ERR_CODE_BASE is 10000.
	 */
	public static final int              DEFAULT_ERR_CODE_BASE 		= 1000;
	public static final int              CUSTOMER_ERR_CODE_BASE 		= DEFAULT_ERR_CODE_BASE + 9000;

	public static final int              ERR_INTERNAL_IO_EXCEPTION 		= DEFAULT_ERR_CODE_BASE + 1;
	public static final int            	ERR_FILE_NOT_EXISTS             = DEFAULT_ERR_CODE_BASE + 2;

	/**
	 * Chunk size for every copy loop, 24576 bytes; it is static and not final, so changing it
	 * affects all instances and every later copy.
	 */
	public static int            BUFFER_SIZE			            = 24 * 1024;

    /**
     * Copies the whole file into destStrm and returns the byte count; a 50000-byte file moves in
     * chunks of 24576, 24576 and 848.
     */
    public int readFile(String filename, OutputStream destStrm) throws HsdException
    {
        	IHsdFile file = openFile(filename);
        	
            if (file == null)
                throw new HsdException(ERR_INTERNAL_IO_EXCEPTION, "NullException: File object is null");

            if (!file.isExists())
            {
                // The file is closed here because this throw happens before the try whose finally
                // would otherwise close it.
                file.close();
                throw new HsdException(ERR_FILE_NOT_EXISTS, "File "+ filename +" is not exists.");
            }

            IHsdStream srcStrm = file.openStream(IHsdFile.READ);
            
            int totalReaded = 0; 
            try
            {
            	byte[] buf = new byte[BUFFER_SIZE];
            	int readed;
            	// A zero-byte read keeps the loop going; only a negative result ends the copy, so
            	// the stream has to report end of data that way.
            	do{
                    readed = srcStrm.read(buf, 0, buf.length);
                    if (readed > 0)
                    {
                        try{
                            destStrm.write(buf, 0, readed);
                            totalReaded += readed;
                        }catch (IOException e) {
                        	// Destination IOExceptions are rethrown as HsdException so callers
                        	// only handle the device exception type.
                        	throw new HsdException(ERR_INTERNAL_IO_EXCEPTION, "Stream write error.");
                        }
                    }
            	}while(readed >= 0);
            }
            finally
            {
                srcStrm.close();
                file.close();
            }
            return totalReaded;
    }
    
    /**
     * Replaces the file: an existing one is deleted and then recreated before any data is written;
     * returns the bytes read from srcStrm.
     */
    public int writeFile(InputStream srcStrm, String filename) throws HsdException
    {
    	IHsdFile file = openFile(filename);

	    if (file == null)
	        throw new HsdException(ERR_INTERNAL_IO_EXCEPTION, "NullException: File object is null");
	
	    if (file.isExists())
	            file.delete();
	
	    file.create();
	    IHsdStream destStrm = file.openStream(IHsdFile.WRITE);
	
	    int totalWrited = 0;
	    try{
	    	byte[] buf = new byte[BUFFER_SIZE];
	    	int readed ;
	    	do{
	    		try{
	            	readed = srcStrm.read(buf, 0, buf.length);
	            }catch (IOException e) {
	            	throw new HsdException(ERR_INTERNAL_IO_EXCEPTION , "Stream read error.");
	            }
	            if (readed > 0)
	            {
	            	destStrm.write(buf, 0, readed);
	                // Counts the bytes passed to write, not the value that write returns.
	                totalWrited += readed;                
	            }
	    	}while(readed >= 0) ;
	    }finally{
	    	destStrm.close();
	    	file.close();
	    }
	    return totalWrited;
    }
    
    public void deleteFile(String filename) throws HsdException
    {
    	IHsdFile file = openFile(filename);

	    if (file == null)
	        throw new HsdException(ERR_INTERNAL_IO_EXCEPTION, "NullException: File object is null");
	
	    // A missing file is not an error; the file is just closed and the method returns.
	    try {
	        if (file.isExists())
	            file.delete();
	    } finally {
	        file.close();
	    }
    }
    
    public Date getModifiedTime(String filename) throws HsdException
    {
    	IHsdFile file = openFile(filename);

	    if (file == null)
	        throw new HsdException(ERR_INTERNAL_IO_EXCEPTION, "NullException: File object is null");
	
	    try {
	        // The throw is inside the try, so the finally block still closes the file.
	        if (!file.isExists())
	            throw new HsdException(ERR_FILE_NOT_EXISTS, "File "+ filename +" is not exists.");
	
	        return file.getModifiedTime();
	    } finally {
	        file.close();
	    }
    }
    
    public boolean isFileExists(String filename) throws HsdException
    {
    	IHsdFile file = openFile(filename);

	    if (file == null)
	        throw new HsdException(ERR_INTERNAL_IO_EXCEPTION, "NullException: File object is null");
	    try {
	        return file.isExists();
	    } finally {
	        file.close();
	    }
    }

    /**
     * filepos must be a multiple of 512 and is checked before the file is opened: 1024 passes,
     * while 1000 throws with code 0.
     */
    public int writeSeekFile(int filepos, InputStream srcfileStrm, String filename) throws HsdException
    {
    	if ( filepos % 512 != 0)
    	{
    		throw new HsdException(0, "writeSeekFile f0 not align 512 \n");
    	}
    	IHsdFile file = openFile(filename);
    	if (file == null)
	        throw new HsdException(ERR_INTERNAL_IO_EXCEPTION, "NullException: File object is null");
    	// Unlike writeFile, an existing file is not deleted or recreated here, so data is written
    	// into it starting at filepos.
    	if (!file.isExists())
            file.create();

        IHsdStream destStrm = file.openStream(IHsdFile.WRITE);
            
        int totalWrited = 0;

        try{
        // Seeking inside the try means the stream and file are still closed if setPosition fails.
        destStrm.setPosition(filepos);
        int readed ;
        byte[] buf = new byte[BUFFER_SIZE];
        do
        {
            try
            {
                readed = srcfileStrm.read(buf, 0, buf.length);
            }catch (IOException e) {
        	throw new HsdException(ERR_INTERNAL_IO_EXCEPTION, "Stream read error.");
            }

            if (readed > 0)
            {
                destStrm.write(buf, 0, readed);
                totalWrited += readed;
            }
        }while(readed >= 0);
        
    	} finally{
            destStrm.close();
            file.close();
    	}
        return totalWrited;
    }
    
    
    /**
     * Same 512-byte alignment rule as writeSeekFile; copies from filepos to the end of the file
     * into outfileStrm and returns the count.
     */
    public int readSeekFile(int filepos, String filename, OutputStream outfileStrm) throws HsdException
    {
        
    	if (filepos % 512 != 0)
    	{
    		throw new HsdException(0, "readSeekFile f0 not align 512 \n");
    	}

    	IHsdFile file = openFile(filename);

	    if (file == null)
	        throw new HsdException(ERR_INTERNAL_IO_EXCEPTION, "NullException: File object is null");
	
	    if (!file.isExists())
	    {
	        file.close();
	        throw new HsdException(ERR_FILE_NOT_EXISTS, "File "+ filename +" is not exists.");
	    }
	
	    IHsdStream srcStrm = file.openStream(IHsdFile.READ);

        int totalReaded = 0;
        try
        {
            srcStrm.setPosition(filepos);
        	byte[] buf = new byte[BUFFER_SIZE];
        	int readed;
        	do{
                readed = srcStrm.read(buf, 0, buf.length);
                if (readed > 0)
                {
                    try{
                        outfileStrm.write(buf, 0, readed);
                        totalReaded += readed;
                    }catch (IOException e) {
                    	throw new HsdException(ERR_INTERNAL_IO_EXCEPTION , "Stream write error.");
                    }
                }
        	}while(readed >= 0);
        }
        finally
        {
            srcStrm.close();
            file.close();
        }
        return totalReaded;
    }

    public abstract void changePinCode(ISecureString pinCode) throws HsdException;
    
    public abstract int decryptStream(String fileName, InputStream srcStrm, OutputStream destStrm)
            throws CryptoException;

    public abstract void deleteAllKeys() throws CryptoException;

    public abstract boolean deleteKey(String keyName) throws CryptoException;
    
    public abstract int encryptStream(String fileName, InputStream srcStrm, OutputStream destStrm)
            throws CryptoException;

    public abstract void endCrypto() throws CryptoException;
    
    public abstract void endSession() throws HsdException;

    public abstract long getAvailableSize() throws HsdException;

    public abstract String getFileName(int index) throws HsdException;

    public abstract int getFilesCount() throws HsdException;

    public abstract long getTotalSize() throws HsdException;

    public abstract void initCrypto(String pass, int cipherMode, int paddingMode) throws CryptoException;
    
    public abstract void initSfs(String[] hidden) throws HsdException;

    public abstract boolean isKeyExist(String keyName) throws CryptoException;

    /**
     * Every file method above depends on this: a null result makes it throw
     * ERR_INTERNAL_IO_EXCEPTION, and a returned file is closed by that method.
     */
    public abstract IHsdFile openFile(String fileName) throws HsdException;
    
    public abstract void resetToFactory() throws HsdException;

    public abstract String genKey() throws CryptoException;

    public abstract void startSession(ISecureString pinCode, long timeout) throws HsdException;
	
    
}
