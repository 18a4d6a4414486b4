/*
 * Contract for a text log that is written in pieces or lines, flushed, closed, and read back as a
 * stream or as one whole string.
 */
package ecom.common;

import java.io.IOException;
import java.io.InputStream;

public interface ILogger{
	
    /**close resource*/
    public void closeLogger()throws IOException;
    /**flush the cache to disk*/
    public void flush()throws IOException;
    
    public void write(String msg) throws IOException; 
    public void writeLn(String msg) throws IOException;
    
    public InputStream getAsStream(String encoding) throws Exception;   
    public String getAsString()throws Exception;

}
