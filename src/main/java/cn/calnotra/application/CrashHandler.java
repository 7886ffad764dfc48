/*
 * A process-wide handler for uncaught exceptions. init remembers whatever default handler was
 * installed before and puts this singleton in its place. On a crash it logs the package name,
 * thread name and stack trace, writes the same text as UTF-8 to a timestamped file, then passes
 * the exception on to the earlier handler. init must run first, because saveCrashInfo reads
 * mContext.
 */
package cn.calnotra.application;

import android.content.Context;
import android.util.Log;

import cn.calnotra.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把异常堆栈写入 <根目录>/crash 下的文件，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// The earlier handler is kept so it still receives each exception after the report is
		// written.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		// If no handler was installed before, the exception ends here once it has been logged and
		// saved.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println("package: " + mContext.getPackageName());
		printWriter.println("thread: " + thread.getName());
		ex.printStackTrace(printWriter);
		printWriter.close();
		String info = writer.toString();
		Log.e(TAG, info);
		try {
			// Names have one-second resolution, so two crashes within the same second share a file
			// name.
			String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
			File file = new File(FileHelper.getBasePath("crash"), "crash-" + time + ".log");
			FileOutputStream out = new FileOutputStream(file);
			out.write(info.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "save crash info failed", e);
		}
	}
}
