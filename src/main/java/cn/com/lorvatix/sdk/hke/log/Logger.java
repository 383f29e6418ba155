package cn.com.lorvatix.sdk.hke.log;

import android.util.Log;

/**
 * Static logger of the SDK. Messages go to {@link #printer}, which writes to logcat those at or
 * above the level of {@link #config}; each message is tagged with the calling class's simple name.
 */
public final class Logger {

    /**
     * Where messages go. The default printer writes through android.util.Log.
     */
    public interface Printer {
        boolean isLoggable(int level);

        void log(int level, String tag, String msg, Throwable tr);
    }

    public static LogConfig config = LogConfig.DEFAULT;

    public static final Printer printer = new Printer() {
        @Override
        public boolean isLoggable(int level) {
            return level >= config.level;
        }

        @Override
        public void log(int level, String tag, String msg, Throwable tr) {
            Log.println(level, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
        }
    };

    private Logger() {
    }

    public static void log(Class<?> clazz, String msg) {
        print(Log.DEBUG, clazz, msg, null);
    }

    public static void warn(Class<?> clazz, String msg) {
        print(Log.WARN, clazz, msg, null);
    }

    public static void error(Class<?> clazz, String msg, Throwable tr) {
        print(Log.ERROR, clazz, msg, tr);
    }

    private static void print(int level, Class<?> clazz, String msg, Throwable tr) {
        if (printer.isLoggable(level)) {
            printer.log(level, clazz.getSimpleName(), String.valueOf(msg), tr);
        }
    }
}
