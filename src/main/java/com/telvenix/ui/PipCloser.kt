package com.telvenix.ui

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Rational

/**
 * Невидимая активити для закрытия окна «картинка-в-картинке»: в onResume
 * входит в PiP и закрывается сама (вместе с задачей), как только режим
 * включился. Если войти в PiP не удалось, тоже сразу закрывается.
 */
class PipCloser : Activity() {

    /**
     * Set on the first onResume so that later resumes, such as the one after switching into PiP,
     * do not try to enter PiP again.
     */
    private var entered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Без анимации появления.
        overridePendingTransition(0, 0)
    }

    // Входим в PiP один раз, при первом onResume.
    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        if (entered) return
        entered = true
        // Any exception thrown while building or entering PiP becomes false, so the activity
        // closes instead of staying open and invisible.
        val started = runCatching {
            val params = PictureInPictureParams.Builder()
                .setAspectRatio(Rational(1, 1))
                .build()
            enterPictureInPictureMode(params)
        }.getOrDefault(false)
        // Не смогли → просто закрываемся.
        if (!started) finishQuietly()
    }

    /**
     * This fires with true once PiP is actually active, and only then does the activity close.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Вошли в картинку-в-картинке → закрываемся.
        if (isInPictureInPictureMode) finishQuietly()
    }

    // finishAndRemoveTask сносит задачу совсем;
    // overridePendingTransition(0,0) заглушает анимацию ухода.
    private fun finishQuietly() {
        // The transition override has to come right after the finish call for the exit animation
        // to be suppressed.
        finishAndRemoveTask()
        overridePendingTransition(0, 0)
    }

    companion object {
        /**
         * NEW_TASK lets this start from a non-Activity context.
         */
        fun intent(ctx: Context) = Intent(ctx, PipCloser::class.java)
            // NEW_TASK — отдельная задача; NO_ANIMATION — без вспышки появления.
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
    }
}
