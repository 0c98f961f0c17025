/*
 * Any literal percent sign in a message must be written as %%. Without arguments, a single % still
 * goes through format.
 */
package com.lormevel.sdk.utils;

/**
 * Messages are String.format patterns, filled with the given parameters.
 */
public interface ILogger {
    void setLogLevel(LogLevel logLevel, boolean isProductionEnvironment);

    void debug(String message, Object... parameters);

    void info(String message, Object... parameters);

    void error(String message, Object... parameters);

    void warnInProduction(String message, Object... parameters);
}
