/*
 * Static logging facade: each public level method forwards its message with the fixed tag
 * "WatchApp" to a private sink for that level, and enter and leave log fixed markers at info
 * level. getPrefix builds a "[Class#method] File(line)" location string from a frame of the
 * current stack, using getSimpleClassName to drop the package. The private constructor prevents
 * instances.
 */
package jp.co.norvazo.cal.w770riiiver.util;

import java.util.Locale;

public class Logger {

    private static final String TAG = "WatchApp";

    private Logger() {
    }

    public static void v(String message) {
        logVerbose(TAG, message);
    }

    public static void d(String message) {
        logDebug(TAG, message);
    }

    public static void i(String message) {
        logInfo(TAG, message);
    }

    public static void w(String message) {
        logWarn(TAG, message);
    }

    public static void e(String message) {
        logError(TAG, message);
    }

    public static void enter() {
        logInfo(TAG, "enter");
    }

    public static void leave() {
        logInfo(TAG, "leave");
    }

    private static String getPrefix() {
        // Index 5 counts a fixed number of frames back from getStackTrace, so the depth of calls
        // between the public method and getPrefix must stay the same; adding or removing a wrapper
        // shifts which frame is reported.
        StackTraceElement stackTrace = Thread.currentThread().getStackTrace()[5];
        String className = getSimpleClassName(stackTrace);
        String methodName = stackTrace.getMethodName();
        String fileName = stackTrace.getFileName();
        int lineNumber = stackTrace.getLineNumber();
        return String.format(Locale.US, "[%s#%s] %s(%d) - [W770 Obdanex] ", //$NON-NLS-1$
                className, methodName, fileName, lineNumber);
    }

    private static String getSimpleClassName(StackTraceElement stackTrace) {
        String fullClassName = stackTrace.getClassName();
        int lastDotPos = fullClassName.lastIndexOf("."); //$NON-NLS-1$
        // With no dot, lastIndexOf returns -1, so substring(0) keeps the whole name.
        return fullClassName.substring(lastDotPos + 1);
    }

    public static void printStackTrace(Exception e) {
    }

    private static void logVerbose(String tag, String message) {
    }

    private static void logDebug(String tag, String message) {
    }

    private static void logInfo(String tag, String message) {
    }

    private static void logWarn(String tag, String message) {
    }

    private static void logError(String tag, String message) {
    }

}
