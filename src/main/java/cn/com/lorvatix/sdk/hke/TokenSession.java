/*
 * Immutable holder tying a session ID to a Token and an extra string. The static factory only
 * forwards to the constructor.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.Token;

/**
 * 令牌会话类，用于表示与设备令牌相关的会话信息。
 * <p>
 * 本类封装了会话ID、令牌信息和额外数据，
 * 提供了会话的基本管理功能。
 */
public class TokenSession {
    public final String sessionId; // 会话ID
    public final Token token; // 令牌对象
    public final String extra; // 附加信息

    public TokenSession(String sessionId, Token token, String extra) {
        this.sessionId = sessionId;
        this.token = token;
        this.extra = extra;
    }

    /**
     * Same as calling the constructor. No argument is checked, so null values are kept as given.
     */
    public static TokenSession createSession(String sessionId, Token token, String extra) {
        return new TokenSession(sessionId, token, extra);
    }

    public String getExtra() {
        return extra;
    }

    public Token getToken() {
        return token;
    }

    public String getSessionId() {
        return sessionId;
    }
}
