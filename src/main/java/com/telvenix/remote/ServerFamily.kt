/*
 * Keeps the parent's family state (children, events, premium time and linked accounts) in
 * StateFlows that server reloads fill, while local edits change those flows at once and go to the
 * server on a background IO scope. One parent token stored in Prefs authorises every request, and
 * call retries once with a cleared token after a 401. The localUntil and unsent maps stop a reload
 * from overwriting recent or still-pending settings edits. Avatars are cached as files, each with
 * a version file that decides when to download again. A single shared instance comes from get.
 */
package com.telvenix.remote

import android.content.Context
import com.telvenix.data.DayUsage
import com.telvenix.data.Prefs
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * [FamilyRepository] backed by the family server API. Local edits are shown at once
 * and pushed to the server in the background.
 */
class ServerFamily private constructor(ctx: Context) : FamilyRepository {
    override val isDemo = false
    private val app = ctx
    private val prefs = Prefs(ctx)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val avatarDir = File(ctx.filesDir, "avatars-server").apply { mkdirs() }

    private val tokenLock = Mutex()
    /**
     * Returns the stored token or, when none is stored, takes one from a POST to /family and saves
     * it; the mutex stops two concurrent callers from each fetching and storing a different token.
     */
    internal suspend fun token(): String = tokenLock.withLock {
        prefs.parentToken ?: Api.post("/family").getString("token").also { prefs.parentToken = it }
    }

    // Runs [block] on the IO dispatcher with the parent token.
    internal suspend fun <T> api(block: suspend (String) -> T): T = call(block)

    /**
     * Runs callBlock on IO; on an ApiException with code 401 it clears the stored token and runs
     * callBlock exactly once more, and any failure of that second try, or any other error,
     * propagates.
     */
    private suspend fun <T> call(block: suspend (String) -> T): T = withContext(Dispatchers.IO) {
        try {
            callBlock(block)
        } catch (e: ApiException) {
            if (e.code != 401) throw e
            prefs.parentToken = null
            callBlock(block)
        }
    }

    /** Signs the parent in with a Google id token; [SignIn.Conflict] is returned when
     *  the server reports that the account already has a family. */
    suspend fun signInGoogle(idToken: String, restore: Boolean = false): SignIn = withContext(Dispatchers.IO) {
        val body = JSONObject().put("id_token", idToken)
        // The restore flag only chooses the endpoint; both responses are handled the same way
        // below.
        val r = if (restore) Api.post("/restore", body = body) else Api.post("/oauth/google", body = body)
        // A response flagged "exists" leaves the current family untouched, and the child count
        // defaults to 1 when the server omits it.
        if (r.optBoolean("exists")) return@withContext SignIn.Conflict(r.optInt("children", 1))
        useFamily(r.getString("token"))
        refresh()
        SignIn.Done(r.getString("email"), restore)
    }

    /**
     * If the delete request throws, the method stops before useFamily, so local state and the
     * token stay as they were.
     */
    suspend fun deleteFamily() {
        call { Api.delete("/family", it) }
        useFamily(null)
        refresh()
        // useFamily registers push only for a non-null token, so registration after switching to
        // no family is done here.
        Push.register(app)
    }

    suspend fun signOut() {
        // A failed server sign-out is ignored, so the local sign-out always goes ahead.
        runCatching { call { Api.post("/family/signout", it) } }
        useFamily(null)
        refresh()
        Push.register(app)
    }

    /** Switches to another family token and drops everything cached for the old one. */
    private fun useFamily(token: String?) {
        prefs.parentToken = token
        // Clearing unsent makes any running sendSettings loop stop at its next read, so edits for
        // the old family are not sent with the new token.
        localUntil.clear(); unsent.clear()
        _children.value = emptyList(); _events.value = emptyList(); accounts.value = emptyList()
        // Stays false until the next refresh that succeeds.
        loaded.value = false
        if (token != null) Push.register(app)
    }

