/*
 * Records attempts to get around protection. report adds a timestamped line to the tamper log and
 * sends an event through ChildSync. Unless a pause or an active parent is present, it may also set
 * the tamper lock and send a diagnostic to Diag. restored lifts the lock only when the same reason
 * comes back, so a lock from one cause is not cleared by another.
 */
package com.telvenix.logic

import android.content.Context
import com.telvenix.data.Prefs
import com.telvenix.remote.ChildSync
import java.time.format.DateTimeFormatter

/**
 * Попытки обойти защиту: запись в журнал, замок и событие.
 */
object Tamper {

    /**
     * Reason codes are saved in tamperLockReason and matched by restored, and report's kind
     * defaults to the same code.
     */
    const val GAP = "gap"
    const val VPN = "vpn"
    const val ADMIN = "admin"
    const val USER = "user"

    /** Понятная формулировка причины. */
    fun reasonText(reason: String?): String = when (reason) {
        GAP -> tr("Контроль был выключен, а телефоном пользовались",
            "Control was off while the phone was in use",
            "El control estuvo apagado mientras se usaba el teléfono")
        VPN -> tr("В настройках выключился VPN",
            "The VPN was turned off in settings", "La VPN se desactivó en ajustes")
        USER -> tr("Включали гостевой режим или другого пользователя",
            "Guest mode or another user was turned on",
            "Se usó el modo invitado u otro usuario")
        ADMIN -> tr("В настройках сняли права администратора",
            "Device admin was turned off in settings",
            "Se quitaron los permisos de administrador")
        else -> tr("В настройках защиты что-то изменилось",
            "Something changed in the protection settings",
            "Algo cambió en los ajustes de protección")
    }

    /** Что сказать ребёнку — по типу причины. */
    fun helpText(reason: String?): String = when (reason) {
        // VPN, ADMIN and a missing reason get the hint to undo the change, while GAP, USER and
        // unknown codes only point to the parent.
        VPN, ADMIN, null -> tr(
            "Если вернуть как было, телефон откроется сам."
            + " Или позови маму или папу — они всё поправят.",
            "Put it back and the phone unlocks itself."
            + " Or ask your parent — they'll fix it.",
            "Si lo dejas como estaba, el teléfono se desbloquea solo."
            + " O llama a tu padre o madre."
        )
        else -> tr(
            "Позови маму или папу — они откроют телефон.",
            "Ask your parent — they'll unlock the phone.",
            "Llama a tu padre o madre: ellos desbloquearán el teléfono."
        )
    }

    private val fmt = DateTimeFormatter.ofPattern("dd.MM HH:mm")

    private fun log(ctx: Context, prefs: Prefs, message: String, alarm: Boolean) {
        prefs.tamperLog = prefs.tamperLog + "${TrustedClock.localNow().format(fmt)} — $message"
        // The event is always sent, but its alarm flag is dropped while a parent is active.
        ChildSync.sendEvent(ctx, message, alarm && !prefs.isParentActive())
    }

    /**
     * alarm — тревога (вмешательство).
     * kind — тип для диагностики (см. Diag).
     * Если родитель рядом или включена пауза, замка, тревоги и диагностики нет.
     */
    fun report(
        ctx: Context,
        message: String,
        lockReason: String? = null,
        alarm: Boolean = false,
        kind: String? = lockReason
    ) {
        val prefs = Prefs(ctx)
        val parentHere = prefs.isPaused || prefs.isParentActive()
        // A lock needs a reason, lockOnTamper turned on, and no parent or pause; for example, a
        // VPN report with lockOnTamper off is only logged and sent.
        val didLock = lockReason != null && prefs.lockOnTamper && !parentHere
        if (didLock) {
            prefs.tamperLock = true
            prefs.tamperLockReason = lockReason
        }
        // Setting the lock always requests the alarm; otherwise the alarm is requested only when
        // no parent is present.
        log(ctx, prefs, message, didLock || (alarm && !parentHere))
        if (kind != null && !parentHere) Diag.send(ctx, kind, message)
    }

    /** Защита вернулась на место — снимаем замок, поставленный по этой причине. */
    fun restored(ctx: Context, reason: String, message: String) {
        val prefs = Prefs(ctx)
        // The reason must match, so a lock set for ADMIN stays in place when VPN is restored.
        if (prefs.tamperLock && prefs.tamperLockReason == reason) {
            prefs.tamperLock = false
            prefs.tamperLockReason = null
            log(ctx, prefs, message, alarm = false)
        }
    }
}
