package app.bellero.sip

import org.bouncycastle.asn1.gm.GMNamedCurves
import org.bouncycastle.crypto.engines.SM2Engine
import org.bouncycastle.crypto.generators.ECKeyPairGenerator
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECKeyGenerationParameters
import org.bouncycastle.crypto.params.ECPublicKeyParameters
import java.security.SecureRandom
import java.util.Base64

/** The tests' own SM2 key pair: the public key as a view's pubKey, the private key to decrypt. */
object Sm2TestKey {
    private val keyPair = ECKeyPairGenerator().run {
        init(ECKeyGenerationParameters(ECDomainParameters(GMNamedCurves.getByName("sm2p256v1")), SecureRandom()))
        generateKeyPair()
    }

    /** X then Y, 32 bytes each, in Base64. */
    val publicKey: String = (keyPair.public as ECPublicKeyParameters).q.normalize().let {
        Base64.getEncoder().encodeToString(it.affineXCoord.encoded + it.affineYCoord.encoded)
    }

    fun decrypt(base64: String): ByteArray {
        val ciphertext = Base64.getDecoder().decode(base64)
        return SM2Engine(SM2Engine.Mode.C1C3C2).run {
            init(false, keyPair.private)
            processBlock(ciphertext, 0, ciphertext.size)
        }
    }
}
