/*
 * Contract for a task that can be canceled and asked whether it was.
 */
package com.dratatec.async;

public interface Cancelable {
	
	boolean isCanceled();
	
	void cancel();
	
}
