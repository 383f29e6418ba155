package cn.com.lorvatix.sdk.hke.security.exception;

import cn.com.lorvatix.sdk.hke.errors.ErrorCodes;

/**
 * A failed precondition, thrown by Preconditions with the code of the check.
 */
public class CheckException extends ErrorCodes.TxException {

    public CheckException(int code, String message) {
        super(code, message);
    }
}
