package com.ecom.hsd;

import com.ecom.xhsd3.HsdException;

import java.util.Date;

/**
 * Access modes for openStream; READ_WRITE equals READ | WRITE, that is 1 | 2 = 3.
 */
public interface IHsdFile {
		int READ = 1;
		int WRITE = 2;
		int READ_WRITE = 3;
	    
	    void                    close() throws HsdException;
	    /**
	     * HsdSecureAccess calls create only after delete or when isExists is false.
	     */
	    void                    create() throws HsdException;
	    /// Deletes the file.
	    void                    delete() throws HsdException;
	    int                    getFileSize() throws HsdException;
	    
	    String  getFilename() throws HsdException;

	    Date     getModifiedTime() throws HsdException;
	    /// <summary>
	    /// Tells if the file is encrypted.
	    /// </summary>
	    boolean                 isEncrypted() throws HsdException;

	    /// <summary>
	    /// Detects if the file exists.
	    /// </summary>
	    boolean                 isExists() throws HsdException;

	    /// <summary>
	    /// Opens a file Stream object for I/O operations
	    /// </summary>
	    IHsdStream             openStream(int accessMode) throws HsdException;
	}
