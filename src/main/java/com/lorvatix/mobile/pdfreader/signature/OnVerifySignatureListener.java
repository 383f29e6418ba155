package com.lorvatix.mobile.pdfreader.signature;

import com.lorvatix.mobile.pdfreader.util.Result;

import java.util.ArrayList;

public interface OnVerifySignatureListener {

    /**
     * Verify the signature results back
     *
     * @param verifyResult {@link Result} holding the list of {@link VerifySignatureResult}
     */
    void onVerified(Result<ArrayList<VerifySignatureResult>> verifyResult);
}
