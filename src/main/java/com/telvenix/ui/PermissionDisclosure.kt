/*
 * Builds the notice shown before the app asks for a special access, choosing a title and body for
 * the given Disclosure and placing them in an AppDialog with a privacy link under the body. Each
 * text comes from tr, which receives three language variants of the same string. Continue calls
 * onContinue, while Cancel and the dialog's own dismissal both call onDismiss. The dialog requests
 * nothing itself, so any request that follows is left to the caller's onContinue.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telvenix.logic.tr

/**
 * Explains what each special access the app asks for is used for, shown before
 * that access is requested.
 */
@Composable
fun DisclosureDialog(kind: Disclosure, onContinue: () -> Unit, onDismiss: () -> Unit) {
    // This when is an expression with no else branch, so it must cover every Disclosure value: a
    // new value will not compile until it gets a title and body here. The destructured Pair yields
    // the title first and the body second.
    val (title, body) = when (kind) {
        // The usage text ties the app-usage data to the daily limit, the closing of blocked apps
        // and the parent reports, and says reports go to the server, visible only to the family's
        // parent.
        Disclosure.USAGE -> Pair(
            tr("Доступ к истории использования", "Usage access", "Acceso al uso"),
            tr(
                "Minutly собирает данные о том, какие приложения открыты на этом телефоне " +
                "и сколько времени в них проводят. Это нужно, чтобы считать дневной лимит, " +
                "закрывать запрещённые приложения и показывать родителю отчёты.\n\n" +
                "Отчёты отправляются на наш сервер и видны только родителю этой семьи. " +
                "Данные не продаются и не передаются третьим лицам.",
                "Minutly collects data about which apps are open on this phone and how long " +
                "they are used. This is needed to count the daily limit, close blocked apps " +
                "and show reports to the parent.\n\n" +
                "Reports are sent to our server and are visible only to this family's parent. " +
                "The data is not sold or shared with third parties.",
                "Minutly recopila datos sobre qué apps se abren en este teléfono y cuánto " +
                "tiempo se usan. Es necesario para contar el límite diario, cerrar las apps " +
                "bloqueadas y mostrar informes a los padres.\n\n" +
                "Los informes se envían a nuestro servidor y solo los ven los padres de esta " +
                "familia. Los datos no se venden ni se comparten con terceros.",
            ),
        )
        // The location text covers use while the app is closed or idle, says coordinates stay on
        // the phone, and names the option to pick in the system prompt that comes next.
        Disclosure.LOCATION -> Pair(
            tr("Доступ к местоположению", "Location access", "Acceso a la ubicación"),
            tr(
                "Minutly собирает данные о местоположении, чтобы включать режим «Школа», " +
                "когда телефон в школе, — в том числе когда приложение закрыто или не " +
                "используется.\n\n" +
                "Телефон сам сравнивает своё место с точкой школы. Координаты ребёнка " +
                "никуда не отправляются и не хранятся.\n\n" +
                "Дальше Android попросит доступ к местоположению — выберите «Разрешить " +
                "в любом режиме».",
                "Minutly collects location data to turn on School mode when the phone is " +
                "at school, even when the app is closed or not in use.\n\n" +
                "The phone compares its own location with the school point by itself. " +
                "The child's location is never sent anywhere or stored.\n\n" +
                "Next, Android will ask for location access — choose " +
                "\u201cAllow all the time\u201d.",
                "Minutly recopila datos de ubicación para activar el modo Escuela cuando " +
                "el teléfono está en la escuela, incluso cuando la app está cerrada o no " +
                "se usa.\n\nEl teléfono compara su ubicación con el punto de la escuela " +
                "por sí mismo. La ubicación del hijo nunca se envía ni se guarda.\n\n" +
                "A continuación, Android pedirá acceso a la ubicación: elige " +
                "«Permitir todo el tiempo».",
            ),
        )
        // Unlike the location text, this one says the place is read once and then kept on the
        // server in the family settings, where the parent can see it.
        Disclosure.SCHOOL_PLACE -> Pair(
            tr("Запомнить место школы", "Save the school's location", "Guardar la ubicación de la escuela"),
            tr(
                "Minutly один раз определит, где сейчас телефон, и запомнит это место как школу.\n\n" +
                "Место школы сохраняется в настройках семьи на нашем сервере, чтобы родитель " +
                "видел его у себя. Дальше Android попросит доступ к местоположению.",
                "Minutly will get this phone's location once and save it as the school.\n\n" +
                "The school's location is kept in the family settings on our server so the " +
                "parent can see it. Next, Android will ask for location access.",
                "Minutly obtendrá una vez la ubicación de este teléfono y la guardará como " +
                "la escuela.\n\nLa ubicación de la escuela se guarda en los ajustes de la " +
                "familia en nuestro servidor para que los padres la vean. A continuación, " +
                "Android pedirá acceso a la ubicación.",
            ),
        )
    }
    // Cancel and the dialog's dismiss callback share onDismiss, so the caller cannot tell them
    // apart; only the confirm button leads on through onContinue.
    AppDialog(
        onDismiss = onDismiss,
        title = { Text(title) },
        body = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The body sits in a scrolling column because the longer texts, with their
                // paragraph breaks, may not fit the dialog's height; rememberScrollState keeps the
                // scroll position across recompositions.
                Text(body)
                // The privacy link follows every body, whichever kind is shown, 8 dp below it
                // through the column's spacing.
                PrivacyLink()
            }
        },
        confirmButton = { AppTextButton(onClick = onContinue) { Text(tr("Продолжить", "Continue", "Continuar")) } },
        dismissButton = { AppTextButton(onClick = onDismiss) { Text(tr("Отмена", "Cancel", "Cancelar")) } },
        containerColor = LocalAppColors.current.sheet,
    )
}
