package com.lorvatix.mobile.log;

/**
 * 错误处理类
 */
public class CodeException extends Exception {
    private int code;

    /**
     * 构造函数
     *
     * @param errorCode 错误码
     * @param des 错误描述信息
     */
    public CodeException(int errorCode, String des) {
        super(des);

        this.code = errorCode;
        // Every construction is logged through the native logger, so creating one needs the
        // cfcaMLog library.
        MLog.debug("error new CodeException :" + errorCode + ",  with meeage:" + des);
    }

    /**
     * 获取错误码
     *
     * @return 错误码
     */
    public int getCode() {
        return this.code;
    }
}
