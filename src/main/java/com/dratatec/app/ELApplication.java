/*
 * Process-wide application object: onCreate publishes it as a static singleton, caches package
 * metadata and starts a background HandlerThread next to a main-thread Handler. Static helpers
 * post, delay or remove Runnables on either thread, and two static executors offer a two-thread
 * pool and a single-thread pool. It also holds state other classes share: the current activity
 * that BaseActivity sets, the logged-in UserItem, and the ssoLogin flag that JSONParser checks and
 * resets.
 */
package com.dratatec.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.dratatec.cantinbooking.analysis.bean.UserItem;
import com.dratatec.net.exception.NREConstant;
import com.dratatec.utils.CrashHandler;
import com.dratatec.utils.DLog;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Application，实现单例模式。提供获取实例的类方法
 */
public class ELApplication extends Application {
	// Application的实例
	private static ELApplication mApplication = null;
	// 版本号
	private static int versionCode = 0;
	public static NREConstant mNREConstant = null;
	// 单点登录使用开关
	public static boolean ssoLogin = false;

	/**
	 * 并行的executor对象，线程个数为2
	 */
	private static final Executor mParallelExecutor = Executors.newFixedThreadPool(2);

	/**
	 * 串行的executor对象
	 */
	private static final Executor mSerialExecutor = Executors.newFixedThreadPool(1);

	// 用户实例
	private UserItem userInfo;
	private CrashHandler crashHandler = null;
	// 版本名称
	private String versionName = null;
	// 包名
	private String packageName = null;
	// 应用名称
	private String appName = null;
	// 当前Activity实例
	private Activity currentActivity = null;
	// 后台线程对象
	private HandlerThread bgThread = null;
	// 后台线程Handler
	private Handler workHandler = null;
	// 主线程Handler
	private Handler mainHandler = null;

	/**
	 * 获取ELApplication实例
	 * 
	 * @return
	 */
	public static ELApplication getInstance() {
		// Null until onCreate runs; the static post and remove helpers go through it, so they work
		// only after that.
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before init, so getInstance works from here on.
		mApplication = this;

		init();

		// Created after init and given the process data directory.
		crashHandler = new CrashHandler(this);
		// Starts with an empty UserItem, so getUserInfo is non-null unless saveUser is given null.
		userInfo = new UserItem();
		// 设置app路径
		crashHandler.setAppDir(getApplicationInfo().dataDir);

	}

	/**
	 * 初始化方法集合
	 */
	private void init() {
		try {
			// 获取 packagemanager 的实例
			PackageManager packageManager = getPackageManager();
			// 获取当前应用的包信息
			PackageInfo pinfo;
			// On NameNotFoundException the metadata keeps its defaults (0 and null), and the
			// handlers are still created.
			pinfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
			// 保存版本号
			versionCode = pinfo.versionCode;
			// 保存版本名
			versionName = pinfo.versionName;
			// 保存包名
			packageName = pinfo.packageName;
			// 保存应用名称
			appName = (String) getPackageManager().getApplicationLabel(pinfo.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 初始化主线程、工作线程对应的Handler
		initHandler();
	}

	// 并行executor对象（线程个数为2）。Not Context.getMainExecutor(), which must stay the UI thread.
	public Executor getParallelExecutor() {
		// Two worker threads: at most two tasks run at once and the rest wait in the queue.
		return mParallelExecutor;
	}

	// 串行executor对象,建立串行Executor对象
	public Executor getSerialExecutor() {
		// One worker thread, so tasks run one at a time in submission order.
		return mSerialExecutor;
	}

	/**
	 * 初始化主线程、工作线程对应的Handler
	 */
	private void initHandler() {
		// Background priority keeps this looper thread below the UI thread when scheduled.
		bgThread = new HandlerThread("Background Worker Thread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		bgThread.start();
		workHandler = new Handler(bgThread.getLooper());
		// A no-argument Handler binds to the calling thread's looper; onCreate runs on the main
		// thread, so this one posts there.
		mainHandler = new Handler();
	}

	/**
	 * 手动将Runnable内容post到主线程执行
	 * 
	 * @param runnable
	 *            包含Run方法。该方法运行在主线程
	 */
	public static void postToMainThread(Runnable runnable) {
		getInstance().mainHandler.post(runnable);
	}

	/**
	 * 手动将Runnable内容post到主线程执行
	 * 
	 * @param runnable
	 *            包含Run方法。该方法运行在主线程
	 * @param delayMillis
	 *            延迟执行的时间
	 */
	public void postToMainThread(Runnable runnable, long delayMillis) {
		// Instance method that still posts through the singleton; the delay is in milliseconds.
		getInstance().mainHandler.postDelayed(runnable, delayMillis);
	}

	private static void postToWorkerThread(Runnable runnable, Boolean postAtFrontOfQueue, long delayMillis) {
		// Posting to the front of the queue ignores delayMillis; otherwise a delay of zero means a
		// plain post.
		if (postAtFrontOfQueue) {
			getInstance().workHandler.postAtFrontOfQueue(runnable);
		} else {
			if (delayMillis != 0) {
				getInstance().workHandler.postDelayed(runnable, delayMillis);
			} else {
				getInstance().workHandler.post(runnable);
			}
		}
	}

	/**
	 * 手动将Runnable内容post到工作线程执行
	 * 
	 * @param runnable
	 *            包含Run方法。该方法运行在工作线程
	 */
	public static void postToWorkerThread(Runnable runnable) {
		postToWorkerThread(runnable, false, 0);
	}

	/**
	 * 
	 * @param runnable
	 *            包含Run方法。该方法运行在工作线程
	 * @param delayMillis
	 *            延迟执行的时间
	 */
	public static void postToWorkerThread(Runnable runnable, long delayMillis) {
		postToWorkerThread(runnable, false, delayMillis);
	}

	/**
	 * 手动将Runnable内容post到工作线程执行
	 * 
	 * @param runnable
	 *            包含Run方法。该方法运行在工作线程
	 * @param postAtFrontOfQueue
	 *            是否post到Thread消息队列的最前端
	 */
	public static void postToWorkerThread(Runnable runnable, Boolean postAtFrontOfQueue) {
		postToWorkerThread(runnable, postAtFrontOfQueue, 0);
	}

	/**
	 * 将 Runnable 从消息队列中移除
	 * 
	 * @param runnable
	 */
	public static void removeFromWorkerThread(Runnable runnable) {
		// Removes only pending runs; one already executing finishes.
		getInstance().workHandler.removeCallbacks(runnable);
	}

	/**
	 * 将 Runnable 从消息队列中移除
	 * 
	 * @param runnable
	 */
	public static void removeFromMainThread(Runnable runnable) {
		getInstance().mainHandler.removeCallbacks(runnable);
	}

	public int getVersionCode() {
		// versionCode is static, unlike the other metadata, so setVersionCode changes it for the
		// whole process.
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		ELApplication.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getMyPackageName() {
		return packageName;
	}

	public void setMyPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Activity getCurrentActivity() {
		// The activity most recently created, started or resumed through BaseActivity.
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public boolean isRuningOnFront() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> apps = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses can return null; that counts as not in front.
		if (apps == null) {
			return false;
		}

		for (ActivityManager.RunningAppProcessInfo app : apps) {
			DLog.i(packageName);
			// Needs the process named after the cached package and foreground importance; if
			// package lookup failed, packageName is null and nothing matches.
			if (app.processName.equals(packageName)
					&& app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}

		}
		return false;
	}

	public void saveUser(UserItem userInfo) {
		this.userInfo = userInfo;
	}

	public UserItem getUserInfo() {
		return userInfo;
	}
}
