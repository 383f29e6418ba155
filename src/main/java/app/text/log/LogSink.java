package app.text.log;

/** Destination for keyboard diagnostics. The default sink forwards to logcat; another sink can be
 *  installed with {@code KeyboardLog.setSink(...)}. */
public interface LogSink {

    /** Whether messages of the given level should be emitted. */
    boolean isLoggable(int level);

    /** Emit one line under the given simple-class-name tag. */
    void println(String tag, String msg);
}
