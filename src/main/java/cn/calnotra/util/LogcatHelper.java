/*
 * Keeps one instance per process. start launches a background thread that runs "logcat -v time"
 * and appends the lines of this process to a daily file in the log folder. A new thread is started
 * only when none exists or the previous one has ended. The thread stops when logcat's output ends
 * or an IOException occurs.
 */
package cn.calnotra.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把本进程的 logcat 输出保存到 <根目录>/log/logcat-yyyy-MM-dd.log
 */
public class LogcatHelper {

	private static LogcatHelper instance = null;
	private LogDumper mLogDumper = null;

	public static synchronized LogcatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatHelper();
		}
		return instance;
	}

	public synchronized void start() {
		// Checked under the instance lock, so two callers cannot start two dumpers writing to the
		// same file.
		if (mLogDumper == null || !mLogDumper.isAlive()) {
			mLogDumper = new LogDumper(android.os.Process.myPid());
			mLogDumper.start();
		}
	}

	private static class LogDumper extends Thread {

		private final int mPid;

		LogDumper(int pid) {
			mPid = pid;
		}

		@Override
		public void run() {
			java.lang.Process process = null;
			BufferedReader reader = null;
			FileOutputStream out = null;
			try {
				// The day is fixed when the thread starts, so lines keep going to that day's file
				// for as long as the thread runs.
				String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				File file = new File(FileHelper.getBasePath("log"), "logcat-" + day + ".log");
				// Append mode keeps earlier output when the dumper restarts on the same day.
				out = new FileOutputStream(file, true);
				process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
				// Matches the pid field of each line, padded to width 5: pid 123 gives "(  123): "
				// and 12345 gives "(12345): ".
				String pid = "(" + String.format(Locale.US, "%5d", mPid) + "): ";
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.contains(pid)) {
						out.write((line + "\n").getBytes());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (process != null) {
					// Destroying the logcat child stops it from running on after the reader is
					// gone.
					process.destroy();
				}
				try {
					if (reader != null) {
						reader.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
