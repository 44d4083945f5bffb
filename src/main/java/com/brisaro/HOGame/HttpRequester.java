/*
 * Runs HTTP requests and file downloads on a shared cached thread pool and reports each outcome
 * asynchronously through callbacks keyed by an integer request ID, which every public request
 * method returns at once. getRequest and postRequest use HttpURLConnection and deliver the whole
 * body as a string. The two download methods use the shared AndroidHttpClient, follow redirects,
 * resume into a temporary file, report progress per chunk and finally move the file to its target
 * path. cancelRequest marks an ID in stoppedRequests, which the download loops poll between
 * chunks. init must run before any request, and shutdown closes the shared client.
 */
package com.brisaro.HOGame;

import android.net.http.AndroidHttpClient;
import android.os.Handler;

import com.helpergames.NHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;

public class HttpRequester {
	/**
	 * Created by init; every request method submits its worker here, so calling any of them before
	 * init throws a NullPointerException.
	 */
	public static ExecutorService threadPool;
	
	public class RequestInfo
	{
		int requestCode;
		String url;
		int status;
		String data;
		String path;
	}
	
	/**
	 * init binds this to the Looper of the thread that calls it, so init has to run on a thread
	 * that has a Looper, such as the main thread.
	 */
	protected static Handler handler = null;
		
	/**
	 * Source of request IDs, shared by all request methods: each call adds one and then takes the
	 * remainder mod 65535, so the first ID returned is 2 and IDs range from 0 to 65534; for
	 * example 65534 becomes 65535 and wraps to 0.
	 */
	public static int requestCounter=1;
	/**
	 * IDs passed to cancelRequest and not yet cleared by resetCancel; within this class it is
	 * touched only by the synchronized helpers cancelRequest, isCancelled and resetCancel.
	 */
	public static ArrayList<Integer> stoppedRequests=new ArrayList<Integer>();
	/**
	 * Shared client for both download methods; created in init and closed by shutdown.
	 */
	public static AndroidHttpClient httpClient;
	/**
	 * Set once the https scheme with HttpsSocketFactory on port 443 has been registered on
	 * httpClient's scheme registry.
	 */
	public static boolean sslRegistered=false;
	
