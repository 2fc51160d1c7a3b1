/*
 * A singleton that installs itself as the process-wide default uncaught-exception handler and
 * remembers the handler that was there before. On a crash it builds a text report with the app
 * version, device model, SDK level and full stack trace, then writes it as a new file under
 * external storage. It then passes the exception to the previous handler, so the normal crash
 * behaviour still follows. Nothing happens until init is called, since that is where it registers
 * itself.
 */
package xt.crm.mobi.order.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把异常和设备信息写成 *.log 文件，放进 UniversalService.log() 上传的目录，
 * 再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 初始化，登记为默认的未捕获异常处理器
	 */
	public void init(Context context) {
		mContext = context;
		// Without this check, a second init would store this handler as mDefaultHandler, and
		// uncaughtException would then call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		// If there was no earlier handler, the report is written and nothing else is done.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存错误信息到文件
	 */
	private void saveCrashInfo(Throwable ex) {
		StringBuilder sb = new StringBuilder();
		try {
			// If this lookup fails, only the version lines are left out; the device lines and
			// stack trace are still written.
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			sb.append("versionName=" + pi.versionName + "\n");
			sb.append("versionCode=" + pi.versionCode + "\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append("MODEL=" + Build.MODEL + "\n");
		sb.append("SDK_INT=" + Build.VERSION.SDK_INT + "\n");
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// printStackTrace also writes any chained causes.
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());
		try {
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			// 错误日志目录，与 UniversalService.log() 一致
			File dir = new File(Environment.getExternalStorageDirectory() + "/xtools/orderlog/");
			if (!dir.exists()) {
				// If the directory cannot be created, the FileOutputStream below throws and the
				// catch block drops the report.
				dir.mkdirs();
			}
			// The name combines a timestamp with one-second resolution and the millisecond clock,
			// so two crashes in the same second get different files.
			FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + time + "-" + System.currentTimeMillis() + ".log"));
			fos.write(sb.toString().getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
