/*
 * Formats log lines and writes them under the Android tag "AnalysisSDK". Each line is prefixed
 * with the thread id, the tag, and the calling class and method, which are found by walking a
 * fresh stack trace. Error output is gated by the logEnabled flag of the AnalysisLibImpl
 * singleton, and info output by isInfoLogEnabled.
 */
package com.galnovel;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    public static String buildMessage(String tag, String msg) {
        String caller = "<unknown>";
        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
        // Logger's own frames are skipped, so the first other frame is the caller.
        for (int i = 0; i < trace.length; i++) {
            String clazz = trace[i].getClassName();
            if (!clazz.equals(Logger.class.getName())) {
                String callingClass = trace[i].getClassName();
                // The package is stripped first and then any outer class before '$'. For example,
                // com.galnovel.UploadClient$1 becomes UploadClient$1 and then 1. With no
                // separator, lastIndexOf returns -1, so substring(0) keeps the whole name.
                callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
                callingClass = callingClass.substring(callingClass.lastIndexOf('$') + 1);

                // When the tag already names the calling class, the class is dropped: tag
                // "UploadClient" gives ".upload" instead of "UploadClient.upload".
                if (!TextUtils.isEmpty(tag) && tag.equals(callingClass)) {
                    caller = String.format(".%s", trace[i].getMethodName());
                } else {
                    caller = String.format("%s.%s", callingClass, trace[i].getMethodName());
                }
                break;
            }
        }
        // A null tag or message becomes empty, for example "[12][][UploadClient.upload]:text".
        return String.format("[%d][%s][%s]:%s", Thread.currentThread().getId(),
                (tag == null ? "" : tag), caller, (msg == null ? "" : msg));
    }

    /**
     * Writes at error level. logError and logException pass a null tag, so their lines always show
     * class.method.
     */
    public static void logWithTag(String tag, String msg, Throwable t) {
        if (AnalysisLibImpl.getInstance().logEnabled) {
            Log.e("AnalysisSDK", buildMessage(tag, msg), t);
        }
    }

    public static void logError(String msg) {
        logWithTag(null, msg, null);
    }

    public static void logException(Throwable t) {
        logWithTag(null, null, t);
    }

    public static void logInfo(String msg) {
        if (AnalysisLibImpl.getInstance().isInfoLogEnabled()) {
            Log.i("AnalysisSDK", buildMessage(null, msg), null);
        }
    }
}
