/*
 * Runs as a started service that reads error-level logcat output and gathers AndroidRuntime lines
 * whose header carries this process's pid. The next error line from any other tag ends the block:
 * if the block mentions the package and the network is up, it is posted with package, version and
 * device details to a remote log endpoint. A one-second handler loop stops the service once the
 * app leaves the foreground. onDestroy cancels that loop and stops the reader.
 */
package com.quavalio.android;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.quavalio.android.http.Http;
import com.quavalio.android.util.DeviceUtils;
import com.quavalio.android.network.Network;

import org.devtcg.tools.logcat.LogcatProcessor;

public class CatchExceptionService extends Service {
	private static final String FILTER_STRING	= "*";
	private static final String FILTER_LEVEL	= "E";
	
	private static final String TAG_NAME = "AndroidRuntime";
	private StringBuffer mBuffer = new StringBuffer();
	private String mPid;
	private LogCatch mLogCatch;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		handleStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleStart(intent, startId);
		// Not sticky, so the system does not recreate the service on its own after killing it.
		return START_NOT_STICKY;
	}
	
	public void handleStart(Intent intent, int startId) {
		Echo.d("start Service");
		// One reader and one check loop serve every start; onDestroy stops both.
		if (mLogCatch != null) {
			return;
		}
		mLogCatch = new LogCatch("LogCatch");
		// Builds "*:E", logcat's filter syntax for every tag at error level and above.
		mLogCatch.addFilter(FILTER_STRING+":"+FILTER_LEVEL);
		mLogCatch.start();
		// Kept as text so it can be matched by substring against each line header.
		mPid = SystemUtil.getPid(this)+"";
		
		runningCheck();
		
	}
	private Handler mHandler = new Handler();
	/**
	 * Each pass posts at most one follow-up run 1000 ms later, so only one check is pending at any
	 * time.
	 */
	public void runningCheck() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!SystemUtil.isForegroundApp(CatchExceptionService.this)) {
					Echo.d("is not runnging stop self");
					stopSelf();
				}else {
					runningCheck();
					Echo.d("running ^^");
				}
			}
		}, 1000);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback, which ends the check loop.
		mHandler.removeCallbacksAndMessages(null);
		if (mLogCatch != null) {
			mLogCatch.stopCatter();
		}
		Echo.d("destroy Service");
	}

	private static final String LOG_URL 		 = "http://appupdate.example/api/android_exception_api/log_write.php";
	class LogCatch extends LogcatProcessor {

		public LogCatch(String tagName) {
			super(tagName);
		}

		@Override
		public void onNewline(String line) {
			// Guards mBuffer, which this callback reads, appends to and replaces.
			synchronized (CatchExceptionService.this) {
				if(line.startsWith("E/")) {
					String tmpLine = line.substring(2);
					if(tmpLine.startsWith(TAG_NAME)) {
						// Example: "E/AndroidRuntime( 1234): FATAL EXCEPTION: main" yields header
						// "AndroidRuntime( 1234): " and body "FATAL EXCEPTION: main"; with mPid
						// "1234" the body is buffered.
						int dividePosition = tmpLine.indexOf(DIVIDE_STR);
						if(dividePosition > 0) {
							String header = tmpLine.substring(0, dividePosition+DIVIDE_STR.length());
							String body = tmpLine.substring(dividePosition+DIVIDE_STR.length());
							if(header != null && mPid != null && header.contains(mPid)) {
								if(!body.equals("")) {
									mBuffer.append(body+"\n");
								}else {
									if(body.contains("Exception") || body.contains("EXCEPTION")) {
										mBuffer.append(body+"\n");
									}
								}
							}
						}
					}else {
						// Any error line not from AndroidRuntime closes the block gathered so far.
						String log = mBuffer.toString();
						if(!log.equals("")) {
							if(log.contains(getPackageName())) { //앱에 대한 로그만 남긴다
								if(!new Network(CatchExceptionService.this).isAvailable()) {
									// Returns before the reset below, so the text stays buffered
									// and is tried again at the next closing line.
									return;
								}
								Http http = new Http();
								http.put("package", 	getPackageName());
								http.put("version", 	SystemUtil.getVersion(CatchExceptionService.this));
								http.put("log", 		log);
								http.put("device", 		DeviceUtils.getDeviceModel()+"("+DeviceUtils.getAndroidVersion()+")");
								http.post(LOG_URL);
							}
							// Reached whether or not the block was posted, so a block without the
							// package name is discarded.
							mBuffer = new StringBuffer();
						}
					}
				}
			}
		}
		static final String DIVIDE_STR = ": ";
		@Override
		public void onError(String msg, Throwable e) {

		}

	}
}
