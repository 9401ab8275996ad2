package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model

import android.util.Base64
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

object Credentials {

    // Base64 encoded password used as DES key for decrypting client secrets
    private const val decryptPw = "aW10NkJla3g="

    private fun getDecryptionPw() = Base64.decode(decryptPw, Base64.NO_WRAP).decodeToString()

    // Decrypts a string of dash separated byte values, e.g. "12-(-34)-56", into plain text
    @JvmStatic
    @JvmOverloads
    fun decrypt(encrypted: String, key: String = getDecryptionPw()): String {
        return try {
            val keyBytes = key.toByteArray()

            // create a binary key from the argument key (seed)
            val dks = DESKeySpec(keyBytes)
            val skf = SecretKeyFactory.getInstance("DES")
            val secretKey = skf.generateSecret(dks)

            // initialize the cipher with the key
            val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, secretKey)

            // Each dash-separated token is parsed as an Int and cut to its low byte, so "200"
            // becomes -56. A non-numeric token throws NumberFormatException, which is not wrapped
            // below.
            val pw_encrypted = encrypted.split('-').map { it.toInt().toByte() }.toByteArray()

            val decrypted = cipher.doFinal(pw_encrypted)
            decrypted.decodeToString()
        } catch (e: GeneralSecurityException) {
            // A wrong key or bad padding also lands here.
            throw IllegalStateException(e)
        }
    }
}
