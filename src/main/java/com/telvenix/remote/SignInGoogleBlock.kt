package com.telvenix.remote

import org.json.JSONObject

/**
 * POST /auth/google — body {idToken, switch}. 409 ⇒ return Conflict with the numeric "detail" of the error (0 if unreadable).
 * Returns the email + restored flag on success; adopts the returned token, if any, and refreshes before returning.
 */
suspend fun ServerFamily.signInGoogleBlock(idToken: String, switch: Boolean): ServerFamily.SignIn {
    val body = JSONObject().put("idToken", idToken).put("switch", switch)
    val resp = try {
        Api.post("/auth/google", prefs.parentToken, body)
    } catch (e: ApiException) {
        if (e.code == 409) {
            // No message, non-JSON text, or a missing or non-numeric detail all yield 0 instead of
            // throwing.
            val minutes = runCatching { e.message?.let { JSONObject(it).optString("detail").toInt() } ?: 0 }.getOrDefault(0)
            return ServerFamily.SignIn.Conflict(minutes)
        }
        throw e
    }
    // An absent or JSON-null token keeps the current one.
    if (!resp.isNull("token")) useFamily(resp.getString("token"))
    refresh()
    return ServerFamily.SignIn.Done(resp.getString("email"), resp.optBoolean("restored"))
}
