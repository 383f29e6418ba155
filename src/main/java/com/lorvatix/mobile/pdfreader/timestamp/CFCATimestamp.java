/*
 * Gives one shared access point to native timestamp routines. Callers build a timestamp request
 * either from raw data or from an already computed hash. The timestamp response is then embedded,
 * either while encoding a PKCS#1 signature and its certificate into PKCS#7, or into an existing
 * PKCS#7 signature. Each public method checks its arguments with Preconditions, calls the matching
 * native method, and unwraps the JniResult. Native init runs when the single instance is created,
 * before any other native call on it.
 */
package com.lorvatix.mobile.pdfreader.timestamp;

import androidx.annotation.IntDef;

import com.lorvatix.mobile.pdfreader.core.JniResult;
import com.lorvatix.mobile.pdfreader.exception.CFCAPDFException;
import com.lorvatix.mobile.pdfreader.signature.SealParameter;
import com.lorvatix.mobile.pdfreader.util.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CFCATimestamp {

    /**
     * Private so that instances come only from getInstance, tying native init to creation of the
     * single instance.
     */
    private CFCATimestamp() {
        init();
    }

    private static CFCATimestamp instance;

    /**
     * Creates the instance lazily on the first call, which runs init; later calls return the
     * cached object.
     */
    public static CFCATimestamp getInstance() {
        if (instance == null) {
            instance = new CFCATimestamp();
        }
        return instance;
    }

    private native void init();

    /**
     * Native entry points return a JniResult that carries either the produced bytes or the
     * failure, unwrapped by the public wrappers.
     */
    private native JniResult<byte[]> encodeP7WithTimestampInternal(byte[] pkcs1Signature, byte[] certificate, byte[] timestampResp, byte[] src, boolean withSrc, int hashType);

    private native JniResult<byte[]> generateTimestampReqInternal(int hashType, byte[] data);

    private native JniResult<byte[]> generateTimestampReqByHashInternal(int hashType, byte[] hashData);

    private native JniResult<byte[]> updateTimestampInternal(byte[] pkcs7Signature, byte[] timestampResp);

    /**
     * 编码时间戳签名结果
     *
     * @param pkcs1Signature PKCS1签名结果
     * @param certificate    DER编码的签名证书
     * @param timestampResp  DER编码的时间戳响应数据
     * @param src            需要签名的数据
     * @param withSrc        是否将原始签名数据编码至P7中
     * @param hashType       签名算法
     * @return 失败抛出 {@link CFCAPDFException} 异常，成功返回编码后的二进制数据
     */
    public byte[] encodeP7WithTimestamp(byte[] pkcs1Signature,
                                        byte[] certificate,
                                        byte[] timestampResp,
                                        byte[] src,
                                        boolean withSrc,
                                        @TimestampEncodeHash int hashType) throws CFCAPDFException {
        Preconditions.checkNotNull(pkcs1Signature, "pkcs1Signature is null");
        Preconditions.checkNotNull(certificate, "certificate is null");
        Preconditions.checkNotNull(timestampResp, "timestampResp is null");
        // src may be null only when withSrc is false: withSrc=false with src=null passes, while
        // withSrc=true with src=null fails.
        Preconditions.checkArgument(!withSrc || src != null, "src is null and withSrc is true");
        // Checked at run time because the IntDef annotation only affects lint; the three accepted
        // values are the same as in TimestampEncodeHash.
        Preconditions.checkArgument(hashType == SealParameter.RSA_WITH_SHA1
                || hashType == SealParameter.RSA_WITH_SHA256
                || hashType == SealParameter.SM2_WITH_SM3, "hashType must be RSA_WITH_SHA1 or RSA_WITH_SHA256 or SM2_WITH_SM3");
        JniResult<byte[]> result = encodeP7WithTimestampInternal(pkcs1Signature, certificate, timestampResp, src, withSrc, hashType);
        // getResult either yields the encoded bytes or raises the failure recorded by the native
        // call.
        return result.getResult();
    }

    /**
     * 产生请求时间戳服务所需的数据对象
     *
     * @param hashType 支持的签名算法{@link TimestampReqHash}
     * @param data     需要签名的数据
     * @return 失败抛出 {@link CFCAPDFException} 异常，成功返回请求时间戳的请求数据对象
     */
    public byte[] generateTimestampReq(@TimestampReqHash int hashType,
                                       byte[] data) throws CFCAPDFException {
        // Unlike encodeP7WithTimestamp, SM2_WITH_SM3 is rejected here; the hash type is checked
        // before data, so a bad type is reported even when data is null.
        Preconditions.checkArgument(hashType == SealParameter.RSA_WITH_SHA1
                || hashType == SealParameter.RSA_WITH_SHA256, "hashType must be RSA_WITH_SHA1 or RSA_WITH_SHA256");
        Preconditions.checkNotNull(data, "data is null");
        JniResult<byte[]> result = generateTimestampReqInternal(hashType, data);
        return result.getResult();
    }

    /**
     * 产生请求时间戳服务所需的数据对象
     *
     * @param hashType 支持的签名算法{@link TimestampReqHash}
     * @param hashData 需要签名的数据计算后的Hash
     * @return 失败抛出 {@link CFCAPDFException} 异常，成功返回请求时间戳的请求数据对象
     */
    public byte[] generateTimestampReqByHash(@TimestampReqHash int hashType,
                                             byte[] hashData) throws CFCAPDFException {
        // Takes a digest the caller has already computed, instead of hashing data as
        // generateTimestampReq does.
        Preconditions.checkArgument(hashType == SealParameter.RSA_WITH_SHA1
                || hashType == SealParameter.RSA_WITH_SHA256, "hashType must be RSA_WITH_SHA1 or RSA_WITH_SHA256");
        Preconditions.checkNotNull(hashData, "hashData is null");
        JniResult<byte[]> result = generateTimestampReqByHashInternal(hashType, hashData);
        return result.getResult();
    }

    /**
     * 将时间戳信息集成至 pkcs7Signature 中
     *
     * @param pkcs7Signature PKCS7签名结果
     * @param timestampResp  DER编码的时间戳响应数据
     * @return 失败抛出 {@link CFCAPDFException} 异常，成功返回内置时间戳后的PKCS7数据
     */
    @SuppressWarnings("unused")
    public byte[] updateTimestamp(byte[] pkcs7Signature, byte[] timestampResp) throws CFCAPDFException {
        // Both inputs are required; no hash type is passed for this operation.
        Preconditions.checkNotNull(pkcs7Signature, "pkcs7Signature is null");
        Preconditions.checkNotNull(timestampResp, "timestampResp is null");
        JniResult<byte[]> result = updateTimestampInternal(pkcs7Signature, timestampResp);
        return result.getResult();
    }

    /**
     * SOURCE retention means these annotations guide lint only and are gone at run time, which is
     * why the methods check values themselves.
     */
    @IntDef({SealParameter.RSA_WITH_SHA1, SealParameter.RSA_WITH_SHA256})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimestampReqHash {
    }

    @IntDef({SealParameter.RSA_WITH_SHA1, SealParameter.RSA_WITH_SHA256, SealParameter.SM2_WITH_SM3})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimestampEncodeHash {
    }
}
