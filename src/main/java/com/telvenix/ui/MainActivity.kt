package com.telvenix.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import com.telvenix.BuildConfig
import com.telvenix.service.GuardService
import kotlinx.coroutines.flow.MutableStateFlow

class MainActivity : ComponentActivity() {
    private var contentComposed = false
    private var stoppedAt = 0L

    // Bumped on every resume; passed to AppRoot.
    private val resumeTick = mutableIntStateOf(0)
    // Bumped when the app comes back after more than 3 minutes in the background.
    private val lockTick = mutableIntStateOf(0)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This only ever sets askTime to true and never clears it.
        if (intent.getBooleanExtra(EXTRA_ASK_TIME, false)) askTime.value = true
        // The app is already running: pick up the push's child id.
        readPush(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra(EXTRA_ASK_TIME, false)) askTime.value = true
        // Cold start from a push: pick up its child id too.
        readPush(intent)
        // Debug-only: launch straight into the block screen to test it without a real schedule.
        // `am start -n <pkg>/com.telvenix.ui.MainActivity --es debug_block Usage`
        if (BuildConfig.DEBUG) {
            intent.getStringExtra("debug_block")?.let { r ->
                startActivity(android.content.Intent(this, BlockActivity::class.java).putExtra("reason", r).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        val logoShownAt = launchLogoShownAt()
        enableEdgeToEdge()
        // Keep the OS splash on-screen until the first compose frame is ready.
        holdSystemSplashUntilComposed()
        setContent {
            // Runs after the first composition and flips the plain flag polled by the pre-draw
            // listener; it needs no Compose state because only that listener reads it.
            LaunchedEffect(Unit) { contentComposed = true }
            AppTheme {
                // Our branded launch splash; rememberSaveable keeps it dismissed across rotation.
                val showLaunchBrand = rememberSaveable { mutableStateOf(true) }
                // Dark system-bar icons only in light mode once the launch splash is gone.
                val darkTheme = LocalAppColors.current.isDark
                val view = LocalView.current
                SideEffect {
                    // Light icons are used only when the theme is light and the launch splash is
                    // gone.
                    val statusLight = !darkTheme && !showLaunchBrand.value
                    WindowCompat.getInsetsController(window, view).apply {
                        isAppearanceLightStatusBars = statusLight
                        isAppearanceLightNavigationBars = statusLight
                    }
                }
                // The app content composes once the splash reports it's ready,
                // or right away when no splash is shown.
                val appComposed = remember { mutableStateOf(!showLaunchBrand.value) }
                Box {
                    if (appComposed.value) {
                        ScreenBackground {
                            Box(Modifier.safeDrawingPadding()) {
                                AppRoot(resumeTick.intValue, lockTick.intValue)
                                // Renders on top of EVERYTHING (inside ScreenBackground).
                                with(AppToast) { Host() }
                            }
                        }
                    }
                    // Declared after the app content, so inside the Box the splash draws on top of
                    // it.
                    if (showLaunchBrand.value) {
                        OpenTechnologiesLaunchSplash(
                            shownAt = logoShownAt,
                            onGlitchDone = { appComposed.value = true },
                            onFinished = { showLaunchBrand.value = false },
                        )
                    }
                }
            }
        }
    }

    /**
     * Keeps the OS (windowSplashScreen) surface up until our first frame is composed, so the
     * handoff is seamless. On API 31+ this also disables the OS exit animation — our own
     * OpenTechnologiesLaunchSplash plays the branded moment right after.
     */
    private fun holdSystemSplashUntilComposed() {
        // The splashScreen API only exists from API 31, so older devices get no hold.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        // Removing the splash view at once skips the OS exit animation.
        splashScreen.setOnExitAnimationListener { it.remove() }
        val content = requireViewById<View>(android.R.id.content)
        content.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Returning false cancels this frame, so the OS splash stays up until the first
                // composition has run; the listener then removes itself so later frames draw
                // normally.
                if (!contentComposed) return false
                content.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Zero means onStop has not run yet, so a first start never bumps lockTick.
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes; 3 *
        // 60_000 = 180,000 ms.
        if (stoppedAt != 0L && SystemClock.elapsedRealtime() - stoppedAt > 3 * 60_000L) {
            lockTick.intValue++
        }
    }

    override fun onStop() {
        super.onStop()
        // Recorded on every stop, so the gap is always measured from the latest time the activity
        // left the screen.
        stoppedAt = SystemClock.elapsedRealtime()
    }

    override fun onResume() {
        super.onResume()
        resumeTick.intValue++
        GuardService.startIfReady(this)
    }

    // Publishes a push's (childId, kind == "decide") to fromPush, then strips the child
    // extra so it isn't read again.
    private fun readPush(intent: android.content.Intent) {
        // Removing the child extra keeps a recreated activity, which gets the same intent in
        // onCreate, from publishing the push a second time. The kind extra stays.
        intent.getStringExtra(EXTRA_CHILD)?.let { cid -> fromPush.value = cid to (intent.getStringExtra(EXTRA_KIND) == "decide"); intent.removeExtra(EXTRA_CHILD) }
    }

    companion object {
        const val EXTRA_ASK_TIME = "ask_time"
        /** Child id carried by a push. */
        const val EXTRA_CHILD = "childId"
        /** "decide" marks a push that should open the decision; see fromPush. */
        const val EXTRA_KIND = "kind"
        /** Set when the activity is opened with EXTRA_ASK_TIME. */
        val askTime = MutableStateFlow(false)
        /** From a push's extras: (childId, kind == "decide"). */
        val fromPush = MutableStateFlow<Pair<String, Boolean>?>(null)
    }
}
