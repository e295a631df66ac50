/*
 * A FilterInputStream that adds nothing; every read passes through to the wrapped stream.
 */
package com.dratatec.net.util;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * 包装网络请求返回的输入流，交给解析器读取
 */
public class AssistInputStream extends FilterInputStream {

	public AssistInputStream(InputStream in) {
		super(in);
	}
}
