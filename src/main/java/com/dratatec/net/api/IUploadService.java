/*
 * Declares an upload client that sends a file to a URL together with a list of name-value request
 * parameters. An observer receives prepare, commit and progress callbacks.
 */
package com.dratatec.net.api;

import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.param.BasicServiceParams;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public interface IUploadService extends INetworkService<BasicServiceParams>
{
    /**
     * The observer is passed in with each call rather than kept on the service. Failures come back
     * as NetReqException.
     */
    public Boolean upLoad(String url, File uploadFile,IUploadService.IUploadObserver mObserver) throws NetReqException;
    
    public ArrayList<NameValuePair> getmRequestParams();
    
    public void setmRequestParams(ArrayList<NameValuePair> mRequestParams);
    
    public interface IUploadObserver
    {
    	public void commitFile(IUploadService service);
    	public void onPrepare(IUploadService service);
    	public void onProgress(IUploadService service, long current, long difference);
    }
    
}
