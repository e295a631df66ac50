/*
 * Base for the app's screens: it keeps ELApplication's current-activity reference on whichever
 * screen was last created, started or resumed, and finishes itself when the
 * "action.finish.activity" broadcast arrives. onCreate registers that receiver and then runs four
 * subclass hooks in fixed order; onDestroy unregisters it and has the AutoCancelController clean
 * up tasks added through autoCancel. Helpers cover navigation, version lookup, the shared
 * executors and typed view lookup.
 */
package com.dratatec.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dratatec.async.AutoCancelController;
import com.dratatec.async.Cancelable;
import com.dratatec.utils.Indicator;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.Executor;

public abstract class BaseActivity extends FragmentActivity {

	public Indicator mIndicator = null;

	public static final String ACTION_FINISH_ACTIVITY = "action.finish.activity";

	/**
	 * Fires for every live activity built on this class; JSONParser sends this action when an SSO
	 * session expires.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	private IntentFilter intentFilter = null;
	private AutoCancelController mAutoCancelController = new AutoCancelController();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the hooks run, so code in them can already reach this activity through
		// ELApplication.
		ELApplication.getInstance().setCurrentActivity(this);

		// 关闭所有activity的广播接收器
		intentFilter = new IntentFilter(ACTION_FINISH_ACTIVITY);
		registerReceiver(receiver, intentFilter);
		MobclickAgent.setDebugMode(true);
		// Runs after the receiver is registered; the hooks run as host, debug flag, orientation,
		// crash message.
		init();
	}

	/**
	 * 调用系列方法，对属性进行初始化。
	 */
	private void init() {
		// 初始化
		setNetWrokHost();// 配置服务器
		setDebug();// 设置是否显示日志
		setScreenOrientation();// 屏幕对向
		setSystemErrorMessage();// 初始化崩溃时的显示
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this.getApplicationContext());
		super.onPause();
	}

	@Override
	protected void onStart() {

		// Repeated in onStart and onResume so that returning to an earlier screen makes it current
		// again.
		ELApplication.getInstance().setCurrentActivity(this);

		super.onStart();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this.getApplicationContext());
		ELApplication.getInstance().setCurrentActivity(this);
		super.onResume();
	}

	public abstract void setNetWrokHost();

	public abstract void setDebug();

	public abstract void setScreenOrientation();

	public abstract void setSystemErrorMessage();

	@Override
	protected void onDestroy() {
		// 取消广播接收器
		unregisterReceiver(receiver);
		mAutoCancelController.clean();
		mIndicator = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 处理菜单
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returning false leaves the item to normal handling.
		return false;
	}

	/**
	 * 将布局资源填充后设置为activity的内容视图
	 * 
	 * @param layoutResID
	 *            资源ID
	 */
	public void setContentViewDefault(int layoutResID) {

		// With a null parent, the layout_ attributes on the XML root are not applied.
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		setContentView(view);
	}

	/**
	 * 获取BaseActivity对象
	 * 
	 * @return BaseActivity对象
	 */
	public BaseActivity getActivity() {
		return this;
	}

	/**
	 * Activity跳转统一方法
	 * 
	 * @param classActivity
	 *            跳转目标的class
	 * @param bundle
	 *            跳转传递的参数，为null时不传递
	 */
	public void toActivity(Class<?> classActivity, Bundle bundle) {

		Intent intent = new Intent(this, classActivity);

		if (bundle != null) {

			intent.putExtras(bundle);
		}

		startActivity(intent);

	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public String getNowVersion() {

		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			int version = info.versionCode;

			// The integer versionCode as text; on failure the error text above is returned
			// instead, also as a String.
			return String.valueOf(version);

		} catch (Exception e) {
			e.printStackTrace();

			return "获取版本号出错";
		}
	}

	public void autoCancel(Cancelable task) {
		mAutoCancelController.add(task);
	}

	public void removeAutoCancel(Cancelable task) {
		mAutoCancelController.remove(task);
	}

	public AutoCancelController getAutoCancelController() {
		return mAutoCancelController;
	}

	/**
	 * 获取并行Executor对象
	 * 
	 * @return
	 */
	public Executor getParallelExecutor() {
		return ((ELApplication) getApplication()).getParallelExecutor();
	}

	/**
	 * 获取串行Executor对象
	 * 
	 * @return
	 */
	public Executor getSerialExecutor() {
		return ((ELApplication) getApplication()).getSerialExecutor();
	}

	public <T extends View> T getView(int viewId) {
		// Unchecked cast: a wrong T throws ClassCastException where the result is assigned.
		return (T) findViewById(viewId);
	}
}
