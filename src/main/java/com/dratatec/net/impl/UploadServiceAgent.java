/*
 * Sends one file and a list of name/value pairs to a URL as a single multipart POST with Commons
 * HttpClient, and reports the outcome as a Boolean. The text pairs become parts in list order, and
 * the file follows them under the part name ImageFile. The multipart entity is also given the
 * observer and this agent. Each upload builds a new client and applies the timeouts from mParams
 * before executing. A 2xx status returns true and any other status throws NetReqException, while
 * any other exception is printed and returns false.
 */
package com.dratatec.net.impl;

import android.net.Uri;

import com.dratatec.app.ELApplication;
import com.dratatec.cantinbooking.R;
import com.dratatec.net.api.IUploadService;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.param.BasicServiceParams;
import com.dratatec.net.util.HelperUtil;
import com.dratatec.net.util.MyMultipartEntity;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.NameValuePair;

public class UploadServiceAgent extends AbstractNetworkService<BasicServiceParams> implements IUploadService{
	private ArrayList<NameValuePair> mRequestParams;
	public UploadServiceAgent() {
		mRequestParams = new ArrayList<NameValuePair> ();
		mParams = new BasicServiceParams();
		mParams.setDefaultConnTimeout(DEFAULT_CONN_TIME_OUT);
		mParams.setDefaultSendTimeout(DEFAULT_SEND_TIME_OUT);
		mParams.setDefaultRecvTimeout(DEFAULT_RECV_TIME_OUT);
	}
	/**
	 * Timeouts are written as seconds times 1000 and copied into mParams by the constructor: 15 to
	 * connect, 20 to send and 60 to receive.
	 */
	private static final int DEFAULT_CONN_TIME_OUT = 15 * 1000;
	private static final int DEFAULT_RECV_TIME_OUT = 60 * 1000;
	private static final int DEFAULT_SEND_TIME_OUT = 20 * 1000;
	
	@Override
	public ArrayList<NameValuePair> getmRequestParams() {
		return mRequestParams;
	}

	@Override
	public void setmRequestParams(ArrayList<NameValuePair> mRequestParams) {
		// Stores the caller's list itself, so any later edits the caller makes to that list show
		// up in the next upload.
		this.mRequestParams = mRequestParams;
	}
	boolean mUpLoadIsSuccess = false;
	long mLastPublishBytes;
	long mLastPublishTime;
	//上传图片
	@Override
	public Boolean upLoad(String urlStr, File file,final IUploadObserver observer)throws NetReqException {
		Uri uri =  Uri.parse(urlStr);
		if(uri == null)
		{
			throw new  NetReqException(ELApplication.getInstance().getCurrentActivity().getString(R.string.url_error));
		}
		PostMethod filePost = null;
		
		try {	
				        
		        filePost = new PostMethod(urlStr);
		        // There is one slot per request parameter plus a last slot for the file. For
		        // example, with two parameters, parts[0] and parts[1] are text and parts[2] is the
		        // file.
		        Part[] parts=new Part[mRequestParams.size()+1];
		        if(mRequestParams!=null)
		        {
		       	 for (int i = 0; i < mRequestParams.size(); i++)
		            {
		                parts[i]=new StringPart(mRequestParams.get(i).getName(), mRequestParams.get(i).getValue());
		            }		        
		        
		        // 加入图片文件
		        parts[mRequestParams.size()]=new FilePart("ImageFile", file);
		     }
		        // 设置内容
		        filePost.setRequestEntity(new MyMultipartEntity(parts,filePost.getParams(),observer,this));
		        
					HttpClient client = new HttpClient();
					HelperUtil.applyServiceParams(mParams, client);
					int stateCode = client.executeMethod(filePost);
					
					// Any status outside 200 to 299 becomes a NetReqException that carries the
					// code. The first catch below rethrows it, so it is not turned into false.
					if (stateCode < 200 || stateCode >= 300) 
					{
						throw new  NetReqException(stateCode, ELApplication.getInstance().getCurrentActivity().getString(R.string.upload_fail));		
					}
					if (stateCode == HttpStatus.SC_OK) 
					{
						return  true;
					}
					return true;
			
		} catch (NetReqException ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}finally{
			// filePost stays null only if creating the PostMethod threw.
			if(filePost!=null){
			    filePost.releaseConnection();
			}
		}
	}

}
