/*
 * Sends a GET on the shared client with a Range header built from the requested bounds, copies the
 * body to the caller's stream in 8 KB chunks, and reports connect and progress to an optional
 * observer. The inherited mAborted flag is checked before connecting and after every read, and it
 * turns IO or state errors into CancellationException. On any other IO error the client is dropped
 * and rebuilt before the error is rethrown. The File overload wraps the stream form to download a
 * whole file.
 */
package com.dratatec.net.impl;

import com.dratatec.net.api.IDownloadServices;
import com.dratatec.net.param.BasicServiceParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CancellationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 断点下载服务代理：用GET请求下载指定范围的数据并写入输出流。
 * 与其他代理一样，同一时间只执行一个下载；abortService()关闭连接后，下载以CancellationException结束。
 */
public class DownloadServiceAgent extends AbstractNetworkService<BasicServiceParams> implements IDownloadServices {

	/**
	 * 超时（毫秒）：连接15秒，接收60秒，发送20秒
	 */
	private static final int DEFAULT_CONN_TIME_OUT = 15 * 1000;
	private static final int DEFAULT_RECV_TIME_OUT = 60 * 1000;
	private static final int DEFAULT_SEND_TIME_OUT = 20 * 1000;

	private static final int BUFFER_SIZE = 8 * 1024;

	public DownloadServiceAgent() {
		mParams = new BasicServiceParams();
		mParams.setDefaultConnTimeout(DEFAULT_CONN_TIME_OUT);
		mParams.setDefaultSendTimeout(DEFAULT_SEND_TIME_OUT);
		mParams.setDefaultRecvTimeout(DEFAULT_RECV_TIME_OUT);
		applyServiceParams();
	}

	@Override
	public long download(String url, long rangBegin, long rangEnd, OutputStream os,
			IDownloadObserver observer) throws IOException, CancellationException {
		// Both bounds must be zero or more; a negative bound ends in AssertionError, not an
		// IOException.
		if (rangBegin < 0 || rangEnd < 0) {
			throw new AssertionError("rangBegin and rangEnd must not be negative");
		}
		if (mAborted) {
			throw new CancellationException();
		}

		HttpGet get = new HttpGet(url);
		// Zero means no bound: 100 and 199 send "bytes=100-199", 100 and 0 send "bytes=100-", and
		// 0 and 0 send no header, so the whole body is fetched.
		if (rangEnd > 0) {
			get.setHeader("Range", "bytes=" + rangBegin + "-" + rangEnd);
		} else if (rangBegin > 0) {
			get.setHeader("Range", "bytes=" + rangBegin + "-");
		}

		long current = 0;
		InputStream is = null;
		try {
			HttpResponse response = mHttpClient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			// Only 2xx passes, which includes 206 for a ranged reply; a 416 for an out-of-range
			// start throws IOException.
			if (statusCode < 200 || statusCode >= 300) {
				throw new IOException("download failed, status " + statusCode);
			}
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				// Nothing is written, and the observer never hears of a connection.
				return 0;
			}
			// This may be -1 when the server gives no length; it is passed to onProgress as it is.
			long total = entity.getContentLength();
			is = entity.getContent();
			if (observer != null) {
				observer.onConnect(this);
			}

			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = is.read(buffer)) != -1) {
				// Checked after each chunk, so an abort stops the copy at the next read; bytes
				// already written stay in os.
				if (mAborted) {
					throw new CancellationException();
				}
				os.write(buffer, 0, read);
				current += read;
				if (observer != null) {
					observer.onProgress(this, total, current);
				}
			}
			os.flush();
			// Counts only this call's bytes: a resume from 100 that reads 50 bytes returns 50, not
			// 150.
			return current;
		} catch (IOException e) {
			// abortService() shuts the connection down, which shows up here as an IO error.
			if (mAborted) {
				throw new CancellationException();
			}
			// The connection may be broken: the next download gets a fresh client.
			synchronized (this) {
				mHttpClient = null;
				reset();
				applyServiceParams();
			}
			throw e;
		} catch (IllegalStateException e) {
			// Thrown by a client whose connection manager abortService() has shut down.
			if (mAborted) {
				throw new CancellationException();
			}
			throw e;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// the connection is released or broken either way
				}
			}
		}
	}

	@Override
	public boolean download(String url, File downFile, IDownloadObserver obser)
			throws IOException, CancellationException {
		// The file is created or truncated before connecting, so a failed download leaves it empty
		// or partial.
		FileOutputStream os = new FileOutputStream(downFile);
		try {
			download(url, 0, 0, os, obser);
			// Returns true whenever no exception was thrown, even when the entity was empty.
			return true;
		} finally {
			os.close();
		}
	}
}
