package io.github.zenlerix.example;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.github.zenlerix.web.interceptor.AfterHandleInterceptor;
import io.github.zenlerix.web.interceptor.HandleRequestInterceptor;
import io.github.zenlerix.web.servlet.RequestSupport;
import io.github.zenlerix.web.util.RbacUtil;

/**
 * Before the handler: grants AdminHandle.report to calls carrying the example's API key, and ends
 * requests with ?blocked. After it: names the exception the handler threw in the
 * X-Handler-Exception header, and keeps the page from being merged with ?skipPage.
 */
public class ExampleInterceptor implements HandleRequestInterceptor, AfterHandleInterceptor {

    /**
     * Keyed by AdminHandle's canonical name and listing the methods the key's holder may call,
     * here only report.
     */
    private static final Map<String, List<String>> API_GRANTS =
            Collections.singletonMap(AdminHandle.class.getCanonicalName(), Collections.singletonList("report"));

    @Override
    public String intercept(RequestSupport support) {
        // Set or cleared on every request, as the container reuses its threads.
        RbacUtil.setCurrentThreadRbac("example-key".equals(support.getHeader("X-Api-Key")) ? API_GRANTS : null);
        // Present with any value, even an empty one, the parameter ends the request here. BREAK
        // keeps the handler from running.
        if (support.getParameter("blocked") != null) {
            support.outText("blocked by the before-interceptor");
            return BREAK;
        }
        return null;
    }

    @Override
    public String afterIntercept(RequestSupport support, Throwable t) {
        // String.valueOf gives the class name and message, e.g. "…RequestParameterException:
        // Required int parameter 'id' is not present".
        if (t != null) {
            RequestSupport.getResponse().setHeader("X-Handler-Exception", String.valueOf(t));
        }
        // BREAK here is what keeps the page from being merged.
        return support.getParameter("skipPage") != null ? BREAK : null;
    }
}
