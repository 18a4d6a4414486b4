package com.ecom.hsd;

import com.ecom.xhsd3.HsdException;

import com.ecom.crypto.ISecureString;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * File operations by name. readFile and writeFile return the number of bytes copied as an int.
 */
public interface IHsdFileAccess {
    /// Opens a file object for further file operations.
    IHsdFile                openFile(String filename) throws HsdException;
    	
    
    int                    readFile(String filename, OutputStream destStrm) throws HsdException;

    /**
     * In HsdSecureAccess, an existing file is deleted and recreated before any data is read from
     * srcStrm.
     */
    int                    writeFile(InputStream srcStrm, String destfileName) throws HsdException;

    /**
     * In HsdSecureAccess, deleting a file that does not exist returns without error.
     */
    void                  deleteFile(String filename) throws HsdException;
    Date                     getModifiedTime(String file) throws HsdException;
    boolean                  isFileExists(String filename) throws HsdException;

    /// <summary>
    /// The total space in bytes.
    /// </summary>
    long                    getTotalSize() throws HsdException;

    /// <summary>
    /// The free space amount left in bytes.
    /// </summary>
    long                    getAvailableSize() throws HsdException;
    int              getFilesCount() throws HsdException;
    String                  getFileName(int i) throws HsdException;

    /// <summary>
    /// Resets the PIN code to the factory default.
    /// </summary>
    /// <param name="pinCode">PIN code used to authorize the reset</param>
    void resetToFactory(ISecureString pinCode) throws HsdException;

    /// <summary>
    /// Resets the PIN code to the factory default.
    /// </summary>
    /// <param name="role">Factory default role</param>
    /// <param name="pinCode">PIN code used to authorize the reset</param>
    void resetToFactory(int role, ISecureString pinCode) throws HsdException;

    
}
