/*
 * Returns the SHA-256 of a string's UTF-8 bytes as 64 lowercase hex characters.
 */
@file:JvmName("HashKt")

package de.obberix.maic.util

import java.security.MessageDigest

fun String.getSha256(): String = MessageDigest.getInstance("SHA-256")
        .digest(toByteArray())
        .fold("") { str, it -> str + "%02x".format(it) }
