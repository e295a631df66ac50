/*
 * Combines Runnable with Cancelable so a runnable task can be canceled.
 */
package com.dratatec.async;

public interface CancelableRunnable  extends Cancelable ,Runnable{

}
