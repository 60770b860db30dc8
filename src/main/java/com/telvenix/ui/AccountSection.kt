/*
 * Builds the parent-account and data settings screens: Google sign-in and sign-out, a privacy
 * policy link, a developer credit, and deleting the family from the server. Sign-in gets a Google
 * ID token through Credential Manager and sends it to ServerFamily. If the server reports a
 * conflict, a dialog can retry the same token with force set. Each composable keeps its own
 * remembered flags (busy, message, dialogs). It starts server calls from a composition-bound
 * coroutine scope. The account view itself is driven by the repository's accounts flow, not by
 * local state.
 */
package com.telvenix.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException
import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.ServerFamily
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.launch

/** Политика конфиденциальности. */
const val PRIVACY_URL = "https://policy.example/privacy"

/** Один токен «Войти через Google»: по кнопке (без автовхода), IdToken отдаём на сервер. */
private suspend fun googleIdToken(ctx: Context): String? {
    // Web client ID берём из строковых ресурсов.
    val option = GetSignInWithGoogleOption.Builder(ctx.getString(R.string.default_web_client_id))
        .build()
    // Only cancellation is turned into null here; every other exception, including
    // NoCredentialException, goes to the caller, where signIn's catch blocks handle it.
    return try {
        val cred = CredentialManager.create(ctx).getCredential(
            ctx, GetCredentialRequest.Builder().addCredentialOption(option).build(),
        ).credential
        // The returned credential's data bundle is parsed as a Google ID token credential, and
        // only the token string is passed on; anything this raises also reaches signIn's handlers.
        GoogleIdTokenCredential.createFrom(cred.data).idToken
    } catch (_: GetCredentialCancellationException) {
        null   // пользователь сам закрыл окно выбора аккаунта
    }
}

/**
 * Блок «Аккаунт родителя»: вход через Google и выход из аккаунта.
 */
