/*
 * Collects installation, build and package details of the running app into one record, and
 * serializes it as JSON text through toString. Every field is read once in init. The package
 * readers swallow errors and fall back to an empty string or zero, and seIdentifier is null when
 * the keystore key can't be produced. The companion also derives a device identifier from either
 * the installation id or the brand, model and keystore public key, each put through ten rounds of
 * salted SHA-256 in hex. The instance and getDeviceId use the same keystore alias, so once the key
 * exists they both read the same EC public key.
 */
package com.lorvatix.mobile.cloudsign.cloudsign

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.text.TextUtils
import android.util.Base64

import cn.com.lorvatix.sdk.hke.util.Installation.id

import org.json.JSONObject

import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.spec.ECGenParameterSpec

// 设备标识
@SuppressLint("MissingPermission", "HardwareIds")
class DeviceInfo(applicationContext: Context) {
    private val installationId: String

    private val osApiLevel: Int
    private val device: String
    private val model: String
    private val brand: String
    private val hardware: String
    private val manufacturer: String

    private val serial: String
    private val user: String
    private val host: String

    private val firstInstallTime: Long

    private val appPackageName: String
    private val appVersion: String
    private val appTargetSdk: Int

    /**
     * Base64 of the keystore public key, or null below API 23 or when any keystore step throws.
     */
    private var seIdentifier: String?

    init {
        val context = applicationContext

        this.installationId = id(context)

        osApiLevel = Build.VERSION.SDK_INT
        device = Build.DEVICE
        model = Build.MODEL
        brand = Build.BRAND
        hardware = Build.HARDWARE
        manufacturer = Build.MANUFACTURER

        serial = Build.SERIAL
        user = Build.USER
        host = Build.HOST

        firstInstallTime = readFirstInstallTime(context)

        appPackageName = readPackageName(context)
        appVersion = readVersion(context)
        appTargetSdk = readTargetSdk(context)

        // The first construction can generate and persist the keystore key pair as a side effect.
        seIdentifier = getPublicKeyBase64()
    }

    override fun toString(): String {
        // Any exception from JSONObject yields an empty string instead of escaping toString.
        return try {
            val json = JSONObject()
            json.put("installation", installationId)

            json.put("os_api_level", osApiLevel)
            json.put("device", device)
            json.put("model", model)
            json.put("brand", brand)
            json.put("hardware", hardware)
            json.put("manufacturer", manufacturer)

            json.put("serial", serial)
            json.put("user", user)
            json.put("host", host)

            json.put("firstInstallTime", firstInstallTime)

            json.put("appPackageName", appPackageName)
            json.put("appVersion", appVersion)
            json.put("appTargetSdk", appTargetSdk)

            // A null seIdentifier leaves the key out, since JSONObject.put with a null value
            // removes the name.
            json.put("seIdentifier", seIdentifier)

            json.toString()
        } catch (e: Exception) {
            ""
        }
    }

    companion object AppInfoReader {
        // 强设备标识: brand+model+SE公钥信息做sha256，迭代计算10次
        // 弱设备标识：使用installation的id做sha256，迭代计算10次
        fun getDeviceId(context: Context, deviceIDType: DeviceIdType): String {
            return if (deviceIDType == DeviceIdType.Weak) {
                // An empty installation id hashes to an empty string, because iteratedSha256
                // returns "" for empty input.
                hashDeviceId(id(context))
            } else {
                val brand: String = Build.BRAND
                val model: String = Build.MODEL
                val publicKey = getPublicKeyBase64()
                // A null public key adds nothing, so when the keystore fails the hash covers only
                // the brand and model.
                hashDeviceId(brand + model + publicKey.orEmpty())
            }
        }

        private val seIdentifierAlias = "YZQ_CLOUD_SIGN_SE_IDENTIFIER"

        // 读取应用的包名
        private fun readPackageName(context: Context): String {
            var name = ""

            try {
                name = context.packageName
            } catch (ignore: Exception) {
            }

            return name
        }

        // 读取应用的目标SDK版本
        private fun readTargetSdk(context: Context): Int {
            var targetSdk = 0

            try {
                // A missing applicationInfo gives 0, and so does any lookup failure.
                targetSdk = context.packageManager
                    .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                    .applicationInfo?.targetSdkVersion ?: 0
            } catch (ignore: Exception) {
            }

            return targetSdk
        }

        // version与版本号
        private fun readVersion(context: Context): String {
            var version = ""

            try {
                val packageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_PERMISSIONS
                )
                // Joins versionName and versionCode with "::", for example "1.2.0::12"; a null
                // versionName becomes the text "null".
                version = packageInfo.versionName + "::" + packageInfo.versionCode
            } catch (ignore: Exception) {
            }

            return version
        }

