/*
 * Declares a client-request handler that returns a Velocity Template to render.
 */
package io.github.zenlerix.web.servlet.handle;

import org.apache.velocity.Template;

/**
 * 客户端请求处理类接口
 * 
 * 
 */
public interface IRequestHandle {

	public Template doRequest();

}
