/*
 * Holds reusable Compose content lambdas for the child cabinet's buttons, dialog titles and text
 * field slots. Each lambda is built once as a value of the object and runs wherever a screen
 * passes it as a slot. Most take a RowScope receiver, so they can fill a material3 Button-style
 * content row. The few without a receiver fit title, label and placeholder slots. Wording comes
 * from tr, which is handed the Russian, English and Spanish text in that order, and each icon row
 * puts an 8 dp spacer between its icon and its text.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvenix.logic.tr

// Fixed button and dialog contents used by the child cabinet screens.
object ComposableSingletonsChildCabinet {
  /**
   * Uses the same words as parentModeButton but shows text only, so changing the wording in one
   * does not change the other.
   */
  internal val parentModeLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Режим родителя", "Parent mode", "Modo padres"))
    }
  internal val dropLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Бросить", "Drop", "Dejar"))
    }
  /**
   * One of four identical cancel lambdas, along with bidCancelLabel, buyCancelLabel and
   * askTimeCancelLabel. Each is a separate value, so a wording change must be made in all four.
   */
  internal val cancelLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Отмена", "Cancel", "Cancelar"))
    }
  /**
   * Uses literal text rather than tr, so it reads OK whatever language tr would pick.
   */
  internal val okLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = "OK")
    }
  /**
   * Larger than the other icon rows, with a 20 dp icon and 16 sp text instead of an 18 dp icon and
   * the default text size.
   */
  internal val askTimeButton: (@Composable RowScope.() -> Unit) = {
        Icon(imageVector = AppIcons.clock, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(
                text = tr("Попросить время", "Ask for time", "Pedir tiempo"),
                fontSize = 16.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold
            )
    }
  /**
   * Colored with TaskColors.points, while the other labels leave the color to the surrounding
   * content color.
   */
  internal val askMoreTimeLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Попросить ещё времени", "Ask for more time", "Pedir más tiempo"), color = TaskColors.points, fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold)
    }
  internal val toShopLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("В магазин", "To the shop", "A la tienda"), fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold)
    }
  internal val handInLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Сдать", "Hand in", "Entregar"))
    }
  internal val takeJobLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Беру", "I'll do it", "Me lo quedo"))
    }
  internal val myPriceLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Своя цена", "My price", "Mi precio"))
    }
  /**
   * This row and the other icon rows pass a null content description, so accessibility services
   * get their meaning from the text alone.
   */
  internal val avatarButton: (@Composable RowScope.() -> Unit) = {
        Icon(imageVector = AppIcons.user, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = tr("Аватар", "Avatar", "Avatar"))
    }
  internal val appearanceButton: (@Composable RowScope.() -> Unit) = {
        Icon(imageVector = AppIcons.star, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = tr("Оформление", "Appearance", "Apariencia"))
    }
  internal val parentModeButton: (@Composable RowScope.() -> Unit) = {
        Icon(imageVector = AppIcons.lock, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = tr("Режим родителя", "Parent mode", "Modo padres"))
    }
  internal val offerLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Предложить", "Offer", "Proponer"))
    }
  internal val bidCancelLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Отмена", "Cancel", "Cancelar"))
    }
  /**
   * Not a RowScope lambda, so it fits slots outside a button's content row. The Russian matches
   * myPriceLabel, but the English and Spanish say "Your" rather than "My", so the two cannot be
   * merged.
   */
  internal val yourPriceTitle: (@Composable () -> Unit) = {
        Text(text = tr("Своя цена", "Your price", "Tu precio"))
    }
  internal val buyLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Купить", "Buy", "Comprar"))
    }
  internal val buyCancelLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Отмена", "Cancel", "Cancelar"))
    }
  internal val askLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Попросить", "Ask", "Pedir"))
    }
  internal val askTimeCancelLabel: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Отмена", "Cancel", "Cancelar"))
    }
  /**
   * This and the next two take no RowScope, unlike askMoreTimeLabel, which carries the same words as button
   * content.
   */
  internal val askMoreTimeTitle: (@Composable () -> Unit) = {
        Text(text = tr("Попросить ещё времени", "Ask for more time", "Pedir más tiempo"))
    }
  internal val reasonFieldLabel: (@Composable () -> Unit) = {
        Text(text = tr("Зачем? (необязательно)", "Why? (optional)", "¿Para qué? (opcional)"))
    }
  /**
   * Gives a first-person example reason for a hint slot; the lambda only draws this text and sets
   * no field value.
   */
  internal val reasonPlaceholder: (@Composable () -> Unit) = {
        Text(text = tr("Я почти закончил уровень", "I've almost finished the level", "Casi termino el nivel"))
    }
  /**
   * Uses the same lock icon as parentModeButton, but with ExtraBold text.
   */
  internal val lockNowButton: (@Composable RowScope.() -> Unit) = {
        Icon(imageVector = AppIcons.lock, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(
                text = tr("Заблокировать сейчас", "Lock now", "Bloquear ahora"),
                fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold
            )
    }
}
