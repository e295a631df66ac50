package com.dratatec.async;

import java.util.HashSet;

/*
 * use a HashSet to manage the Cancelable Object, support gc or clean all the
 * canceled ojbect
 */
public class AutoCancelController {
	public HashSet<Cancelable> mGcSet = null;

	public AutoCancelController() {
		mGcSet = new HashSet<Cancelable>();
	}

	AutoCancelController(int capacity) {
		mGcSet = new HashSet<Cancelable>(capacity);
	}

	public boolean add(Cancelable task) {
		return mGcSet.add(task);
	}

	public boolean remove(Cancelable task) {
		return mGcSet.remove(task);
	}

	/**
	 * Cancels every held task, then empties the set. cancel() must not add to or remove from this
	 * controller, or the loop throws.
	 */
	public void clean() {
		for (Cancelable task : mGcSet) {
			task.cancel();
		}
		mGcSet.clear();
	}

	/**
	 * Drops all tasks without cancelling them.
	 */
	public void clear() {
		mGcSet.clear();
	}
}
