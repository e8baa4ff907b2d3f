/*
 * Hashes a string with MD5 and returns the digest as 32 uppercase hexadecimal characters.
 */
package com.zenletra.fish

import java.security.MessageDigest

class Md5Util {
    companion object{
        fun md5(orignal: String): String {
            return digest("MD5", orignal)
        }

        private fun digest(algorithm: String, input: String): String {
            val digest = MessageDigest.getInstance(algorithm)
            // toByteArray encodes with UTF-8 by default, so non-ASCII input hashes its UTF-8
            // bytes.
            val bytes = digest.digest(input.toByteArray())
            val hexChars = "0123456789ABCDEF"
            val result = StringBuilder(bytes.size * 2)
            bytes.forEach {
                val i = it.toInt()
                // Masking after the shift drops the sign extension of negative bytes; byte -1
                // yields F then F.
                result.append(hexChars[i shr 4 and 0x0f])
                result.append(hexChars[i and 0x0f])
            }
            return result.toString()
        }
    }
}
