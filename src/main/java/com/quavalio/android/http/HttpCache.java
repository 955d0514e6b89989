/*
 * Stores downloaded bodies as files in one folder, one file per URL, named by the prefix plus the
 * URL's hashCode, so setCache, hasCache, getCache and removeCache all find an entry through
 * getFile. An entry counts as present only while its file is readable and younger than the expiry,
 * measured from the file's last-modified time. setPrefix limits cacheList and clear to files
 * starting with that prefix, so several users can share one folder.
 */
package com.quavalio.android.http;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public class HttpCache
{
	private String	mPrefix				= "";

	private String	mFilePath;

	private int	mExpireDay			= 1;

	public HttpCache(String filePath)
	{
		setFilePath(filePath);
	}

	public HttpCache(Context c)
	{
		// Uses the app's external cache folder when external storage is mounted and that folder
		// exists, otherwise the internal cache folder.
		this(Environment.getExternalStorageState().contentEquals(Environment.MEDIA_MOUNTED) && c.getExternalCacheDir() != null ? c.getExternalCacheDir().toString() : c.getCacheDir().toString());
	}

	public void setFilePath(String filePath)
	{
		mFilePath = filePath;
	}

	public void setPrefix(String prefix)
	{
		if(prefix != null)
		{
			// The dash separates prefix from hash; a null prefix, or none set, leaves the empty
			// prefix, under which cacheList matches every file in the folder.
			mPrefix = prefix + "-";
		}
		else
		{
			mPrefix = "";
		}
	}

	public void setExpireDay(int d)
	{
		mExpireDay = d;
	}

	private File getFile(String url)
	{
		return new File(mFilePath, mPrefix + url.hashCode());
	}

	/**
	 * Copies the stream in 4 KB chunks and returns true only if both the copy and the close
	 * succeed; the passed stream is not closed here.
	 */
	public boolean setCache(String url, InputStream is)
	{
		FileOutputStream out = null;
		boolean success = false;

		try
		{
			out = new FileOutputStream(getFile(url));
			BufferedInputStream in = new BufferedInputStream(is);

			int bufferSize = 1024 * 4;
			int len = 0;
			byte[] buffer = new byte[bufferSize];

			while ((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}

			success = true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					// a file that could not be closed is not a usable cache entry
					success = false;
				}
			}
		}

		return success;
	}

	public boolean hasCache(String url)
	{
		File f = getFile(url);

		// The 1000L makes the product long, so day counts above 24 do not overflow int; with the
		// default of 1 day, files up to 86,400,000 ms old count as cached.
		return f.exists() && f.canRead() && (System.currentTimeMillis() - f.lastModified()) <= mExpireDay * 1000L * 3600 * 24;
	}

	/**
	 * Returns null on a miss or an expired entry; a returned stream belongs to the caller, who
	 * must close it.
	 */
	public InputStream getCache(String url)
	{
		if(hasCache(url))
		{
			try
			{
				return new FileInputStream(getFile(url));
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}
	
	public void removeCache(String url)
	{
		// An expired or unreadable file fails hasCache and is left in place.
		if(hasCache(url))
		{
			getFile(url).delete();
		}
	}

	public File[] cacheList()
	{
		return new File(mFilePath).listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String filename)
			{
				return filename.startsWith(mPrefix);
			}
		});
	}

	public void clear()
	{
		File[] files = cacheList();
		// cacheList is null when the folder does not exist; there is then nothing to clear.
		for(File f : files == null ? new File[0] : files)
		{
			f.delete();
		}
	}
}
