/*
 * Wraps one file given by directory and name, creating it on construction. It offers whole-content
 * writes, reads from the file's start, and size and existence checks.
 */
package com.android.file;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class FileIOHelper {
	FileInputStream fin;
	FileOutputStream fout;

    Context context;
  
    File file;

    public FileIOHelper(String path, String fname) throws IOException {
        file = new File(path, fname);
        // createNewFile just returns false when the file already exists, so an existing file keeps
        // its contents.
        file.createNewFile();
    }
    
    // Replaces the file's contents with the given data
    public void write(byte[] inData) throws IOException
    {
    	if(file.exists())
    	{
    		file.delete();
    	}
    	file.createNewFile();
    	
    	// The file was just recreated empty, so append mode still leaves exactly inData in it.
    	fout = new FileOutputStream(file, true);
    	fout.write(inData);	
    	fout.close();
    }
    
    public byte[] read(int start, int length) throws IOException
    {
    	byte[] save = new byte[start + length];
    	
    	// Closes the stream of an earlier read, so each call opens a fresh stream at the file's
    	// first byte.
    	if (fin != null) fin.close();
    	fin = new FileInputStream(file);
		fin.read(save,start,length);
		
		return save;
    }
    
    public String encode(byte[] array, String TEXT_ENCODING)
    {
    	return EncodingUtils.getString(array, TEXT_ENCODING);
    }
    
    public int length()
    {
    	// The long file length is cast to int here.
    	return (int)file.length();
    }
    
    public void flush()
    {
    	try 
    	{
    		fin.getFD().sync();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void close()
    {
    	try {
    		fin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public boolean exists()
    {
    	return file.exists();
    }
    
    public void delete()
    {
    	file.delete();
    }
}
