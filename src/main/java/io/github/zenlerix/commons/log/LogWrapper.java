/*
 * Wraps an slf4j Logger; giving LogWrapper as the wrapper class name lets backends report the
 * caller's location.
 */
package io.github.zenlerix.commons.log;

import org.slf4j.Logger;
import org.slf4j.ext.LoggerWrapper;

/**
 * slf4j日志包装
 */
public class LogWrapper extends LoggerWrapper {

    public LogWrapper(Logger logger) {
        super(logger, LogWrapper.class.getName());
    }
}
