package io.github.zenlerix.core.filter;

import org.springframework.web.filter.RequestContextFilter;

/**
 * Binds each request and its response to the handling thread, as ServletRequestAttributes in
 * Spring's RequestContextHolder, for the length of the filter chain.
 */
public class PrepareAndExecuteFilter extends RequestContextFilter {

}
