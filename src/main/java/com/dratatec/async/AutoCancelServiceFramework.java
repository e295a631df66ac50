/*
 * Wraps a private AsyncTask whose callbacks all forward to overridable methods on this object, so
 * subclasses override doInBackground and the UI hooks here rather than in an AsyncTask. The
 * loading indicator is stored on the activity and shared by every task that shows loading;
 * onPreExecute creates it once, and it is dismissed only while it is showing. After either
 * onPostExecute or onCancelled, the task removes itself from the activity's auto-cancel set.
 * Cancelling both interrupts the AsyncTask and aborts whichever service mIPlatCokeService holds at
 * that moment.
 */
package com.dratatec.async;

import android.os.AsyncTask;

import com.dratatec.app.BaseActivity;
import com.dratatec.cantinbooking.R;
import com.dratatec.net.api.IPlatCokeService;
import com.dratatec.net.api.NetworkFactory;
import com.dratatec.utils.Indicator;

import java.util.concurrent.Executor;

/**
 * 网络请求任务的基类：在后台线程执行doInBackground，在主线程执行onPreExecute、onPostExecute、onCancelled。
 * execute和executeOnExecutor返回任务本身，可交给BaseActivity.autoCancel管理；cancel()取消任务并终止正在进行的网络请求。
 * showLoading为true时，开始前显示BaseActivity的Indicator，结束或取消后关闭。
 * 
 * 注意：匿名子类中的非限定名称先在本类中查找，所以除errorMessage、mIPlatCokeService、createIPlatCokeService
 * 和回调方法外，其他成员都是private的。
 */
public class AutoCancelServiceFramework<Params, Progress, Result> implements Cancelable {

	/**
	 * 请求失败时的错误描述，为null表示成功
	 */
	protected String errorMessage = null;

	/**
	 * 网络请求服务，由createIPlatCokeService()创建
	 */
	protected volatile IPlatCokeService mIPlatCokeService = null;

	private final BaseActivity mFrameworkActivity;

	private final boolean mFrameworkShowLoading;

	/**
	 * Created together with this object, so each instance can run only once; AsyncTask throws
	 * IllegalStateException on a second execute.
	 */
	private final FrameworkTask mFrameworkTask = new FrameworkTask();

	/**
	 * @param activity
	 *            任务所属的界面
	 * @param showLoading
	 *            是否显示加载提示
	 */
	public AutoCancelServiceFramework(BaseActivity activity, boolean showLoading) {
		mFrameworkActivity = activity;
		mFrameworkShowLoading = showLoading;
	}

	/**
	 * 不显示加载提示的任务
	 */
	public AutoCancelServiceFramework(BaseActivity activity) {
		this(activity, false);
	}

	/**
	 * 创建网络请求服务
	 */
	protected void createIPlatCokeService() {
		// Until this runs, mIPlatCokeService is null and cancel() can only cancel the AsyncTask.
		mIPlatCokeService = NetworkFactory.get().createNetReqService();
	}

	protected void onPreExecute() {
		if (mFrameworkShowLoading) {
			if (mFrameworkActivity.mIndicator == null) {
				mFrameworkActivity.mIndicator = new Indicator(mFrameworkActivity);
			}
			mFrameworkActivity.mIndicator.setMessage(mFrameworkActivity.getString(R.string.please_wait));
			mFrameworkActivity.mIndicator.show();
		}
	}

	/**
	 * Runs on the worker thread; this default returns null, which is then what onPostExecute
	 * receives.
	 */
	protected Result doInBackground(Params... params) {
		return null;
	}

	/**
	 * Called on the main thread only when the task was not cancelled; an override that skips super
	 * leaves the indicator open.
	 */
	protected void onPostExecute(Result result) {
		dismissFrameworkIndicator();
	}

	/**
	 * Runs instead of onPostExecute after cancel(); here too, an override that skips super leaves
	 * the indicator showing.
	 */
	protected void onCancelled() {
		dismissFrameworkIndicator();
	}

	/**
	 * 用AsyncTask的默认串行Executor执行任务
	 * 
	 * @return 任务本身
	 */
	public AutoCancelServiceFramework<Params, Progress, Result> execute(Params... params) {
		mFrameworkTask.execute(params);
		return this;
	}

	/**
	 * 用指定的Executor执行任务
	 * 
	 * @return 任务本身
	 */
	public AutoCancelServiceFramework<Params, Progress, Result> executeOnExecutor(Executor exec,
			Params... params) {
		mFrameworkTask.executeOnExecutor(exec, params);
		return this;
	}

	/**
	 * 取消任务，并终止正在进行的网络请求
	 */
	@Override
	public void cancel() {
		// true interrupts the worker thread; the request is also aborted, because a blocking
		// network read may not react to an interrupt.
		mFrameworkTask.cancel(true);
		// The volatile field is read once, so the null check and the call both use the same
		// service.
		IPlatCokeService service = mIPlatCokeService;
		if (service != null) {
			service.abortService();
		}
	}

	@Override
	public boolean isCanceled() {
		// True from the moment cancel() is called, even before onCancelled has run.
		return mFrameworkTask.isCancelled();
	}

	private void dismissFrameworkIndicator() {
		if (mFrameworkShowLoading && mFrameworkActivity.mIndicator != null
				&& mFrameworkActivity.mIndicator.isShowing()) {
			mFrameworkActivity.mIndicator.dismiss();
		}
	}

	/**
	 * 结束后不再需要界面自动取消
	 */
	private void removeFrameworkTask() {
		mFrameworkActivity.removeAutoCancel(this);
	}

	/**
	 * 实际执行的AsyncTask，把各步骤转给外层对象
	 */
	private class FrameworkTask extends AsyncTask<Params, Progress, Result> {

		@Override
		protected void onPreExecute() {
			AutoCancelServiceFramework.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return AutoCancelServiceFramework.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			AutoCancelServiceFramework.this.onPostExecute(result);
			// Runs after the subclass hook, so a finished task is no longer tracked by the
			// activity.
			removeFrameworkTask();
		}

		@Override
		protected void onCancelled(Result result) {
			AutoCancelServiceFramework.this.onCancelled();
			removeFrameworkTask();
		}
	}
}
