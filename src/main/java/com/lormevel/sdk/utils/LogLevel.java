/*
 * Each level carries its Android log priority, so that the logger can filter by comparing numbers.
 */
package com.lormevel.sdk.utils;

import android.util.Log;

/**
 * Levels of the SDK logger, ordered by Android log priority. SUPRESS logs nothing.
 */
public enum LogLevel {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR),
    ASSERT(Log.ASSERT),
    /**
     * One above ASSERT, so no message's priority ever reaches it.
     */
    SUPRESS(Log.ASSERT + 1);

    public final int androidLogLevel;

    LogLevel(int androidLogLevel) {
        this.androidLogLevel = androidLogLevel;
    }
}
