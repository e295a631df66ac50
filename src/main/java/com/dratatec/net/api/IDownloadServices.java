package com.dratatec.net.api;

import com.dratatec.net.param.BasicServiceParams;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CancellationException;

/**
 * <p>Description: 断点下载网络组件的抽象接口 </p>
 * 
 * 
 */
public interface IDownloadServices extends INetworkService<BasicServiceParams>
{
	/**
	 * onConnect runs once the connection is up and the download starts. onProgress then runs as
	 * content arrives, with total before current. The upload observer puts current first, so
	 * argument order differs between the two.
	 */
	public interface IDownloadObserver
	{
		/**
		 * 当网络连接上，启动下载时被调用
		 */
		public void onConnect(IDownloadServices service);
		/**
		 * 当收到一些文件内容时被调用
		 * 
		 * @param service 下载服务代理对象
		 * @param total 总要下载的数据长度
		 * @param current 当前已下载的文件长度
		 */
		public void onProgress(IDownloadServices service, long total, long current);
	}
	
	/**
	 * 获取某一个连接的位置，从rangBegin到rangeEnd
	 * 
	 * <p>
	 * <strong>有如下处理规则</strong>： 
	 * <ul>
	 * <li>当rangeBegin < 0 时，抛出 {@link AssertionError};
	 * <li>当rangeBegin = rangeEnd = 0 时，不设置下载范围，直接下载所有数据 ；
	 * <li>当rangeBegin > 0，rangeEnd = 0 时，下载从rangeBegin到文件末尾的数据 ；
	 * <li>当rangeBegin > 0，rangeEnd > 0 时，下载从rangeBegin到rangeEnd的数据內容；
	 * <li>当rangeBegin，rangeEnd < 0时，抛出 {@link AssertionError}
	 * </ul>
	 * </p> 
	 * 
	 * @param url 链接地址
	 * @param rangBegin 起始位置
	 * @param rangEnd 终止位置
	 * @param os 输出流
	 * @param observer 服务状态观察者
	 * @return 返回已下载的数据长度
	 * @throws IOException 下载文件发生IO错误
	 * @throws CancellationException 下载被取消
	 */
	public long download(String url, long rangBegin, long rangEnd , OutputStream os ,IDownloadServices.IDownloadObserver observer) throws IOException,CancellationException;
	
	/**
	 * 从头下载文件
	 * 
	 * @param url
	 * @param downFile
	 * @param obser
	 * @return 是否下载成功
	 * @throws IOException
	 * @throws CancellationException
	 */
	public boolean download(String url, File downFile, IDownloadServices.IDownloadObserver obser)throws IOException,CancellationException;
}
