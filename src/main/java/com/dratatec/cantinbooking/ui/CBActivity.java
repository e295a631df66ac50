/*
 * Base activity for this app's screens that fills in BaseActivity's setup hooks: the server host
 * when none is set yet, debug output on, portrait orientation through ELGlobals, and app-wide
 * network and upload messages. It also defines the numeric permission levels 1 to 4.
 */
package com.dratatec.cantinbooking.ui;

import com.dratatec.app.BaseActivity;
import com.dratatec.app.ELApplication;
import com.dratatec.cantinbooking.R;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NREConstant;
import com.dratatec.utils.ELGlobals;

public class CBActivity extends BaseActivity
{
	
	public static final int PERMISSION_SYSTEM_ADMIN = 1;
	public static final int PERMISSION_SHOP_ADMIN = 2;
	public static final int PERMISSION_CUSTOMER_MAMANGER = 3;
	public static final int PERMISSION_FRONT_MAN = 4;
	
	/**
	 * A host already assigned to the static field is kept and not overwritten.
	 */
	@Override
	public void setNetWrokHost()
	{
		// 设置服务器地址
		if(GlabAffairConfig.HOST == null)
			GlabAffairConfig.HOST = "http://app-server.example/";
	}
	
	@Override
	public void setDebug()
	{
		// 是否显示调试信息
		GlabAffairConfig.DEBUG = true;
	}
	
	@Override
	public void setScreenOrientation()
	{
		ELGlobals.init(getActivity(), ELGlobals.Orientation.portrait);
	}
	
	@Override
	public void setSystemErrorMessage()
	{
		// NREConstant中为系统运行异常或错误提示信息,可按照项目需求扩展
		if(ELApplication.mNREConstant == null)
		{
			// Built once in the static ELApplication field and shared by later activities; it
			// stores string resource IDs, not text.
			ELApplication.mNREConstant = new NREConstant(getActivity());
			// 无网络提示
			ELApplication.mNREConstant.setNetwork_error(R.string.network_error);
			// 连接或读取时间过长提示
			ELApplication.mNREConstant.setNetwork_time(R.string.network_timeout);
			// 取消请求提示
			ELApplication.mNREConstant.setOperation_cancel(R.string.cancel_request);
			// 上传失败提示
			ELApplication.mNREConstant.setUpload_fail(R.string.upload_fail);
			// 上传成功提示
			ELApplication.mNREConstant.setUpload_success(R.string.upload_success);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
}
