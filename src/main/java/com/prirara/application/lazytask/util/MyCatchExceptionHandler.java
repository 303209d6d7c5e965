/*
 * Installs a process-wide handler for uncaught exceptions that builds a plain-text crash report
 * and shows a warning dialog before the process ends. init must run first, because it saves the
 * previous default handler and the Context that the report gathering reads package data through.
 * uncaughtException calls handleException, which appends exception details to the shared
 * errorContent string and starts a thread that shows the dialog. The dialog's button calls
 * postError to send errorContent, then kills the process.
 */
package com.prirara.application.lazytask.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.prirara.application.lazytask.ui.dialog.MyDialog;
import com.prirara.application.lazytask.util.internet.MyHttp;

import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyCatchExceptionHandler implements UncaughtExceptionHandler {

	/**
	 * Restored only as a fallback: uncaughtException passes the crash on to it when
	 * handleException returns false.
	 */
	private UncaughtExceptionHandler mDefaultHandler;// 系统默认的UncaughtException处理类

	private static MyCatchExceptionHandler INSTANCE = new MyCatchExceptionHandler();// MyCatchExceptionHandler实例

	private Context mContext;// 程序的Context对象

	/**
	 * Grows with every handled exception and is never cleared, so a later crash in the same
	 * process is appended after the earlier report.
	 */
	String errorContent = "";

	private MyCatchExceptionHandler() {
	}

	/**
	 * 获取MyCatchExceptionHandler实例 ,单例模式
	 */
	public static MyCatchExceptionHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
		// Read before the next line replaces it; otherwise the saved fallback would be this
		// handler itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null Throwable, so any real exception takes the
		// else branch.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
			System.out.println("exception handled");
		} else {
			System.out.println("kill   ");
			// dialog is assigned on the thread handleException starts, so it can still be null
			// here; then nothing is killed on this thread and the exit is left to the dialog's
			// click listener.
			if (dialog != null && !dialog.isShowing()) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Log.e("xx", "Error : ", e);
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);
			}
		}
	}

	MyDialog dialog;

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		errorContent += ex.toString() + "\n";
		StackTraceElement[] stackTrace = ex.getStackTrace();
		// Reads at most the top four stack frames.
		for (int i = 0; i < stackTrace.length && i < 4; i++) {
			errorContent += stackTrace[i].getClassName() + "\n";
		}
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				errorContent += "VersionName=" + packageInfo.versionName
						+ "  VersionCode=" + packageInfo.versionCode + "\n";
			}
		} catch (NameNotFoundException ee) {
			ee.printStackTrace();
		}
		// 使用反射来收集设备信息.在Build类中包含各种设备信息,
		Field[] fields = Build.class.getDeclaredFields();
		// 遍历所有属性
		for (Field field : fields) {
			field.setAccessible(true);
			try {
				// Only these four Build fields are copied, matched by name; get(null) works
				// because Build's fields are static.
				if (field.getName().equals("CPU_ABI")
						|| field.getName().equals("CPU_ABI2")
						|| field.getName().equals("MANUFACTURER")
						|| field.getName().equals("MODEL"))
					errorContent += (field.getName() + "  :  " + field.get(null) + "\n");
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e2) {
				e2.printStackTrace();
			}
		}
		new Thread() {
			@Override
			public void run() {
				System.out.println(errorContent);
				// prepare gives this new thread a message loop, and loop then blocks, keeping the
				// thread running and processing its messages after show returns.
				Looper.prepare();
				dialog = new MyDialog();
				dialog.show(mContext, "警  告!", "程序正在崩溃！", false, -1,
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// postError returns once the report is sent, before the process is killed.
								postError();
								android.os.Process.killProcess(android.os.Process
										.myPid());
								System.exit(1);
							}
						});
				dialog.canDismiss();
				Looper.loop();
			}
		}.start();
		return true;
	}

	public void postError() {
		AsyncHttpClient asyncHttpClient = new SyncHttpClient();
		RequestParams params = new RequestParams();

		params.put("type", "安卓");
		params.put("loggerCount", errorContent);
		asyncHttpClient.post(MyHttp.ERROR_POST, params,
				new JsonHttpResponseHandler() {
					// Both callbacks only defer to the library defaults; the response is not
					// inspected.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
}
