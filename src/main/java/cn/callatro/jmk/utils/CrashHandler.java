/*
 * Keeps one shared handler that init installs as the process-wide default for uncaught exceptions,
 * remembering whichever handler was set before. When a thread dies, uncaughtException appends
 * time, app version, device, thread name and stack trace to crash.log under FileUtil.SDPATH, then
 * passes the exception on. init must run before any crash, because the report reads the version
 * through the stored context.
 */
package cn.callatro.jmk.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常写入错误报告文件（下次启动由 MainActivity 发送），再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String fileName = "crash.log";
	private static final CrashHandler instance = new CrashHandler();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public static String getFilePath() {
		return FileUtil.SDPATH;
	}

	public void init(Context context) {
		this.context = context;
		// 同一进程里再次 init 时不能把自己当作默认处理
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The writer opens the file in append mode, so reports from successive crashes pile up in
		// one file until it is removed.
		File file = new File(getFilePath() + fileName);
		file.getParentFile().mkdirs();
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(file, true));
			pw.println("时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			pw.println("版本：" + Utils.getNowVersionName(context) + "(" + Utils.getNowVersion(context) + ")");
			pw.println("机型：" + Build.MANUFACTURER + " " + Build.MODEL + "，Android " + Build.VERSION.RELEASE);
			pw.println("线程：" + thread.getName());
			ex.printStackTrace(pw);
			pw.println();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Handing on to the handler that was there before lets the platform's usual crash handling
		// still run; with none recorded, the trace only goes to standard error.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
