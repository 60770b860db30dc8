package com.telvenix.data

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap

/** Установленные приложения: подписи и значки. Installed apps: labels and icons. */
object InstalledApps {

    class Entry(val pkg: String, val label: String, val icon: ImageBitmap?)

    fun label(ctx: Context, pkg: String): String = runCatching {
        val pm = ctx.packageManager
        pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
    }.getOrDefault(pkg)

    /** Entries for [ids] that are installed, by label. */
    fun entries(ctx: Context, ids: Set<String>): List<Entry> =
        ids.mapNotNull { entry(ctx, it) }.sortedBy { it.label.lowercase() }

    /** Every launchable app except this one, by label. */
    fun launchable(ctx: Context): List<Entry> {
        val pm = ctx.packageManager
        val pkgs = pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .map { it.activityInfo.packageName }.toSet() - ctx.packageName
        return entries(ctx, pkgs)
    }

    private fun entry(ctx: Context, pkg: String): Entry? = try {
        val pm = ctx.packageManager
        val info = pm.getApplicationInfo(pkg, 0)
        val icon = runCatching { pm.getApplicationIcon(info).toBitmap(96, 96).asImageBitmap() }.getOrNull()
        Entry(pkg, pm.getApplicationLabel(info).toString(), icon)
    } catch (e: PackageManager.NameNotFoundException) { null }
}
