/*
 * Builds the JSON reply for an authentication result by copying five fields from the
 * AuthenticateInfo, putting empty strings under signature and rawData, and listing only the
 * certificates' serial numbers, in list order, under certList.
 */
package app.bellero.operation

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo
import cn.com.lorvatix.sdk.hke.data.CFCACertificate
import org.json.JSONArray
import org.json.JSONObject

class AuthInfoJson {
    companion object {
        fun toJson(authenticateInfo: AuthenticateInfo, certList: List<CFCACertificate>?): String {
            val responseObj = JSONObject().apply {
                put("pinState", authenticateInfo.getPinState())
                put("pinServerRandom", authenticateInfo.getPinServerRandom())
                put("noCertificateReason", authenticateInfo.getNoCertificateReasonCode())
                put("serverBiometryState", authenticateInfo.getServerBiometryState())
                put("signature", "")
                put("canRenewCert", authenticateInfo.isCanRenewCert())
                put("rawData", "")
                val serialNumbers = arrayListOf<String>()
                // A null certList leaves serialNumbers empty, so the reply still has a certList
                // key holding an empty array.
                certList?.forEach { cert ->
                    serialNumbers.add(cert.serialNumber)
                }
                put("certList", JSONArray(serialNumbers))
            }
            return responseObj.toString()
        }
    }
}
