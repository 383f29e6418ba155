package cn.com.lorvatix.sdk.hke.data;

import android.util.Log;

import androidx.annotation.Keep;

import cn.com.lorvatix.sdk.hke.common.SignatureVerifier;
import cn.com.lorvatix.sdk.hke.common.error.CodedException;
import cn.com.lorvatix.sdk.hke.errors.ErrorCodes.TxException;
import cn.com.lorvatix.sdk.hke.log.Logger;

/**
 * {@link JniResult} 类表示 JNI 调用的操作结果，包括返回值、错误代码和异常信息。
 * <p>
 * 此类的对象包含操作的结果代码、错误信息和调用结果。它提供了一个方法 {@link #unwrap()}，
 * 用于返回操作结果的值或在操作失败时抛出异常。
 *
 * @param <T> 操作结果的类型。
 */
public class JniResult<T> {
    /**
     * Zero means success. error is null exactly when resultCode is 0.
     */
    public final int resultCode; // 操作返回的结果码
    public final TxException error; // 错误对象
    public final T value; // 操作返回的结果值

    /**
     * 构造一个 {@link JniResult} 实例。
     *
     * @param resultCode 操作返回的结果码。
     * @param value      操作返回的值。
     * @param desc       操作的描述信息。
     */
    @Keep
    public JniResult(int resultCode, T value, String desc) {
        this.resultCode = resultCode;
        this.value = value;
        this.error = createError(resultCode, desc);
    }

    /**
     * 格式化操作返回的结果码和描述信息。
     *
     * @param resultCode 操作返回的结果码。
     * @param desc       操作的描述信息。
     * @return 格式化后的错误信息。
     */
    public static String formatResult(int resultCode, String desc) {
        StringBuilder sb = new StringBuilder();
        // Codes from 0 up to 0x0FFFFFFF are printed in decimal, giving "5:desc". All others are
        // printed in hex: 0x10110008 gives "0x10110008:desc" and -1 gives "0xffffffff:desc".
        if (resultCode >= 0 && resultCode < 0x10000000) {
            sb.append(resultCode);
        } else {
            sb.append("0x").append(Integer.toHexString(resultCode));
        }
        sb.append(":").append(desc);
        return sb.toString();
    }

    /**
     * 根据结果码和描述信息创建一个 {@link TxException}。
     *
     * @param resultCode 操作返回的结果码。
     * @param desc       操作的描述信息。
     * @return 与结果码对应的异常实例。
     */
    public static TxException createError(int resultCode, String desc) {
        TxException error;
        if (resultCode == 0) {
            error = null;
        } else if (resultCode == 0x10110008) {
            error = new CodedException(resultCode, formatResult(resultCode, desc));
        } else if (resultCode == 0x1011300F || resultCode == 0x10113B01) {
            error = new TxException(resultCode, SignatureVerifier.getErrorMessage(resultCode));
        } else {
            error = new TxException(resultCode, formatResult(resultCode, desc));
        }
        return error;
    }

    /**
     * 解包并返回操作结果。
     *
     * @return 操作结果值。
     * @throws TxException 如果操作失败，抛出相应的 TxException 异常。
     */
    public final T unwrap() {
        // The success path returns value as-is, which may be null. The log call is made only when
        // level 2 is loggable.
        if (resultCode == 0) {
            if (Logger.printer.isLoggable(Log.VERBOSE)) {
                Logger.printer.log(Log.VERBOSE, "JniResult", "Operation OK", null);
            }
            return value;
        } else {
            Logger.log(JniResult.class, "Operation failed: " + error.getLocalizedMessage());
            // The stored TxException is rethrown through sneakyThrow, so callers do not have to
            // declare it. The throw keyword only tells the compiler the branch ends.
            throw JniResult.<RuntimeException>sneakyThrow(error);
        }
    }

    // 不声明受检异常而直接抛出
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneakyThrow(Throwable throwable) throws E {
        // The cast to E is erased at runtime, so this never fails with ClassCastException and
        // never returns normally.
        throw (E) throwable;
    }
}
