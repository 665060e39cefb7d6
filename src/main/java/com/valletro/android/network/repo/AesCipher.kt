/*
 * Encrypts text with AES, taking the key and IV from the raw bytes of strings and returning the
 * ciphertext as lowercase hex.
 */
package com.valletro.android.network.repo

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AesCipher(private val transformation: String = "AES/CBC/PKCS7Padding") {

	private fun String.toKeySpec() = SecretKeySpec(toByteArray(), "AES")

	fun encrypt(pw: String, iv: String, data: String): String {
		val secretKey = pw.toKeySpec()
		val cipher = Cipher.getInstance(transformation)
		// CBC requires the IV string to encode to exactly 16 bytes.
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv.toByteArray()))

		return cipher.doFinal(data.toByteArray()).toHexString()
	}
}