        // 读取应用的首次安装时间
        private fun readFirstInstallTime(context: Context): Long {
            var firstInstallTime = 0L

            try {
                val packageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_PERMISSIONS
                )
                firstInstallTime = packageInfo.firstInstallTime
            } catch (ignore: Exception) {
            }

            return firstInstallTime
        }

        private fun hashDeviceId(data: String): String {
            // Salt and round count are fixed, and changing either changes every derived device
            // identifier.
            return iteratedSha256(data, "ACME", 10)
        }

        // sha-256加盐hash，支持hash多次
        private fun iteratedSha256(data: String, salt: String, iterations: Int): String {
            // Empty input returns "" at once, and a missing SHA-256 provider also ends in "".
            if (TextUtils.isEmpty(data)) return ""

            try {
                val digest = MessageDigest.getInstance("SHA-256")
                var result = data

                var round = 0
                // The post-increment runs the body exactly iterations times, for example 10 rounds
                // while round goes from 0 to 9.
                while (round++ < iterations) {
                    digest.reset()
                    // Each round hashes the salt bytes followed by the previous round's
                    // 64-character hex string, not the raw digest bytes.
                    digest.update(salt.toByteArray())
                    digest.update(result.toByteArray())

                    result = ChannelResults.bytesToHex(digest.digest())
                }

                return result
            } catch (ignore: NoSuchAlgorithmException) {
            }

            return ""
        }

        private fun getPublicKeyBase64(): String? {
            // KeyGenParameterSpec needs API 23, so older devices get null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null

            try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                // The AndroidKeyStore must be loaded with null before its aliases can be queried.
                keyStore.load(null)

                // 检查密钥是否已存在
                if (!keyStore.containsAlias(seIdentifierAlias)) {
                    // The P-256 EC key is generated only when the alias is absent; later calls
                    // reuse the stored key, so the public key stays the same across launches.
                    val keyPairGenerator = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_EC,
                        "AndroidKeyStore"
                    )

                    val parameterSpec = KeyGenParameterSpec.Builder(
                        seIdentifierAlias,
                        0
                    )
                        .setDigests(
                            KeyProperties.DIGEST_SHA1,
                            KeyProperties.DIGEST_SHA256,
                            KeyProperties.DIGEST_NONE
                        )
                        .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                        .setUserAuthenticationRequired(false)
                        .build()

                    keyPairGenerator.initialize(parameterSpec)

                    // 生成密钥将存储在 Keystore 中
                    keyPairGenerator.generateKeyPair()
                }

                // 获取对应的公钥
                val certificate = keyStore.getCertificate(seIdentifierAlias)
                // If no certificate exists for the alias, this dereference throws, and the catch
                // below returns null.
                val publicKey = certificate.publicKey

                val encoded = publicKey.encoded

                // The encoded bytes are the X.509 SubjectPublicKeyInfo form, written as Base64
                // without line breaks.
                return Base64.encodeToString(encoded, Base64.NO_WRAP)
            } catch (e: Exception) {
                return null
            }
        }
    }
}
