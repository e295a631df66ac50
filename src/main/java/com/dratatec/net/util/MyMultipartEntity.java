/*
 * Writes the multipart body through a counting stream so the upload observer sees onPrepare before
 * the first byte, onProgress after each write, and commitFile once the body is done. The service
 * passed in is only handed back to the observer.
 */
package com.dratatec.net.util;

import com.dratatec.net.api.IUploadService;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 多部分上传的请求体，写出数据时把进度报告给上传观察者（观察者可以为null）
 */
public class MyMultipartEntity extends MultipartRequestEntity {

	private final IUploadService.IUploadObserver mObserver;

	private final IUploadService mService;

	public MyMultipartEntity(Part[] parts, HttpMethodParams params,
			IUploadService.IUploadObserver observer, IUploadService service) {
		super(parts, params);
		mObserver = observer;
		mService = service;
	}

	@Override
	public void writeRequest(OutputStream out) throws IOException {
		if (mObserver != null) {
			// Runs before any part is written, even for an empty body.
			mObserver.onPrepare(mService);
		}
		super.writeRequest(new CountingOutputStream(out));
		if (mObserver != null) {
			// Skipped if writing throws, so commitFile means the whole body went out.
			mObserver.commitFile(mService);
		}
	}

	/**
	 * 统计已写出的字节数，每次写出后报告当前总数和本次增量
	 */
	private class CountingOutputStream extends FilterOutputStream {

		private long mCurrent = 0;

		CountingOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Counted only after the wrapped write returns, so a write that fails reports no
			// progress.
			out.write(b, off, len);
			progress(len);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			progress(1);
		}

		private void progress(long difference) {
			// Writes of 4096 and then 100 bytes report (4096, 4096) and then (4196, 100): the
			// running total first, then this write's size.
			mCurrent += difference;
			if (mObserver != null) {
				mObserver.onProgress(mService, mCurrent, difference);
			}
		}
	}
}
