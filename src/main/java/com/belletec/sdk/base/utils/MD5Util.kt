/*
 * Hashes a string with MD5 and writes the digest as hex text.
 */
package com.belletec.sdk.base.utils

import java.security.MessageDigest

object MD5Util {
    /**
     * The MD5 of the string's UTF-8 bytes, as 32 lower-case hex digits.
     */
    fun getMD5String(str: String): String {
        // The %02x format pads each byte to two digits, so the result is always 32 characters.
        return MessageDigest.getInstance("MD5").digest(str.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