    // Reloads the family from the server; a failed request leaves the current state untouched.
    public suspend fun refresh() {
        // A failed request, or a response with no children array, returns before any flow changes.
        val j = runCatching { call { Api.get("/family", it) } }.getOrNull() ?: return
        val now = System.currentTimeMillis()
        val arr = j.optJSONArray("children") ?: return
        _children.update { current ->
            val old = current.associateBy { it.id }
            arr.objects().mapNotNull { o ->
                val id = o.optString("id")
                val prev = old[id]
                // avatarRev is only counted on this phone by syncAvatar, so it is carried over
                // from the previous state rather than parsed.
                runCatching { parse(o, prev) }.getOrNull()?.let { p ->
                    val c = p.copy(avatarRev = prev?.avatarRev ?: 0)
                    // Keep this phone's settings while an edit is recent or not yet accepted.
                    if (prev == null) c
                    else {
                        // Example: an edit at time t sets localUntil to t+8000; a refresh at
                        // t+5000 keeps this phone's settings, one at t+9000 takes the server's,
                        // unless unsent still holds a body for the child.
                        val lu = localUntil[id] ?: 0L
                        if (lu > now || unsent.containsKey(id)) withLocalSettings(c, prev) else c
                    }
                // A child that fails to parse keeps its previous state.
                } ?: prev
            }
        }
        // Events missing childId, text or at are dropped one by one; a missing array empties the
        // list.
        _events.value = j.optJSONArray("events")?.objects()?.mapNotNull { e ->
            runCatching { FamilyEvent(e.getString("childId"), e.getString("text"), e.getLong("at"), e.optBoolean("alarm")) }.getOrNull()
        } ?: emptyList()
        premiumUntil.value = j.optLong("premiumUntil")
        debugPremium.value = j.optBoolean("debugPremium")
        accounts.value = j.optJSONArray("accounts")?.strings() ?: emptyList()
        loaded.value = true
        // Avatars are checked one child at a time after the lists are published, so refresh
        // returns only after every needed download has been tried.
        _children.value.forEach { syncAvatar(it) }
    }

    /**
     * Throws when id, name or devices is missing or a device lacks a field; refresh catches this
     * and keeps the child's previous state.
     */
    private fun parse(o: JSONObject, local: ChildState?): ChildState {
        val s = o.optJSONObject("settings") ?: JSONObject()
        val c = ChildState(
            id = o.getString("id"), name = o.getString("name"),
            colorIdx = o.optInt("colorIdx"), gender = o.optString("gender"),
            avatar = o.optString("avatar"), character = o.optString("character"),
            birthYear = o.optInt("birthYear"), birthDate = o.optString("birthDate"),
            tamperLock = o.optBoolean("tamperLock"), tamperLog = o.optJSONArray("tamperLog")?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList(),
            usedTodayMs = o.optLong("usedTodayMs"),
            // The larger of the reported bonus and the one in the settings.
            bonusTodayMin = max(o.optInt("bonusTodayMin"), SettingsJson.bonusToday(s) ?: 0),
            usageToday = o.optJSONArray("usageToday")?.let { a ->
                (0 until a.length()).mapNotNull { i -> a.optJSONArray(i)?.takeIf { it.optString(0).isNotEmpty() }?.let { it.optString(0) to it.optLong(1) } }
            } ?: emptyList(),
            week = o.optJSONArray("week")?.let { a -> (0 until a.length()).map { a.optLong(it) } } ?: List(7) { 0L },
            history = o.optJSONArray("history")?.let { a -> (0 until a.length()).map { a.optLong(it) } } ?: emptyList(),
            days = o.optJSONArray("days")?.let { a ->
                (0 until a.length()).mapNotNull { DayUsage.fromJson(a.optJSONObject(it) ?: return@mapNotNull null) }.associateBy { it.date } }
                ?: emptyMap(),
            installedApps = o.optJSONArray("installedApps")?.let { a ->
                (0 until a.length()).mapNotNull { a.optJSONObject(it)?.takeIf { r -> r.optString("pkg").isNotEmpty() }
                    ?.let { it.getString("pkg").let { pkg -> RemoteApp(pkg, it.optString("label", pkg), it.optLong("color", appColor(pkg))) } } }
            } ?: emptyList(),
            devices = o.getJSONArray("devices").objects().map { ChildDevice(it.getString("id"), it.getString("model"), it.getLong("lastSeen")) },
            avatarVersion = o.optInt("avatarVersion"),
            tasksPending = o.optInt("tasksPending"),
            // "battery": -1 / false until the child reports one
            battery = o.optInt("battery", -1), charging = o.optBoolean("charging"),
            reportAt = o.optLong("reportAt"),
        )
        // Example: server tamperResetAt 100 with local 120 and an empty local log clears the lock
        // and log; local 90, or a non-empty local log, keeps the server's values.
        val configured = c.withSettings(s)
        // A tamper reset this phone already made clears the server's tamper log and lock.
        return if (configured.tamperResetAt > 0 && local != null && local.tamperResetAt >= configured.tamperResetAt && local.tamperLog.isEmpty())
            configured.copy(tamperLock = false, tamperLog = emptyList()) else configured
    }

