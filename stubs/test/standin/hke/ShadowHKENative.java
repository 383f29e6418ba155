// Stand-in for the native library HKELocal that cn.com.lorvatix.sdk.hke.HKENative loads, which
// cannot be had: a Robolectric shadow of HKENative implementing the natives that HkePlugin's jobs
// reach. Requests and responses are JSON texts of this stand-in's own design (see the README's
// "HKE stand-in" section); every output is computed from the inputs.
package standin.hke;

import android.content.Context;

import cn.com.lorvatix.sdk.hke.HKEApiResult;
import cn.com.lorvatix.sdk.hke.HKENative;
import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.data.Token;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(HKENative.class)
public class ShadowHKENative {
    /** Result code of a response that is not this stand-in's JSON. */
    public static final int MALFORMED_RESPONSE = 0x10114001;

    private String pubKey;
    private boolean adapterLoaded;
    /** Per token label: the data that the biometric signature signs, from its last AUTHENTICATION. */
    private final Map<String, String> biometricData = new HashMap<>();

    /** The library is this shadow: nothing to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** init: keeps the pub_key of the manifest and whether the adapter library linked. */
    @Implementation
    protected void _5140ba6e988247e6303aa61f4fc146c4bbfaaf15(Context context, String pubKey, boolean adapterLoaded) {
        this.pubKey = pubKey;
        this.adapterLoaded = adapterLoaded;
    }

    /** The check behind hasKey: whether the key given is the pub_key kept by init. */
    @Implementation
    protected boolean _1b96f6a29fc0fa106b7dd42e511380abe9e94fd0(String key) {
        return pubKey != null && !pubKey.isEmpty() && pubKey.equals(key);
    }

    // region requests (txcode 6001 to 6010)
    @Implementation
    protected JniResult<String> _c00bf59ffbaae1050a7c388f7b1222b0641bb069(String userId) {
        return request(6001, null, null, "userId", userId);
    }

    @Implementation
    protected JniResult<String> _497d433a99a7f787bba9dcd97591b011e6fa0c89(String tokenId, String tokenLabel) {
        return request(6002, tokenId, tokenLabel);
    }

    @Implementation
    protected JniResult<String> _adacfc909ff991d711545d5a942ed82e645c50e6(String tokenId, String tokenLabel) {
        return request(6003, tokenId, tokenLabel);
    }

    @Implementation
    protected JniResult<String> _5370484a3ea38fb9ac524d99e629bd89f289075e(String tokenId, String tokenLabel,
            String password, String clientRandom, String signedData, String serverRandom) {
        return request(6004, tokenId, tokenLabel, "password", password, "clientRandom", clientRandom,
                "signedData", signedData, "serverRandom", serverRandom);
    }

    @Implementation
    protected JniResult<String> _9575dd1989eb0b758b19501f90f33adaf004b215(String tokenId, String tokenLabel) {
        return request(6005, tokenId, tokenLabel);
    }

    @Implementation
    protected JniResult<String> _4db0083e0e40e6b068683a3227ee0f2c8ee2a45f(String tokenId, String tokenLabel,
            String password, String clientRandom) {
        return request(6006, tokenId, tokenLabel, "password", password, "clientRandom", clientRandom);
    }

    @Implementation
    protected JniResult<String> _ae68f73219dcb3e6705a13816d45a4de418c6eab(String tokenId, String tokenLabel,
            String oldPassword, String oldClientRandom, String newPassword, String newClientRandom) {
        return request(6007, tokenId, tokenLabel, "oldPassword", oldPassword, "oldClientRandom", oldClientRandom,
                "newPassword", newPassword, "newClientRandom", newClientRandom);
    }

    @Implementation
    protected JniResult<String> _eecc9ae2c56426bafb9104009f47453c8162e57f(String tokenId, String tokenLabel,
            String password, String clientRandom) {
        return request(6008, tokenId, tokenLabel, "password", password, "clientRandom", clientRandom);
    }

    @Implementation
    protected JniResult<String> _c06b50b259d695616bdd610902840119b5c1d9fc(String tokenId, String tokenLabel,
            String signedData, String publicKey) {
        return request(6009, tokenId, tokenLabel, "signedData", signedData, "publicKey", publicKey);
    }

    @Implementation
    protected JniResult<String> _56848be21dac5ec4116e497c4bdf7775cad5ea59(String tokenId, String tokenLabel) {
        return request(6010, tokenId, tokenLabel);
    }

    /** {"txcode": txcode, "tokenId": .., "tokenLabel": .., then the name/value pairs given}. */
    private static JniResult<String> request(int txcode, String tokenId, String tokenLabel, String... pairs) {
        try {
            JSONObject request = new JSONObject().put("txcode", txcode);
            if (tokenId != null || tokenLabel != null) {
                request.put("tokenId", tokenId).put("tokenLabel", tokenLabel);
            }
            for (int i = 0; i < pairs.length; i += 2) {
                request.put(pairs[i], pairs[i + 1]);
            }
            return new JniResult<>(0, request.toString(), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
    // endregion

    /**
     * The response parser behind authenticate. A non-zero "code" gives that code and "message"; a
     * response to AUTHENTICATION gives the AuthenticateInfo and keeps the data to sign.
     */
    @Implementation
    protected JniResult<HKEApiResult> _0aa705a60233828a652dc46e6e12f914e1a29abe(String sessionId,
            String tokenLabel, String extra) {
        try {
            JSONObject response = new JSONObject(extra);
            int code = response.getInt("code");
            if (code != 0) {
                return new JniResult<>(code, null, response.optString("message"));
            }
            int txcode = response.getInt("txcode");
            List<CFCACertificate> certificates = response.has("certificates")
                    ? certificates(response.getJSONArray("certificates")) : null;
            AuthenticateInfo info = null;
            if (txcode == 6001) {
                info = new AuthenticateInfo();
                JSONObject token = response.getJSONObject("token");
                info.setToken(new Token(token.getString("id"), token.getString("label")));
                info.setPinState(response.getInt("pinState"));
                info.setPinServerRandom(response.getString("pinServerRandom"));
                info.setCertificates(certificates);
                info.setNoCertificateReasonCode(response.getInt("noCertificateReasonCode"));
                info.setServerBiometryState(response.getInt("serverBiometryState"));
                info.setServerBiometryPublicKey(response.getString("serverBiometryPublicKey"));
                info.setCanRenewCert(response.getBoolean("canRenewCert"));
                biometricData.put(info.token.tokenLabel, response.getString("signData"));
            }
            return new JniResult<>(0, new HKEApiResult(txcode, info, certificates, null), null);
        } catch (JSONException e) {
            return new JniResult<>(MALFORMED_RESPONSE, null, e.getMessage());
        }
    }

    private static List<CFCACertificate> certificates(JSONArray array) throws JSONException {
        List<CFCACertificate> certificates = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject cert = array.getJSONObject(i);
            certificates.add(new CFCACertificate.Builder()
                    .SN(cert.getString("serialNumber"))
                    .issuerDN(cert.getString("issuer"))
                    .subjectDN(cert.getString("subject"))
                    .subjectCN(cert.getString("cn"))
                    .notBefore(cert.getLong("notBefore"))
                    .notAfter(cert.getLong("notAfter"))
                    .certType(cert.getInt("type"))
                    .usage(cert.getInt("usage"))
                    .build());
        }
        return certificates;
    }

    /** The native behind signData: the data kept for this token label, or null. */
    @Implementation
    protected String _943fbab8f223d2efb798562bd6d9485755ac5f2a(String tokenLabel) {
        return biometricData.get(tokenLabel);
    }
}
