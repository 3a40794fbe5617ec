/*
 * Gives slf4j loggers: get wraps the logger of a class in a new LogWrapper, while error writes
 * straight to the logger named after Log itself.
 */
package io.github.zenlerix.commons;

import io.github.zenlerix.commons.log.LogWrapper;

import org.slf4j.LoggerFactory;

/**
 * 日志入口
 */
public class Log {

    public static LogWrapper get(Class<?> clazz) {
        return new LogWrapper(LoggerFactory.getLogger(clazz));
    }

    public static void error(String format, Object... args) {
        LoggerFactory.getLogger(Log.class).error(format, args);
    }
}
