package cn.com.lorvatix.sdk.hke.common.error;

import cn.com.lorvatix.sdk.hke.errors.ErrorCodes;

/**
 * The failure JniResult creates for result code 0x10110008.
 */
public class CodedException extends ErrorCodes.TxException {

    public CodedException(int code, String message) {
        super(code, message);
    }
}
