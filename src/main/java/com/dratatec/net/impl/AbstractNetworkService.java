package com.dratatec.net.impl;

import com.dratatec.app.ELApplication;
import com.dratatec.net.api.INetworkService;
import com.dratatec.net.exception.NREConstant;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.param.BasicServiceParams;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.net.util.HelperUtil;
import com.dratatec.utils.DLog;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/** 
 *	注意，当前服务代理类同一时间只能执行一个请求。
 * 如果需要在多个线程中处理请求，每个线程都应该建立一个代
 * 理的实例。
 *
 */
public abstract class AbstractNetworkService<SerParam extends BasicServiceParams> 
	implements INetworkService<SerParam> {

	/**
	 * 当前服务的各种属性
	 */
	protected SerParam mParams;
	
	/**
	 * 用于底层实际请求，每次请求过程，都有专属的HttpClient实例，
	 * 直到操作完成之后都不会改变。
	 */
	protected HttpClient mHttpClient;
	
	/**
	 * 表示是否放弃了当前的服务
	 */
	protected boolean mAborted;
	
	/**
	 * 当前请求
	 */
	protected ReltcokeRequest<?> mRequest;
	
	/**
	 * 是否本地缓存
	 */
	protected boolean isCache = false;
	
	/**
	 * 是否读取本地缓存
	 */
	protected boolean isReadCache = false;
	
	/**
	 * 默认构造函数
	 */
	public AbstractNetworkService() {
		// Important! Here must call Reset(),
		// Because HttpClient would only be a
		// instance.
		reset();
	}
	
	//--------------------------------------------------------------
	// Public methods
	//
	/**
	 * 获取当前服务代理的实际参数
	 */
	@Override
	public void getParam(SerParam params) {
		mParams.applyTo(params);
	}

	/**
	 * 更新服务代理的请求参数，该参数只在调用之后的请求生效
	 */
	@Override
	public void commitParam(SerParam params) {
		params.applyTo(mParams);
		// Pushes the updated params onto the current client so the next request uses them.
		applyServiceParams();
	}
	
	/**
	 * 重置当前服务代理的请求参数为默认参数
	 */
	@Override
	public void resetParam(SerParam params) {
		params.applyTo(mParams);
		applyServiceParams();
	}
	
	/**
	 * 立即放弃当前服务的执行
	 */
	@Override
	public void abortService() {
		synchronized (this)
		{
			// Set before cancelling, under the same lock Send uses, so no new request can slip in.
			// It stays true until reset() clears it, and every Send fails as a cancel until then.
			mAborted = true;
			if (mRequest != null) {
				DLog.d(getClass().getSimpleName(), "Need to cancel current request:" + mRequest.toString());
				
				// Cancel current request and to all
				// some clear work
				mRequest.cancel();
				
				// Important! The mRequest must set null here.
				mRequest = null;
			}
			
			if (mHttpClient != null) {
				DLog.d(getClass().getSimpleName(), "Shutdown connection!");
				
				// Shutting down the connection manager breaks a send blocked on another thread.
				// Send's catch blocks then see mAborted and report the cancel.
				mHttpClient.getConnectionManager().shutdown();
				
				// mHttpClient is not set to null, for 
				// we can't confirm whether it is 
				// still used by some request.
			}
		}
	}
	
	/**
	 * 查询服务请求是否被成功终止
	 */
	@Override
	public boolean isAborted() {
		return mAborted;
	}
	
	//--------------------------------------------------------------
	// Other protected methods
	//
	/**
	 * 基于当前的实际参数修改HttpClient的基本信息
	 */
	protected void applyServiceParams() {
		HelperUtil.applyServiceParams(mParams, mHttpClient);
	}
	
	/**
	 * 重置代理内部的HttpClient的属性 
	 */
	protected void reset() {
		// A new client is built only after an abort or when none exists; otherwise the current one
		// is kept as is.
		if (mAborted || mHttpClient == null) {
			
			HttpClient prev;
			
			if (mHttpClient != null) {
				prev = mHttpClient;
			} else {
				// With no previous client, a temporary DefaultHttpClient only supplies default
				// params and a scheme registry.
				prev = new DefaultHttpClient();
			}
			
			HttpParams param = prev.getParams();
			SchemeRegistry schreg = prev.getConnectionManager().getSchemeRegistry();
			
			// SingleClientConnManager holds one connection, which matches the
			// one-request-at-a-time rule. The params object is shared with the previous client.
			mHttpClient = new DefaultHttpClient(
					new SingleClientConnManager(param, schreg), param);
			
			mAborted = false;
		}
	}
		
	/**
	 * 执行指定请求的发送过程
	 * @param request
	 * @return
	 * @throws NetReqException
	 */
	protected <T>T Send(ReltcokeRequest<T> request) throws NetReqException {
		// The new request should be set up in a sync 
		// block with <mRequest>.
		
		request.setCache(isCache);
		// Cache flags are copied when the request is sent, so later changes to them do not affect
		// a request that is already running.
		request.setReadCache(isReadCache);
		
		try {
			
			synchronized (this)
			{
				if (mAborted) {
					throw new CancellationException();
				}
				
				if (mRequest != null) {
					// Only one request may run per agent. A concurrent call fails at once instead
					// of waiting.
					throw new IllegalStateException("Another request is still executing!");
				}
				
				request.setHttpClient(mHttpClient);
				// Stored under the lock so abortService can find and cancel it.
				mRequest = request;
			}
			
			// This request may be canceled by outside
			// user when do this operation, so we must
			// special this situation below.
			return request.send();
			
		} catch (CancellationException e) {
			
			// This exception can be thrown because
			// of the outside user call [abort] method.
			throw new NetReqException(
					NREConstant.OPEARTOR_CANCEL, 
					ELApplication.mNREConstant.getOperation_cancel());
			
		} catch (ConnectTimeoutException e) {
			
			// As we know that the connect maybe closed
			// because of the call of method [abort], 
			// so we should report a cancel here
			// when <mAborted> is set to true.
			if (mAborted) {
				throw new NetReqException(
						NREConstant.OPEARTOR_CANCEL, 
						ELApplication.mNREConstant.getOperation_cancel());
			}
			
			throw new NetReqException(
					NREConstant.NETWORK_TIMEOUT, 
					ELApplication.mNREConstant.getNetwork_time());
			
		} catch (IOException e) {
			
			// We should notify our user the IO exception
			// is thrown; if the abort method was called,
			// a cancel is reported instead.
			
			HttpClient client = mHttpClient;
			// Read before reset(), which clears mAborted when it builds the new client.
			boolean aborted = mAborted;
			
			// Important!
			// It's possible this current request is not the
			// request that made the IOException. So it's 
			// very possible that the next request is just
			// executing in another thread. In this condition,
			// we need to get the lock while replacing the
			// HttpClient instance with a fresh one.
			synchronized (this)
			{
				// Nulling the field makes reset() build a fresh client even when no abort
				// happened.
				mHttpClient = null;
				reset();
				// The fresh client starts from default params, so the agent's timeouts go on again.
				applyServiceParams();
				
				DLog.w(getClass().getSimpleName(), "Connection need reset!");
			}
			
			if (aborted) {
				throw new NetReqException(
						 NREConstant.OPEARTOR_CANCEL, 
						 ELApplication.mNREConstant.getOperation_cancel());
			}
			
			// Shut down the previous client and notify
			// the IO error to upper user, he may need
			// handle it.
			
			client.getConnectionManager().shutdown();
			
			throw new NetReqException(
					NREConstant.NETWORK_ERROR, 
					ELApplication.mNREConstant.getNetwork_error());
			
		} finally {
			
			// Important!
			// Whether the current process is successfully
			// or error, we should release the current
			// request, so others can launch a new request
			synchronized (this)
			{
				// Cleared on every exit path. Otherwise each later Send would hit the "still
				// executing" check.
				mRequest = null;
			}
			
		}
	} // [End of method <Send>]
	
}
