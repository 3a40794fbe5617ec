package io.github.zenlerix.web.servlet.handle;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a request to the container's default servlet, which serves the web app's files.
 */
public class DefaultServletHttpRequestHandle implements HttpRequestHandle {

    /**
     * The name under which common containers such as Tomcat and Jetty register their file servlet.
     */
    private static final String DEFAULT_SERVLET_NAME = "default";

    private ServletContext servletContext;

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The container must have a servlet of that name, or getNamedDispatcher gives null. The
        // response must not be committed yet.
        servletContext.getNamedDispatcher(DEFAULT_SERVLET_NAME).forward(request, response);
    }

    /**
     * True only when the path names a file of the web app, not a folder.
     */
    public boolean exist(String path) {
        // Null when the path has no place on the file system, which makes the method return false.
        String realPath = servletContext.getRealPath(path);
        return realPath != null && new File(realPath).isFile();
    }
}
