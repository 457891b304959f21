/*
 * Routes Android-style logging calls to tinylog, which writes to logcat. The static block sets
 * tinylog up once, when the class is first used: every level from TRACE up is written, ILogger's
 * own output is switched off, and each line holds only the message. Every method ignores its tag
 * argument and returns 0.
 */
package com.quavitor.player.utils.log;

import com.quavitor.player.utils.ILogger;

import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.writers.LogcatWriter;

public class Log {

    /**
     * Priority numbers for println, the same values as android.util.Log's constants.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;


    static {

        // Runs before any method here can log, so this setup is always in place; because the
        // pattern is {message}, the tag never reaches the output.
        Configurator.defaultConfig()
                .writer(new LogcatWriter())
                .level(Level.TRACE)
                .level(ILogger.class, Level.OFF) //disable the concrete proxy
                .formatPattern("{message}")
                .activate();
    }

    public static int v(String tag, String msg) {
        Logger.trace(msg);

        return 0;
    }

    public static int v(String tag, String msg, Throwable tr) {
        Logger.trace(tr, msg);

        return 0;
    }

    public static int d(String tag, String msg) {
        Logger.debug(msg);

        return 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        Logger.debug(tr, msg);

        return 0;
    }

    public static int i(String tag, String msg) {
        Logger.info(msg);

        return 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        Logger.info(tr, msg);

        return 0;
    }

    public static int w(String tag, String msg) {
        Logger.warn(msg);

        return 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        Logger.warn(tr, msg);

        return 0;
    }

    public static int w(String tag, Throwable tr) {
        Logger.warn(tr);

        return 0;
    }

    public static int e(String tag, String msg) {
        Logger.error(msg);

        return 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        Logger.error(tr, msg);

        return 0;
    }

    /**
     * Maps priorities onto tinylog levels: 2 goes to trace, 3 to debug, 4 to info, and 6 and 7 to
     * error. WARN (5) and any value outside 2..7, such as 0, fall to the default branch and log as
     * warn.
     */
    public static int println(int priority, String tag, String msg) {
        switch (priority) {
            case VERBOSE:
                Logger.trace(msg);
                break;
            case DEBUG:
                Logger.debug(msg);
                break;
            case INFO:
                Logger.info(msg);
                break;
            case ERROR:
            case ASSERT:
                Logger.error(msg);
                break;
            default:
                Logger.warn(msg);
                break;
        }
        return 0;
    }
}
