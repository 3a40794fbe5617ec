/*
 * Extends BaseServlet by running the interceptors registered in InterceptorContext around request
 * handling, and hands the RBAC check to RbacUtil. Each intercept method runs its list in
 * registration order and stops at the first interceptor that returns a non-null string, then hands
 * that string back to BaseServlet. A null result means every interceptor let the request continue.
 */
package io.github.zenlerix.web.servlet;

import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.collection.CollectionUtil;
import io.github.zenlerix.commons.log.LogWrapper;
import io.github.zenlerix.web.interceptor.AfterHandleInterceptor;
import io.github.zenlerix.web.interceptor.HandleRequestInterceptor;
import io.github.zenlerix.web.interceptor.InterceptorContext;
import io.github.zenlerix.web.util.RbacUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Rbac资源授权servlet扩展，增加自定义拦截器
 * 
 */
public final class InitServlet extends BaseServlet {

    private static final long serialVersionUID = 3394720594233248600L;

    private static final LogWrapper LOGGER = Log.get(InitServlet.class);

    @Override
    public String doBeforeIntercept(RequestSupport support) {
        List<HandleRequestInterceptor> beforeInterceptors = InterceptorContext.getBeforeInterceptors();
        if (CollectionUtil.isEmpty(beforeInterceptors)) {
            return null;
        }
        for (HandleRequestInterceptor interceptor : beforeInterceptors) {
            LOGGER.debug("前置拦截器:" + interceptor.getClass().getSimpleName());
            String template = interceptor.intercept(support);
            // WebInterceptor.BREAK is an empty string and therefore non-null, so it halts the
            // chain here, while UNDO is null and lets the next interceptor run.
            if (template != null) {
                return template;
            }
        }
        return null;
    }

    @Override
    public String doAfterIntercept(RequestSupport support, Throwable t) {
        List<AfterHandleInterceptor> afterHandleList = InterceptorContext.getAfterInterceptors();
        if (CollectionUtil.isEmpty(afterHandleList)) {
            return null;
        }
        for (AfterHandleInterceptor interceptor : afterHandleList) {
            LOGGER.debug("后置拦截器:" + interceptor.getClass().getSimpleName());
            // Every after interceptor gets the same throwable t from handling; the later ones are
            // skipped once an earlier one returns a non-null string.
            String template = interceptor.afterIntercept(support, t);
            if (template != null) {
                return template;
            }
        }
        return null;
    }

    @Override
    public boolean checkRbac(RequestSupport support, Class<?> clazz, Method method) {
        return RbacUtil.checkRbac(support, clazz, method);
    }
}
