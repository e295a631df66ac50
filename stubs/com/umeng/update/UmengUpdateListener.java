/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateListener (not served by Maven
 * Central). updateStatus: 0 has update, 1 no update, 2 no wifi, 3 time out.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
