/*
 * Turns a server JSON response into typed objects with Gson after checking a status envelope. A
 * constructor captures the body, either by reading a stream through getString or as a ready
 * string, along with a Class for single objects and a Type for lists. The parse methods then read
 * "state": 0 means success and the payload is converted, -99 also queues a return to login on the
 * main thread, and any other code raises NetReqException with the server's "message".
 */
package com.dratatec.analysis;

import android.content.Intent;

import com.dratatec.app.ELApplication;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.ui.LoginActivity;
import com.dratatec.net.exception.NetReqException;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json报文解析类,需要将所有请求的json报文传入,并得到返回值
 */
public class JSONParser<T> {
	/**
	 * Response body; getString also writes it as it reads, so after a stream constructor it holds
	 * the cleaned text.
	 */
	private String rsp = null;
	/**
	 * Target class for onParse, used by doParse and doSimpleParse; null in the stream-only
	 * constructor.
	 */
	private Class<?> cls = null;
	/**
	 * Full generic type for onParseToList; only constructors taking a Type set it, so
	 * doParseToList needs one of them.
	 */
	private Type type = null;
	/**
	 * When false, a success state yields null instead of a parsed object, for callers that only
	 * need the status.
	 */
	private boolean isParser = true;

	/**
	 * 构造函数
	 * 
	 * @param is
	 *            将网络请求返回的原始流解析成String类型
	 */
	public JSONParser(InputStream is) {
		isParser = false;
		rsp = getString(is);
	}

	/**
	 * 构造函数
	 * 
	 * @param cls
	 *            class对象 如需要解析的类型为 T 这里需要传入 T.class
	 * @param is
	 *            服务器返回的InputStream
	 */
	public JSONParser(Class<?> cls, InputStream is) {
		rsp = getString(is);
		this.cls = cls;
	}

	/**
	 * 构造函数
	 * 
	 * @param cls
	 *            class对象 如需要解析的类型为 T 这里需要传入 T.class
	 * @param is
	 *            服务器返回的InputStream
	 */
	public JSONParser(Class<?> cls, Type type, InputStream is) {
		rsp = getString(is);
		this.cls = cls;
		this.type = type;
	}

	/**
	 * 构造函数
	 * 
	 * @param cls
	 *            class对象 如需要解析的类型为 T 这里需要传入 T.class
	 * @param rsp
	 *            json报文
	 */
	public JSONParser(Class<?> cls, Type type, String rsp) {
		this.rsp = rsp;
		this.cls = cls;
		this.type = type;
	}

	/**
	 * 返回的json转换为object对象
	 * 
	 * @param rsp
	 * @return object对象
	 * @throws NetReqException
	 */
	public T onParse(String rsp) throws NetReqException {
		Gson gson = new Gson();
		return (T) gson.fromJson(rsp, cls);
	}

	/**
	 * 返回的json转换为arraylist对象
	 * 
	 * @param rsp
	 * @return
	 * @throws NetReqException
	 */
	public ArrayList<T> onParseToList(String rsp) throws NetReqException {
		Gson gson = new Gson();
		return gson.fromJson(rsp, type);
	}

	/**
	 * 获取服务器响应的数据
	 * 
	 * @return
	 */
	public String getRsp() {
		return rsp;
	}

