/*
 * Holds a fixed set of composable lambdas. Most render one piece of UI text, such as button
 * labels, dialog titles and messages, and field labels; the rest are an avatar and two sign
 * labels. Each val is built once, when the object is first used, so a caller gets the same lambda
 * instance on every recomposition. Localized text goes through tr with three variants, the English
 * one second and the Spanish one third; among the text lambdas, only okLabel, minusLabel and
 * plusLabel skip tr. Lambdas with a RowScope receiver fit button content slots, and the others fit
 * receiverless slots such as a dialog title or a text field label.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvenix.logic.tr

/**
 * The name is in backticks because it contains a dollar sign. Being internal, these vals are
 * reachable only from the same module, and nothing in the object holds state.
 */
internal object `ComposableSingletons$ParentScreenKt` {

    internal val exitLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u0412\u044b\u0439\u0442\u0438", "Exit", "Salir"))
    }

    /**
     * This label belongs with the question in releaseProtectionTitle and the warning in
     * releaseProtectionText. Wording changes should keep all three consistent.
     */
    internal val releaseProtectionLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u0421\u043d\u044f\u0442\u044c \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u0443\u044e \u0437\u0430\u0449\u0438\u0442\u0443",
                "Turn off maximum protection", "Quitar la protecci\u00f3n m\u00e1xima"))
    }

    /**
     * Shorter form of the releaseProtectionLabel text, keeping the same verb in each variant.
     */
    internal val releaseLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u0421\u043d\u044f\u0442\u044c", "Turn off", "Quitar"))
    }

    /**
     * Renders the same three strings as disconnectCancelLabel, but the two are separate instances,
     * so editing one leaves the other unchanged.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u041e\u0442\u043c\u0435\u043d\u0430", "Cancel", "Cancelar"))
    }

    /**
     * Question form of the releaseProtectionLabel text; the Spanish variant needs both the opening
     * and the closing question mark.
     */
    internal val releaseProtectionTitle: @Composable () -> Unit = {
        Text(tr("\u0421\u043d\u044f\u0442\u044c \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u0443\u044e \u0437\u0430\u0449\u0438\u0442\u0443?",
                "Turn off maximum protection?", "\u00bfQuitar la protecci\u00f3n m\u00e1xima?"))
    }

    /**
     * Longer message for a receiverless slot. Text wraps by default, so two sentences here spread
     * over several lines rather than being cut off.
     */
    internal val releaseProtectionText: @Composable () -> Unit = {
        Text(tr("\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u043c\u043e\u0436\u043d\u043e \u0431\u0443\u0434\u0435\u0442 \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u0438 \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c. \u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0437\u0430\u0449\u0438\u0442\u0443 \u0441\u043d\u043e\u0432\u0430 \u043c\u043e\u0436\u043d\u043e \u0442\u043e\u043b\u044c\u043a\u043e \u0441 \u043a\u043e\u043c\u043f\u044c\u044e\u0442\u0435\u0440\u0430.",
                "The app could then be uninstalled and stopped. Protection can only be turned back on from a computer.",
                "La app se podr\u00e1 desinstalar y detener. La protecci\u00f3n solo se puede volver a activar desde un ordenador."))
    }

    /**
     * Unlike grantLabel, this label is styled to look secondary. Both the color and the type style
     * are read at composition time, from LocalAppColors and the Material theme that the caller's
     * tree provides. If no LocalAppColors value is provided above the call site, its default value
     * is used.
     */
    internal val revokeLabel: @Composable RowScope.() -> Unit = {
        Text(
            tr("\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c", "Revoke", "Revocar"),
            color = LocalAppColors.current.muted,
            style = MaterialTheme.typography.labelMedium
        )
    }

    /**
     * Plain Text with theme defaults, so it looks more prominent than the muted revokeLabel.
     */
    internal val grantLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u0412\u044b\u0434\u0430\u0442\u044c", "Grant", "Conceder"))
    }

    /**
     * The English and Spanish text is identical to revokeWarningText. This one is shown through
     * IndModalNote and that one through plain Text, so both must be edited together.
     */
    internal val revokeWarningNote: @Composable () -> Unit = {
        IndModalNote(tr("\u0411\u0435\u0437 \u044d\u0442\u043e\u0433\u043e \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f \u043a\u043e\u043d\u0442\u0440\u043e\u043b\u044c \u043d\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0435 \u0440\u0435\u0431\u0451\u043d\u043a\u0430 \u043f\u0435\u0440\u0435\u0441\u0442\u0430\u043d\u0435\u0442 \u0440\u0430\u0431\u043e\u0442\u0430\u0442\u044c, \u043f\u043e\u043a\u0430 \u0432\u044b \u043d\u0435 \u0432\u044b\u0434\u0430\u0434\u0438\u0442\u0435 \u0435\u0433\u043e \u0441\u043d\u043e\u0432\u0430.",
                "Without this permission control on the child's phone stops working until you grant it again.",
                "Sin este permiso el control en el tel\u00e9fono del hijo dejar\u00e1 de funcionar hasta que lo vuelvas a conceder."))
    }

    internal val openSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438",
                "Open settings", "Abrir ajustes"))
    }

    /**
     * Same visual weight as the other plain labels; only revokeLabel in this group carries its own
     * color and style.
     */
    internal val keepLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u041e\u0441\u0442\u0430\u0432\u0438\u0442\u044c", "Keep", "Mantener"))
    }

    internal val revokeWarningText: @Composable () -> Unit = {
        Text(tr("\u0411\u0435\u0437 \u044d\u0442\u043e\u0433\u043e \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f \u043a\u043e\u043d\u0442\u0440\u043e\u043b\u044c \u043d\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0435 \u0440\u0435\u0431\u0451\u043d\u043a\u0430 \u043f\u0435\u0440\u0435\u0441\u0442\u0430\u043d\u0435\u0442 \u0440\u0430\u0431\u043e\u0442\u0430\u0442\u044c, \u043f\u043e\u043a\u0430 \u0432\u044b \u043d\u0435 \u0432\u044b\u0434\u0430\u0434\u0438\u0442\u0435 \u0435\u0433\u043e \u0441\u043d\u043e\u0432\u0430.",
                "Without this permission control on the child's phone stops working until you grant it again.",
                "Sin este permiso el control en el tel\u00e9fono del hijo dejar\u00e1 de funcionar hasta que lo vuelvas a conceder."))
    }

    /**
     * Receiverless, so it fits a text field's label slot rather than button content.
     */
    internal val parentPhoneFieldLabel: @Composable () -> Unit = {
        Text(tr("\u0412\u0430\u0448 \u043d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430",
                "Your phone number", "Tu n\u00famero de tel\u00e9fono"))
    }

    /**
     * The product name stays the same in all three variants; only the verb is translated.
     */
    internal val openFamilyLinkLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u041e\u0442\u043a\u0440\u044b\u0442\u044c Family Link", "Open Family Link", "Abrir Family Link"))
    }

    /**
     * "PIN" is left untranslated in every variant.
     */
    internal val changePinLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u0421\u043c\u0435\u043d\u0438\u0442\u044c PIN", "Change PIN", "Cambiar PIN"))
    }

    internal val disconnectLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u041e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u044c", "Disconnect", "Desconectar"))
    }

    internal val disconnectCancelLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u041e\u0442\u043c\u0435\u043d\u0430", "Cancel", "Cancelar"))
    }

    /**
     * Question form used as a title; as in releaseProtectionTitle, the Spanish variant carries the
     * opening question mark.
     */
    internal val disconnectTitle: @Composable () -> Unit = {
        Text(tr("\u0422\u043e\u0447\u043d\u043e \u043e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u043e\u0442 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u0440\u043e\u0434\u0438\u0442\u0435\u043b\u044f?",
                "Disconnect from the parent's phone?", "\u00bfDesconectar del tel\u00e9fono de los padres?"))
    }

    /**
     * This says reconnecting needs a new code. The code entry labels pairCodeFieldLabel and
     * pairCodePlaceholder are the path it refers to.
     */
    internal val disconnectText: @Composable () -> Unit = {
        Text(tr("\u0420\u043e\u0434\u0438\u0442\u0435\u043b\u044c \u043f\u0435\u0440\u0435\u0441\u0442\u0430\u043d\u0435\u0442 \u0432\u0438\u0434\u0435\u0442\u044c \u043e\u0442\u0447\u0451\u0442\u044b \u0438 \u043d\u0435 \u0441\u043c\u043e\u0436\u0435\u0442 \u043c\u0435\u043d\u044f\u0442\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0441\u043e \u0441\u0432\u043e\u0435\u0433\u043e \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430. \u0427\u0442\u043e\u0431\u044b \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0441\u043d\u043e\u0432\u0430, \u043d\u0443\u0436\u0435\u043d \u043d\u043e\u0432\u044b\u0439 \u043a\u043e\u0434.",
                "The parent will stop seeing reports and won't be able to change settings from their phone. A new code is needed to connect again.",
                "Los padres dejar\u00e1n de ver los informes y no podr\u00e1n cambiar los ajustes desde su tel\u00e9fono. Para volver a conectar hace falta un c\u00f3digo nuevo."))
    }

    /**
     * Longer label than disconnectLabel, naming what is disconnected; the two are independent
     * values.
     */
    internal val disconnectFromParentLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u041e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u043e\u0442 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u0440\u043e\u0434\u0438\u0442\u0435\u043b\u044f",
                "Disconnect from parent's phone", "Desconectar del tel\u00e9fono de los padres"))
    }

    /**
     * Counterpart of disconnectFromParentLabel; the same wording for the parent's phone is
     * repeated in each variant.
     */
    internal val connectToParentLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u043a \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0443 \u0440\u043e\u0434\u0438\u0442\u0435\u043b\u044f",
                "Connect to parent's phone", "Conectar al tel\u00e9fono de los padres"))
    }

    /**
     * Button label text only; nothing here changes any role.
     */
    internal val changeRoleLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u0421\u043c\u0435\u043d\u0438\u0442\u044c \u0440\u043e\u043b\u044c \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430",
                "Change this phone's role", "Cambiar el rol del tel\u00e9fono"))
    }

    /**
     * sheetCloseLabel, spareCloseLabel and appearanceCloseLabel render identical strings as three
     * separate instances, so a wording change has to be made in each one.
     */
    internal val sheetCloseLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u0417\u0430\u043a\u0440\u044b\u0442\u044c", "Close", "Cerrar"))
    }

    /**
     * Receiverless field label that pairs with pairCodePlaceholder, which gives the expected
     * format.
     */
    internal val pairCodeFieldLabel: @Composable () -> Unit = {
        Text(tr("\u041a\u043e\u0434 \u0441 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u0440\u043e\u0434\u0438\u0442\u0435\u043b\u044f",
                "Code from the parent's phone", "C\u00f3digo del tel\u00e9fono de los padres"))
    }

    /**
     * States the expected length as text only; nothing here checks how many digits are typed.
     */
    internal val pairCodePlaceholder: @Composable () -> Unit = {
        Text(tr("6 \u0446\u0438\u0444\u0440", "6 digits", "6 d\u00edgitos"))
    }

    internal val spareCloseLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u0417\u0430\u043a\u0440\u044b\u0442\u044c", "Close", "Cerrar"))
    }

    /**
     * Receiverless title; its close button is appearanceCloseLabel.
     */
    internal val appearanceTitle: @Composable () -> Unit = {
        Text(tr("\u041e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0435", "Appearance", "Apariencia"))
    }

    internal val appearanceCloseLabel: @Composable RowScope.() -> Unit = {
        Text(tr("\u0417\u0430\u043a\u0440\u044b\u0442\u044c", "Close", "Cerrar"))
    }

    /**
     * Overrides the theme's text color with PremiumColor and sets ExtraBold weight, so this label
     * stands out from the plain labels whatever theme is active.
     */
    internal val getPremiumLabel: @Composable RowScope.() -> Unit = {
        Text(
            tr("\u041e\u0442\u043a\u0440\u044b\u0442\u044c Premium", "Get Premium", "Obtener Premium"),
            color = PremiumColor,
            fontWeight = FontWeight.ExtraBold
        )
    }

    /**
     * Literal text that bypasses tr, so it reads the same in every language.
     */
    internal val okLabel: @Composable RowScope.() -> Unit = {
        Text("OK")
    }

    /**
     * Fixed arguments with no tr call; every caller of this lambda gets the same avatar at 36.dp.
     */
    internal val defaultAvatar: @Composable () -> Unit = {
        CartoonAvatar("f0", 36.dp)
    }

    /**
     * Receiverless, unlike the RowScope labels, so it fits a label slot rather than button
     * content; minutesLabel is built the same way.
     */
    internal val hoursLabel: @Composable () -> Unit = {
        Text(tr("\u0427\u0430\u0441\u044b", "Hours", "Horas"))
    }

    internal val minutesLabel: @Composable () -> Unit = {
        Text(tr("\u041c\u0438\u043d\u0443\u0442\u044b", "Minutes", "Minutos"))
    }

    /**
     * Not localized. This sign is written as a Unicode escape while plusLabel uses a plain "+", so
     * the two button faces can differ in glyph width.
     */
    internal val minusLabel: @Composable RowScope.() -> Unit = {
        Text("\u2212")
    }

    /**
     * Literal sign that bypasses tr, matching minusLabel.
     */
    internal val plusLabel: @Composable RowScope.() -> Unit = {
        Text("+")
    }
}
