package io.github.zenlerix.web.interceptor;

/**
 * 请求处理拦截器
 * 
 */
public interface WebInterceptor {
    
    /**
     * 中断
     */
    public static final String BREAK = "";
    
    /**
     * 操作无效，节点访问不受访问空判断控制
     */
    public static final String UNDO = null;
}
