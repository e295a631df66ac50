/*
 * Loads an image into a local file on a background task and reports the outcome on the thread that
 * called loadImage. loadImage wraps an AysncLoad callable in a FutureTask. That task's done()
 * turns a result, a cancellation or an exception into a Handler message, and then releases its
 * ThreadCancelByKey key, built as path + "_" + width. AysncLoad accepts an existing file that
 * BitmapCache can read at this loader's width. Otherwise it downloads the URL into the file and
 * checks that it reads back.
 */
package com.dratatec.utils;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 图片文件加载器，本类提供异步加载图片文件的功能
 * 
 *
 */
public class ImageLoader {
	private int width = 0;                       //加载图片宽度
	private int height = 0;                      //加载图片高度
	/**
	 * Message codes for the handler in loadImage. Only TASK_FINISH and TASK_CANCLE are posted.
	 */
	private final int TASK_FINISH = 0;           //任务完成
	private final int TASK_CANCLE = 2;
	private final int TASK_UPDATE = 1;

	public ImageLoader(int w, int h) {
		width = w;
		height = h;
	}

	/**
	 * 加载图片
	 * @param url 失败后 网络地址
	 * @param path 成功后保存图片地址
	 * @param imageCallBack 加载的监听回调
	 * @param param 回传参数
	 */
	@SuppressLint("HandlerLeak")
	public void loadImage(final String url, final String path,
			final ImageCallBack imageCallBack, final Object param) {
		// A no-argument Handler binds to the calling thread's Looper, so loadImage must be called
		// on a thread that has one. The callbacks then run there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TASK_FINISH: {
					boolean flage = (Boolean) msg.obj;
					if (flage) {
						// Callbacks receive the local path, not the network URL.
						imageCallBack.success(path, param);
					} else {
						imageCallBack.fail(path, param);
					}
					break;
				}
				case TASK_CANCLE:
					imageCallBack.cancel(path, param);
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			}
		};
		FutureTask<Boolean> task = new FutureTask<Boolean>(new AysncLoad(url, path)) {
			protected void done() {
				try {
					// A completed load posts its result, a cancelled one TASK_CANCLE, and an
					// exception from the load a failure.
					Boolean flag = this.get();
					Message message = handler.obtainMessage(TASK_FINISH);
					message.obj = flag;
					message.sendToTarget();
				} catch (CancellationException e) {
					handler.sendEmptyMessage(TASK_CANCLE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
					handler.obtainMessage(TASK_FINISH, false).sendToTarget();
				}
				// This key must match the one used in submit below. Both combine the path with
				// this loader's width, so the same path loaded at two widths gives two separate
				// tasks.
				ThreadCancelByKey.recyTask(path + "_" + ImageLoader.this.width);
				super.done();
			}
		};
		ThreadCancelByKey.submit(path + "_" + width, task);
	}

	/**
	 * 获取读取文件的SampleSize，按原图较短边与对应目标边的比值计算
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 原始图片的宽高
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The ratio is taken on the shorter side. For example, outWidth 2000, outHeight 1000 and
		// reqHeight 250 give round(1000/250) = 4. An image within both limits keeps 1.
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}
	
	/**
	 * 判断是否是图片地址（包含.jpg、.jpeg或.gif）
	 * @param imageUrl 网络地址
	 * @return
	 */
	public boolean isImageUrl(String imageUrl) {
		boolean flage = false;
		if (imageUrl == null) {
			return flage;
		}
		// Matches these substrings anywhere in the string and is case-sensitive, so "a.jpg?x=1"
		// passes and "A.JPG" does not.
		if (imageUrl.indexOf(".jpg") != -1 || imageUrl.indexOf(".jpeg") != -1
				|| imageUrl.indexOf(".gif") != -1) {
			flage = true;
		}
		return flage;
	}

	/**
	 * 取消之前所有图片的加载
	 */
	public void canclePre() {
		ThreadCancelByKey.recyAll();
	}
	
	class AysncLoad implements Callable<Boolean>{
		private String url = "";
		private String path = "";
		public AysncLoad(String url, String path) {
			this.url = url;
			this.path = path;
		}
		public Boolean call() throws Exception {
			return requestImage(url, path, ImageLoader.this.width, ImageLoader.this.height);
		}
		/**
		 * 请求图入口方法
		 * @param url
		 * @param imagePath
		 * @param width
		 * @param height
		 * @return
		 */
		private boolean requestImage(String url, String imagePath, int width,
				int height) {
			File file = new File(imagePath);
			//如果存在，且缓存存在，则成功返回
			if(file.exists()){
				// An existing file counts only if BitmapCache can read it at this width. An
				// unreadable file is downloaded again and overwritten.
				if(BitmapCache.getInstance().readBitmap(imagePath,width)!=null){
					return true;
				}
			}
			// Success needs both a completed download and a successful read afterward.
			return downLoadImage(url, imagePath, width, height)&&
					(BitmapCache.getInstance().readBitmap(imagePath,width)!=null);
		}

		/**
		 * 下载图片，并且保存图片
		 * 
		 * @param urlStr
		 * @param imageFileName
		 * @return
		 */
		private boolean downLoadImage(String urlStr, String imageFileName,final int rw, final int rh) {
			URL myFileUrl = null;
			HttpURLConnection conn = null;
			FileOutputStream fileOutputStream = null;  //文件输出流

			ByteArrayBuffer outputStream = null;
			//是否完成下载
			boolean isfinishDown = false;
			try {
				// 显示 网络图片
				Log.v("url",urlStr);
				myFileUrl = new URL(urlStr);

			} catch (MalformedURLException e) {
				e.printStackTrace();
				return false;
			}
			int rsp=0;
			try {
				// 打开连接
				conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				// Bounds only the connect phase. Reads have no timeout set here.
				conn.setConnectTimeout(10000);
				conn.connect();

				// 获取输入流
				InputStream input = conn.getInputStream();

				int length=conn.getContentLength();
				rsp=conn.getResponseCode();

				byte[] temp = new byte[1024];
				int leng;
				// Any status other than 200 writes nothing and returns false.
				if(rsp==HttpURLConnection.HTTP_OK){
					// A length of -1 (chunked, or no Content-Length) starts from 1024 bytes.
					outputStream=new ByteArrayBuffer(length < 0 ? 1024 : length);


					while ((leng = input.read(temp)) != -1) {
						outputStream.append(temp, 0, leng);
					}

					File file = new File(imageFileName);
					// Creates missing parent folders so the FileOutputStream can be opened.
					if (file.getParentFile()!=null&&!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					fileOutputStream = new FileOutputStream(file);

					fileOutputStream.write(outputStream.toByteArray());
					isfinishDown = true;
				}
			} catch (IOException e) {
				isfinishDown = false;
				e.printStackTrace();
			} finally {
				if(outputStream!=null){
					outputStream.clear();
				}
				// Closes the input stream too.
				if (conn != null) {
					conn.disconnect();
				}
				
				if(fileOutputStream!=null){
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return isfinishDown;
		}
	}
	
}
