package com.dratatec.net.request;

import com.dratatec.async.Cancelable;
import com.dratatec.cache.CacheFile;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.util.AssistInputStream;
import com.dratatec.utils.DLog;
import com.dratatec.utils.ELGlobals;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base class for requests. It collects name/value parameters and sends them as a GET query string
 * or a POST form body. It can write the response to a cache file or read it back. cancel() stops a
 * running request by shutting down the client's connection manager.
 */
public abstract class ReltcokeRequest<R> implements Cancelable {
	protected static final String METHOD_GET = "GET";
	protected static final String METHOD_POST = "POST";
	private static final String REQUEST_TAG = ">>";
	
	private HttpRequestBase mHttpRequest;
	private HttpClient mHttpClient;
	protected boolean mCanceled;
	//是否缓存文件
	protected boolean mCache = false;
	//是否读缓存文件
	protected boolean mReadCache = false;
	// request parameters
	private ArrayList<NameValuePair> mRequestParams = new ArrayList<NameValuePair>();
	
	/**
	 * Any method other than "GET" (case ignored) produces a POST.
	 */
	public ReltcokeRequest(String method) {
		if (method.equalsIgnoreCase(METHOD_GET)) {
			mHttpRequest = new HttpGet();
		} else {
			mHttpRequest = new HttpPost();
		}
	}
	
	/**
	 * This is synchronized with cancel() and with the lazy creation in send(), so cancel() always
	 * sees the client that send() will use.
	 */
	public synchronized ReltcokeRequest<R> setHttpClient(HttpClient httpClient) {
		mHttpClient = httpClient;
		return this;
	}
	
	/**
	 * Add a request parameter.
	 * @param name parameter name
	 * @param value parameter value
	 */
	protected final void setRequestParam(String name, String value) {
		// Duplicates are kept and insertion order is preserved. That order sets the order of
		// parameters on the wire and of the parts in the cache name.
		mRequestParams.add(new BasicNameValuePair(name, value));
	}
	
	protected final void dumpRequest(HttpRequestBase request,
			ArrayList<NameValuePair> params) {
		DLog.d(REQUEST_TAG, request.getRequestLine().toString());
		Header[] headers = request.getAllHeaders();
		for (Header header : headers) {
			DLog.d(REQUEST_TAG, header.toString());
		}
		for (NameValuePair param : params) {
			DLog.d(REQUEST_TAG, param.toString());
		}
	}
	
