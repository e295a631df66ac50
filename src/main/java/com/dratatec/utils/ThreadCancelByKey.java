/*
 * Runs FutureTasks on a shared pool of two threads, keyed by string, so a newer task for a key
 * interrupts the older one. The map only tracks tasks: callers drop their key with recyTask when a
 * task is done, and recyAll interrupts and forgets every task still tracked.
 */
package com.dratatec.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * 按key管理的后台任务：同一key的新任务会取消旧任务，可按key回收，也可一次取消全部
 */
public class ThreadCancelByKey {
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private static final Map<String, FutureTask<Boolean>> mTasks = new HashMap<String, FutureTask<Boolean>>();

	/**
	 * 提交任务；同一key上还未结束的旧任务被取消
	 */
	public static void submit(String key, FutureTask<Boolean> task) {
		FutureTask<Boolean> old;
		synchronized (mTasks) {
			old = mTasks.remove(key);
		}
		// The old task is cancelled outside the lock. cancel(true) interrupts its thread if it is
		// running, and a task still queued never runs.
		if (old != null) {
			old.cancel(true);
		}
		synchronized (mTasks) {
			mTasks.put(key, task);
		}
		mExecutor.execute(task);
	}

	/**
	 * 任务结束后回收key
	 */
	public static void recyTask(String key) {
		synchronized (mTasks) {
			mTasks.remove(key);
		}
	}

	/**
	 * 取消全部任务
	 */
	public static void recyAll() {
		FutureTask<Boolean>[] tasks;
		synchronized (mTasks) {
			// The tasks are copied and cleared under the lock, then cancelled after the lock is
			// released.
			tasks = mTasks.values().toArray(new FutureTask[0]);
			mTasks.clear();
		}
		for (FutureTask<Boolean> task : tasks) {
			task.cancel(true);
		}
	}
}
