package app.text.log;

import android.util.Log;

/** Fallback sink used when no other sink has been installed with {@link KeyboardLog#setSink(LogSink)}.
 *  Writes to logcat at ERROR priority with a tag prefix. */
public final class DefaultLogSink implements LogSink {

    private static final DefaultLogSink INSTANCE = new DefaultLogSink();

    public static DefaultLogSink getInstance() {
        return INSTANCE;
    }

    private String tag = "unknown";
    private int level = Log.WARN;

    private DefaultLogSink() {
    }

    @Override
    public final void println(String tag, String msg) {
        // Every line is written at ERROR priority whatever level was checked, under a tag like
        // "unknown:KeyboardToolbar".
        Log.println(Log.ERROR,
                this.tag != null ? this.tag + ":" + tag : tag,
                msg);
    }

    @Override
    public final boolean isLoggable(int level) {
        // The argument is not read; with the field at WARN this returns true for every level.
        return this.level <= Log.ERROR;
    }
}
