/*
 * Downloads a URL into a local file over HttpURLConnection and reports progress, completion,
 * failure or lack of space to an optional listener. With resume on, an XML sidecar named after the
 * target plus ".info" is written before any byte is copied and deleted only after the stream is
 * read to its end. A later execute for the same URL finds that record and appends to the partial
 * file with a Range request. With resume off or no record found, rename picks the target path
 * through FileUtils. cancel() only sets a flag that the copy loop reads, so it stops a download
 * that is running on another thread.
 */
package com.quavalio.android.http;

import android.content.Context;

import com.quavalio.android.Echo;
import com.quavalio.android.Util;
import com.quavalio.android.obj.XmlObject;
import com.quavalio.android.util.FileUtils;
import com.quavalio.android.network.Network;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class FileDownloader {
	/**
	 * The record for a file at path P is always P plus this suffix, which removeResumeInfo relies
	 * on to find it.
	 */
	private final String INFO_FILE_EXTENSION = ".info";
	
	/**
	 * Called on the thread running execute: onDownload after every chunk written, then either
	 * onComplete, or onFailed, possibly preceded by onNotEnoughSpace.
	 */
	public interface OnDownloadFileListener {
		public void onDownload(int readKb, int totalKb, int percent);
		public void onNotEnoughSpace();
		public void onFailed();
		public void onComplete();
	}
	
	/**
	 * XML node names of the resume record; getResumeFilePath reads back the url and name nodes,
	 * and getResumeList returns whole records.
	 */
	public static final String NODE_ROOT = "file";
	public static final String NODE_NAME = "name";
	public static final String NODE_PATH = "path";
	public static final String NODE_URL = "url";
	public static final String NODE_LASTMODIFIED = "lastModified";
	public static final String NODE_LENGTH = "len";
	
	private Context mContext;
	private OnDownloadFileListener mOnDownloadFileListener;
	private boolean mIsCancel;
	private boolean mUseResume;
	private boolean mUseRename = true;
	/**
	 * Folder under the package directory that execute(Context, String) places downloads in.
	 */
	private String mSubDirectory = "download";
	
	public FileDownloader(Context context) {
		mContext = context;
	}
	
	public void setResume(boolean useResume) {
		mUseResume = useResume;
	}
	
	public void setRename(boolean useRename) {
		mUseRename = useRename;
	}
	
	public void setSubDirectory(String subDirectory) {
		mSubDirectory = subDirectory;
	}
	
	public boolean execute(Context ctx, String url) {
		String filePath = FileUtils.getPackageDirectoryFile(ctx, mSubDirectory, url);
		return execute(url, filePath);
	}
	
	/**
	 * Returns true only when the whole stream was copied without cancel; an unavailable network
	 * gives false before any file is touched and without any listener call.
	 */
	public boolean execute(String url, String filePath) {
		if(!new Network(mContext).isAvailable()) {
			return false;
		}

		String resumeFile = null;
		if(mUseResume) {
			resumeFile = getResumeFilePath(url, filePath);
		}
		
		// A found resume path wins and rename is skipped, so the existing partial file keeps being
		// written.
		if(resumeFile != null) {
			filePath = resumeFile;
			Echo.i(this, "Downloader resume: " + filePath);
		} else if(mUseRename) {
			String tmp = FileUtils.checkDuplicateFileName(filePath);
			if(!tmp.equals(filePath)) {
				Echo.i(this, "Downloader rename: " + tmp);
			}
			filePath = tmp;
		}
		
		
		// Reset here so a cancel from an earlier run does not stop this one.
		mIsCancel = false;
		boolean result = false;
		InputStream input = null;
		FileOutputStream out = null;
		
		try {
			URL urlConn = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)urlConn.openConnection();
			conn.setInstanceFollowRedirects(true);
			int readByte = 0;			

			// readByte starts at the partial file's size so progress counts bytes already on disk;
			// for 307200 bytes on disk the header is "bytes=307200-".
			if(mUseResume) {
				if(resumeFile != null) {
					File file = new File(filePath);
					if(file.exists()) {
						readByte = (int) file.length();
						conn.setRequestProperty("Range", String.format("bytes=%d-", file.length()));
					}
				}
			}
			
			input = conn.getInputStream();
			// A server that ignores Range sends the whole file, which then replaces the partial one.
			if(readByte != 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				readByte = 0;
			}
			
			if(input != null) {
				byte[] buffer = new byte[1024]; 
				String lastModified = conn.getHeaderField("Last-Modified");
				// For a 206 the content length covers only the remaining bytes, so adding readByte
				// gives the full size: 307200 on disk plus 716800 sent is 1024000.
				long length  = conn.getContentLength() + readByte;
				
				// Appends when resuming, otherwise truncates any existing file.
				out = new FileOutputStream(filePath, readByte != 0);

				FileUtils.createFile(filePath);	
				// Written before copying, so an interruption at any point leaves a record with the
				// full expected length for the next run.
				if(mUseResume) {
					createResumeInfoFile(url, filePath, lastModified, length + "");
				}

				while(true) {
					int readBytes = input.read(buffer);
					
					// Cancel is checked once per 1024-byte chunk.
					if(readBytes == -1 || mIsCancel == true) {
						break;
					}

					out.write(buffer, 0, readBytes);
					
					readByte += readBytes;
					
					// Both values are whole KB rounded down; 512 of 1000 KB gives 51 percent, and
					// a total under 1024 bytes keeps percent at 0.
					int readKb = readByte / 1024;
					int lengthKb = (int)(length / 1024);
					int percent = 0;
					if(lengthKb != 0) {
						percent = (int)( ((float)readKb / lengthKb) * 100.0f);
					}

					if(mOnDownloadFileListener != null) {
						mOnDownloadFileListener.onDownload(readKb, lengthKb, percent);
					}
				}

				// A cancel gives false without notifying the listener. Like an exception, it keeps
				// the partial file and its record, so the next run can resume.
				if(mIsCancel) {
					return result;
				}
				// Reached only after the stream ended, so the record is removed just for complete
				// files.
				removeResumeInfo(filePath);
				result = true;
				if(mOnDownloadFileListener != null) {
					mOnDownloadFileListener.onComplete();
				}
				
				Echo.i(this, url + " File");
			} else {
				// no stream: give up without notifying the listener
				return result;
			}
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(MalformedURLException e) {
			// 잘못된 url
			e.printStackTrace();
		} catch(IllegalArgumentException e) {
			// 잘못된 arg
			e.printStackTrace();
		} catch(IOException e) {
			// Lack of space is detected only from the message text; onFailed still follows below
			// because result stays false.
			e.printStackTrace();
			String errMsg = e.getMessage();
			if(errMsg != null && (errMsg.contains("ENOSPC") || errMsg.contains("No space left on device"))) {
				if(mOnDownloadFileListener != null) {
					mOnDownloadFileListener.onNotEnoughSpace();
				}
			}
		} finally {
			// Close errors are only printed and do not change the result.
			try {
				if(out != null)
					out.close();
				
				if(input != null)
					input.close();
				
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		
		// Every path that leaves result false ends here, except the cancel and no-stream returns
		// above.
		if(!result && mOnDownloadFileListener != null) {
			mOnDownloadFileListener.onFailed();
		}
		return result;
	}
	
	/**
	 * Builds a file node holding name, path, url, lastModified and len as children, saves its text
	 * beside the file and returns the record's path. len is the full expected size in bytes as
	 * text.
	 */
	private String createResumeInfoFile(String url, String filePath, String lastModified, String len) {
		File file = new File(filePath);
		XmlObject file_ = new XmlObject();
		XmlObject name = new XmlObject();
		XmlObject path = new XmlObject();
		XmlObject url_ = new XmlObject();
		XmlObject lastmod = new XmlObject();
		XmlObject length = new XmlObject();
		
		file_.setNodeName(NODE_ROOT);
		name.setNodeName(NODE_NAME);
		path.setNodeName(NODE_PATH);
		url_.setNodeName(NODE_URL);
		lastmod.setNodeName(NODE_LASTMODIFIED);
		length.setNodeName(NODE_LENGTH);
		
		name.setValue(file.getName());
		path.setValue(file.getPath());
		url_.setValue(url);
		lastmod.setValue(lastModified);
		length.setValue(len);
		
		file_.addChildNode(name);
		file_.addChildNode(path);
		file_.addChildNode(url_);
		file_.addChildNode(lastmod);
		file_.addChildNode(length);
		
		String infoFileName = filePath + INFO_FILE_EXTENSION;
		FileUtils.createFile(infoFileName, file_.toString());
		return infoFileName;
	}
	
	/**
	 * Checks each .info record in the target's folder and returns the first whose url equals this
	 * one and whose recorded name starts with the target's name with its last dot-separated piece
	 * blanked; the result is that recorded name in the same folder, which may differ from
	 * filePath.
	 */
	private String getResumeFilePath(String url, String filePath) {
		File file = new File(filePath);
		File[] resumeFiles = file.getParentFile().listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(INFO_FILE_EXTENSION);
			}
		});
		
		// listFiles is null when the folder does not exist yet; there is then nothing to resume.
		for(File f : resumeFiles == null ? new File[0] : resumeFiles) {
			String contents = FileUtils.readFile(f.getPath());
			XmlObject xo = new XmlObject(contents);
			
			String resumeUrlStr = xo.getChildNode(NODE_URL).getValue();
			String resumeFileName = xo.getChildNode(NODE_NAME).getValue();

			String[] fileNameArray = Util.explode(".", file.getName());
			fileNameArray[fileNameArray.length - 1] = null;
			String fileName = Util.implode(".", fileNameArray);
			
			if(resumeUrlStr.equals(url) && resumeFileName.startsWith(fileName)) {
				return file.getParent() + "/" + resumeFileName;
			}
		}
		return null;
	}
	
	/**
	 * Deletes the sidecar for this file; its return value is ignored, so an absent record changes
	 * nothing.
	 */
	private void removeResumeInfo(String fileName) {
		File resumeFile = new File(fileName + INFO_FILE_EXTENSION);
		resumeFile.delete();
	}
	
	/**
	 * Returns null when the path is not a directory, otherwise one parsed record per .info file,
	 * an empty list when there are none.
	 */
	public ArrayList<XmlObject> getResumeList(String directoryPath) {
		File directory = new File(directoryPath);
		if(!directory.isDirectory()) {
			Echo.i(this, "filePath is not directory");
			return null;
		}
		
		File[] resumeFiles = directory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(INFO_FILE_EXTENSION);
			}
		});
		ArrayList<XmlObject> resumeList = new ArrayList<XmlObject>();
		for(File f : resumeFiles) {
			String contents = FileUtils.readFile(f.getPath());
			XmlObject xo = new XmlObject(contents);
			
			resumeList.add(xo);
		}
		return resumeList;
	}
	
	/**
	 * The copy loop sees this after its current read, returns false and leaves the partial file
	 * and its record in place.
	 */
	public void cancel() {
		mIsCancel = true;		
	}
	
	public void setOnDownloadFileListener(OnDownloadFileListener l) {
		mOnDownloadFileListener = l;
	}
}