	@Override
	public void cancel() {
		// When mCanceled is set, send() turns the IllegalStateException from the shut-down client
		// into CancellationException.
		synchronized (this) {
			mCanceled = true;
			if (mHttpClient != null) {
				mHttpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	@Override
	public boolean isCanceled() {
		return mCanceled;
	}
	
	/**
	 * Send the request
	 * 
	 * @return InputStream
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws CancellationException
	 */
	public InputStream send(String urlStr) throws ClientProtocolException, IOException {
		InputStream responseStream = null;
		String url = urlStr;
		CacheFile mCacheFile = null;
		String[] mCacheNames = null;
		
		if (mHttpRequest.getMethod().equalsIgnoreCase(METHOD_GET)) {
			
			mHttpRequest.setHeader("Content-Type", "text/xml; charset=utf-8");
			if (!mRequestParams.isEmpty()) {
				StringBuffer data = new StringBuffer();
				boolean bFirstParam = true;
				// Slot 0 is the URL from the last "/" up to the last "." and the rest are the
				// parameter values in order. For example, ".../API_X.html" with a=1, b=2 gives
				// {"/API_X", "1", "2"}. The URL must have a "." after its last "/", or substring
				// throws.
				mCacheNames = new String[mRequestParams.size() + 1];
				DLog.d("net", "uri:" + urlStr);
				mCacheNames[0] = urlStr.substring(urlStr.lastIndexOf("/"),
						urlStr.lastIndexOf("."));
				int i = 1;
				for (NameValuePair param : mRequestParams) {
					if (!bFirstParam) {
						data.append("&");
					} else {
						bFirstParam = false;
					}
					// Values are URL-encoded as UTF-8 (a null value as "null"). For example,
					// (a,1),(b,"x y") gives url + "?a=1&b=x+y".
					data.append(param.getName() + "=");
					data.append(URLEncoder.encode(String.valueOf(param.getValue()), "utf-8"));
					mCacheNames[i] = param.getValue();
					i++;
				}
				url = url + "?"+ data;
			}
		} else {
			HttpPost post = (HttpPost) mHttpRequest;
			if (!mRequestParams.isEmpty()) {
				post.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				post.setEntity(new UrlEncodedFormEntity(mRequestParams, "UTF-8"));
				// For POST the cache name is built from the parameter values alone, without any
				// part of the URL.
				mCacheNames = new String[mRequestParams.size()];
				for (int i = 0; i < mRequestParams.size(); i++) {
					mCacheNames[i] = mRequestParams.get(i).getValue();
				}
			}else{
				post.setHeader("Content-Type", "text/xml; charset=utf-8");
			}
		}
		
		if (mCache)
			mCacheFile = new CacheFile(ELGlobals.getAppDataRoot(),
					CacheFile.GeneralFileName(mCacheNames), CacheFile.Type.JSON);

		// This relies on mCacheFile being set. setReadCache(true) also sets mCache for that
		// reason. A valid cache file is returned before the cancel check and before any network
		// access.
		if (mReadCache) {
			if (mCacheFile.getFile().exists()
					&& CacheFile.isValidFile(mCacheFile.getFile())) {
				return mCacheFile.readFile();
			} else {
				DLog.d("data from  cache");
			}
		}
		
		mHttpRequest.setURI(URI.create(url));
		// The same lock as in cancel() and setHttpClient().
		synchronized (this) {
			if (mHttpClient == null) {
				mHttpClient = new DefaultHttpClient();
			}
		}
		// A cancel that arrives before this point throws here, and nothing is sent.
		if (mCanceled) {
			throw new CancellationException();
		}
		if (GlabAffairConfig.DEBUG) {
			dumpRequest(mHttpRequest, mRequestParams);
		}
		//发送数据到服务器
		HttpResponse response;
		try {
			response = mHttpClient.execute(mHttpRequest);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			if (mCanceled) {
				throw new CancellationException();
			} else {
				throw e;
			}
		}
		
		StatusLine statusLine = response.getStatusLine();
		HttpEntity entity = null;
		if (statusLine != null) {
			int statusCode = statusLine.getStatusCode();
			
			int internalStatusCode = 200;
			// A "Status-Code" response header overrides the default internal status of 200.
			// parseInt throws NumberFormatException if the value is not numeric.
			Header statusHeader = response.getFirstHeader("Status-Code");
			if (statusHeader != null) {
				internalStatusCode = Integer.parseInt(statusHeader.getValue());
			}
			boolean failed = statusCode < 200 || statusCode >= 300 || internalStatusCode < 200 || internalStatusCode >= 300;
			entity = response.getEntity();
			if (entity != null) {
				InputStream is = entity.getContent();
				if (is != null) {
					// A successful body is buffered in memory, decoded as UTF-8 and written to the
					// cache file. The caller then gets a fresh stream read back from that file,
					// not the network stream. An error body is not cached and is passed on as it is.
					if(mCache && !failed){
						ByteArrayOutputStream bao = new ByteArrayOutputStream();
						BufferedInputStream input = new BufferedInputStream(is);
						byte[] buffer = new byte[1024];
						int read ;
						try {
							while ((read = input.read(buffer)) >= 0) {
								bao.write(buffer, 0, read);
							}
						} finally {
							is.close();
						}
						String responseData = bao.toString("utf-8");
						if (mCache)
							mCacheFile.writeToFile(responseData);
						//释放资源
						bao.close();
						is = mCacheFile.readFile();
					}
					responseStream = new AssistInputStream(is);
				}
			}
			// Non-2xx codes are only logged, and only in DEBUG. The body stream is still returned,
			// uncached.
			if (failed) {
				if (GlabAffairConfig.DEBUG) {
					DLog.e(REQUEST_TAG, "request error " + statusCode);
				}
			}
		}
		// This is null when there is no status line, no entity or no content.
		return responseStream;
	}

	/**
	 * Set whether the response of {@link ReltcokeRequest#send()} is written
	 * to a cache file. default value is false;
	 * 
	 * @param c
	 *            whether to write the response to a cache file
	 */
	public void setCache(boolean c) {
		mCache = c;
	}

	/**
	 * Set method {@link ReltcokeRequest#send()} 's return whether from network
	 * or cache file first.default value is false(network first);
	 * 
	 * @param p
	 *            whether from network or cache file first;
	 */
	public void setReadCache(boolean p) {
		// Reading from the cache implies writing to it, so that send() always has a cache file to
		// read.
		mReadCache = p;
		if (mReadCache)
			setCache(true);
	}
	
	/**
	 * Subclasses pass their endpoint URL to send(String) and parse the stream that comes back.
	 */
	public abstract R send() throws ClientProtocolException, IOException,
	CancellationException, IllegalArgumentException, NetReqException;
}
