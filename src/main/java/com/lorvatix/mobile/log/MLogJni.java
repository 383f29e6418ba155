/*
 * Loads the native logging library named by libraryName when the class is first used, and declares
 * the native entry points that MLog forwards to.
 */
package com.lorvatix.mobile.log;

public class MLogJni {

    /**
     * 库名
     */
    private static String libraryName = "cfcaMLog";

    // 载入动态库
    static {
        System.loadLibrary(libraryName);
    }


    /**
     * The static initializer has already loaded the library by the time this runs;
     * System.loadLibrary ignores repeated calls for the same name, so calling this only forces
     * class initialization.
     */
    public static void loadNativeLibrary() {
        System.loadLibrary(libraryName);
    }


    static native void _1fc7641e8a626e7c57e769ed34ce393e24137dac115c0deb015a7b283a4939ee(boolean enable);

    static native void _6ebbd8a391e16bf817175fe8e429a969902425a5b0f31f22cb625f6c0c1158ba(String tag);

    /**
     * 打印调试日志
     *
     * @param msg 日志内容
     */
    static native void _834468d64a20907aeaf79a86a14c4a0294ed282f1f0730ebaa3372962dca5236(String msg);

    static native void a91e30a4c9f8cc17dcdfd5162102cab9a2d47e7f7092c70c48711118778c51c6(boolean state);

    static native void b8633575f027404fc805bba9b694e1ca2ec70996d878a542d70b22f34bbccc24(byte[] buffer);

    static native void bb8b10ee8f4b63c8093f9bc2f6e293742cdb81e9ce47744c6333e2f54ea882d1(byte[] buffer);

    /**
     * 设置日志文件
     *
     * @param path 日志文件路径
     * @param maxSize 日志文件大小上限
     */
    static native void e1578d9e0333dbb6eff72ff74e50e571d4a4969405c36ecc35bdfcd8e2f277c7(String path, int maxSize);

    static native void f680e964714ada5458d39d4de1a7c4a52e41da5ba15fbd07ed602755630c7e23();
}
