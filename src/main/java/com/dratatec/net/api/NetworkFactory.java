/*
 * A single shared factory, reached through get(), creates the network clients; each create method
 * returns a new agent instance.
 */
package com.dratatec.net.api;

import com.dratatec.net.impl.DownloadServiceAgent;
import com.dratatec.net.impl.NetReqServiceAgent;
import com.dratatec.net.impl.UploadServiceAgent;

/**
 * <p>Description:网络代理工厂类</p>
 * 
 * 
 */
public class NetworkFactory
{
	/**
	 * Created eagerly when the class is initialised, so get() needs no locking and never returns
	 * null.
	 */
	private static NetworkFactory mNetfactory =new NetworkFactory();
	
	public static NetworkFactory get() {
		return mNetfactory;
	}
	
    public IPlatCokeService createNetReqService()
    {
        return new NetReqServiceAgent();
    }

    public IDownloadServices createDownloadServices()
    {
        return new DownloadServiceAgent();
    }
    
    public IUploadService createUploadServices(){
    	return new UploadServiceAgent();
    }
    
}
