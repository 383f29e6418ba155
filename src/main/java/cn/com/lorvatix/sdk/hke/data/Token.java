/*
 * Identifies a token by an ID and a label, both allowed to be null. toString encodes it as
 * "id::label", writing the literal NULL for a null part, and fromString reverses that. Equality
 * and hashCode compare both fields, and the Parcel form writes ID, then label.
 */
package cn.com.lorvatix.sdk.hke.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import cn.com.lorvatix.sdk.hke.common.SignatureVerifier;

/**
 * 表示设备或签名的令牌，包括唯一的令牌ID和令牌的标签。
 * <p>
 * 此类实现了 {@link Parcelable} 接口，提供了令牌的唯一标识符和标签。
 * 通过此类可以序列化和反序列化令牌信息，并进行比较和转换操作。
 */
public final class Token implements Parcelable {
    /**
     * Stands in for a null part in the text form. A real ID or label that is the word NULL comes
     * back from fromString as null.
     */
    private static final String TOKEN_NULL_SYMBOL = "NULL";
    private static final String TOKEN_SEPARATOR = "::";

    public String tokenId; // 令牌ID
    public String tokenLabel; // 令牌标签

    /**
     * Both fields stay null until they are assigned directly, since they are public and mutable.
     */
    public Token() {
    }

    public Token(Parcel in) {
        tokenId = in.readString();
        tokenLabel = in.readString();
    }

    /**
     * 构造函数，创建令牌实例，必须同时指定令牌ID和标签。
     *
     * @param tokenId    令牌ID
     * @param tokenLabel 令牌标签
     */
    @Keep
    public Token(String tokenId, String tokenLabel) {
        this.tokenId = tokenId;
        this.tokenLabel = tokenLabel;
    }

    /**
     * 从字符串构造令牌实例。字符串应包含令牌ID和标签，格式为“tokenId::tokenLabel”。
     *
     * @param binding 令牌字符串，格式为 "tokenId::tokenLabel"。
     * @return 返回一个新的 {@link Token} 实例；字符串为 null 或格式不正确时返回 null。
     */
    @SuppressWarnings("unused")
    @Keep
    public static Token fromString(String binding) {
        if (binding == null) return null;
        int separatorLength = TOKEN_SEPARATOR.length();
        // Only the first "::" splits the string, so the label may contain more separators. For
        // example "a::b::c" gives ID "a" and label "b::c".
        int separatorIndex = binding.indexOf(TOKEN_SEPARATOR);
        // A string with no separator gives null, not a Token with empty fields.
        if (separatorIndex == -1) return null;

        String tokenId = binding.substring(0, separatorIndex);

        // The ID part is compared with the NULL marker and turned back into null, reversing what
        // toString writes.
        if (SignatureVerifier.isEqual(TOKEN_NULL_SYMBOL, tokenId)) {
            tokenId = null;
        }
        String tokenLabel = binding.substring(separatorIndex + separatorLength);
        if (SignatureVerifier.isEqual(TOKEN_NULL_SYMBOL, tokenLabel)) {
            tokenLabel = null;
        }
        return new Token(tokenId, tokenLabel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tokenId);
        dest.writeString(tokenLabel);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Requires the exact Token class rather than instanceof. The class is final, so no
        // subclass is affected.
        if (other == null || Token.class != other.getClass()) {
            return false;
        }
        Token token = (Token) other;
        return SignatureVerifier.isEqual(tokenId, token.tokenId)
                && SignatureVerifier.isEqual(tokenLabel, token.tokenLabel);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with null counting as 0, so equal tokens give equal
        // hashes.
        int result = tokenId != null ? tokenId.hashCode() : 0;
        result = 31 * result + (tokenLabel != null ? tokenLabel.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // For example a Token with a null ID and label "x" prints as "NULL::x", which fromString
        // turns back into the same pair.
        String tokenPair = tokenId == null ? TOKEN_NULL_SYMBOL : tokenId;
        tokenPair += TOKEN_SEPARATOR;
        tokenPair += tokenLabel == null ? TOKEN_NULL_SYMBOL : tokenLabel;
        return tokenPair;
    }

    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
            return new Token(in);
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };
}
