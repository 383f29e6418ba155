/*
 * LogSink that forwards each line to MLog. Only one instance exists, created by the first call to
 * getInstance. That first call's Context fixes the log file location, and the Context passed in
 * any later call is ignored.
 */
package app.text.log;

import android.content.Context;
import android.util.Log;

import com.lorvatix.mobile.log.MLog;

/** Singleton {@link LogSink} delegating to the file logger {@code MLog}, which writes to a log
 *  file in the app's files directory. */
public class FileLogSink implements LogSink {

    private static FileLogSink instance = null;

    private String tag = "SIPINPUT";
    private int level = Log.ERROR;

    private FileLogSink(Context context) {
        MLog.init();
        // The file is keyboardlog.log under getFilesDir, with 100 × 1024 = 102400 passed as the
        // second argument.
        MLog.setLogFile(context.getFilesDir() + "/keyboardlog.log", 100 * 1024);
    }

    /**
     * The outer null test skips the lock once the sink exists. The inner test stops two threads
     * that both saw null from each building a sink.
     */
    public static FileLogSink getInstance(Context context) {
        if (instance == null) {
            synchronized (FileLogSink.class) {
                if (instance == null) {
                    instance = new FileLogSink(context);
                }
            }
        }
        return instance;
    }

    @Override
    public final void println(String tag, String msg) {
        // Lines read like "[SIPINPUT:Tag]message"; when the tag field is null, the prefix is just
        // "[Tag]".
        MLog.debug(new StringBuilder()
                .append(this.tag != null ? "[" + this.tag + ":" : "[")
                .append(tag)
                .append("]")
                .toString()
                + msg);
    }

    @Override
    public final boolean isLoggable(int level) {
        return Log.ERROR >= this.level;
    }
}