    // Server data with this phone's settings laid over it.
    private fun withLocalSettings(target: ChildState, l: ChildState) = target.copy(
            weekday = l.weekday, weekend = l.weekend, weekendDays = l.weekendDays,
            customHours = l.customHours, dayHours = l.dayHours, internetOff = l.internetOff,
            cutInternetWhenRestricted = l.cutInternetWhenRestricted, pausedUntil = l.pausedUntil,
            lockOnTamper = l.lockOnTamper, tamperLock = l.tamperLock, tamperLog = l.tamperLog,
            blockedApps = l.blockedApps, alwaysAllowed = l.alwaysAllowed, school = l.school,
            bonusTodayMin = l.bonusTodayMin,
            tamperResetAt = l.tamperResetAt)

    /**
     * floorMod keeps the index in 0..7 even for negative hash codes, so a package always maps to
     * the same colour.
     */
    private fun appColor(pkg: String): Long {
        val argb = listOf(0xFF4285F4, 0xFF34A853, 0xFFEA4335,
            0xFFFBBC05, 0xFF2AABEE, 0xFF7E57C2, 0xFFFF7043, 0xFF26A69A)
        return argb[Math.floorMod(pkg.hashCode(), argb.size)]
    }

    private val _children = MutableStateFlow<List<ChildState>>(emptyList())
    override val children: StateFlow<List<ChildState>> = _children
    private val _events = MutableStateFlow<List<FamilyEvent>>(emptyList())
    override val events: StateFlow<List<FamilyEvent>> = _events
    internal val _problem = MutableStateFlow<String?>(null)
    override val problem: StateFlow<String?> = _problem
    override val premiumUntil = MutableStateFlow(0L)
    override val debugPremium = MutableStateFlow(false)
    val loaded = MutableStateFlow(false) // true once the current family has been loaded
    /**
     * Set to now plus 8000 ms on every edit and on every transient send failure.
     */
    private val localUntil = ConcurrentHashMap<String, Long>() // local edits win over server data until this time
    private val unsent = ConcurrentHashMap<String, JSONObject>() // settings bodies not yet accepted by the server
    private val sendLock = Mutex()
    val accounts = MutableStateFlow<List<String>>(emptyList())

    override fun update(childId: String, change: (ChildState) -> ChildState) {
        // An unknown child id makes the whole update a no-op, with nothing queued or sent.
        val current = _children.value.firstOrNull { it.id == childId } ?: return
        val c = change(current)
        localUntil[childId] = System.currentTimeMillis() + 8000
        _children.value = _children.value.map { if (it.id == childId) c else it }
        // Local state is updated before the request, so the UI changes at once.
        // Keep the body to send; sendSettings always sends the newest one.
        unsent[childId] = SettingsJson.from(RemoteControlSettings(this, childId), c.tamperResetAt)
        scope.launch { sendSettings(childId) }
    }

    /** Sends the queued settings one at a time, always reading the newest body. */
    private suspend fun sendSettings(childId: String): Unit = sendLock.withLock {
        var transient = 0
        while (true) {
            val body = unsent[childId] ?: return
            val r = runCatching { call { sendSettingsRequest(childId, body)(it) } }
            if (r.isSuccess) {
                // Removes only if the body is unchanged; when update queued a newer one meanwhile,
                // it stays and the loop sends it next.
                unsent.remove(childId, body)
                continue
            }
            val e = r.exceptionOrNull()
            // No response: retry up to three times; anything else drops the body.
            if ((e !is ApiException || e.code == 0) && ++transient < 3) {
                // Extends the protection window so a refresh during the retry wait does not
                // replace the local settings.
                localUntil[childId] = System.currentTimeMillis() + 8000
                delay(3000)
                continue
            }
            unsent.remove(childId, body)
            return
        }
    }

    override suspend fun addChild(name: String, gender: String, avatar: String, birthYear: Int, birthDate: String): PairingCode {
        // The server's returned code, child id and expiry are read only after refresh has reloaded
        // the new child.
        val j = call { Api.post("/children", it, profileJson(name, gender, avatar, birthYear, birthDate)) }
        refresh()
        return PairingCode(j.getString("code"), j.getString("childId"), j.getLong("expiresAt"))
    }

    override suspend fun updateProfile(childId: String, name: String, gender: String, avatar: String,
                                       birthYear: Int, birthDate: String) {
        // The local change stays even if the request throws, because refresh is then skipped.
        _children.value = _children.value.map {
            if (it.id == childId) it.copy(name = name, gender = gender, avatar = avatar, birthYear = birthYear, birthDate = birthDate) else it
        }
        call { updateProfileBlock(childId, name, gender, avatar, birthYear, birthDate, it) }
        refresh()
    }

    private fun profileJson(name: String, gender: String, avatar: String, birthYear: Int, birthDate: String) = JSONObject()
        .put("name", name).put("gender", gender).put("avatar", avatar).put("birthYear", birthYear).put("birthDate", birthDate)

