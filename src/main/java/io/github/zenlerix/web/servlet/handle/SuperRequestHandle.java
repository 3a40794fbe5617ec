package io.github.zenlerix.web.servlet.handle;

import io.github.zenlerix.web.servlet.RequestSupport;

/**
 * 父类<br>
 * 请求处理类继承此类来完成自己的请求处理过程
 * 
 * 
 */
public class SuperRequestHandle extends RequestSupport {

}