@Composable
fun AccountSection(repo: ServerFamily) {
    val ctx = LocalContext.current
    // Jobs launched from this scope are cancelled when the section leaves the composition, so an
    // unfinished sign-in will not update state afterwards.
    val scope = rememberCoroutineScope()

    // Whether the section shows the sign-in prompt or the signed-in list depends only on this
    // flow, so a successful sign-in changes the view once the repository publishes accounts.
    val accounts by repo.accounts.collectAsState()
    // While true, the sign-in and sign-out buttons are disabled and the sign-in label reads as in
    // progress.
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    // Вход на аккаунт, привязанный к ДРУГОЙ семье, требует подтверждения: прежде чем смениться,
    // покажем понятное «что станет с детьми», а не просто выполним.
    var conflict by remember { mutableStateOf<Pair<String, Int>?>(null) } // IdToken + число детей локально
    var confirmSignOut by remember { mutableStateOf(false) }

    // Called with no arguments from the button, it asks Google for a fresh token with force off;
    // the conflict dialog calls it again with the stored token and force on.
    fun signIn(idToken: String? = null, force: Boolean = false) = scope.launch {
        busy = true
        message = null
        try {
            // A token passed in skips the account picker; if the user cancels the picker, the
            // launch ends quietly and the finally block still clears busy.
            val token = idToken ?: googleIdToken(ctx) ?: return@launch
            // On Conflict the token and local child count are kept so the dialog can retry without
            // asking Google again. On Done a message appears only when a family was restored;
            // otherwise any old message is cleared.
            when (val r = repo.signInGoogle(token, force)) {
                is ServerFamily.SignIn.Conflict -> conflict = token to r.children
                is ServerFamily.SignIn.Done -> message = if (r.restored)
                    tr("Семья аккаунта ${r.email} загружена ✓",
                        "Family of ${r.email} loaded ✓",
                        "Familia de ${r.email} cargada ✓") else null
            }
        } catch (_: NoCredentialException) {
            // На телефоне нет Google-аккаунта — сразу открываем настройки добавления аккаунта.
            message = tr("На телефоне нет Google-аккаунта. Добавьте его в открывшихся настройках и нажмите «Войти через Google» ещё раз.",
                "There is no Google account on this phone. Add one in the settings that opened, then tap “Sign in with Google” again.",
                "No hay ninguna cuenta de Google en este teléfono. Añade una en los ajustes que se abrieron y vuelve a tocar «Iniciar sesión con Google».")
            // Wrapped so a device without this settings screen does not crash; the message above
            // is shown whether or not the screen opens.
            runCatching {
                ctx.startActivity(Intent(Settings.ACTION_ADD_ACCOUNT).putExtra(Settings.EXTRA_ACCOUNT_TYPES, arrayOf("com.google")))
            }
        } catch (t: Exception) {
            // Any other failure is logged under the "Account" tag, and the user sees one generic
            // retry message.
            Log.w("Account", "вход через Google", t)
            message = tr("Не получилось войти. Проверьте интернет и попробуйте ещё раз.",
                "Couldn't sign in. Check the internet and try again.",
                "No se pudo iniciar sesión. Revisa internet e inténtalo de nuevo.")
        } finally {
            // This also runs after the early return on cancellation, so the button is re-enabled
            // on every path.
            busy = false
        }
    }

    // Unlike signIn, nothing here shows a message; the section returns to the sign-in view only
    // when the accounts flow becomes empty.
    fun signOut() = scope.launch {
        busy = true
        repo.signOut()
        busy = false
    }

    Section(tr("Аккаунт родителя", "Parent account", "Cuenta de padres")) {
        // Example: with an empty list the prompt and sign-in button appear; with one or more
        // labels, those labels and the sign-out button appear instead.
        if (accounts.isEmpty()) {
            Muted(
                tr("Войдите через Google — семья, дети и Premium будут привязаны к аккаунту и вернутся на новом телефоне.",
                    "Sign in with Google — your family, children and Premium are tied to the account and come back on a new phone.",
                    "Inicia sesión con Google: tu familia, tus hijos y Premium quedan vinculados a la cuenta y vuelven en un teléfono nuevo."),
            )
            AppButton(onClick = { signIn() }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                Text(
                    if (busy) tr("Входим…", "Signing in…", "Iniciando sesión…")
                    else tr("Войти через Google", "Sign in with Google", "Iniciar sesión con Google"),
                )
            }
        } else {
            // One bold line per linked account label, each marked with a check.
            for (label in accounts) {
                // Родитель видит, какой именно аккаунт привязан к семье — и знает, каким входить
                // на новом телефоне.
                Text("$label ✓", color = ModeColors.pause, fontWeight = FontWeight.Bold)
            }
            Muted(
                tr("На новом телефоне войдите этим же аккаунтом — семья вернётся.",
                    "On a new phone, sign in with this account and your family comes back.",
                    "En un teléfono nuevo, inicia sesión con esta cuenta y tu familia volverá."),
            )
            // Only opens the confirmation; the actual sign-out runs from that dialog.
            AppTextButton(onClick = { confirmSignOut = true }, enabled = !busy, danger = true) {
                Text(tr("Выйти из аккаунта", "Sign out", "Cerrar la cuenta"))
            }
        }
        // Shared by both views. It is cleared at the start of each sign-in attempt, so only the
        // latest result or error is shown.
        message?.let { Muted(it) }
    }

    // Shown while a conflict is pending. Confirm clears it before retrying with force, so the
    // dialog cannot reopen with a stale token; cancel or dismiss just drops the token.
    conflict?.let { (token, children) ->
        AppDialog(
            onDismissRequest = { conflict = null },
            confirmButton = {
                AppTextButton(onClick = { conflict = null; signIn(token, true) }) {
                    Text(tr("Перейти", "Switch", "Cambiar"))
                }
            },
            dismissButton = {
                AppTextButton(onClick = { conflict = null }) { Text(tr("Отмена", "Cancel", "Cancelar")) }
            },
            title = { Text(tr("Другая семья", "Another family", "Otra familia")) },
            text = {
                Text(tr(
                    "Аккаунт привязан к другой семье. Если перейти в неё, дети с этого телефона ($children) останутся в старой семье, и открыть её будет нельзя.",
                    "The account is linked to another family. If you switch to it, the children on this phone ($children) stay in the old family and you won't be able to open it.",
                    "La cuenta está vinculada a otra familia. Si cambias a ella, los hijos de este teléfono ($children) se quedan en la familia anterior y no podrás abrirla.",
                ))
            },
            containerColor = LocalAppColors.current.sheet,
        )
    }

    // Confirm clears the flag first, then launches signOut; dismissing only closes the dialog.
    if (confirmSignOut) {
        AppDialog(
            onDismissRequest = { confirmSignOut = false },
            confirmButton = {
                AppTextButton(onClick = { confirmSignOut = false; signOut() }, danger = true) {
                    Text(tr("Выйти", "Sign out", "Cerrar sesión"))
                }
            },
            dismissButton = {
                AppTextButton(onClick = { confirmSignOut = false }) { Text(tr("Отмена", "Cancel", "Cancelar")) }
            },
            title = { Text(tr("Выход", "Sign out", "Cerrar sesión")) },
            text = {
                Text(tr("Выйти из Google-аккаунта на этом телефоне?",
                    "Sign out of the Google account on this phone?",
                    "¿Cerrar sesión de la cuenta de Google en este teléfono?"))
            },
            containerColor = LocalAppColors.current.sheet,
        )
    }
}

