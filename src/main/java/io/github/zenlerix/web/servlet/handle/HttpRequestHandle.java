/*
 * Defines one callback that handles a servlet request by writing to its response, and may throw
 * ServletException or IOException.
 */
package io.github.zenlerix.web.servlet.handle;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HttpRequestHandle {

	public void handleRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;

}
