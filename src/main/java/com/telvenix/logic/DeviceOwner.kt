package com.telvenix.logic

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build
import android.os.UserManager

/**
 * Режим Device Owner. Если приложение — владелец устройства, оно запрещает
 * удаление самого себя и ставит пользовательские ограничения (VPN, управление
 * приложениями, сброс настроек, безопасный режим, новые пользователи, отладка,
 * дата и время). [release] снимает всё это и отказывается от роли владельца.
 */
object DeviceOwner {

    fun isOwner(ctx: Context): Boolean {
        val dpm = dpm(ctx) ?: return false
        return dpm.isDeviceOwnerApp(ctx.packageName)
    }

    /** Применить «как под замком»: блок удаления, блок настроек, блок сброса. */
    fun apply(ctx: Context) {
        // Every manager call below needs device-owner rights and would throw SecurityException
        // otherwise, so non-owners return here without changing anything.
        if (!isOwner(ctx)) return
        val dpm = dpm(ctx) ?: return
        val admin = Perms.adminComponent(ctx)
        // Запрет удаления самого приложения
        dpm.setUninstallBlocked(admin, ctx.packageName, true)
        for (r in restrictions()) {
            dpm.addUserRestriction(admin, r)
        }
    }

    fun release(ctx: Context) {
        if (!isOwner(ctx)) return
        val dpm = dpm(ctx) ?: return
        val admin = Perms.adminComponent(ctx)
        // Restrictions and the uninstall block are lifted before clearDeviceOwnerApp, because once
        // the role is dropped this admin can no longer change them.
        for (r in restrictions()) {
            dpm.clearUserRestriction(admin, r)
        }
        dpm.setUninstallBlocked(admin, ctx.packageName, false)
        dpm.clearDeviceOwnerApp(ctx.packageName)
    }

    private fun restrictions(): List<String> = buildList {
        add(UserManager.DISALLOW_CONFIG_VPN)
        add(UserManager.DISALLOW_APPS_CONTROL)
        add(UserManager.DISALLOW_FACTORY_RESET)
        add(UserManager.DISALLOW_SAFE_BOOT)
        add(UserManager.DISALLOW_ADD_USER)
        add(UserManager.DISALLOW_DEBUGGING_FEATURES)
        // DISALLOW_CONFIG_DATE_TIME exists only from API 28, so older devices get six
        // restrictions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            add(UserManager.DISALLOW_CONFIG_DATE_TIME)
        }
    }

    /**
     * Null when the service is unavailable; callers then behave as for a non-owner.
     */
    private fun dpm(ctx: Context): DevicePolicyManager? =
        ctx.getSystemService(DevicePolicyManager::class.java)
}
