/*
 * Routes debug, info and error through log, which drops any message whose priority is below the
 * current level. warnInProduction skips that filter in production unless the level is SUPRESS.
 */
package com.lormevel.sdk.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Logs under SDKConstant.GAME_LOG_TAG the messages at or above the set level.
 */
public class Logger implements ILogger {
    /**
     * Starts at INFO, so debug lines are dropped until setLogLevel lowers the level.
     */
    public LogLevel logLevel = LogLevel.INFO;
    public boolean isProductionEnvironment = false;

    @Override
    public void setLogLevel(LogLevel logLevel, boolean isProductionEnvironment) {
        this.logLevel = logLevel;
        this.isProductionEnvironment = isProductionEnvironment;
    }

    @Override
    public void debug(String message, Object... parameters) {
        log(LogLevel.DEBUG, message, parameters);
    }

    @Override
    public void info(String message, Object... parameters) {
        log(LogLevel.INFO, message, parameters);
    }

    @Override
    public void error(String message, Object... parameters) {
        log(LogLevel.ERROR, message, parameters);
    }

    /**
     * A warning that a production build shows too, unless its logs are suppressed.
     */
    @Override
    public void warnInProduction(String message, Object... parameters) {
        // In production, a warning shows even when the level is ERROR. Outside production it
        // passes through the normal filter, so ERROR drops it.
        if (isProductionEnvironment && logLevel != LogLevel.SUPRESS) {
            Log.w(SDKConstant.GAME_LOG_TAG, String.format(Locale.US, message, parameters));
        } else {
            log(LogLevel.WARN, message, parameters);
        }
    }

    private void log(LogLevel level, String message, Object... parameters) {
        // For example, with the level at INFO (priority 4), a debug message (priority 3) is not
        // logged.
        if (level.androidLogLevel >= logLevel.androidLogLevel) {
            // Locale.US keeps number formatting the same on every device locale.
            Log.println(level.androidLogLevel, SDKConstant.GAME_LOG_TAG, String.format(Locale.US, message, parameters));
        }
    }
}
