/*
 * Debug logging that does nothing unless debugEnabled is true. When it is enabled, each log call
 * records its caller's file, method and line in shared static fields. formatLog then builds a line
 * of the form thread[file:method:line]message from them.
 */
package app.stats.util;

public class DebugLog {

    public static boolean debugEnabled = false;

    /**
     * Set by captureCaller and read by formatLog; they hold the most recently logged caller.
     */
    public static String callerFile;
    public static String callerMethod;
    public static int callerLine;

    public static String formatLog(String message) {
        String threadName = Thread.currentThread().getName();
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(threadName);
        logBuilder.append("[");
        logBuilder.append(callerFile);
        logBuilder.append(":");
        logBuilder.append(callerMethod);
        logBuilder.append(":");
        logBuilder.append(callerLine);
        logBuilder.append("]");
        logBuilder.append(message);
        return logBuilder.toString();
    }

    public static void logError(String message) {
        // Checked first so that no stack trace is built while logging is off.
        if (!debugEnabled) {
            return;
        }
        // The stack is taken here so that its first element is this log method itself.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        formatLog(message);
    }

    public static void logWarning(String message) {
        if (!debugEnabled) {
            return;
        }
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        formatLog(message);
    }

    // Element 1 is the code that called the logging method.
    public static void captureCaller(StackTraceElement[] stackTrace) {
        callerFile = stackTrace[1].getFileName();
        callerMethod = stackTrace[1].getMethodName();
        callerLine = stackTrace[1].getLineNumber();
    }

    public static void logDebug(String message) {
        if (!debugEnabled) {
            return;
        }
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        formatLog(message);
    }
}