    override suspend fun newPairingCode(childId: String): PairingCode {
        val j = call { Api.post("/children/$childId/pairing-code", it) }
        return PairingCode(j.getString("code"), j.getString("childId"), j.getLong("expiresAt"))
    }

    override fun removeChild(childId: String) {
        _children.value = _children.value.filter { it.id != childId }
        avatarFile(childId).delete()
        // The server error is ignored, but the following refresh brings the child back if the
        // server still lists it.
        scope.launch { runCatching { call { Api.delete("/children/$childId", it) } }; refresh() }
    }

    override fun removeDevice(childId: String, deviceId: String) {
        _children.value = _children.value.map { c ->
            if (c.id == childId) c.copy(devices = c.devices.filter { it.id != deviceId }) else c
        }
        // As with removeChild, refresh restores the device if the server deletion did not happen.
        scope.launch { runCatching { call { Api.delete("/children/$childId/devices/$deviceId", it) } }; refresh() }
    }

    override suspend fun redeemPurchase(productId: String, purchaseToken: String) {
        premiumUntil.value = call {
            Api.post("/billing/redeem", it, JSONObject().put("product_id", productId).put("purchase_token", purchaseToken))
        }.getLong("premiumUntil")
        refresh()
    }

    override suspend fun setDebugPremium(days: Int) {
        premiumUntil.value = call {
            Api.post("/billing/debug", it, JSONObject().put("days", days))
        }.getLong("premiumUntil")
        refresh()
    }

    /**
     * Uses token() directly instead of call, so a 401 here is not retried; the result is the
     * granted days, 0 when absent.
     */
    override suspend fun redeemPromo(code: String): Int = withContext(Dispatchers.IO) {
        Api.post("/billing/promo", token(), JSONObject().put("code", code))
    }.let {
        premiumUntil.value = it.getLong("premiumUntil")
        refresh()
        it.optInt("days")
    }

    private fun avatarFile(childId: String) = File(avatarDir, "$childId.jpg")
    private fun versionFile(childId: String) = File(avatarDir, "$childId.v")

    override fun avatar(childId: String): ByteArray? = avatarFile(childId).takeIf { it.exists() }?.readBytes()

    override fun setAvatar(childId: String, jpeg: ByteArray?) {
        // A null jpeg deletes the cached file and the PUT below is sent with a null body.
        with(avatarFile(childId)) { if (jpeg == null) delete() else writeBytes(jpeg) }
        // Raising avatarVersion by one marks the change in the child's state right away, before
        // the upload.
        _children.value = _children.value.map { if (it.id == childId) it.copy(avatarVersion = it.avatarVersion + 1) else it }
        scope.launch {
            runCatching { call { Api.raw("PUT", "/children/$childId/avatar", it, jpeg, "image/jpeg") } }
            refresh()
        }
    }

    // Download only when the server's avatar version differs from the one we hold.
    private suspend fun syncAvatar(c: ChildState) {
        // A missing or unreadable version file counts as 0, so a child whose server version is 0
        // is never downloaded.
        val have = versionFile(c.id).takeIf { it.exists() }?.readText()?.toIntOrNull() ?: 0
        if (c.avatarVersion == have) return
        runCatching {
            call {
                // The inner failure is rethrown unless it is a 404, so call still sees a 401 and
                // retries with a new token.
                runCatching { avatarFile(c.id).writeBytes(Api.raw("GET", "/children/${c.id}/avatar", it, null, "")) }
                    // 404 means the child has no avatar; any other failure propagates.
                    .onFailure { if ((it as? ApiException)?.code != 404) throw it; avatarFile(c.id).delete() }
            }
            // Written only after a download or a 404 delete; any other failure is swallowed by the
            // outer runCatching and leaves the version file unchanged, so the next refresh tries
            // again.
            versionFile(c.id).writeText(c.avatarVersion.toString())
            // Increasing avatarRev gives observers a changed state even when avatarVersion is
            // unchanged.
            _children.value = _children.value.map { if (it.id == c.id) it.copy(avatarRev = it.avatarRev + 1) else it }
        }
    }

    interface SignIn { data class Done(val email: String, val restored: Boolean) : SignIn; data class Conflict(val children: Int) : SignIn }

    companion object {
        @Volatile private var instance: ServerFamily? = null
        /**
         * Double-checked locking on the companion with the volatile field builds at most one
         * instance, and it holds the application context rather than the caller's.
         */
        fun get(ctx: Context): ServerFamily = instance ?: synchronized(this) {
            instance ?: ServerFamily(ctx.applicationContext).also { instance = it }
        }
    }
}
