/*
 * Holds three int timeouts that are set through setters; only the connection and receive timeouts
 * have getters.
 */
package com.dratatec.net.param;

/**
 * 网络服务的基本参数：连接、发送、接收超时（毫秒）
 */
public class BasicServiceParams {

	private int mConnTimeout;

	private int mSendTimeout;

	private int mRecvTimeout;

	public void setDefaultConnTimeout(int timeout) {
		mConnTimeout = timeout;
	}

	public void setDefaultSendTimeout(int timeout) {
		mSendTimeout = timeout;
	}

	public void setDefaultRecvTimeout(int timeout) {
		mRecvTimeout = timeout;
	}

	public int getDefaultConnTimeout() {
		return mConnTimeout;
	}

	public int getDefaultRecvTimeout() {
		return mRecvTimeout;
	}

	/**
	 * 将当前参数复制到target中
	 * 
	 * @param target
	 *            接收参数的对象
	 */
	public void applyTo(BasicServiceParams target) {
		// Copies all three values, including the send timeout, and overwrites whatever target held
		// before.
		target.mConnTimeout = mConnTimeout;
		target.mSendTimeout = mSendTimeout;
		target.mRecvTimeout = mRecvTimeout;
	}
}
