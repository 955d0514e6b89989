/*
 * Resolves folders and file paths under external storage, detects a second storage volume, reads
 * and writes small text files, and launches a file picker. The path helpers chain:
 * getPackageDirectoryFile calls getPackageDirectory, which can call
 * getRealExternalStorageDirectory. That method merges the volumes found by scanning /mnt and
 * /storage with those listed in vold.fstab, which is read through readFile. The instance part
 * needs an Activity from the constructor, because startFileBrowser shows its toast and starts the
 * picker with it. The other static helpers stand alone.
 */
package com.quavalio.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.quavalio.android.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 파일과 디렉토리 관련한 유틸 클래스
 * createFile,
 * 
 * 
 */
@SuppressLint({"InlinedApi", "DefaultLocale"})
public class FileUtils {
	// Request code handed to startActivityForResult, so the activity's result callback can tell
	// the file browser's result apart from other requests.
	public final static int REQUEST_FILEBROWSER = 489354923;
	Activity mActivity;
	
	// 생성자
	public FileUtils( Activity activity ) {
		mActivity = activity;
	}
	
	/**
	 * (file/*) 형식의 파일 탐색 Intent 를 생성한다.
	 */
	public Intent getFileBrowserIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("file/*");
		return intent;
	}
	public void startFileBrowser() {
		// The picker is started only while external media is mounted; otherwise the user sees
		// MediaUtils.REQUIRE_MSG and nothing is launched.
		if (!MediaUtils.isMediaMounted()) {
			Toast.makeText(mActivity, MediaUtils.REQUIRE_MSG, Toast.LENGTH_SHORT).show();
		} else {
			mActivity.startActivityForResult(getFileBrowserIntent(), REQUEST_FILEBROWSER);
		}
	}
	
	/**
	 * [SDCARD]/[패키지스트링]/[디렉토리] 형태의 절대경로를 리턴함.
	 * @param context Context
	 * @return package
	 */
	public static String getPackageDirectory(Context context) {
		return getPackageDirectory(context, null);
	}
	
	public static String getPackageDirectory(Context context , String dir) {
		return getPackageDirectory(context , dir, false);
	}
	
	/**
	 * @param context
	 * @param dir
	 * @param isDetect true조건인 경우, 실제 external Storage를 탐지 / dir 값 유무에 상관 없음.
	 * @return
	 */
	public static String getPackageDirectory(Context context , String dir, boolean isDetect) {
		String externalStoragePath = "";
		// With isDetect set, the base folder is the secondary volume picked by
		// getRealExternalStorageDirectory instead of the primary external storage.
		if (isDetect) {
			externalStoragePath = getRealExternalStorageDirectory();
		} else {
			externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		String path = context.getPackageName();
		String[] exPackageName = Util.explode(".", path);
		// The last segment of the package name names the folder. For example,
		// "com.quavalio.android" with dir "img" gives "<storage>/android/img/". The result always
		// ends with "/".
		String defaultPath = exPackageName[exPackageName.length-1];
		path = externalStoragePath + "/" + defaultPath + "/" + ( (dir==null) ? "" : dir + "/" );
		File file = new File(path);
		// The folder is created on demand; the result of mkdirs is not checked, so the returned
		// path may still not exist.
		if(!file.isDirectory()) {
			file.mkdirs();
		}
		return path;
	}
	/**
	 * 해당 패키지 디렉토리의 하위 파일 경로를 리턴함.
	 * @param context Context
	 * @param file 파일 이름 또는 경로 (마지막 부분만 사용)
	 * @return package
	 */
	public static String getPackageDirectoryFile(Context context , String file) {
		return getPackageDirectoryFile(context, null, file);
	}
	public static String getPackageDirectoryFile(Context context , String dir, String file) {
		return getPackageDirectoryFile(context , dir, file, false);
	}
	/**
	 * @param context
	 * @param dir
	 * @param file
	 * @param isDetect
	 * @return
	 */
	public static String getPackageDirectoryFile(Context context , String dir, String file, boolean isDetect) {
		// Only the part after the last "/" is kept, so "a/b/photo.jpg" becomes the package
		// directory followed by "photo.jpg". No extra separator is needed because
		// getPackageDirectory ends its result with "/".
		String[] exFile = Util.explode("/", file);
		return getPackageDirectory(context, dir, isDetect) + exFile[exFile.length-1];
	}
	
	/**
	 * <p>외부 Storage 디렉토리를 가져온다.<br/>
	 * /mnt, /storage 경로를 읽어 결과를 반환한다.</p>
	 * 
	 * @return String[]
	 */
	public static String[] getExternalStorageDirectories() {
		List<String> results = new ArrayList<String>();
		String[] mounts = { "/mnt", "/storage" };
		for (String mount : mounts) {
			File mountFile = new File(mount);
			// listFiles returns null when the mount point is missing or unreadable, so that root
			// is skipped.
			if (mountFile.listFiles() != null) {
				for (File file : mountFile.listFiles()) {
					if (file != null && file.isDirectory()
							&& file.canRead() && file.canWrite()) {
						String path = "";
						try {
							// Canonical paths resolve symlinks, so two links to one volume produce
							// one path and the contains check below drops the repeat.
							path = file.getCanonicalPath();
						} catch(IOException e) {
							path = file.getAbsolutePath();
							e.printStackTrace();
						}
						if (!results.contains(path)) {
							StatFs statFs;
							try {
								statFs = new StatFs(path);
								long blockSize;
								long blockCount;
								// The long-returning StatFs getters exist only from
								// JELLY_BEAN_MR2, so older releases use the int versions.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
									blockSize = statFs.getBlockSize();
									blockCount = statFs.getBlockCount();
								} else {
									blockSize = statFs.getBlockSizeLong();
									blockCount = statFs.getBlockCountLong();
								}
								// Uses the total block count, so this is the volume's capacity
								// rather than its free space. The limit 1024*1024*500 is
								// 524,288,000 bytes (500 MiB) and still fits in an int.
								long byteAvailable = blockSize * blockCount;
								if (byteAvailable > (1024 * 1024 * 500)) {
									results.add(path);
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		return results.toArray(new String[0]);
	}

	/**
	 * <p>/system/etc/vold.fstab 파일을 읽어 결과를 반환한다.</p>
	 * 
	 * @return String[]
	 */
	public static String[] getVoldStorageDirectories() {
		List<String> results = new ArrayList<String>();

		final String vold = readFile("/system/etc/vold.fstab");
		String[] voldLines = Util.explode("\n", vold);
		for (String line : voldLines) {
			// Only dev_mount lines are used, and their third space-separated token is taken as the
			// mount point. For example, "dev_mount sdcard /mnt/sdcard ..." yields /mnt/sdcard.
			if (line.startsWith("dev_mount")) {
				String[] tokens = Util.explode(" ", line);
				if (tokens.length >= 3) {
					File file = new File(tokens[2]);
					if (file != null && file.isDirectory() && file.canRead()
							&& file.canWrite()) {

						String path = "";
						try {
							path = file.getCanonicalPath();
						} catch(IOException e) {
							path = file.getAbsolutePath();
							e.printStackTrace();
						}
						results.add(path);
					}
				}
			}
		}

		return results.toArray(new String[0]);
	}

	/**
	 * <p>실제로 사용하는 저장장치 디렉토리를 가져온다.<br/>
	 * /system/etc/vold.fstab, /mnt, /storage 경로를 읽어 실제로 사용하는 저장장치 외의 External Storage를 반환한다.</p>
	 * 
	 * @return String ( realExternalStorage directory )
	 */
	public static String getRealExternalStorageDirectory() {
		List<String> resultSet = new ArrayList<String>();
		
		File externalFile = Environment.getExternalStorageDirectory();
		resultSet.addAll(Arrays.asList(getExternalStorageDirectories()));
		resultSet.addAll(Arrays.asList(getVoldStorageDirectories()));

		String ret = "";
		try {
			// ret starts as the primary storage path and is replaced only on the break below. If
			// no candidate qualifies, the primary path itself is returned.
			ret = externalFile.getCanonicalPath();
		} catch(IOException e) {
			ret = externalFile.getAbsolutePath();
			e.printStackTrace();
		}
		for (String str: resultSet) {
			File file = new File(str);
			if (str.equals(ret)) continue;
			// A candidate with the same total size as the primary storage is treated as the same
			// volume and skipped.
			if (file.getTotalSpace() == externalFile.getTotalSpace())
				continue;
			ret = str;
			break;
		}
		return ret;
	}

	/**
	 * 중복된 이름을 체크하여 넘버링을 실시한다.(name[0].ext, name[1].ext,..)
	 * @param srcPath
	 */
	public static String checkDuplicateFileName(String srcPath) {
		String[] explodeStr;
		String[] fileNames;
		String fileName = "";
		File srcFile;
		while (true) {
			srcFile = new File(srcPath);
			if (srcFile.exists()) {
				explodeStr = Util.explode("/", srcPath);
				fileName = explodeStr[explodeStr.length-1];
				fileNames = Util.explode(".", fileName);
				// Matches a name that already ends in a bracketed number, such as "photo[3]", so
				// the counter can be raised instead of adding a second bracket.
				Pattern pt = Pattern.compile("(.*)\\[(\\d*)\\]$");
				Matcher mc = pt.matcher(fileNames[0]);
				if(mc.matches()) {
					// Trace: "/sd/photo.jpg" exists, so it becomes "/sd/photo[0].jpg". If that
					// also exists, group 2 is "0", giving "/sd/photo[1].jpg". The loop repeats
					// until a path does not exist. The number goes after the first dot-separated
					// piece of the name.
					int nNumber = Util.parseInt(mc.group(2));
					fileNames[0] = mc.group(1) + "[" + (++nNumber) + "]";
				} else {
					fileNames[0] += "[0]";
				}
				explodeStr[explodeStr.length-1] = Util.implode(".", fileNames);
				srcPath = Util.implode("/", explodeStr);
			} else break;
		}
		return srcPath;
	}
	public static boolean createFile(String srcPath) {
		File file = new File(srcPath);
		// Returns true only when a new file was created. It returns false if a regular file is
		// already there or creation throws.
		if ( !file.isFile() ) {
			try {
				return file.createNewFile();
			} catch (IOException e) { e.printStackTrace(); }
		}
		return false;
	}


	/**
	 * 텍스트 파일에 쓴다. 파일이 없으면 생성한다.
	 * @param srcPath 파일의 절대경로
	 * @param str 쓸 String 내역
	 */
	public static boolean createFile( String srcPath,  String str ) {
		boolean flag = false;
		BufferedWriter buffWriter = null;
		try {
			// FileWriter truncates any existing file, so this replaces the contents rather than
			// appending.
			buffWriter = new BufferedWriter( new FileWriter( srcPath ) );
			buffWriter.write( str );
			flag = new File( srcPath ).exists();
		} catch(FileNotFoundException e) { e.printStackTrace();
		} catch(IOException e) { e.printStackTrace(); 
		} finally {
			if ( buffWriter != null ) try { buffWriter.close(); } catch( IOException e ) { e.printStackTrace(); }
		}
		return flag;
	}
	
	public static String readFile( String srcPath ) {
		StringBuffer printString = new StringBuffer();
		BufferedReader buffReader = null;
		try {
			// The buffer is sized from the file length in bytes. A missing file gives length 0,
			// and the FileReader constructor then throws, so an empty string is returned.
			char[] fileByte = new char[(int)new File( srcPath ).length()];
			buffReader = new BufferedReader(new FileReader( srcPath ));
			int length = buffReader.read(fileByte);
			// read returns -1 at end of stream, and Math.max keeps append from receiving a
			// negative count.
			printString.append( fileByte, 0, Math.max(length, 0) );
		} catch(FileNotFoundException e) { e.printStackTrace();
		} catch(IOException e) { e.printStackTrace(); 
		} finally {
			if ( buffReader != null ) try { buffReader.close(); } catch( IOException e ) { e.printStackTrace(); }
		}
		
		return printString.toString();
	}
	
	public static String readFileByLine( String srcPath ) {
		StringBuffer printString = new StringBuffer();
		BufferedReader buffReader = null;
		try {
            String str;
            buffReader = new BufferedReader(new FileReader( srcPath ));
            while ((str = buffReader.readLine()) != null) {
                // Each line is re-ended with the platform separator. The result therefore ends
                // with a separator whenever the file has any line, and original line endings are
                // normalised.
                printString.append(str).append(System.getProperty("line.separator"));
            }
		} catch(FileNotFoundException e) { e.printStackTrace();
		} catch(IOException e) { e.printStackTrace(); 
		} finally {
			if ( buffReader != null ) try { buffReader.close(); } catch( IOException e ) { e.printStackTrace(); }
		}
		
		return printString.toString();
	}

	/**
	 * <b><u>FILE</u></b>
	 */
	public static String getFileExtension(String fileName) {
		return MimeTypeMap.getFileExtensionFromUrl(fileName);
	}
	
	public static String getMimeType(String url) {
        String extension = getFileExtension(url);
        // The extension is lowercased before the MimeTypeMap lookup. An unknown type becomes ""
        // rather than null, so callers need no null check.
        extension = extension.toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if(mimeType==null) mimeType="";
        return mimeType;
	}

	public static void clearDirectory(String srcPath) {
		File file = new File(srcPath);
		if( file.exists() && file.isDirectory() ) {
			// Removes only the direct entries. A non-empty subdirectory cannot be deleted by
			// File.delete and stays.
			for(String list: file.list()) new File(file, list).delete();
		}
	}

	public static void clearDirectory(String srcPath, final String find , final boolean startsWith) {
		File file = new File(srcPath);
		
		// With startsWith true the file name must begin with find; otherwise it must end with it.
		// For example, find ".tmp" with false removes every name ending in ".tmp".
		File[] filelist = file.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if(startsWith) {
					return filename.startsWith(find);
				} else {
					return filename.endsWith(find);
				}
			}
		});

		// listFiles returns null when srcPath is not a readable directory, and then nothing is
		// deleted.
		if (filelist == null) return;
		for(File list: filelist) {
			new File(list.getPath()).delete();
		}
	}
	
}
