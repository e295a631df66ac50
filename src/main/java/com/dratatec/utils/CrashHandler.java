/*
 * When constructed, installs itself as the process's default handler for uncaught exceptions and
 * keeps the handler it replaces. On a crash it writes the time, app version, thread name and stack
 * trace to a new file under appDir/crash, then passes the exception to the earlier handler.
 */
package com.dratatec.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入app目录下的crash文件夹，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Context mContext;
	private String appDir;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public CrashHandler(Context context) {
		mContext = context;
		// The earlier handler is saved before it is replaced, so the chain continues after the log
		// is written.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 设置崩溃日志所在的app目录
	 */
	public void setAppDir(String appDir) {
		this.appDir = appDir;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Logging runs first, and any failure inside it is caught, so the earlier handler is still
		// called.
		saveCrashLog(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Thread thread, Throwable ex) {
		PrintWriter writer = null;
		try {
			Date now = new Date();
			File dir = new File(appDir, "crash");
			dir.mkdirs();
			// The file is named from the crash time, to the second.
			File file = new File(dir, "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now) + ".log");
			writer = new PrintWriter(new FileWriter(file));
			writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			// If the version lookup fails, it throws into the catch, and finally still closes the
			// lines already written into the file.
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			writer.println("version: " + info.versionName + " (" + info.versionCode + ")");
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
