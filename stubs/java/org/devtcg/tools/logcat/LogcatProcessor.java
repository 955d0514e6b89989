/*
 * Stand-in for devtcg's LogcatProcessor: a thread that reads "logcat -v brief <filters>" lines
 * into onNewline and reports failures to onError; stopCatter ends the logcat process.
 */
package org.devtcg.tools.logcat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public abstract class LogcatProcessor extends Thread {
	private final List<String> mFilters = new ArrayList<String>();
	private Process mLogcatProc;
	private boolean mStopped;

	public LogcatProcessor(String name) {
		super(name);
		setDaemon(true);
	}

	public void addFilter(String filter) {
		mFilters.add(filter);
	}

	@Override
	public void run() {
		List<String> command = new ArrayList<String>();
		command.add("logcat");
		command.add("-v");
		command.add("brief");
		command.addAll(mFilters);
		Process process = null;
		try {
			synchronized (this) {
				if (mStopped) {
					return;
				}
				process = mLogcatProc = new ProcessBuilder(command).redirectErrorStream(true).start();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null && !isInterrupted()) {
				onNewline(line);
			}
		} catch (Exception e) {
			onError("logcat failed", e);
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	/** Ends the logcat process, which ends the reading thread. */
	public synchronized void stopCatter() {
		mStopped = true;
		if (mLogcatProc != null) {
			mLogcatProc.destroy();
		}
	}

	public abstract void onNewline(String line);

	public abstract void onError(String msg, Throwable e);
}
