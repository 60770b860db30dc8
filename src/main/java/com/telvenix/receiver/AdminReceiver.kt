/*
 * Reacts to device admin events for this app. When removal is requested, it returns a warning text
 * picked by phone role and parent activity. When removal happens on a non-parent phone, it reports
 * tampering under the "admin" key and, if tamperLock is set, opens the block screen with
 * Verdict.Tampered. When rights are re-enabled, it records a restore under the same "admin" key.
 */
package com.telvenix.receiver

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent
import com.telvenix.data.Prefs
import com.telvenix.logic.Tamper
import com.telvenix.logic.Verdict
import com.telvenix.logic.tr
import com.telvenix.ui.BlockActivity

/**
 * Права администратора устройства: снятие сообщается через Tamper и может запереть телефон,
 * возвращение записывается как восстановление.
 */
class AdminReceiver : DeviceAdminReceiver() {
    /** Причина, которую телефон показывает, когда пытаются снять права администратора. */
    override fun onDisableRequested(context: Context, intent: Intent): CharSequence {
        val prefs = Prefs(context)
        // Branch order matters: the parent role is checked before isParentActive, so a parent
        // phone always gets the "you can turn it off" text, whatever isParentActive returns.
        return when {
            prefs.role == "parent" -> tr(
                "Это телефон родителя — права администратора здесь не нужны, их можно отключить.",
                "This is the parent's phone — device admin isn't needed here, you can turn it off.",
                "Este es el teléfono de los padres: aquí no hace falta el administrador, puedes desactivarlo.")
            prefs.isParentActive() -> tr(
                "Без прав администратора приложение можно будет удалить. " +
                    "Контроль продолжит работать, пока его не удалят.",
                "Without device admin the app can be uninstalled. " +
                    "Control keeps working until it's removed.",
                "Sin administrador la app se podrá desinstalar. " +
                    "El control sigue funcionando hasta que la quiten.")
            else -> tr(
                "Если отключить, телефон будет ждать маму или папу. " +
                    "Лучше спроси сначала у них.",
                "If you turn this off, the phone will wait for your parent. " +
                    "Better ask them first.",
                "Si lo desactivas, el teléfono esperará a tu padre o madre. " +
                    "Mejor pregúntales antes.")
        }
    }

    /**
     * Права сняли. На родительском телефоне ничего не делаем; на детском сообщаем о вмешательстве
     * и, если включено, показываем экран блокировки.
     */
    override fun onDisabled(context: Context, intent: Intent) {
        // Only the parent role skips reporting; any other role value, including an unset one, goes
        // on to report.
        if (Prefs(context).role == "parent") return
        Tamper.report(context, tr(
            "Сняли права администратора — приложение можно удалить",
            "Device admin was removed — the app can now be uninstalled",
            "Se quitaron los permisos de administrador: la app se puede desinstalar"), "admin")
        // The report above is already sent, so a failed block-screen launch swallowed by
        // runCatching does not lose the tamper record.
        if (Prefs(context).tamperLock) context.runCatching {
            startActivity(BlockActivity.intent(this, Verdict.Tampered))
        }
    }

    /** Права вернули: записываем, что защита восстановилась. */
    override fun onEnabled(context: Context, intent: Intent) {
        // No role check here, so a restore is recorded on a parent phone too, even though
        // onDisabled reported nothing there.
        Tamper.restored(context, "admin", tr(
            "Права администратора вернули — телефон открылся сам",
            "Device admin was turned back on — the phone unlocked itself",
            "Se devolvieron los permisos de administrador: el teléfono se desbloqueó solo"))
    }
}
