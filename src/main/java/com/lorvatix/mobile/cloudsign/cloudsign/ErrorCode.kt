/*
 * Numeric codes placed in the errorCode entry of ChannelResults error replies; CFCA_OK is zero.
 */
package com.lorvatix.mobile.cloudsign.cloudsign

enum class ErrorCode(val code: Int) {
    CFCA_OK(0x00000000),

    INVALID_PARAMETER(0x22701001),
    UNSUPPORTED_OPERATE_TYPE(0x22701002),
    MISSING_MANDATORY_PARAMETER(0x22701003),
    NOT_IMPLEMENTED(0x22701004)
}
