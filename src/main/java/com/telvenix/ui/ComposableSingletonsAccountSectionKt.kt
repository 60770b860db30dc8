/*
 * Holds fixed text blocks for the account section: button labels, dialog titles and dialog bodies.
 * Each one is built once, when the object is first initialised, and is then kept for reuse. Both
 * private helpers pass the given integer key and the block to composableLambdaInstance. They cast
 * the result back to one of two types: a RowScope receiver lambda for button content, or a plain
 * lambda for titles and messages. No state is shared or changed; the values differ only in the
 * Russian, English and Spanish wording handed to tr.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.telvenix.logic.tr

/** Singleton composable lambdas shared by the account section. */
internal object `ComposableSingletons$AccountSectionKt` {
  // Wraps a button-content block in a keyed, untracked composable lambda.
  @Suppress("UNCHECKED_CAST")
  private fun rowLambda(key: Int, block: @Composable RowScope.() -> Unit): @Composable RowScope.() -> Unit =
      composableLambdaInstance(key, false, block) as @Composable RowScope.() -> Unit

  // Wraps a plain content block in a keyed, untracked composable lambda.
  @Suppress("UNCHECKED_CAST")
  private fun contentLambda(key: Int, block: @Composable () -> Unit): @Composable () -> Unit =
      composableLambdaInstance(key, false, block) as @Composable () -> Unit

  /**
   * The RowScope receiver means this block is meant for a Row-based slot such as button content.
   * The key -842875632 is the same number that appears in the name, and every other value follows
   * that rule too.
   */
  internal val `lambda$-842875632`: @Composable RowScope.() -> Unit =
      rowLambda(-842875632) {
          Text(
              text = tr(ru = "Выйти на этом телефоне", en = "Sign out on this phone", es = "Cerrar sesión en este teléfono"),
          )
      }

  /**
   * "Switch" and "Stay" form a pair of choices, and 39 is the message that goes with them.
   */
  internal val `lambda$-2016549141`: @Composable RowScope.() -> Unit =
      rowLambda(-2016549141) {
          Text(text = tr(ru = "Перейти", en = "Switch", es = "Cambiar"),)
      }

  internal val `lambda$-122215255`: @Composable RowScope.() -> Unit =
      rowLambda(-122215255) {
          Text(text = tr(ru = "Остаться", en = "Stay", es = "Quedarme"),)
      }

  /**
   * This one uses contentLambda instead of rowLambda because it holds a sentence, not a button
   * label, so it has no RowScope receiver.
   */
  internal val `lambda$980601773`: @Composable () -> Unit =
      contentLambda(980601773) {
          Text(
              text = tr(
                  ru = "Этот аккаунт уже с семьёй",
                  en = "This account already has a family",
                  es = "Esta cuenta ya tiene una familia",
              ),
          )
      }

  /**
   * Here "Sign out" is the confirm label, not the full "Sign out on this phone" wording that 22
   * uses.
   */
  internal val `lambda$-1386950323`: @Composable RowScope.() -> Unit =
      rowLambda(-1386950323) {
          Text(text = tr(ru = "Выйти", en = "Sign out", es = "Cerrar sesión"),)
      }

  internal val `lambda$1260654031`: @Composable RowScope.() -> Unit =
      rowLambda(1260654031) {
          // The same three strings appear again at 102. They still live in separate instances
          // under different keys (1260654031 and -479999563), so editing one label leaves the
          // other unchanged.
          Text(text = tr(ru = "Отмена", en = "Cancel", es = "Cancelar"),)
      }

  /**
   * A question used as a title, paired in wording with the body at 71.
   */
  internal val `lambda$-517692853`: @Composable () -> Unit =
      contentLambda(-517692853) {
          Text(
              text = tr(
                  ru = "Выйти на этом телефоне?",
                  en = "Sign out on this phone?",
                  es = "¿Cerrar sesión en este teléfono?",
              ),
          )
      }

  /**
   * The body says the family stays in the account after sign-out. Any change to sign-out behaviour
   * should keep this text accurate in all three languages.
   */
  internal val `lambda$-1341374324`: @Composable () -> Unit =
      contentLambda(-1341374324) {
          Text(
              text = tr(
                  ru = "Семья останется в аккаунте — вернуть её можно, снова войдя через Google. Пока вы не вошли, этот телефон её не видит.",
                  en = "The family stays in the account — sign in with Google again to get it back. Until then this phone won't see it.",
                  es = "La familia sigue en la cuenta: vuelve a iniciar sesión con Google para recuperarla. Hasta entonces este teléfono no la verá.",
              ),
          )
      }

  /**
   * A button label only; whatever opens the policy is handled wherever this lambda is used.
   */
  internal val `lambda$-1626220806`: @Composable RowScope.() -> Unit =
      rowLambda(-1626220806) {
          Text(
              text = tr(ru = "Политика конфиденциальности", en = "Privacy policy", es = "Política de privacidad"),
          )
      }

  /**
   * A destructive-action label, worded to match the title at 105 and the body at 116.
   */
  internal val `lambda$-1291378062`: @Composable RowScope.() -> Unit =
      rowLambda(-1291378062) {
          Text(
              text = tr(
                  ru = "Удалить семью и все данные",
                  en = "Delete family and all data",
                  es = "Eliminar la familia y todos los datos",
              ),
          )
      }

  internal val `lambda$-479999563`: @Composable RowScope.() -> Unit =
      rowLambda(-479999563) {
          Text(text = tr(ru = "Отмена", en = "Cancel", es = "Cancelar"),)
      }

  internal val `lambda$-1073486287`: @Composable () -> Unit =
      contentLambda(-1073486287) {
          Text(
              text = tr(
                  ru = "Удалить семью и все данные?",
                  en = "Delete the family and all data?",
                  es = "¿Eliminar la familia y todos los datos?",
              ),
          )
      }

  /**
   * The longest message lists what is removed from the server and says that Google Play
   * subscriptions have to be cancelled in Google Play itself. All three translations must keep the
   * same list.
   */
  internal val `lambda$856744562`: @Composable () -> Unit =
      contentLambda(856744562) {
          Text(
              text = tr(
                  ru = "С сервера удалятся все дети, их отчёты, задания, баллы и фото, вход через Google и запись о Premium. Телефоны детей отключатся от вас, но продолжат работать по последним настройкам. Вернуть нельзя. Подписку Google Play отмените в Google Play.",
                  en = "All children, their reports, tasks, points and photos, Google sign-in and the Premium record are removed from the server. Children's phones disconnect from you but keep working with their last settings. This can't be undone. Cancel the Google Play subscription in Google Play.",
                  es = "Se eliminarán del servidor todos los hijos, sus informes, tareas, puntos y fotos, el inicio de sesión con Google y el registro de Premium. Los teléfonos de los hijos se desconectarán, pero seguirán funcionando con los últimos ajustes. No se puede deshacer. Cancela la suscripción en Google Play.",
              ),
          )
      }
}
