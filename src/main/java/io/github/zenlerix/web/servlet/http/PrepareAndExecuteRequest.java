package io.github.zenlerix.web.servlet.http;

import io.github.zenlerix.commons.SelectorUtil;
import io.github.zenlerix.commons.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求路径预处理
 */
public class PrepareAndExecuteRequest {

    /** Comma-separated wildcard patterns of the paths the servlet leaves to the container */
    private final String[] excludePatterns;

    public PrepareAndExecuteRequest(String excludePath) {
        this.excludePatterns = StringUtil.isBlank(excludePath) ? new String[0] : excludePath.split(",");
    }

    /**
     * The request's path inside the web app: the servlet path plus the path info.
     */
    public String getServletPath(HttpServletRequest request) {
        // Path info is null under extension and default mappings; "" keeps "null" out. For
        // example, "" plus "/admin/panel" gives "/admin/panel".
        return request.getServletPath() + StringUtil.defaultIfBlank(request.getPathInfo(), "");
    }

    public boolean isExcluded(String path) {
        for (String pattern : excludePatterns) {
            if (StringUtil.isNotBlank(pattern) && SelectorUtil.match(pattern.trim(), path, true)) {
                return true;
            }
        }
        return false;
    }
}
