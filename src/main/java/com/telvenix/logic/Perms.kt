package com.telvenix.logic

import android.Manifest
import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.VpnService
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.telvenix.receiver.AdminReceiver

/** Разрешения, без которых контроль не работает. The permissions the child's phone needs. */
object Perms {

    enum class Kind { USAGE, OVERLAY, MIUI_BACKGROUND, MIUI_AUTOSTART, ADMIN, VPN, NOTIFICATIONS, BATTERY, LOCATION }

    class Item(val kind: Kind, val title: String, val hint: String, val granted: Boolean, val required: Boolean)

    fun adminComponent(ctx: Context): ComponentName = ComponentName(ctx, AdminReceiver::class.java)

    fun location(ctx: Context): Boolean =
        ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ctx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun granted(ctx: Context, kind: Kind): Boolean = when (kind) {
        Kind.USAGE -> ctx.getSystemService(AppOpsManager::class.java)
            ?.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.packageName) == AppOpsManager.MODE_ALLOWED
        Kind.OVERLAY -> Settings.canDrawOverlays(ctx)
        Kind.MIUI_BACKGROUND -> Miui.opAllowed(ctx, Miui.OP_BACKGROUND_START) != false
        Kind.MIUI_AUTOSTART -> Miui.opAllowed(ctx, Miui.OP_AUTOSTART) != false
        Kind.ADMIN -> ctx.getSystemService(DevicePolicyManager::class.java)?.isAdminActive(adminComponent(ctx)) == true
        Kind.VPN -> VpnService.prepare(ctx) == null
        Kind.NOTIFICATIONS -> NotificationManagerCompat.from(ctx).areNotificationsEnabled()
        Kind.BATTERY -> ctx.getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(ctx.packageName) == true
        Kind.LOCATION -> location(ctx)
    }

    /** Список для экрана настройки и защиты; MIUI-пункты только на MIUI. */
    fun items(ctx: Context): List<Item> = Kind.entries
        .filter { Miui.isMiui() || (it != Kind.MIUI_BACKGROUND && it != Kind.MIUI_AUTOSTART) }
        .map { k ->
            val (title, hint) = when (k) {
                Kind.USAGE -> tr("Доступ к статистике", "Usage access", "Acceso al uso") to
                    tr("Чтобы видеть, какое приложение открыто", "To see which app is open", "Para ver qué app está abierta")
                Kind.OVERLAY -> tr("Поверх других окон", "Display over other apps", "Mostrar sobre otras apps") to
                    tr("Чтобы закрывать запрещённые приложения", "To cover blocked apps", "Para tapar las apps bloqueadas")
                Kind.MIUI_BACKGROUND -> tr("Запуск в фоне (MIUI)", "Background start (MIUI)", "Inicio en segundo plano (MIUI)") to
                    tr("Иначе MIUI не даст открыть экран блокировки", "Otherwise MIUI won't show the block screen", "Si no, MIUI no muestra la pantalla de bloqueo")
                Kind.MIUI_AUTOSTART -> tr("Автозапуск (MIUI)", "Autostart (MIUI)", "Inicio automático (MIUI)") to
                    tr("Чтобы защита работала после перезагрузки", "So protection runs after a restart", "Para que la protección siga tras reiniciar")
                Kind.ADMIN -> tr("Администратор устройства", "Device admin", "Administrador del dispositivo") to
                    tr("Защита от удаления", "Protects against removal", "Protege contra la desinstalación")
                Kind.VPN -> tr("VPN", "VPN", "VPN") to
                    tr("Чтобы отключать интернет по расписанию", "To turn the internet off on schedule", "Para cortar internet según el horario")
                Kind.NOTIFICATIONS -> tr("Уведомления", "Notifications", "Notificaciones") to
                    tr("Остаток времени в шторке", "Time left in the notification", "Tiempo restante en la notificación")
                Kind.BATTERY -> tr("Без экономии батареи", "No battery optimisation", "Sin ahorro de batería") to
                    tr("Чтобы система не останавливала защиту", "So the system doesn't stop protection", "Para que el sistema no detenga la protección")
                Kind.LOCATION -> tr("Геопозиция", "Location", "Ubicación") to
                    tr("Для школьного режима по месту", "For school mode by place", "Para el modo escuela por lugar")
            }
            Item(k, title, hint, granted(ctx, k), k in REQUIRED)
        }

    /** Где это разрешение выдаётся. Where the user grants it. */
    fun intent(ctx: Context, kind: Kind): Intent {
        val pkg = Uri.parse("package:${ctx.packageName}")
        return when (kind) {
            Kind.USAGE -> Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            Kind.OVERLAY -> Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg)
            Kind.MIUI_BACKGROUND -> Miui.permissionsIntent(ctx)
            Kind.MIUI_AUTOSTART -> Miui.autostartIntent()
            Kind.ADMIN -> Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent(ctx))
            Kind.VPN -> VpnService.prepare(ctx) ?: Miui.appDetailsIntent(ctx)
            Kind.NOTIFICATIONS -> Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
            Kind.BATTERY -> Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, pkg)
            Kind.LOCATION -> Miui.appDetailsIntent(ctx)
        }
    }

    private val REQUIRED = setOf(Kind.USAGE, Kind.OVERLAY, Kind.MIUI_BACKGROUND, Kind.ADMIN)
}
