package com.telvenix.data

import com.telvenix.logic.TrustedClock
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Родительский PIN: соль + SHA-256 в [Prefs.pinHash]/[Prefs.pinSalt].
 * Parent PIN; after [MAX_FAILS] wrong tries it is locked for 30 seconds.
 */
object Pin {
    enum class Result { OK, WRONG, LOCKED }

    private const val MAX_FAILS = 5
    private const val LOCK_MS = 30_000L

    fun set(prefs: Prefs, pin: String) {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        prefs.pinSalt = salt
        prefs.pinHash = hash(salt, pin)
        prefs.pinFails = 0
        prefs.pinLockedUntil = 0L
    }

    fun check(prefs: Prefs, pin: String): Result {
        val now = TrustedClock.now()
        if (now < prefs.pinLockedUntil) return Result.LOCKED
        val salt = prefs.pinSalt ?: return Result.WRONG
        if (hash(salt, pin) == prefs.pinHash) {
            prefs.pinFails = 0
            return Result.OK
        }
        val fails = prefs.pinFails + 1
        // Пятая ошибка подряд закрывает ввод на 30 секунд / the fifth miss in a row locks input.
        if (fails >= MAX_FAILS) { prefs.pinFails = 0; prefs.pinLockedUntil = now + LOCK_MS; return Result.LOCKED }
        prefs.pinFails = fails
        return Result.WRONG
    }

    private fun hash(salt: String, pin: String): String =
        MessageDigest.getInstance("SHA-256").digest((salt + pin).toByteArray()).joinToString("") { "%02x".format(it) }
}
