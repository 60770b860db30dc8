/*
 * Handles Xiaomi-specific setup: it detects a Xiaomi manufacturer, checks vendor app-ops for this
 * app's uid, and builds intents for the vendor autostart and permission editor screens or the
 * standard app details screen. The vendor intents name their activities explicitly, so starting
 * them fails on a device that lacks those components.
 */
package com.telvenix.logic

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings

object Miui {

    /** Op ≥10008 — MIUI-специфичные app-ops, AppOpsManager сам не экспонирует. */
    const val OP_BACKGROUND_START = 10021
    const val OP_AUTOSTART = 10008

    fun isMiui(): Boolean = Build.MANUFACTURER.equals("Xiaomi", true)

    /** true = разрешено, false = запрещено, null = проверить не удалось. */
    fun opAllowed(ctx: Context, op: Int): Boolean? = try {
        val aom = ctx.getSystemService(AppOpsManager::class.java)
        // The hidden checkOpNoThrow(int, int, String) method is reached by reflection. A missing
        // method, a null service or a non-Int result lands in the catch and returns null.
        val check = AppOpsManager::class.java.getMethod(
            "checkOpNoThrow", Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, String::class.java,
        )
        (check.invoke(aom, op, Process.myUid(), ctx.packageName) as Int) ==
            AppOpsManager.MODE_ALLOWED
    } catch (_: Throwable) {
        null
    }

    fun autostartIntent(): Intent = Intent()
        .setClassName(
            "com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity",
        )

    fun permissionsIntent(ctx: Context): Intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        .setClassName(
            "com.miui.securitycenter",
            "com.miui.permcenter.permissions.PermissionsEditorActivity",
        )
        .putExtra("extra_pkgname", ctx.packageName)

    /** Экран сведений о приложении в системных настройках. */
    fun appDetailsIntent(ctx: Context): Intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:${ctx.packageName}"),
    )
}
