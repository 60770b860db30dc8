/*
 * Runs the app's self-update and publishes each step as a State on one StateFlow that the UI can
 * observe. check() fetches the server's version manifest and compares its versionCode with this
 * build's. update() makes sure the app may install packages, downloads the APK into the cache
 * directory and streams it into a PackageInstaller session. The session's outcome arrives later as
 * a broadcast aimed at UpdateReceiver, and onResult turns such a status intent into the final
 * state.
 */
package com.telvenix.remote

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.telvenix.BuildConfig
import com.telvenix.logic.tr
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Self-update. Compares the server's versionCode with this build's,
 * downloads the APK and installs it through PackageInstaller.
 */
object Updater {

    /**
     * Idle is both the starting state and the state after the user cancels an install; Latest
     * follows an up-to-date check as well as a successful install.
     */
    sealed interface State {
        data object Idle : State
        data object Checking : State
        data object Latest : State
        data class Available(val code: Int, val name: String) : State
        /**
         * A fraction from 0 to 1, for example 16 MiB of 64 MiB gives 0.25; it stays at 0 when the
         * server sends no content length.
         */
        data class Downloading(val progress: Float) : State
        data object Installing : State
        /** Installing unknown apps isn't allowed yet — the user must allow it. */
        data object NeedPermission : State
        data class Error(val message: String) : State
    }

    /**
     * Written from IO threads and the caller's thread alike; assigning a MutableStateFlow value is
     * thread-safe, and the last write wins.
     */
    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state

    /**
     * The download sits beside the API root, not under the /api/v1 path. The root is the one the
     * app uses ([Api.base]), so a debug build's api_base moves it too.
     */
    private val downloadUrl: String
        get() = Api.base.removeSuffix("/api/v1") + "/download"

    /**
     * Checking is set before switching to IO so observers see it at once; the block's result then
     * replaces it in a single assignment.
     */
    suspend fun check() {
        _state.value = State.Checking
        _state.value = withContext(Dispatchers.IO) {
            try {
                val manifest = Api.get("/app/version")
                val latest = manifest.getInt("versionCode")
                // Only a strictly newer code is offered: server 42 against build 41 gives
                // Available(42, name), while an equal or older code gives Latest.
                if (latest > BuildConfig.VERSION_CODE) {
                    State.Available(latest, manifest.optString("versionName"))
                } else {
                    State.Latest
                }
            } catch (e: ApiException) {
                // An ApiException code of 0 is read as no connection; any other code is shown in
                // the text, for example "Couldn't check (503)".
                State.Error(
                    if (e.code == 0) tr("Нет связи с сервером", "No connection to the server", "Sin conexión con el servidor")
                    else tr("Не удалось проверить (${e.code})", "Couldn't check (${e.code})", "No se pudo comprobar (${e.code})")
                )
            } catch (e: Exception) {
                State.Error(tr("Не удалось проверить обновление", "Couldn't check for updates", "No se pudo buscar actualizaciones"))
            }
        }
    }

    /**
     * Without the install permission, this opens the system settings page for this package and
     * returns without downloading, so the caller must call update again once the user allows it.
     * The new-task flag is needed because ctx may not be an Activity, and runCatching keeps a
     * missing settings screen from crashing, leaving the state at NeedPermission.
     */
    suspend fun update(ctx: Context) {
        val app = ctx.applicationContext
        if (!app.packageManager.canRequestPackageInstalls()) {
            _state.value = State.NeedPermission
            runCatching {
                ctx.startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:${app.packageName}"),
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            return
        }
        try {
            // Any failure in download or install, including a rethrown session error, ends in the
            // same download error message.
            val apk = withContext(Dispatchers.IO) { download(app) }
            // Installing stays in place until a status broadcast reaches onResult.
            _state.value = State.Installing
            withContext(Dispatchers.IO) { install(app, apk) }
            // Result (user confirmed / aborted) arrives via UpdateReceiver.
        } catch (e: Exception) {
            _state.value = State.Error(
                tr("Не удалось скачать обновление. Проверьте интернет и попробуйте ещё раз.",
                    "Couldn't download the update. Check the internet and try again.",
                    "No se pudo descargar la actualización. Revisa internet e inténtalo de nuevo.")
            )
        }
    }

    private fun download(ctx: Context): File {
        // A fixed name, so each run overwrites the previous download.
        val out = File(ctx.cacheDir, "update.apk")
        val conn = URL(downloadUrl).openConnection() as HttpURLConnection
        conn.connectTimeout = 15_000
        conn.readTimeout = 30_000
        try {
            if (conn.responseCode !in 200..299) throw IOException("HTTP ${conn.responseCode}")
            // This is -1 when the length is unknown; progress updates and the completeness check
            // below are then both skipped.
            val total = conn.contentLengthLong
            var done = 0L
            _state.value = State.Downloading(0f)
            conn.inputStream.use { input ->
                out.outputStream().use { output ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        output.write(buf, 0, n)
                        done += n
                        if (total > 0) _state.value = State.Downloading(done.toFloat() / total)
                    }
                }
            }
            // Guard against a truncated download installing a
            // half-written (parse-failure) APK.
            if (total > 0 && done != total) throw IOException("incomplete")
        } finally {
            conn.disconnect()
        }
        return out
    }

    /**
     * The session is sized to the file's length and fsynced before commit. The PendingIntent uses
     * sessionId as its request code so each session gets its own. It must be mutable because the
     * system adds the status extras to it.
     */
    private fun install(ctx: Context, apk: File) {
        val installer = ctx.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(ctx.packageName)
        // setRequireUserAction exists only from API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Ask to skip the confirmation dialog where the system allows it.
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
        }
        val sessionId = installer.createSession(params)
        try {
            installer.openSession(sessionId).use { session ->
                session.openWrite("app.apk", 0, apk.length()).use { out ->
                    apk.inputStream().use { it.copyTo(out) }
                    session.fsync(out)
                }
                val statusIntent = Intent(ctx, UpdateReceiver::class.java)
                val pending = PendingIntent.getBroadcast(
                    ctx, sessionId, statusIntent,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
                session.commit(pending.intentSender)
            }
        } catch (e: Exception) {
            // Abandoning the session keeps a half-written one from lingering; the rethrow lets
            // update() report the error.
            runCatching { installer.abandonSession(sessionId) }
            throw e
        }
    }

    /** Handles the install status broadcast. */
    internal fun onResult(ctx: Context, intent: Intent) {
        // A missing status extra counts as a failure and falls through to the generic error
        // branch.
        when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
            PackageInstaller.STATUS_SUCCESS -> _state.value = State.Latest
            // The system wants confirmation: EXTRA_INTENT opens its dialog, and the final result
            // comes in a later broadcast while the state stays Installing.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                if (confirm != null) {
                    runCatching {
                        ctx.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }.onFailure {
                        _state.value = State.Error(tr("Не удалось открыть установщик", "Couldn't open the installer", "No se pudo abrir el instalador"))
                    }
                } else {
                    _state.value = State.Error(tr("Установщик не ответил", "The installer didn't respond", "El instalador no respondió"))
                }
            }
            // Going back to Idle lets the UI offer the update again.
            PackageInstaller.STATUS_FAILURE_ABORTED -> _state.value = State.Idle // user tapped Cancel
            else -> {
                // The system's message, when present, is appended after a colon.
                val msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                _state.value = State.Error(tr("Обновление не установилось", "The update wasn't installed", "La actualización no se instaló") + (msg?.let { ": $it" } ?: ""))
            }
        }
    }
}
