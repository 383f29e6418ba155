package cn.com.lorvatix.sdk.hke.log;

import android.util.Log;

/**
 * Logging settings of the SDK: messages below {@link #level} (an android.util.Log priority) are
 * dropped.
 */
public final class LogConfig {

    public static final LogConfig DEFAULT = new LogConfig();

    public int level = Log.WARN;
}
