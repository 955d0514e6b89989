/*
 * Downloads a URL into a fresh file in the package "download" folder, following 301, 302 and 303
 * responses by requesting each Location in turn. The copy loop reports progress per 1024-byte
 * chunk and stops on end of stream or on the flag cancel() sets. There is no resume, and the
 * listener hears of failure only for errors raised during the copy loop.
 */
package com.quavalio.android.http;

import android.content.Context;

import com.quavalio.android.Echo;
import com.quavalio.android.util.FileUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Http2 {

	/**
	 * Has no completion callback; success is known only from getFile's return value.
	 */
	public interface OnDownloadFileListener {
		public void onDownload(int readKb, int totalKb, int percent);
		public void onNotEnoughSpace();
		public void onFailed();
	}
	
	OnDownloadFileListener mOnDownloadFileListener;
	boolean mIsCancel;
	
	/**
	 * Builds the target path from the URL and passes it through FileUtils' duplicate-name check.
	 */
	public String getFileName(Context ctx, String fileUrl) {
		String filePath = FileUtils.getPackageDirectoryFile(ctx, "download", fileUrl);
		return FileUtils.checkDuplicateFileName(filePath);
	}
	
	public boolean getFile(Context ctx, String fileUrl) {
		String filePath = getFileName(ctx, fileUrl);
		return getFile(fileUrl, filePath);
	}
	
	/**
	 * Returns true only when the stream was read to its end without cancel. The file is created
	 * and opened for truncating before connecting, so a connection error leaves an empty file.
	 */
	public boolean getFile(String urlStr, String fileName) {
		FileUtils.createFile(fileName);		
		
		mIsCancel = false;
		boolean result = false;
		InputStream input = null;
		FileOutputStream out = null;
		
		try {
			out = new FileOutputStream(fileName);
			URL url;
			HttpURLConnection conn;
			
			// Redirect 처리
			boolean isRedirect = false;
			// Each redirect response replaces urlStr and opens a new connection; the loop keeps
			// going as long as responses are redirects.
			do {
				url = new URL(urlStr);
				conn = (HttpURLConnection)url.openConnection();
				int responseCode = conn.getResponseCode();
				if ((responseCode == HttpURLConnection.HTTP_MOVED_TEMP) ||(responseCode == HttpURLConnection.HTTP_MOVED_PERM)|| (responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
					urlStr = conn.getHeaderField( "Location" );
					isRedirect = true;
					Echo.d(this, "redirect: " + urlStr);
				} else {
					isRedirect = false;
				}
			} while(isRedirect);
	
			input = conn.getInputStream();		
			
			if(input != null) {
				byte[] buffer = new byte[1024];
				// An unknown length of -1 gives lengthKb 0, so percent stays 0.
				long length  = conn.getContentLength();
				
				int readByte = 0; 
				try {
					while(true) {
						int readBytes = input.read(buffer);
						
						if(readBytes == -1 || mIsCancel == true) {
							break;
						}
	
						out.write(buffer, 0, readBytes);
						
						readByte += readBytes;
						
						int readKb = readByte / 1024;
						int lengthKb = (int)(length / 1024);
						int percent = 0;
						if(lengthKb != 0) {
							// Whole percent by integer division: 512 of 1000 KB is 51200 / 1000 =
							// 51.
							percent = (int)(readKb * 100.0f) / lengthKb;
						}
						
						if(mOnDownloadFileListener != null) {
							mOnDownloadFileListener.onDownload(readKb, lengthKb, percent);
						}
					}
					// Reached on both end of stream and cancel; a cancel gives false.
					result = !mIsCancel;
				} catch (IOException e) {
					e.printStackTrace();
					if(mOnDownloadFileListener != null) {
						String errMsg = e.getMessage();
						if(errMsg != null && (errMsg.contains("ENOSPC") || errMsg.contains("No space left on device"))) {
							mOnDownloadFileListener.onNotEnoughSpace();
						} else {
							mOnDownloadFileListener.onFailed();
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					if(mOnDownloadFileListener != null) {
						mOnDownloadFileListener.onFailed();
					}
				}
				
				Echo.i(this, urlStr + " File");
			}
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(MalformedURLException e) {
			// 잘못된 url
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		} catch(IllegalArgumentException e) {
			// 잘못된 arg
			e.printStackTrace();
		} finally {
			try {
				if(!result) {
					if(out != null) {
						out.flush();
						out.close();
					}
					
					if(input != null)
						input.close();
				} else {
					if(out != null) {
						out.flush();
						out.close();
					}
					
					if(input != null)
						input.close();
				}
				
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Takes effect at the loop's next check, after its current read; getFile then returns false
	 * and keeps the bytes written so far.
	 */
	public void cancel() {
		mIsCancel = true;		
	}
	
	public void setOnDownloadFileListener(OnDownloadFileListener l) {
		mOnDownloadFileListener = l;
	}
}