	/**
	 * 若服务器返回状态仅仅是成功与否的标示，没有其他数据、此方法返回一个泛型处理后的对象
	 * 
	 * @return
	 * @throws NetReqException
	 */
	public T doSimpleParse() throws NetReqException {
		String em = null;
		try {
			// Unlike doParse, the whole body, envelope included, is handed to Gson on success.
			JSONObject json = new JSONObject(rsp);
			if (json.getInt("state") == 0) {
				return isParser ? onParse(rsp) : null;
			} else {
				if (json.getInt("state") == -99) {// 返回值为-99代表用户登录时间过期、需要重新登录
					if (!(ELApplication.getInstance().getCurrentActivity() instanceof LoginActivity)) {
						toReLogin();
					}
				}
				// Read after the -99 check, so re-login is already queued even if "message" is
				// missing; a missing key throws JSONException and ends in the generic failure
				// below.
				em = json.getString("message");
				throw new NetReqException(json.getInt("state"), em);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when the body, "state" or "message" fails as JSON; the error text comes
		// from the current activity's resources.
		throw new NetReqException(ELApplication.getInstance().getCurrentActivity().getResources()
				.getString(R.string.data_error));
	}

	/**
	 * 处理返回数据为单条的泛型参数
	 * 
	 * @return 泛型对象<T>
	 * @throws NetReqException
	 */
	@SuppressWarnings("unchecked")
	public T doParse() throws NetReqException {
		String em = null;
		try {
			JSONObject json = new JSONObject(rsp);
			if (json.getInt("state") == 0) {
				// The payload is the "data" field as a string, so {"state":0,"data":{...}}
				// converts only the inner object.
				return isParser ? onParse(json.getString("data")) : null;
			} else {
				if (json.getInt("state") == -99) {// 返回值为-99代表用户登录时间过期、需要重新登录
					if (!(ELApplication.getInstance().getCurrentActivity() instanceof LoginActivity)) {
						toReLogin();
					}
				}
				em = json.getString("message");
				throw new NetReqException(json.getInt("state"), em);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		throw new NetReqException(ELApplication.getInstance().getCurrentActivity().getResources()
				.getString(R.string.data_error));
	}

	/**
	 * 将字符串解码
	 * 
	 * @param source
	 * @return
	 */
	public static String UnicodeToString(String source) {
		if (source.equals("") || source.equals(null)) {
			throw new NullPointerException();
		}

		// Reads fixed-width five-digit decimal codes: "0006500066" has length 10, giving chunks 65
		// and 66 and the result "AB". Characters after the last full chunk are ignored, and a
		// non-numeric chunk throws NumberFormatException.
		int length = source.length() / 5;
		int next = 5;
		StringBuilder strBuild = new StringBuilder();
		for (int i = 0; i < length; i++) {
			int c = Integer.valueOf(source.substring(i * 5, next));

			strBuild.append((char) c);
			next = next + 5;
		}

		return strBuild.toString();
	}

	/**
	 * 处理返回数据为集合的泛型参数
	 * 
	 * @return 泛型ARRAYLIST<T>
	 * @throws NetReqException
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<T> doParseToList() throws NetReqException {
		String em = null;
		try {
			JSONObject json = new JSONObject(rsp);
			if (json.getInt("state") == 0) {
				// Lists go through type, not cls, so Gson knows the element class.
				return isParser ? onParseToList(json.getString("data")) : null;
			} else {
				if (json.getInt("state") == -99) {// 返回值为-99代表用户登录时间过期、需要重新登录
					if (!(ELApplication.getInstance().getCurrentActivity() instanceof LoginActivity)) {
						toReLogin();
					}
				}
				em = json.getString("message");
				throw new NetReqException(json.getInt("state"), em);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		throw new NetReqException(ELApplication.getInstance().getCurrentActivity().getResources()
				.getString(R.string.data_error));
	}

	/**
	 * 获取服务器返回的数据流
	 * 
	 * @param is
	 * @return json
	 */
	public String getString(InputStream is) {
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					// readLine drops line terminators, so lines are joined with nothing between
					// them.
					buffer.append(line);
				}
				rsp = new String(buffer);
				if (rsp != null) {
					// Removes one leading byte-order mark or '-' before JSON parsing; trim below
					// then drops surrounding whitespace.
					if (rsp.startsWith("\ufeff")|| rsp.startsWith("-")) {
						rsp = rsp.substring(1);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// On a read error rsp keeps its earlier value, null for a new parser.
		return rsp != null ? rsp.trim() : null;
	}

	/**
	 * 此方法用于判断如果当前页面不是登录页面则跳入重新登录页面进行重新登录
	 */
	private void toReLogin() {
		ELApplication.postToMainThread(new Runnable() {
			@Override
			public void run() {
				// With the flag set, every registered BaseActivity finishes on this broadcast;
				// resetting it sends the next expiry down the LoginActivity path.
				if (ELApplication.ssoLogin) {// 单点登录时发送广播关闭所有页面
					Intent intent = new Intent("action.finish.activity");
					ELApplication.getInstance().getCurrentActivity().sendBroadcast(intent);
					ELApplication.ssoLogin = false;
				} else {
					Intent intent = new Intent(ELApplication.getInstance().getCurrentActivity(), LoginActivity.class);
					// The current activity is then finished, removing it from the back stack.
					intent.putExtra("flag", 2);
					ELApplication.getInstance().getCurrentActivity().startActivity(intent);
					ELApplication.getInstance().getCurrentActivity().finish();
				}
			}
		});
	}
}
