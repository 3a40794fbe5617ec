package io.github.zenlerix.example;

import java.util.Collections;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import io.github.zenlerix.core.tools.PermissionScanner;
import io.github.zenlerix.web.interceptor.InterceptorContext;

/**
 * Registers the example's interceptors and opens AdminHandle.menu to everyone. Started with
 * -Dexample.afterInterceptor=off, it leaves the after-interceptor out, so that develop.debug=1
 * writes a handler's stack trace into the response.
 */
public class ExampleListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent event) {
        // Before and after use separate instances, and the before one is always registered.
        InterceptorContext.addBeforeInterceptors(new ExampleInterceptor());
        if (!"off".equals(System.getProperty("example.afterInterceptor"))) {
            InterceptorContext.addAfterInterceptors(new ExampleInterceptor());
        }
        // ACCESS_MAP is static and shared by all requests. This entry opens menu on AdminHandle to
        // everyone, keyed by canonical name like the other grants.
        PermissionScanner.ACCESS_MAP.put(AdminHandle.class.getCanonicalName(), Collections.singletonList("menu"));
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
    }
}
