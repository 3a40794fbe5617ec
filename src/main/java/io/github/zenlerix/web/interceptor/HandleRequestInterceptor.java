package io.github.zenlerix.web.interceptor;

import io.github.zenlerix.web.servlet.RequestSupport;

/**
 * 请求处理拦截器
 * 
 */
public interface HandleRequestInterceptor extends WebInterceptor {

    /**
     * 前置拦截器处理方法
     *
     * @param support   请求支撑类
     * @return  返回错误信息，null继续执行下一个拦截器
     */
    public String intercept(RequestSupport support);
}
