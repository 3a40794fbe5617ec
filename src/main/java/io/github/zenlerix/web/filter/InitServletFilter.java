package io.github.zenlerix.web.filter;

import io.github.zenlerix.core.filter.PrepareAndExecuteFilter;

/**
 * 请求过滤器
 * 
 */
public class InitServletFilter extends PrepareAndExecuteFilter {

}
