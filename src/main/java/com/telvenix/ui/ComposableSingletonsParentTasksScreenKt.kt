/*
 * Holds the parent tasks screen's fixed labels and texts, each wrapped once as a composable lambda
 * in a single object so callers reuse one instance instead of building a new lambda on every
 * composition. Each entry passes an integer key and `false` to `composableLambdaInstance`, wraps a
 * body that captures no outside values, and casts the result to the slot type it fills. Entries
 * typed `RowScope.() -> Unit` match Material3 button content. Entries typed `() -> Unit` suit
 * plain composable slots such as titles, dialog bodies or field labels.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.font.FontWeight
import com.telvenix.logic.tr

// Shared, capture-free composable contents (button labels and texts) of the parent tasks screen.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$ParentTasksScreenKt` {
    /**
     * The first argument is the key the Compose runtime uses to identify this lambda. `false`
     * marks it as untracked, which fits because the body reads no captured state. `tr` is called
     * inside the body, so the label is whatever `tr` returns each time the lambda runs, not a
     * value fixed when the object is created.
     */
    internal val `lambda$1721741996`: @Composable RowScope.() -> Unit = composableLambdaInstance(1721741996, false, @Composable { _: RowScope ->
        Text(tr(ru = "Открыть «Задания и баллы»", en = "Open “Tasks and points”", es = "Abrir «Tareas y puntos»"))
    }) as @Composable RowScope.() -> Unit
    /**
     * The `RowScope` receiver is taken as `_` and ignored. The text only needs to be a valid
     * button content slot; it does not use row-specific modifiers.
     */
    internal val `lambda$-359679969`: @Composable RowScope.() -> Unit = composableLambdaInstance(-359679969, false, @Composable { _: RowScope ->
        Text(tr(ru = "+ Задание", en = "+ Task", es = "+ Tarea"))
    }) as @Composable RowScope.() -> Unit
    internal val `lambda$-1011669496`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1011669496, false, @Composable { _: RowScope ->
        Text(tr(ru = "+ Подработка", en = "+ Extra job", es = "+ Trabajo"))
    }) as @Composable RowScope.() -> Unit
    internal val `lambda$-1842087726`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1842087726, false, @Composable { _: RowScope ->
        Text(tr(ru = "Отменить покупку", en = "Cancel purchase", es = "Cancelar compra"))
    }) as @Composable RowScope.() -> Unit
    /**
     * "Keep" pairs with the cancel-purchase label above as the choice that leaves the purchase in
     * place.
     */
    internal val `lambda$-1140153133`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1140153133, false, @Composable { _: RowScope ->
        Text(tr(ru = "Оставить", en = "Keep", es = "Mantener"))
    }) as @Composable RowScope.() -> Unit
    internal val `lambda$1802609593`: @Composable RowScope.() -> Unit = composableLambdaInstance(1802609593, false, @Composable { _: RowScope ->
        Text(tr(ru = "Закрыть", en = "Close", es = "Cerrar"))
    }) as @Composable RowScope.() -> Unit
    /**
     * "OK" goes straight to `Text` without `tr`, so it reads the same in every language.
     */
    internal val `lambda$-636213719`: @Composable RowScope.() -> Unit = composableLambdaInstance(-636213719, false, @Composable { _: RowScope ->
        Text("OK")
    }) as @Composable RowScope.() -> Unit
    /**
     * This "Send back" label reappears later under another key. Each entry is a separate instance,
     * so changing one text does not change the other.
     */
    internal val `lambda$1612612131`: @Composable RowScope.() -> Unit = composableLambdaInstance(1612612131, false, @Composable { _: RowScope ->
        Text(tr(ru = "Вернуть", en = "Send back", es = "Devolver"))
    }) as @Composable RowScope.() -> Unit
    /**
     * Only this label sets a weight. `ExtraBold` makes approval stand out from the plain "Send
     * back" beside it.
     */
    internal val `lambda$-1670335131`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1670335131, false, @Composable { _: RowScope ->
        Text(
            text = tr(ru = "Одобрить", en = "Approve", es = "Aprobar"),
            fontWeight = FontWeight.ExtraBold
        )
    }) as @Composable RowScope.() -> Unit
    /**
     * This has no `RowScope` receiver, so it can only fill a plain composable slot, not button
     * content.
     */
    internal val `lambda$542437169`: @Composable () -> Unit = composableLambdaInstance(542437169, false, @Composable {
        Text(tr(ru = "Название", en = "Title", es = "Nombre"))
    }) as @Composable () -> Unit
    internal val `lambda$1560055734`: @Composable RowScope.() -> Unit = composableLambdaInstance(1560055734, false, @Composable { _: RowScope ->
        Text(tr(ru = "Удалить задание", en = "Delete task", es = "Eliminar tarea"))
    }) as @Composable RowScope.() -> Unit
    internal val `lambda$420461709`: @Composable RowScope.() -> Unit = composableLambdaInstance(420461709, false, @Composable { _: RowScope ->
        Text(tr(ru = "Удалить", en = "Delete", es = "Eliminar"))
    }) as @Composable RowScope.() -> Unit
    /**
     * Several entries below show the same "Cancel" text. Each has its own key and instance, and
     * all of them must be edited to change that text everywhere.
     */
    internal val `lambda$-1980171701`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1980171701, false, @Composable { _: RowScope ->
        Text(tr(ru = "Отмена", en = "Cancel", es = "Cancelar"))
    }) as @Composable RowScope.() -> Unit
    /**
     * A longer explanatory text, typed as plain content so it can serve as a dialog body. It says
     * what deleting keeps and what it drops.
     */
    internal val `lambda$69812270`: @Composable () -> Unit = composableLambdaInstance(69812270, false, @Composable {
        Text(
            text = tr(
                ru = "Несданное снимется без штрафа, история и баллы останутся.",
                en = "What's not handed in is removed without penalty; history and points stay.",
                es = "Lo no entregado se quita sin multa; el historial y los puntos se quedan."
            )
        )
    }) as @Composable () -> Unit
    internal val `lambda$-1789241014`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1789241014, false, @Composable { _: RowScope ->
        Text(tr(ru = "+ Добавить награду", en = "+ Add a reward", es = "+ Añadir premio"))
    }) as @Composable RowScope.() -> Unit
    internal val `lambda$-1355257976`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1355257976, false, @Composable { _: RowScope ->
        Text(tr(ru = "История покупок и статистика", en = "Purchase history and stats", es = "Historial de compras y estadísticas"))
    }) as @Composable RowScope.() -> Unit
    /**
     * "Remove from shop" and the shorter "Remove" that follows form a pair, with "Cancel" as the
     * way out.
     */
    internal val `lambda$-1747665222`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1747665222, false, @Composable { _: RowScope ->
        Text(tr(ru = "Убрать из магазина", en = "Remove from shop", es = "Quitar de la tienda"))
    }) as @Composable RowScope.() -> Unit
    internal val `lambda$-369568834`: @Composable RowScope.() -> Unit = composableLambdaInstance(-369568834, false, @Composable { _: RowScope ->
        Text(tr(ru = "Убрать", en = "Remove", es = "Quitar"))
    }) as @Composable RowScope.() -> Unit
    internal val `lambda$-31281284`: @Composable RowScope.() -> Unit = composableLambdaInstance(-31281284, false, @Composable { _: RowScope ->
        Text(tr(ru = "Отмена", en = "Cancel", es = "Cancelar"))
    }) as @Composable RowScope.() -> Unit
    /**
     * Suggests pausing as the alternative to removal. Like the other texts, it is only wording and
     * triggers no action itself.
     */
    internal val `lambda$721193055`: @Composable () -> Unit = composableLambdaInstance(721193055, false, @Composable {
        Text(
            text = tr(
                ru = "Можно вместо этого поставить на паузу — тогда правила и история сохранятся.",
                en = "You can pause it instead — rules and history stay.",
                es = "Puedes pausarlo en su lugar: se guardan reglas e historial."
            )
        )
    }) as @Composable () -> Unit
    internal val `lambda$-590056588`: @Composable RowScope.() -> Unit = composableLambdaInstance(-590056588, false, @Composable { _: RowScope ->
        Text(tr(ru = "Отменить", en = "Cancel", es = "Cancelar"))
    }) as @Composable RowScope.() -> Unit
    internal val `lambda$1736871130`: @Composable RowScope.() -> Unit = composableLambdaInstance(1736871130, false, @Composable { _: RowScope ->
        Text(tr(ru = "Отмена", en = "Cancel", es = "Cancelar"))
    }) as @Composable RowScope.() -> Unit
    /**
     * In the manual points flow, "Take" removes points and "Give" adds them. The same "Take" text
     * appears again later under a different key.
     */
    internal val `lambda$172465243`: @Composable RowScope.() -> Unit = composableLambdaInstance(172465243, false, @Composable { _: RowScope ->
        Text(tr(ru = "Списать", en = "Take", es = "Quitar"))
    }) as @Composable RowScope.() -> Unit
    internal val `lambda$-1734895278`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1734895278, false, @Composable { _: RowScope ->
        Text(tr(ru = "Начислить", en = "Give", es = "Dar"))
    }) as @Composable RowScope.() -> Unit
    internal val `lambda$-768743497`: @Composable RowScope.() -> Unit = composableLambdaInstance(-768743497, false, @Composable { _: RowScope ->
        Text(tr(ru = "Отмена", en = "Cancel", es = "Cancelar"))
    }) as @Composable RowScope.() -> Unit
    internal val `lambda$2047213541`: @Composable RowScope.() -> Unit = composableLambdaInstance(2047213541, false, @Composable { _: RowScope ->
        Text(tr(ru = "Отмена", en = "Cancel", es = "Cancelar"))
    }) as @Composable RowScope.() -> Unit
    internal val `lambda$1891892042`: @Composable RowScope.() -> Unit = composableLambdaInstance(1891892042, false, @Composable { _: RowScope ->
        Text(tr(ru = "Списать", en = "Take", es = "Quitar"))
    }) as @Composable RowScope.() -> Unit
    /**
     * A heading for adjusting points by hand, typed without a receiver so it can act as a title
     * slot.
     */
    internal val `lambda$-1451346974`: @Composable () -> Unit = composableLambdaInstance(-1451346974, false, @Composable {
        Text(
            text = tr(
                ru = "Баллы вручную",
                en = "Points by hand",
                es = "Puntos a mano"
            )
        )
    }) as @Composable () -> Unit
    /**
     * The label for an optional reason field. The text itself marks the field as optional; nothing
     * here enforces that.
     */
    internal val `lambda$1393903319`: @Composable () -> Unit = composableLambdaInstance(1393903319, false, @Composable {
        Text(
            tr(
                ru = "За что (необязательно)",
                en = "What for (optional)",
                es = "Por qué (opcional)"
            )
        )
    }) as @Composable () -> Unit
    /**
     * A second "Send back" label, this one paired with the "Cancel" below and the feedback field
     * label at the end.
     */
    internal val `lambda$1926543296`: @Composable RowScope.() -> Unit = composableLambdaInstance(1926543296, false, @Composable { _: RowScope ->
        Text(tr(ru = "Вернуть", en = "Send back", es = "Devolver"))
    }) as @Composable RowScope.() -> Unit
    internal val `lambda$23083201`: @Composable RowScope.() -> Unit = composableLambdaInstance(23083201, false, @Composable { _: RowScope ->
        Text(tr(ru = "Отмена", en = "Cancel", es = "Cancelar"))
    }) as @Composable RowScope.() -> Unit
    /**
     * The label for the text a parent writes when sending a task back, and it warns that the child
     * will see it.
     */
    internal val `lambda$-1227477199`: @Composable () -> Unit = composableLambdaInstance(-1227477199, false, @Composable {
        Text(tr(
            ru = "Что не так (увидит ребёнок)",
            en = "What's wrong (your child sees it)",
            es = "Qué falla (lo verá tu hijo)") )
    }) as @Composable () -> Unit
}
