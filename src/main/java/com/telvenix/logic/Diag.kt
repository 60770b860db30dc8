package com.telvenix.logic

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.telvenix.remote.ChildSync
import org.json.JSONArray
import org.json.JSONObject

/**
 * Диагностика: отсылка сведений о том, что пошло не так, через [ChildSync].
 */
object Diag {

    /** [kind] — тип события; [message] — суть ошибки (обрезается до 300 символов). */
    fun send(ctx: Context, kind: String, message: String) {
        // Detail is capped at 300 characters and model at 60 to keep the report size bounded.
        val payload = JSONObject()
            .put("kind", kind)
            .put("detail", message.take(300))
            // устройство, Android, версия приложения, состояние защищённости, «следы» действий
            .put("model", "${Build.MANUFACTURER} ${Build.MODEL}".take(60))
            .put("sdk", Build.VERSION.SDK_INT)
            .put(
                "app",
                runCatching {
                    // If the package lookup throws, the version is sent as 0 and the report still
                    // goes out.
                    PackageInfoCompat.getLongVersionCode(
                        ctx.packageManager.getPackageInfo(ctx.packageName, 0),
                    )
                }.getOrDefault(0L),
            )
            .put("miui", Miui.isMiui())
            .put("deviceOwner", DeviceOwner.isOwner(ctx))
            .put("trail", JSONArray(Trail.snapshot()))
        ChildSync.sendDiag(ctx, payload)
    }
}
