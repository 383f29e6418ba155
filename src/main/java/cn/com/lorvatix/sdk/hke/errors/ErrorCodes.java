package cn.com.lorvatix.sdk.hke.errors;

/**
 * Holder of the SDK's error type.
 */
public final class ErrorCodes {

    private ErrorCodes() {
    }

    /**
     * The SDK's failure: a result code and its description. JniResult, HKENative and Preconditions
     * throw it (or a subclass) without declaring it.
     */
    public static class TxException extends Exception {
        private final int code;

        public TxException(int code, String message) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
