package com.lorvatix.mobile.log;

public class MLog {

    /**
     * 设置日志文件
     *
     * @param path 日志文件路径
     * @param maxSize 日志文件大小上限
     */
    public static void setLogFile(String path, int maxSize) {
        MLogJni.e1578d9e0333dbb6eff72ff74e50e571d4a4969405c36ecc35bdfcd8e2f277c7(path, maxSize);
    }

    /**
     * Only triggers native loading. setLogFile and debug also load the library implicitly on first use.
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
