/*
 * Lists twelve operation kinds as plain enum constants, with no fields, methods or explicit
 * values.
 */
package app.bellero.operation

enum class OperationType {
    AUTHENTICATION,
    APPLY_FOR_CERT,
    DOWNLOAD_CERT,
    APPLY_FOR_SIGN,
    SIGN,
    SET_PASSWORD,
    ACTIVATE_BIOMETRIC,
    DEACTIVATE_BIOMETRIC,
    APPLY_FOR_SIGN_WITH_BIOMETRIC,
    SIGN_WITH_BIOMETRIC,
    VERIFY_PASSWORD,
    MODIFY_PASSWORD;
}
