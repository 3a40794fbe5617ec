/*
 * Forwards a request to the servlet the container registers as "jsp", and tells by path whether a
 * request is meant for that servlet.
 */
package io.github.zenlerix.web.servlet.handle;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a request to the container's JSP servlet.
 */
public class JspServletHttpRequestHandle implements HttpRequestHandle {

    private static final String JSP_SERVLET_NAME = "jsp";

    private ServletContext servletContext;

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // setServletContext must be called first. getNamedDispatcher returns null when no servlet
        // named "jsp" exists, and the forward then throws NullPointerException.
        servletContext.getNamedDispatcher(JSP_SERVLET_NAME).forward(request, response);
    }

    /**
     * The suffix match is case-sensitive: "/hello.jsp" gives true, while "/hello.JSP" and null
     * give false.
     */
    public static boolean isContainJsp(String path) {
        return path != null && path.endsWith(".jsp");
    }
}
