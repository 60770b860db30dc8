package com.telvenix.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.Color
import com.telvenix.logic.Verdict
import com.telvenix.logic.tr

/**
 * Экран блокировки поверх запрещённого приложения; закрывается, когда можно.
 * The block screen over a blocked app; "reason" and "pkg" extras, closes itself when allowed.
 */
class BlockActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // «Назад» ведёт на рабочий стол, а не в запрещённое приложение / back goes home.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = goHome()
        })
        show(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        show(intent)
    }

    private fun show(i: Intent) {
        val reason = i.getStringExtra("reason") ?: "limit"
        val pkg = i.getStringExtra("pkg")
        setContent { AppTheme { BlockScreen(reason, pkg, onHome = ::goHome, onDone = ::finish) } }
    }

    private fun goHome() {
        runCatching { startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        finish()
    }

    companion object {
        fun intent(ctx: Context, verdict: Verdict): Intent = Intent(ctx, BlockActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("reason", when (verdict) {
                Verdict.School -> "school"
                is Verdict.AppBlocked -> "app"
                Verdict.OutsideSchedule -> "schedule"
                Verdict.Tampered -> "tamper"
                else -> "limit"
            })
            .putExtra("pkg", (verdict as? Verdict.AppBlocked)?.pkg)
    }
}

// Picks the background, accent colour, icon and title shown for each block reason.
private fun look(reason: String, appLabel: String?): BlockLook {
    // Reasons are matched as exact strings, so any other value, including an unknown or misspelled
    // one, gets the hourglass "That's all for today" look. appLabel only changes the "app" title,
    // which falls back to generic wording when it is null. The last BlockLook argument is always
    // null here.
    return when (reason) {
        "school" -> BlockLook(
            Color(0xFF2F7DD1), Color(0xFF5CC6E8),
            AppIcons.school, tr("Сейчас школа", "School time", "Hora de escuela"), null
        )
        "app" -> BlockLook(
            Color(0xFFFF6F7D), Color(0xFFFFAE8A),
            AppIcons.appsOff,
            if (appLabel != null) tr("$appLabel сейчас недоступен", "$appLabel isn't available now", "$appLabel no está disponible ahora")
            else tr("Это приложение сейчас недоступно", "This app isn't available now", "Esta app no está disponible ahora"),
            null
        )
        "schedule" -> BlockLook(
            Color(0xFF3F47C9), Color(0xFF8A74FF),
            AppIcons.moon,
            tr("Время отдыха от телефона", "Phone break time", "Descanso del teléfono"), null
        )
        "tamper" -> BlockLook(
            Color(0xFF4C5FD0), Color(0xFF7FB0F0),
            AppIcons.hand,
            tr("Нужна помощь мамы или папы", "Your parent's help is needed", "Hace falta ayuda de tu padre o madre"),
            null
        )
        else -> BlockLook(
            Color(0xFFFF8A3C), Color(0xFFFFC95C),
            AppIcons.hourglass,
            tr("На сегодня всё!", "That's all for today!", "¡Eso es todo por hoy!"), null
        )
    }
}
