package com.dratatec.net.api;

import com.dratatec.net.param.BasicServiceParams;

/**
 * <p>Description: 网络请求服务代理抽象基类接口 </p>
 * 
 * 
 * @param <SerParam> 提供参数类型
 */
public interface INetworkService<SerParam extends BasicServiceParams>
{
	/**
	 * 提交新的服务参数，服务总在参数合法并且服务准备好的情况下运行，否则抛出 {link IllegalArgumentException}
	 * @param param 新的请求参数(服务参数)
	 */
    public void resetParam(SerParam param);
    /**
     * 获取服务参数，获取副本
     * @param param 服务参数
     */
    public void getParam(SerParam param);
    /**
     * 提交服务参数，参数会被原样返回，不发生类似 {@link AbstractNetReqService#resetParam(BasicServiceParams) } 的转化
     * @param param 服务参数
     */
    public void commitParam(SerParam param);
    /**
     * 结束当前正在运行的服务
     */
    public void abortService();
    
    /**
     * 当前正在运行的服务是否被取消
     * @return true if this task was cancelled before it completed normally
     */
    public boolean isAborted();
}