/** Ссылка на политику конфиденциальности. */
@Composable
fun PrivacyLink() {
    val ctx = LocalContext.current
    // Opening is wrapped so a missing browser does not crash. The trailing Unit makes the lambda
    // return Unit rather than a Result, so it fits as an onClick handler.
    val open = { runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_URL))) }; Unit }
    // The industrial theme gets a settings row with an icon and subtitle; returning here keeps the
    // plain text button from being drawn too.
    if (LocalAppColors.current.style == ThemeStyle.INDUSTRIAL) {
        IndSettingsRow(R.drawable.ind_ic_document, tr("Политика конфиденциальности",
            "Privacy policy", "Política de privacidad"),
            tr("Как мы собираем и используем данные", "How we collect and use data",
                "Cómo recopilamos y usamos los datos"), onClick = open)
        return
    }
    AppTextButton(onClick = open) {
        Text(tr("Политика конфиденциальности", "Privacy policy", "Política de privacidad"))
    }
}

/** Подпись разработчика с логотипом (размещена обычным текстом, не кликабельна). */
@Composable
fun DeveloperCredit() {
    // A centred row: a 32 dp logo, a 10 dp gap, then a caption over a bold name. The logo has a
    // null content description, so it is treated as decorative.
    Row(
        Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_ot_developer),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
        )
        Spacer(Modifier.width(10.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Muted(tr("Разработчик", "Developer", "Desarrollador"))
            Text("Example Studio", fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Удаление семьи со всеми данными на сервере — с подтверждением в диалоге.
 */
@Composable
fun DeleteFamilyButton(repo: ServerFamily, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // ask controls the confirmation dialog, busy covers the running deletion, and error holds the
    // failure message shown under the button.
    var ask by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // The sheet colour is read once here and used as the confirmation dialog's container colour.
    val sheet = LocalAppColors.current.sheet

    // As with the privacy link, the industrial theme shows a settings row with a subtitle instead
    // of a plain danger text button.
    if (LocalAppColors.current.style == ThemeStyle.INDUSTRIAL) {
        IndSettingsRow(R.drawable.ind_ic_trash, tr("Удалить семью и все данные",
            "Delete family and all data", "Eliminar la familia y todos los datos"),
            tr("Безвозвратно: дети, отчёты, задания, баллы и фото на сервере",
                "Permanently: children, reports, tasks, points and photos on the server",
                "Para siempre: hijos, informes, tareas, puntos y fotos en el servidor"),
            danger = true, onClick = { ask = true })
    } else {
        AppTextButton(onClick = { ask = true }, danger = true) { Text(tr("Удалить семью и все данные",
            "Delete family and all data", "Eliminar la familia y todos los datos")) }
    }
    // When a failure had no message, error is null and nothing is shown.
    error?.let { Muted(it) }
    if (ask) {
        // While busy, outside taps are ignored and Cancel is disabled, so the dialog stays until
        // the deletion ends.
        AppDialog(
            onDismissRequest = { if (!busy) ask = false },
            confirmButton = {
                AppTextButton(
                    onClick = {
                        busy = true
                        scope.launch {
                            // On success the dialog closes and onDone runs; on failure the dialog
                            // stays open and the exception message is stored in error.
                            runCatching { repo.deleteFamily() }
                                .onSuccess { ask = false; onDone() }
                                .onFailure { error = it.message }
                            // Reached after either outcome, so the buttons are enabled again after
                            // a failure and the user can retry.
                            busy = false
                        }
                    },
                    enabled = !busy,
                    danger = true,
                ) { Text(if (busy) tr("Удаляем…", "Deleting…", "Eliminando…")
                    else tr("Удалить всё", "Delete everything", "Eliminar todo")) }
            },
            dismissButton = {
                AppTextButton(onClick = { ask = false }, enabled = !busy) { Text(tr("Отмена", "Cancel", "Cancelar")) }
            },
            title = { Text(tr("Удалить семью?", "Delete family?", "¿Eliminar la familia?")) },
            text = {
                Text(tr("Дети, отчёты, задания, баллы и фото будут удалены с сервера безвозвратно.",
                    "Children, reports, tasks, points and photos will be permanently deleted from the server.",
                    "Los hijos, informes, tareas, puntos y fotos se eliminarán del servidor para siempre."))
            },
            containerColor = sheet,
        )
    }
}
