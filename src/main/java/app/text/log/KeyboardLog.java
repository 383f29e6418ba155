package app.text.log;

import android.util.Log;

/** Static facade for keyboard diagnostics. The default sink forwards to logcat; a different
 *  {@link LogSink} can be installed with {@link #setSink(LogSink)}. Messages are only formatted
 *  when the active sink reports the level as loggable. */
public final class KeyboardLog {

    /**
     * Starts as the logcat sink, so logging works before any setSink call.
     */
    private static LogSink sink = DefaultLogSink.getInstance();

    /** Install a custom sink. Passing {@code null} is ignored. */
    public static void setSink(LogSink sink) {
        if (sink != null) {
            KeyboardLog.sink = sink;
        }
    }

    /** Emit an error message under the tag derived from {@code clazz}'s simple name. */
    public static void error(Class<?> clazz, String msg) {
        if (sink.isLoggable(Log.ERROR)) {
            // Anonymous classes have an empty simple name, so their lines carry an empty tag.
            sink.println(clazz.getSimpleName(), msg);
        }
    }

    /** {@link String#format(String, Object...)} variant; format only when the sink will keep it. */
    public static void errorFormat(Class<?> clazz, String format, Object... args) {
        if (sink.isLoggable(Log.ERROR)) {
            // A null Locale means no localization is applied; a bad format string throws to the
            // caller here.
            sink.println(clazz.getSimpleName(), String.format(null, format, args));
        }
    }

}
