/*
 * Mutable holder whose public fields CommandRequest's factories set directly before passing it to
 * the CommandRequest constructor. Unset fields keep Java defaults of 0 and null.
 */
package cn.com.lorvatix.sdk.hke.request;

import cn.com.lorvatix.sdk.hke.data.Token;

import java.security.Signature;

/**
 * CommandRequest 的构建器类，使用建造者模式创建 CommandRequest 实例。
 */
public final class RequestBuilder {
    public int type;
    public String payload;
    public Token token;
    public String keyAlias;
    public String secret;
    public String newKeyAlias;
    public String newSecret;
    public Signature signature;
    public String extraData;
    public byte[] rawData;
}
