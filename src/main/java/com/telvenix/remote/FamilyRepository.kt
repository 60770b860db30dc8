package com.telvenix.remote

import kotlinx.coroutines.flow.StateFlow
import org.json.JSONException

/** Everything the parent screens need from the family service, behind one API. */
interface FamilyRepository {
    /**
     * As a StateFlow this list always holds a value, so readers get the latest known children
     * without waiting for a fetch.
     */
    val children: StateFlow<List<ChildState>>
    val events: StateFlow<List<FamilyEvent>>

    /** Premium expiry (epoch ms). */
    val premiumUntil: StateFlow<Long>

    /** The current problem to show, if any. */
    val problem: StateFlow<String?>

    /** Whether the debug premium override is active. */
    val debugPremium: StateFlow<Boolean>

    /** Whether this repository is the local demo. */
    val isDemo: Boolean

    /** Debug override for premium, lasting [days]. */
    @Throws(JSONException::class)
    suspend fun setDebugPremium(days: Int)

    /** Redeems a parent promo code. */
    suspend fun redeemPromo(code: String): Int

    /** Redeems a Play purchase for [productId] with its [purchaseToken]. */
    suspend fun redeemPurchase(productId: String, purchaseToken: String)

    /** Applies [change] to the state of the child [childId]. */
    fun update(childId: String, change: (ChildState) -> ChildState)
    /**
     * Birth fields default to 0 and empty. The result is a pairing code for the new child, valid
     * until its expiresAt, and JSON errors surface as JSONException.
     */
    @Throws(JSONException::class)
    suspend fun addChild(name: String, gender: String = "", avatar: String = "", birthYear: Int = 0, birthDate: String = ""): PairingCode
    /**
     * Neither removal suspends or returns a result, so callers cannot await or check the outcome
     * here.
     */
    fun removeChild(childId: String)
    fun removeDevice(childId: String, deviceId: String)
    /**
     * A null result means no code was issued, and callers must handle it.
     */
    @Throws(JSONException::class)
    suspend fun newPairingCode(childId: String): PairingCode?
    /** Child display data. [birthDate] defaults to empty. */
    suspend fun updateProfile(childId: String, name: String, gender: String, avatar: String, birthYear: Int, birthDate: String = "")

    /** The child's profile picture as JPEG bytes, or null if none is set. */
    fun avatar(childId: String): ByteArray?
    /** Stores a child's profile picture as JPEG bytes. */
    fun setAvatar(childId: String, jpeg: ByteArray?)
}
