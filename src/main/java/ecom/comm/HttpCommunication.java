/*
 * Sends HTTP GET and POST requests through a fresh Apache DefaultHttpClient per call and always
 * answers with a String instead of throwing. On status 200 the string is the response body; on a
 * non-200 status, a bad URL or an I/O failure it is an error text starting "Error in opening HTTP
 * Connection. Error#", which callers can only tell apart from a body by that prefix. Each method
 * shuts its client's connection manager down before returning. Three methods record the URL or
 * parameters and the result through WriteLog.write; the single-string POST does not.
 */
package ecom.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpCommunication {
	/**
	 * @param ConnUrl
	 * HTTP Get URL
	 * @param GetName
	 * HTTP Get name 名稱
	 * @param GetValue
	 * HTTP Get name 值
	 * @return String
	 * @description Android HttpGet method
	 */
	public String ConnectionByGet(String ConnUrl,String[] GetName,String[] GetValue){
		// Android 得來的 HTTP 回應字串
		String response = null;
		
		// make GET request to the given URL
		HttpResponse httpResponse = null;
		
		InputStream is = null;
		boolean bIsOpened = false;
		OutputStream os = null;
		boolean bOsIsOpened = false;
		
		String GetContent = "";
		// Names and values are paired by index, for example {"a","b"} and {"1","2"} give
		// "a=1&b=2"; they are joined as given, so any URL encoding must already be applied by the
		// caller. Unequal lengths return a fixed text with no request and no log entry.
		if(GetName.length==GetValue.length){
			for(int i=0;i<GetName.length;i++){
				if(i==0){
					GetContent = GetContent + GetName[i] + "=" + GetValue[i];
				}else{
					GetContent = GetContent + "&" + GetName[i] + "=" + GetValue[i];
				}			
			}
		}else{
			return "Different name-value count!!!";
		}
		// Empty arrays still append '?', giving a URL that ends with "?".
		String url = ConnUrl  + "?" + GetContent;

		HttpGet httpGet;
		try {
			// The HttpGet constructor rejects a malformed URL with an exception, which is logged
			// and returned as error text before any client is created.
			httpGet = new HttpGet(url);
		} catch (Exception ee) {
			response = "Error in opening HTTP Connection. Error#" + ee.getMessage();
			WriteLog.write(ConnUrl, url, response);
			return response;
		}				
			
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {

			httpResponse = httpClient.execute(httpGet);

			// Only 200 counts as success; every other status, including other 2xx codes, becomes
			// error text carrying the numeric code.
			if (httpResponse.getStatusLine().getStatusCode()==200){
				response = EntityUtils.toString(httpResponse.getEntity());
			}else{				    	 
				response = "Error in opening HTTP Connection. Error#" + httpResponse.getStatusLine().getStatusCode();
			}
		}catch (IOException ee) {	
			response = "Error in opening HTTP Connection. Error#" + ee.getMessage();
		}catch (Exception ee) {	
			response = "Error in opening HTTP Connection. Error#" + ee.getMessage();
		} finally{
			try{
				if (bIsOpened)
					is.close();
				if (bOsIsOpened)
					os.close();
			}catch(IOException e){
			}			
		}
		
		// Both catch clauses cover every Exception, so once the client exists this shutdown runs
		// on every path and releases its connections.
		httpClient.getConnectionManager().shutdown();
		WriteLog.write(ConnUrl, url, response);

		return response;
	}
	
	/**
	 * @param ConnUrl
	 * HTTP Post URL
	 * @param PostName
	 * HTTP Post name 名稱
	 * @param PostValue
	 * HTTP Post name 值
	 * @return String
	 * @description Android HttpPost method
	 */
	public String ConnectionByPost(String ConnUrl,String[] PostName,String[] PostValue){
		 
		// Android 得來的 HTTP 回應字串
		String response = null;
		
		// make POST request to the given URL
		HttpResponse httpResponse = null; 
		
		InputStream is = null;
		boolean  bIsOpened = false;

		OutputStream os = null;
		boolean  bOsIsOpened = false;  
		
		String PostContent = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Same index pairing as the GET version; mismatched lengths return the fixed text without
		// sending or logging.
		if(PostName.length == PostValue.length){
			for(int i=0;i<PostName.length;i++){
				if(i==0){
					PostContent = PostContent + PostName[i] + "=" + PostValue[i];
				}else{
					PostContent = PostContent + "&" + PostName[i] + "=" + PostValue[i];
				}
			}
			for(int k=0;k<PostName.length;k++){
				nameValuePairs.add(new BasicNameValuePair(PostName[k], PostValue[k]));
			}
		}else{
			return "Different name-value count!!!";
		}
		
		HttpPost httpPost;
		try {
			httpPost  = new HttpPost(ConnUrl);
		} catch (Exception ee) {
			response = "Error in opening HTTP Connection. Error#" + ee.getMessage();
			// POST logs the joined parameter string as its input, while the GET methods log the
			// full URL.
			WriteLog.write(ConnUrl, PostContent, response);
			return response;
		}				
			
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// The joined string becomes the request body; the explicit Content-Type header set on
			// the request takes precedence over the entity's text/plain type when HttpClient sends
			// it.
			StringEntity se = new StringEntity(PostContent, "UTF-8"); 
			se.setContentType("text/plain");
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			httpPost.setEntity(se);
		
			httpResponse = httpClient.execute(httpPost);
		
			if (httpResponse.getStatusLine().getStatusCode()==200){
				response = EntityUtils.toString(httpResponse.getEntity());
			}else{				    	 
				response = "Error in opening HTTP Connection. Error#" + httpResponse.getStatusLine().getStatusCode();
			}
		}catch (IOException ee) {	
			response = "Error in opening HTTP Connection. Error#" + ee.getMessage();
		}catch (Exception ee) {	
			response = "Error in opening HTTP Connection. Error#" + ee.getMessage();
		} finally{
			try{
				if (bIsOpened)
					is.close();
				if (bOsIsOpened)
					os.close();
			}catch(IOException e){
			}			
		}
		
		httpClient.getConnectionManager().shutdown();
		WriteLog.write(ConnUrl, PostContent, response);

		return response;
	}
	
	/**
	 * @param ConnUrl
	 * HTTP Get URL
	 * @param Str
	 * HTTP Get String
	 * @return String
	 * @description Android HttpGet method
	 */
	public String ConnectionByGet(String ConnUrl,String Str){
		// Android 得來的 HTTP 回應字串
		String response = null;
		
		// make GET request to the given URL
		HttpResponse httpResponse = null;
		
		InputStream is = null;
		boolean bIsOpened = false;
		OutputStream os = null;
		boolean bOsIsOpened = false;
		
		// Str is appended unchanged after '?', so it must already be a formatted and encoded query
		// string.
		String url = ConnUrl  + "?" + Str;

		HttpGet httpGet;
		try {
			httpGet = new HttpGet(url);
		} catch (Exception ee) {
			response = "Error in opening HTTP Connection. Error#" + ee.getMessage();
			WriteLog.write(ConnUrl, url, response);
			return response;
		}				
			
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
					
			httpResponse = httpClient.execute(httpGet);
					
			if (httpResponse.getStatusLine().getStatusCode()==200){
				response = EntityUtils.toString(httpResponse.getEntity());
			}else{				    	 
				response = "Error in opening HTTP Connection. Error#" + httpResponse.getStatusLine().getStatusCode();
			}
		}catch (IOException ee) {	
			response = "Error in opening HTTP Connection. Error#" + ee.getMessage();
		}catch (Exception ee) {	
			response = "Error in opening HTTP Connection. Error#" + ee.getMessage();
		} finally{
			try{
				if (bIsOpened)
					is.close();
				if (bOsIsOpened)
					os.close();
			}catch(IOException e){
			}			
		}
		httpClient.getConnectionManager().shutdown();
		WriteLog.write(ConnUrl, url, response);
		return response;
	}
	
	/**
	 * @param ConnUrl
	 * HTTP Post URL
	 * @param Str
	 * HTTP Post String
	 * @return String
	 * @description Android HttpPost method
	 */
	public String ConnectionByPost(String ConnUrl,String Str){
		
		// Android 得來的 HTTP 回應字串
		String response = null;
		// make POST request to the given URL
		HttpResponse httpResponse = null;
		
		InputStream is = null;
		boolean  bIsOpened = false;

		OutputStream os = null;
		boolean  bOsIsOpened = false;  
			
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("", Str));
			
		HttpPost httpPost;
		try {
			httpPost  = new HttpPost(ConnUrl);
			// Header and body are set inside this try, so a failure here returns error text at
			// once, before any client exists and without logging.
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			httpPost.setEntity(new StringEntity(Str, "UTF-8"));
		} catch (Exception ee) {
			return "Error in opening HTTP Connection. Error#" + ee.getMessage();
		}				
			
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
					
			httpResponse = httpClient.execute(httpPost);
					
			if (httpResponse.getStatusLine().getStatusCode()==200){
				response = EntityUtils.toString(httpResponse.getEntity());
			}else{				    	 
				response = "Error in opening HTTP Connection. Error#" + httpResponse.getStatusLine().getStatusCode();
			}
		}catch (IOException ee) {	
			response = "Error in opening HTTP Connection. Error#" + ee.getMessage();
		}catch (Exception ee) {	
			response = "Error in opening HTTP Connection. Error#" + ee.getMessage();
		} finally{
			try{
				if (bIsOpened)
					is.close();
				if (bOsIsOpened)
					os.close();
			}catch(IOException e){
			}			
		}
		// Unlike the other three methods, this one returns without calling WriteLog.write.
		httpClient.getConnectionManager().shutdown();
			
		return response;
	}
}
