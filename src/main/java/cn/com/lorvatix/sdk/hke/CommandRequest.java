/*
 * Builds read-only device command requests. Each static factory fills a fresh RequestBuilder with
 * a numeric command type and only the fields that command uses, then hands the builder to the
 * constructor, which copies every field into final fields. Fields a factory does not set keep the
 * builder's Java defaults: null for references. Two factories share type 6004 and differ only in
 * whether keyAlias and secret or a Signature is filled. No factory here sets rawData, so it is
 * non-null only when a caller passes its own filled builder to the constructor.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.request.RequestBuilder;
import cn.com.lorvatix.sdk.hke.data.Token;

import java.security.Signature;

/**
 * 设备命令请求类，用于构建设备操作指令。
 * <p>
 * 本类包含了所有可能的设备操作参数，用于构建不同类型的命令请求。
 */
public class CommandRequest {
    public final int type;                    // 命令类型
    public final String payload;              // 载荷数据
    public final Token token;                 // 令牌对象，用于标识设备
    public final String keyAlias;             // 密钥别名
    public final String secret;               // 密钥
    public final String newKeyAlias;          // 新密钥别名
    public final String newSecret;            // 新密钥
    /**
     * Set only by the biometric factories: activate (6009) and apply-for-sign with biometrics
     * (6004).
     */
    public final java.security.Signature signature;        // 签名对象
    public final String extraData;
    /**
     * No factory in this class assigns it, so it holds whatever the caller put in the builder, or
     * null.
     */
    public final byte[] rawData;

    /**
     * Copies each builder field once, so later changes to the builder's fields do not reach this
     * request. The Token, the Signature and the rawData array are assigned by reference, so the
     * request shares those objects with the builder.
     */
    public CommandRequest(RequestBuilder builder) {
        this.type = builder.type;
        this.payload = builder.payload;
        this.token = builder.token;
        this.keyAlias = builder.keyAlias;
        this.secret = builder.secret;
        this.newKeyAlias = builder.newKeyAlias;
        this.newSecret = builder.newSecret;
        this.signature = builder.signature;
        this.extraData = builder.extraData;
        this.rawData = builder.rawData;
    }

    /**
     * Verify password request (type 6008). Fields not set here, such as newKeyAlias and payload, stay null.
     */
    public static CommandRequest createVerifyPasswordRequest(Token token, String keyAlias, String secret) {
        RequestBuilder builder = new RequestBuilder();
        builder.type = 6008;
        builder.token = token;
        builder.keyAlias = keyAlias;
        builder.secret = secret;
        return new CommandRequest(builder);
    }

    /**
     * Type 6007. This is the only factory that sets newKeyAlias and newSecret.
     */
    public static CommandRequest createModifyPasswordRequest(Token token, String keyAlias, String secret, String newKeyAlias, String newSecret) {
        RequestBuilder builder = new RequestBuilder();
        builder.type = 6007;
        builder.token = token;
        builder.keyAlias = keyAlias;
        builder.secret = secret;
        builder.newKeyAlias = newKeyAlias;
        builder.newSecret = newSecret;
        return new CommandRequest(builder);
    }

    /**
     * Type 6010 carries only the token. Every other field stays null.
     */
    public static CommandRequest createDeactivateBiometricRequest(Token token) {
        RequestBuilder builder = new RequestBuilder();
        builder.type = 6010;
        builder.token = token;
        return new CommandRequest(builder);
    }

    /**
     * Type 6003 carries only the token.
     */
    public static CommandRequest createDownloadCertRequest(Token token) {
        RequestBuilder builder = new RequestBuilder();
        builder.type = 6003;
        builder.token = token;
        return new CommandRequest(builder);
    }

    /**
     * Type 6004. extraData may be null; createApplyForSignRequestDefault relies on that.
     */
    public static CommandRequest createApplyForSignRequest(Token token, String keyAlias, String secret, String extraData) {
        RequestBuilder builder = new RequestBuilder();
        builder.type = 6004;
        builder.token = token;
        builder.keyAlias = keyAlias;
        builder.secret = secret;
        builder.extraData = extraData;
        return new CommandRequest(builder);
    }

    /**
     * Gives the same request as createApplyForSignRequest with extraData set to null.
     */
    public static CommandRequest createApplyForSignRequestDefault(Token token, String keyAlias, String secret) {
        return createApplyForSignRequest(token, keyAlias, secret, null);
    }

    /**
     * Sets the same three fields as the verify request, and differs only in its type, 6006 instead
     * of 6008.
     */
    public static CommandRequest createSetPasswordRequest(Token token, String keyAlias, String secret) {
        RequestBuilder builder = new RequestBuilder();
        builder.type = 6006;
        builder.token = token;
        builder.keyAlias = keyAlias;
        builder.secret = secret;
        return new CommandRequest(builder);
    }

    /**
     * The only factory that leaves token null and fills payload. Its type comes from
     * HKEManager.AUTHENTICATE_TXCODE rather than a literal.
     */
    public static CommandRequest createAuthenticationRequest(String payload) {
        RequestBuilder builder = new RequestBuilder();
        builder.type = HKEManager.AUTHENTICATE_TXCODE;
        builder.payload = payload;
        return new CommandRequest(builder);
    }

    /**
     * Type 6009 pairs the token with a caller-supplied Signature, leaving keyAlias and secret
     * null.
     */
    public static CommandRequest createActivateBiometricRequest(Token token, Signature signature) {
        RequestBuilder builder = new RequestBuilder();
        builder.type = 6009;
        builder.token = token;
        builder.signature = signature;
        return new CommandRequest(builder);
    }

    /**
     * Delegates to createApplyForSignWithBiometricRequest, so the request has type 6004 and a null
     * extraData, not the 6009 of createActivateBiometricRequest.
     */
    public static CommandRequest createApplyForSignWithBiometricRequestDefault(Token token, Signature signature) {
        return createApplyForSignWithBiometricRequest(token, signature,null);
    }

    /**
     * Shares type 6004 with createApplyForSignRequest. Only token, signature and extraData are set,
     * so keyAlias and secret stay null.
     */
    public static CommandRequest createApplyForSignWithBiometricRequest(Token token, Signature signature, String extraData) {
        RequestBuilder builder = new RequestBuilder();
        builder.type = 6004;
        builder.token = token;
        builder.signature = signature;
        builder.extraData = extraData;
        return new CommandRequest(builder);
    }

    /**
     * Type 6005 carries only the token.
     */
    public static CommandRequest createSignRequest(Token token) {
        RequestBuilder builder = new RequestBuilder();
        builder.type = 6005;
        builder.token = token;
        return new CommandRequest(builder);
    }

    /**
     * Type 6002 carries only the token.
     */
    public static CommandRequest createApplyForCertRequest(Token token) {
        RequestBuilder builder = new RequestBuilder();
        builder.type = 6002;
        builder.token = token;
        return new CommandRequest(builder);
    }

    public String getExtraData() {
        return extraData;
    }

    public String getSecret() {
        return secret;
    }

    public String getNewSecret() {
        return newSecret;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public String getNewKeyAlias() {
        return newKeyAlias;
    }

    /**
     * Returns the stored array itself, so a caller who changes its bytes changes the request's
     * data.
     */
    public byte[] getRawData() {
        return rawData;
    }

    public Signature getSignature() {
        return signature;
    }

    public Token getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }
}
