/*
 * Turns the callback-based SignatureFunction into a blocking call: startSign passes the digest and
 * hash type on, then waits up to TIMEOUT seconds on a one-count latch that either callback
 * releases after storing a Result in the signature field. On success the signed bytes are
 * returned, and an error result is logged first. On timeout or interrupt the request is cancelled,
 * if a Cancelable was given, and null is returned. The calling thread stays blocked for the whole
 * wait, so it cannot be the thread the callback needs in order to run.
 */
package com.lorvatix.mobile.pdfreader.signature;

import androidx.annotation.Keep;

import com.lorvatix.mobile.pdfreader.util.Callback;
import com.lorvatix.mobile.pdfreader.util.Cancelable;
import com.lorvatix.mobile.pdfreader.util.Result;
import com.lorvatix.mobile.pdfreader.util.logging.LogFacade;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * signature handle
 */
public class SignatureHandle {

    private Result<byte[]> signature;
    private final SignatureFunction signatureFunction;

    /**
     * Constructor
     */
    public SignatureHandle(SignatureFunction signatureFunction) {
        this.signatureFunction = signatureFunction;
    }

    /**
     * Timeout seconds
     */
    public static final int TIMEOUT = 60;//second

    /**
     * start sign
     */
    @Keep
    public byte[] startSign(byte[] hash, int hashType) {
        CountDownLatch latch = new CountDownLatch(1);
        Cancelable cancelable = signatureFunction.signPkcs7WithHash(hash, hashType, new Callback<byte[]>() {
            @Override
            public void onError(Exception error) {
                signature = Result.error(error);
                latch.countDown();
            }

            @Override
            public void onResult(byte[] result) {
                signature = Result.success(result);
                latch.countDown();
            }
        });
        try {
            // On a timeout the field may still hold an earlier call's signature. The pending
            // signing is cancelled, so that it does not answer later.
            if (!latch.await(TIMEOUT, TimeUnit.SECONDS)) {
                if (cancelable != null) {
                    cancelable.cancel();
                }
                return null;
            }
            if (signature == null) {
                return null;
            }
            if (!signature.isSuccess()) {
                LogFacade.errorWithCause("CFCA-PDF", "signPkcs7WithHash failed: " + signature.getError().getLocalizedMessage(), signature.getError());
            }
            return signature.getResult();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, so callers can still see it.
            Thread.currentThread().interrupt();
            if (cancelable != null) {
                cancelable.cancel();
            }
            return null;
        }
    }
}
