package com.lorvatix.mobile.log;

public class MLog {

    /**
     * 写入日志
     *
     * @param msg 日志内容
     * @param level 日志等级
     */
    public static void log(String msg, int level) {
        MLogJni.e1578d9e0333dbb6eff72ff74e50e571d4a4969405c36ecc35bdfcd8e2f277c7(msg, level);
    }

    /**
     * Only triggers native loading. log and debug also load the library implicitly on first use.
     */
    static public void init() {
        MLogJni.loadNativeLibrary();
    }

    /**
     * 输出调试日志
     *
     * @param log 输出日志
     */
    public static void debug(String log) {
        MLogJni._834468d64a20907aeaf79a86a14c4a0294ed282f1f0730ebaa3372962dca5236(log);
    }
}