	 public static void init()
	 {
		 handler = new Handler();
		        
		 // A cached pool creates threads on demand, so a new request never waits behind running
		 // ones for a free worker.
		 threadPool=Executors.newCachedThreadPool();
		 String useragent="Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
		 // Every download made through httpClient sends this same user-agent string.
		 httpClient = AndroidHttpClient.newInstance(useragent);
	 }
	/**
	 * Issues a GET on a pool thread and returns its ID at once; bNativeCallBack chooses whether
	 * the result goes to NHelper.instance().ncallback_49c3a9cbf848091726430375888954bf or to
	 * GameApp.onRequestFinished, both taking the ID, an error flag and the body.
	 */
	public static int getRequest(final String urlString,final boolean bNativeCallBack)
	{
		requestCounter=requestCounter+1;
		requestCounter=requestCounter%65535;
		final int requestID=requestCounter;
		// The Thread subclass serves only as a Runnable: threadPool calls its run() on a pooled
		// thread, and it is never started itself.
		Thread thread=new Thread() {
			@Override
			public void run() {
				try { Thread.sleep(1);} catch (InterruptedException e1) {e1.printStackTrace();}
				//request handler.
				HttpURLConnection httpURLConnection=null;
				try {
					URL url = new URL(urlString);
					httpURLConnection = (HttpURLConnection)url.openConnection();
					httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
					httpURLConnection.connect();
				    int responsecode = httpURLConnection.getResponseCode();
				    if (responsecode == 200) {
				    	InputStream is = httpURLConnection.getInputStream();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));		
						StringBuilder response = new StringBuilder();
						char[] buffer = new char[1024];
						int buffer_size;				
						// Reads 1024-char chunks until read returns -1; the body is decoded with
						// the platform default charset because InputStreamReader is given none.
						while((buffer_size = br.read(buffer)) > 0)
							response.append(buffer,0,buffer_size);
						is.close();
						br.close();
						final String strToSend=response.toString();
						
						if(bNativeCallBack)
							NHelper.instance().ncallback_49c3a9cbf848091726430375888954bf(requestID, false,strToSend);
						else
							GameApp.onRequestFinished(requestID,false, strToSend);
					}
				    else if(responsecode==500) {
				    	// A 500 is reported differently per target: the native callback gets
				    	// error=false with the marker string ERROR=MOERROR_SERVER_EXCEPTION; as
				    	// its body, while GameApp gets a plain error with an empty body.
				    	if(bNativeCallBack)
				    		NHelper.instance().ncallback_49c3a9cbf848091726430375888954bf(requestID, false,"ERROR=MOERROR_SERVER_EXCEPTION;");
				    	else
				    		GameApp.onRequestFinished(requestID,true, "");
					}
					else
					{
						// Any other status, such as 404, ends as error=true with an empty body.
						if(bNativeCallBack)
							NHelper.instance().ncallback_49c3a9cbf848091726430375888954bf(requestID, true,"");
						else
							GameApp.onRequestFinished(requestID,true, "");
					}
				}
				catch (Exception e) {
					// Bad URLs and I/O failures are reported the same way as unexpected statuses,
					// so the caller still gets a callback for this ID.
					if(bNativeCallBack)
						NHelper.instance().ncallback_49c3a9cbf848091726430375888954bf(requestID, true,"");
					else
						GameApp.onRequestFinished(requestID,true, "");
					e.printStackTrace();
				} finally {
					// disconnect runs on every path, releasing the connection whether the request
					// succeeded or threw.
					if(httpURLConnection!=null)
						httpURLConnection.disconnect();
				}
			}
		};
		threadPool.execute(thread);
		return requestID;
	}
	
	/**
	 * Sends postData as a form-encoded POST on a pool thread and returns its ID at once; the
	 * result always goes to NHelper.instance().ncallback_49c3a9cbf848091726430375888954bf, with
	 * the same status mapping as the native branch of getRequest.
	 */
	public static int postRequest(final String urlString,String postData)
	{
		requestCounter=requestCounter+1;
		requestCounter=requestCounter%65535;
		final int requestID=requestCounter;
		Thread thread=new Thread() {
			@Override
			public void run() {
				try { Thread.sleep(1);} catch (InterruptedException e1) {e1.printStackTrace();}
				//request handler.
				HttpURLConnection httpURLConnection=null;
				try {
					URL url = new URL(urlString);
					httpURLConnection	= (HttpURLConnection)url.openConnection();
					httpURLConnection.setDoInput(true);
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setRequestMethod("POST"); 
					httpURLConnection.setUseCaches(false);
					// With redirects not followed, a 3xx response falls into the final else branch
					// and is reported as an error.
					httpURLConnection.setInstanceFollowRedirects(false);
					httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
					
					httpURLConnection.setRequestProperty("Content-Type" , "application/x-www-form-urlencoded");
					httpURLConnection.connect();
					
					// postData is encoded by getBytes() with the platform default charset, and
					// closing the stream completes the body before getResponseCode reads the
					// reply.
					httpURLConnection.getOutputStream().write(postData.getBytes());
					httpURLConnection.getOutputStream().flush();
					httpURLConnection.getOutputStream().close();
					
				    int responsecode = httpURLConnection.getResponseCode();
				    if (responsecode == 200) {
				    	InputStream is = httpURLConnection.getInputStream();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));		
						StringBuilder response = new StringBuilder();
						char[] buffer = new char[1024];
						int buffer_size;				
						while((buffer_size = br.read(buffer)) > 0)
							response.append(buffer,0,buffer_size);
						is.close();
						br.close();
						final String strToSend=response.toString();
						NHelper.instance().ncallback_49c3a9cbf848091726430375888954bf(requestID, false,strToSend);
					}
				    else if(responsecode==500)
				    	NHelper.instance().ncallback_49c3a9cbf848091726430375888954bf(requestID, false,"ERROR=MOERROR_SERVER_EXCEPTION;");
					else
						NHelper.instance().ncallback_49c3a9cbf848091726430375888954bf(requestID, true,"");
				}
				catch (Exception e) {
					NHelper.instance().ncallback_49c3a9cbf848091726430375888954bf(requestID, true,"");
				} finally {
					if(httpURLConnection!=null)
						httpURLConnection.disconnect();
				}
			}
		};
		threadPool.execute(thread);
		return requestID;
	}
	
	/**
	 * Downloads url plus postData with an HTTP GET through httpClient into a temporary file,
	 * resuming from its current length when append is set, and moves the file to path when
	 * complete; returns the ID at once and reports progress and completion to the NHelper
	 * callbacks or to GameApp, as bNativeCallBack selects.
	 */
	public static int downloadPostRequest(final String urlString,final String postData,final String path,final String tmpFilePath,final boolean append,final boolean bNativeCallBack)
	{
		if(urlString.startsWith("https://")&&!sslRegistered)
		{
			httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new HttpsSocketFactory(), 443));
			sslRegistered=true;
		}
		httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new HttpsSocketFactory(), 443));
		requestCounter=requestCounter+1;
		requestCounter=requestCounter%65535;
		final int requestID=requestCounter;
		
		String tmpPath;
		// An empty tmpFilePath falls back to path with .d appended; for example, path files/a.png
		// downloads into files/a.png.d.
		if(tmpFilePath.length()>0)
			tmpPath=tmpFilePath;
		else
			tmpPath=path+".d";
				
		final String finalTmpPath=tmpPath;
		Thread thread=new Thread() {
			@Override
			public void run() {
				try { Thread.sleep(1);} catch (InterruptedException e1) {e1.printStackTrace();}
				//request handler.
			
				boolean tmpAppend=append;
				HttpGet httpGet=null;
				int offsetFileSize=0;
				HttpResponse response=null;
				int fileSize;
				InputStream is;
				int downLoadFileSize;
				try {
					String finalUrl=urlString;
					
					int maxRedirects=5;
					int rtnCode=0;
					// follow at most maxRedirects redirects
					for(int i=0;i<maxRedirects;i++)
					{
						URL url;
						URI uri;
						
							// postData is concatenated onto every URL tried, including each
							// redirect Location, so it acts as a query-string suffix.
							url = new URL(finalUrl+postData);
							// Splitting the URL and rebuilding it with the multi-argument URI
							// constructor percent-quotes characters that are illegal in a URI,
							// such as spaces in the path, which the single-string URI constructor
							// would reject.
							uri=new URI(url.getProtocol(),url.getUserInfo(),url.getHost(),url.getPort(),url.getPath(),url.getQuery(),url.getRef());
							httpGet=new HttpGet(uri);
							httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded"); 
							if(tmpAppend)
							{
								offsetFileSize=getFileSize(finalTmpPath);
								// A missing or empty temp file gives offset 0; then no Range
								// header is sent and the server answers with the whole file.
								if(offsetFileSize != 0)
									httpGet.addHeader("Range", "bytes=" + offsetFileSize + "-");				
							}
							response=httpClient.execute(httpGet);
							rtnCode=response.getStatusLine().getStatusCode();
							// On 301 or 302 the next pass retries at the Location header, and the
							// current request is aborted to free its connection. After five
							// redirects the loop ends with rtnCode still 301 or 302, which the
							// status check below reports as an error; a missing Location header
							// throws and also ends in the error callback.
							if(rtnCode==301||rtnCode==302)
							{
								finalUrl=response.getLastHeader("Location").getValue();
								httpGet.abort();
							}
						else
							break;
					}
					if(rtnCode==416)
					{
						// requested range not satisfiable: drop the partial file and download from the start
						File errorFile=new File(finalTmpPath);
						if(errorFile.exists())
							errorFile.delete();
						// The 416 body is consumed so httpClient's connection is released before
						// the same request object is sent again without Range.
						response.getEntity().consumeContent();
						httpGet.removeHeaders("Range");
						tmpAppend=false;
						response=httpClient.execute(httpGet);
					}	

					int responsecode = response.getStatusLine().getStatusCode();
					// Only 200 and 206 continue; anything else, including a failed retry after
					// 416, reports an error and leaves any existing temp file untouched.
					if(responsecode!=200&&responsecode!=206) {
						if(bNativeCallBack)
							NHelper.instance().ncallback_dcb39f456a2002f3e563217fbbd12fe7(requestID,true);
						else
							GameApp.onDownloadFinished(requestID,true);
						return;
					}
					if(responsecode==200)
					{
						// the whole file came back: write it from the start
						tmpAppend=false;
						offsetFileSize=0;
					}
					
					final HttpEntity entity = response.getEntity();
					// The total counts bytes already on disk: a 1000-byte partial file and a 206
					// reply with Content-Length 4000 give fileSize 5000, with progress starting at
					// 1000. An unknown length makes getContentLength negative, so fileSize ends up
					// below the offset and the short-stream check cannot fire.
					fileSize=(int)entity.getContentLength();
					fileSize+=offsetFileSize;
					is = entity.getContent();
					downLoadFileSize=offsetFileSize;
				}
				catch (Exception e) {
					if(httpGet!=null)
						httpGet.abort();
					if(bNativeCallBack)
						NHelper.instance().ncallback_dcb39f456a2002f3e563217fbbd12fe7(requestID,true);
					else
						GameApp.onDownloadFinished(requestID,true);
					return;
				} 
				FileOutputStream fs=null;
				try {
					// After a 206 the file is opened in append mode, so new bytes follow the
					// partial data; after a 200 it is truncated.
					fs=new FileOutputStream(finalTmpPath, tmpAppend);

					byte[] buffer = new byte[16*1024];            
					int byteread=0;             
					while ((byteread = is.read(buffer, 0,buffer.length))!= -1) {
						fs.write(buffer, 0, byteread);
						downLoadFileSize+=byteread;
						// Progress is reported after every chunk with the expected total and the
						// running count, both including the resumed offset.
						if(bNativeCallBack)
							NHelper.instance().ncallback_c9f83b1b61cdc0ae56c1f1adf94bdadd(requestID,fileSize, downLoadFileSize);
						else
							GameApp.onDownloadProgress(requestID,fileSize, downLoadFileSize);
						
						// Cancellation is checked only between chunks. resetCancel clears the ID,
						// so a later request that receives the same ID after the counter wraps is
						// not cancelled too. The partial temp file is kept.
						if(isCancelled(requestID))
						{
							fs.flush();
							fs.close();
							is.close(); 
							httpGet.abort();
							resetCancel(requestID);
							if(bNativeCallBack)
								NHelper.instance().ncallback_dcb39f456a2002f3e563217fbbd12fe7(requestID,true);
							else
								GameApp.onDownloadFinished(requestID,true);
							return;
						}
					}
					// stream ended before the expected size was received
					if(downLoadFileSize<fileSize)
					{
						// The temp file is kept, so a later call with append set can resume from
						// it.
						fs.flush();
						fs.close();
						is.close();
						httpGet.abort();
						if(bNativeCallBack)
							NHelper.instance().ncallback_dcb39f456a2002f3e563217fbbd12fe7(requestID,true);
						else
							GameApp.onDownloadFinished(requestID,true);
						return;
					}
					fs.flush();
					fs.close();
					is.close();
					// Only a complete download reaches the move; the error flag passed on is true
					// exactly when moveFile fails.
					boolean moveFailed=!moveFile(finalTmpPath,path );
					if(bNativeCallBack)
						NHelper.instance().ncallback_dcb39f456a2002f3e563217fbbd12fe7(requestID,moveFailed);
					else
						GameApp.onDownloadFinished(requestID,moveFailed);
				} catch (IOException e) {
					// A write failure closes the file and aborts the request before reporting an
					// error; the partial temp file stays on disk.
					if(fs!=null)
						try { fs.close();} catch (IOException e1) {}
					if(httpGet!=null)
						httpGet.abort();
					if(bNativeCallBack)
						NHelper.instance().ncallback_dcb39f456a2002f3e563217fbbd12fe7(requestID,true);
					else
						GameApp.onDownloadFinished(requestID,true);
				}
			}
		};
		threadPool.execute(thread);		
		return requestID;
	}
	
	/**
	 * Sends postData as a UTF-8 form body in an HTTP POST through httpClient and streams the reply
	 * into the temporary file with the same redirect, resume, 416 and completion handling as
	 * downloadPostRequest, but always reports through the NHelper callbacks.
	 */
	public static int downloadGetRequest(final String urlString,final String postData,final String path,final String tmpFilePath,final boolean append)
	{
		if(urlString.startsWith("https://")&&!sslRegistered)
		{
			httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new HttpsSocketFactory(), 443));
			sslRegistered=true;
		}
		requestCounter=requestCounter+1;
		requestCounter=requestCounter%65535;
		final int requestID=requestCounter;
		
		String tmpPath;
		if(tmpFilePath.length()>0)
			tmpPath=tmpFilePath;
		else
			tmpPath=path+".d";
				
		final String finalTmpPath=tmpPath;
		Thread thread=new Thread() {
			@Override
			public void run() {
				try { Thread.sleep(1);} catch (InterruptedException e1) {e1.printStackTrace();}
				//request handler.
			
				boolean tmpAppend=append;
				HttpPost httpPost=null;
				HttpResponse response=null;
				int fileSize;
				InputStream is;
				int downLoadFileSize;
				try {
					int maxRedirects=5;
					String finalUrl=urlString;
					int offsetFileSize=0;
					int rtnCode=0;
					// follow at most maxRedirects redirects
					for(int i=0;i<maxRedirects;i++)
					{
						URL url;
						URI uri;
						
							url = new URL(finalUrl);
							uri=new URI(url.getProtocol(),url.getUserInfo(),url.getHost(),url.getPort(),url.getPath(),url.getQuery(),url.getRef());
							httpPost=new HttpPost(uri);
							httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded"); 
							if(tmpAppend)
							{
								offsetFileSize=getFileSize(finalTmpPath);
								// Range is sent whenever append is set, so an empty or missing
								// temp file asks for bytes=0-.
								httpPost.addHeader("Range", "bytes=" + offsetFileSize + "-");
							}
							// The body is attached again on each pass, so every redirect target
							// also receives postData.
							httpPost.setEntity(new StringEntity(postData,"UTF-8"));
							response=httpClient.execute(httpPost);
							rtnCode=response.getStatusLine().getStatusCode();
							if(rtnCode==301||rtnCode==302)
							{
								finalUrl=response.getLastHeader("Location").getValue();
								httpPost.abort();
							}
						else
							break;
					}
					if(rtnCode==416)
					{
						// requested range not satisfiable: drop the partial file and download from the start
						File errorFile=new File(finalTmpPath);
						if(errorFile.exists())
							errorFile.delete();
						response.getEntity().consumeContent();
						httpPost.removeHeaders("Range");
						tmpAppend=false;
						response=httpClient.execute(httpPost);
					}	

					int responsecode = response.getStatusLine().getStatusCode();
					if(responsecode!=200&&responsecode!=206) {
						NHelper.instance().ncallback_dcb39f456a2002f3e563217fbbd12fe7(requestID,true);
						return;
					}
					if(responsecode==200)
					{
						// the whole file came back: write it from the start
						tmpAppend=false;
						offsetFileSize=0;
					}
					
					final HttpEntity entity = response.getEntity();
					fileSize=(int)entity.getContentLength();
					fileSize+=offsetFileSize;
					is = entity.getContent();
					downLoadFileSize=offsetFileSize;
				}
				catch (Exception e) {
					// A failure before streaming reports an error without aborting httpPost.
					NHelper.instance().ncallback_dcb39f456a2002f3e563217fbbd12fe7(requestID, true);
					return;
				} 
				FileOutputStream fs=null;
				try {
					fs=new FileOutputStream(finalTmpPath, tmpAppend);
					
					byte[] buffer = new byte[16*1024];            
					int byteread=0;             
					while ((byteread = is.read(buffer, 0,16)) != -1) {
						fs.write(buffer, 0, byteread);
						downLoadFileSize+=byteread;
						NHelper.instance().ncallback_c9f83b1b61cdc0ae56c1f1adf94bdadd(requestID, fileSize, downLoadFileSize);
						
						if(isCancelled(requestID))
						{
							fs.flush();
							fs.close();
							is.close(); 
							httpPost.abort();
							resetCancel(requestID);
							NHelper.instance().ncallback_dcb39f456a2002f3e563217fbbd12fe7(requestID,true);
							return;
						}
					}
					
					// stream ended before the expected size was received
					if(downLoadFileSize<fileSize)
					{
						fs.flush();
						fs.close();
						is.close();
						httpPost.abort();
						NHelper.instance().ncallback_dcb39f456a2002f3e563217fbbd12fe7(requestID,true);
						return;
					}
					fs.flush();
					fs.close();
					is.close();
					// The move to path happens only after a complete download; if it fails, that
					// becomes the error flag.
					boolean moveFailed=!moveFile(finalTmpPath,path );
					NHelper.instance().ncallback_dcb39f456a2002f3e563217fbbd12fe7(requestID, moveFailed);
						
				} catch (IOException e) {
					if(fs!=null)
						try { fs.close();} catch (IOException e1) {}
					if(httpPost!=null)
						httpPost.abort();
					NHelper.instance().ncallback_dcb39f456a2002f3e563217fbbd12fe7(requestID, true);
				}
			}
		};
		threadPool.execute(thread);		
		return requestID;
	}
	
	 /**
	  * Marks requestID for cancellation; the contains check keeps the list free of duplicates, so
	  * one resetCancel clears it. Only the download loops poll this list, so getRequest and
	  * postRequest run to completion regardless.
	  */
	 public synchronized static void cancelRequest(int requestID)
	 {
		if(!stoppedRequests.contains(requestID))
			stoppedRequests.add(requestID);
	}
	 /**
	  * Returns the file length in bytes, or 0 when the file does not exist, which callers treat as
	  * nothing to resume.
	  */
	 protected static int getFileSize(String path)
	{
		int fileSize=0;
		File file=new File(path);
		if(file.exists())
			fileSize=(int)file.length();
		
		return fileSize;
	}
	 /**
	  * Deletes any existing target first so the rename can replace it, then returns the result of
	  * renameTo; an exception also yields false, and on failure the temp file keeps its old name.
	  */
	 protected static boolean moveFile(String OldPath,String NewPath)
	    {
	    	try {
	    		File targetFile=new File(NewPath);
	    		if(targetFile.exists())
	    			targetFile.delete();
	    	
	    		File sourceFile = new File(OldPath);
	    		return sourceFile.renameTo(new File(NewPath));
	    	}
	    	catch(Exception ex) {return false;}
	    }
	 /**
	  * Synchronized on the class like cancelRequest, so a download thread sees IDs added from
	  * other threads.
	  */
	 protected synchronized static Boolean isCancelled(int requestID)
	 {
		if(stoppedRequests.contains(requestID))
			return true;
		return false;
	}
	protected synchronized static void resetCancel(int requestID)
	 {
		// remove is given an Integer so the list drops that value; remove(int) would treat the ID
		// as an index.
		if(stoppedRequests.contains(requestID))
			stoppedRequests.remove(new Integer(requestID));
	}
	/**
	 * Closes the client shared by both download methods; the null check lets this run even if init
	 * never did.
	 */
	public static void shutdown()
	{
		if(httpClient!=null)
			httpClient.close();
	}
}
