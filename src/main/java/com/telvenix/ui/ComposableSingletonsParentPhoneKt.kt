/*
 * Supplies ready-made composable lambdas for the parent-phone screens: field labels, button
 * captions, dialog texts, notes and a drawable. Each one is built once by composableLambdaInstance
 * under its own constant integer key and then read as a plain value. Callers can pass these values
 * as content slots: a RowScope body for buttons, a BoxScope body, a no-argument body, or a
 * String-taking renderer. None of the lambdas captures outside state; each uses only literals or
 * its own parameter, so one instance can serve every recomposition. Localized text comes from tr,
 * which always receives the Russian, English and Spanish wording in that order.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.telvenix.R

// Composable lambdas of the parent-phone screens, created once and shared between recompositions.
internal object `ComposableSingletons$ParentPhoneKt` {

    /**
     * The message arrives as a parameter rather than being captured, which keeps this single
     * instance usable for any message. The cast gives back the plain function type that slot
     * parameters expect.
     */
    internal val `lambda$217232767`: @Composable (String) -> Unit = composableLambdaInstance(
        217232767,
        false,
        @Composable { message: String ->
            Muted(message)
        }
    ) as @Composable (String) -> Unit

    /**
     * This shows the same label as the lambda keyed -1056422182, but the two are separate
     * instances, so rewording one leaves the other unchanged.
     */
    internal val `lambda$24016974`: @Composable () -> Unit = composableLambdaInstance(
        24016974,
        false,
        @Composable {
            Text(
                text = com.telvenix.logic.tr("Имя ребёнка", "Child's name", "Nombre del hijo")
            )
        }
    ) as @Composable () -> Unit

    internal val `lambda$-1056422182`: @Composable () -> Unit = composableLambdaInstance(
        -1056422182,
        false,
        @Composable {
            Text(
                text = com.telvenix.logic.tr("Имя ребёнка", "Child's name", "Nombre del hijo")
            )
        }
    ) as @Composable () -> Unit

    /**
     * Only the text varies per call. The 32 and Ind.ink are passed to IndDisplay by position, and
     * maxLines = 3 by name.
     */
    internal val `lambda$119204059`: @Composable (String) -> Unit = composableLambdaInstance(
        119204059,
        false,
        @Composable { text: String ->
            IndDisplay(text, 32, Ind.ink, maxLines = 3)
        }
    ) as @Composable (String) -> Unit

    /**
     * The label lists three profile parts: name, gender and age.
     */
    internal val `lambda$222246217`: @Composable () -> Unit = composableLambdaInstance(
        222246217,
        false,
        @Composable {
            Text(
                text = com.telvenix.logic.tr("Профиль: имя, пол, возраст", "Profile: name, gender, age", "Perfil: nombre, sexo, edad")
            )
        }
    ) as @Composable () -> Unit

    /**
     * This is the title text for a photo that failed to open. The Try another photo hint near the
     * end of this object is a separate lambda.
     */
    internal val `lambda$453450800`: @Composable () -> Unit = composableLambdaInstance(
        453450800,
        false,
        @Composable {
            Text(
                text = com.telvenix.logic.tr("Не получилось открыть фото", "Couldn't open the photo", "No se pudo abrir la foto")
            )
        }
    ) as @Composable () -> Unit

    /**
     * This forwards its argument to NeonNote unchanged, so the caller decides the wording.
     */
    internal val `lambda$751589625`: @Composable (String) -> Unit = composableLambdaInstance(
        751589625,
        false,
        @Composable { msg: String ->
            NeonNote(msg)
        }
    ) as @Composable (String) -> Unit

    /**
     * The RowScope receiver fits the content parameter of a Row-based button. The same caption
     * also exists under key -90110920.
     */
    internal val `lambda$933809164`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        933809164,
        false,
        @Composable fun RowScope.() {
            Text(
                text = com.telvenix.logic.tr("Отключить", "Disconnect", "Desconectar")
            )
        }
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$1474464996`: @Composable () -> Unit = composableLambdaInstance(
        1474464996,
        false,
        @Composable {
            Text(
                text = com.telvenix.logic.tr("Убрать фото", "Remove photo", "Quitar foto")
            )
        }
    ) as @Composable () -> Unit

    /**
     * The BoxScope receiver lets this be a Box body. The demo-mode notice is a single tr call, so
     * all three languages carry the same pointer to Settings.
     */
    internal val `lambda$1699778631`: @Composable BoxScope.() -> Unit = composableLambdaInstance(
        1699778631,
        false,
        @Composable fun BoxScope.() {
            // Padding is 60 horizontally and 46 vertically, both in px units. The text size 30 is
            // passed as is.
            FbText(
                text = com.telvenix.logic.tr("Демо-данные: выдуманные дети, изменения никуда не уходят. Выключить — в «Настройках».", "Demo data: made-up children, changes go nowhere. Turn it off in Settings.", "Datos de demostración: niños ficticios, los cambios no se envían. Desactívalo en Ajustes."),
                sizePx = 30,
                modifier = Modifier.padding(60.px, 46.px)
            )
        }
    ) as @Composable BoxScope.() -> Unit

    /**
     * This placeholder keeps the day, month, year order in every language. Only the letters
     * change; the Spanish form uses AAAA for the year.
     */
    internal val `lambda$1782409559`: @Composable () -> Unit = composableLambdaInstance(
        1782409559,
        false,
        @Composable {
            Text(
                text = com.telvenix.logic.tr("ДД.ММ.ГГГГ", "DD.MM.YYYY", "DD.MM.AAAA")
            )
        }
    ) as @Composable () -> Unit

    /**
     * The size 32 is passed by position and the alignment by name. Every caller gets centered
     * text, whatever string it passes.
     */
    internal val `lambda$1927430461`: @Composable (String) -> Unit = composableLambdaInstance(
        1927430461,
        false,
        @Composable { text: String ->
            FbText(text, 32, align = TextAlign.Center)
        }
    ) as @Composable (String) -> Unit

    /**
     * This warning is for deleting a profile. It says reports and settings leave this phone, while
     * the child's phone keeps running with its last settings.
     */
    internal val `lambda$1978247428`: @Composable () -> Unit = composableLambdaInstance(
        1978247428,
        false,
        @Composable {
            Text(
                text = com.telvenix.logic.tr(
                    "С вашего телефона пропадут отчёты и настройки этого профиля. Minutly на телефоне ребёнка продолжит работать по последним настройкам.",
                    "Reports and settings for this profile will disappear from your phone. Minutly on the child's phone keeps working with the last settings.",
                    "Los informes y ajustes de este perfil desaparecerán de tu teléfono. Minutly en el teléfono del hijo seguirá funcionando con los últimos ajustes."
                )
            )
        }
    ) as @Composable () -> Unit

    /**
     * "OK" is a literal and does not go through tr, so it reads the same in every language.
     */
    internal val `lambda$2031052978`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        2031052978,
        false,
        @Composable fun RowScope.() {
            Text(
                text = "OK"
            )
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * The caption sits in a RowScope body, so it can be the content of a button that lets the user
     * choose the device role again.
     */
    internal val `lambda$14322470`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        14322470,
        false,
        @Composable fun RowScope.() {
            Text(
                text = com.telvenix.logic.tr(
                    "Это не телефон родителя — выбрать заново",
                    "This isn't the parent's phone — choose again",
                    "Este no es el teléfono de los padres: elegir de nuevo"
                )
            )
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * The three Text calls are emitted in order with no layout of their own, so how they stack
     * depends on the container the caller places this in. The step numbers are written inside the
     * strings, so reordering the calls would put the numbers out of sequence.
     */
    internal val `lambda$-2029707737`: @Composable () -> Unit = composableLambdaInstance(
        -2029707737,
        false,
        @Composable {
            Text(
                text = com.telvenix.logic.tr("1. Установить приложение и выбрать «Это телефон ребёнка»",
                "1. Install the app and choose “This is my child's phone”",
                "1. Instala la app y elige «Es el teléfono de mi hijo»")
            )
            Text(
                text = com.telvenix.logic.tr(
                    "2. Задать PIN и выдать разрешения",
                    "2. Set a PIN and grant permissions",
                    "2. Crea un PIN y concede los permisos"
                )
            )
            Text(
                text = com.telvenix.logic.tr(
                    "3. Режим родителя → Настройки → «Подключить к телефону родителя» → ввести код",
                    "3. Parent mode → Settings → “Connect to parent's phone” → enter the code",
                    "3. Modo padres → Ajustes → «Conectar al teléfono de los padres» → introduce el código"
                )
            )
        }
    ) as @Composable () -> Unit

    /**
     * This text explains the result of disconnecting: reports stop, remote changes stop, and
     * reconnecting needs a new code.
     */
    internal val `lambda$-1893004341`: @Composable () -> Unit = composableLambdaInstance(
        -1893004341,
        false,
        @Composable {
            Text(
                text = com.telvenix.logic.tr("Телефон перестанет присылать отчёты, и менять его настройки с вашего телефона будет нельзя. Чтобы подключить его снова, понадобится новый код.",
                "The phone will stop sending reports and you won't be able to change its settings from your phone. To connect it again you'll need a new code.",
                "El teléfono dejará de enviar informes y no podrás cambiar sus ajustes desde tu teléfono. Para volver a conectarlo necesitarás un código nuevo.")
            )
        }
    ) as @Composable () -> Unit

    /**
     * The word optional is part of the label text in all three languages.
     */
    internal val `lambda$-1993265450`: @Composable () -> Unit = composableLambdaInstance(
        -1993265450,
        false,
        @Composable {
            Text(
                text = com.telvenix.logic.tr("Дата рождения (необязательно)", "Date of birth (optional)", "Fecha de nacimiento (opcional)")
            )
        }
    ) as @Composable () -> Unit

    /**
     * This button caption belongs to the demo flow, which stands in for the child entering the
     * pairing code.
     */
    internal val `lambda$-297187102`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -297187102,
        false,
        @Composable fun RowScope.() {
            Text(
                text = com.telvenix.logic.tr("Демо: как будто ребёнок ввёл код", "Demo: pretend the child entered the code", "Demo: como si el hijo hubiera introducido el código")
            )
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * Unlike most lambdas here, this one uses Muted with the named text parameter instead of Text.
     * The notice says sign-in is unavailable in demo mode.
     */
    internal val `lambda$-1669878828`: @Composable () -> Unit = composableLambdaInstance(
        -1669878828,
        false,
        @Composable {
            Muted(
                text = com.telvenix.logic.tr("В демо-режиме вход недоступен.", "Sign-in isn't available in demo mode.", "El inicio de sesión no está disponible en modo demo.")
            )
        }
    ) as @Composable () -> Unit

    /**
     * Cancel appears again under key -1200303609. Each instance is independent.
     */
    internal val `lambda$117761934`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        117761934,
        false,
        @Composable fun RowScope.() {
            Text(
                text = com.telvenix.logic.tr("Отмена", "Cancel", "Cancelar")
            )
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * This shows the lw_star drawable through WorldRowArt. The resource id comes from the app's R
     * class, so renaming the drawable breaks this reference at build time.
     */
    internal val `lambda$-377215689`: @Composable () -> Unit = composableLambdaInstance(
        -377215689,
        false,
        @Composable {
            WorldRowArt(
                res = R.drawable.lw_star
            )
        }
    ) as @Composable () -> Unit

    /**
     * This forwards its argument to WorldNote unchanged.
     */
    internal val `lambda$-1429688981`: @Composable (String) -> Unit = composableLambdaInstance(
        -1429688981,
        false,
        @Composable { text: String ->
            WorldNote(text)
        }
    ) as @Composable (String) -> Unit

    /**
     * This has the same Disconnect caption as the lambda keyed 933809164.
     */
    internal val `lambda$-90110920`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -90110920,
        false,
        @Composable fun RowScope.() {
            Text(
                text = com.telvenix.logic.tr("Отключить", "Disconnect", "Desconectar")
            )
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * This RowScope caption is a button label for deleting a profile.
     */
    internal val `lambda$-1563770107`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1563770107,
        false,
        @Composable fun RowScope.() {
            Text(
                text = com.telvenix.logic.tr("Удалить профиль", "Delete profile", "Eliminar perfil")
            )
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * This is the second Cancel caption. It has its own key, separate from 117761934.
     */
    internal val `lambda$-1200303609`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1200303609,
        false,
        @Composable fun RowScope.() {
            Text(
                text = com.telvenix.logic.tr("Отмена", "Cancel", "Cancelar")
            )
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * The hint suggests another photo and has no parameter, so its wording is fixed apart from the
     * language tr picks.
     */
    internal val `lambda$-249145039`: @Composable () -> Unit = composableLambdaInstance(
        -249145039,
        false,
        @Composable {
            Text(
                text = com.telvenix.logic.tr("Попробуйте другое фото.", "Try another photo.", "Prueba con otra foto.")
            )
        }
    ) as @Composable () -> Unit

}
