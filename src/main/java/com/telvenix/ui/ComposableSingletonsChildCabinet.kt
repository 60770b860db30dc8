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
   * Each value lives in this object, so one lambda instance is built once and shared by every
   * screen that uses it. Each tr call gets the same label in three languages; keep all three in
   * step when editing.
   */
  internal val lambda1: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Режим родителя", "Parent mode", "Modo padres"))
    }
  internal val lambda2: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Бросить", "Drop", "Dejar"))
    }
  internal val lambda3: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Отмена", "Cancel", "Cancelar"))
    }
  /**
   * Shown as is in every language, with no tr call.
   */
  internal val lambda4: (@Composable RowScope.() -> Unit) = {
        Text(text = "OK")
    }
  /**
   * The 20.dp icon is larger than the 18.dp icons below, sized to go with the 16.sp text here. A
   * null contentDescription leaves the icon decorative, so the Text beside it carries the meaning.
   */
  internal val lambda5: (@Composable RowScope.() -> Unit) = {
        Icon(imageVector = AppIcons.clock, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(
                text = tr("Попросить время", "Ask for time", "Pedir tiempo"),
                fontSize = 16.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold
            )
    }
  internal val lambda6: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Попросить ещё времени", "Ask for more time", "Pedir más tiempo"), color = TaskColors.points, fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold)
    }
  internal val lambda7: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("В магазин", "To the shop", "A la tienda"), fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold)
    }
  internal val lambda8: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Сдать", "Hand in", "Entregar"))
    }
  internal val lambda9: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Беру", "I'll do it", "Me lo quedo"))
    }
  internal val lambda10: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Своя цена", "My price", "Mi precio"))
    }
  internal val lambda11: (@Composable RowScope.() -> Unit) = {
        Icon(imageVector = AppIcons.user, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = tr("Аватар", "Avatar", "Avatar"))
    }
  internal val lambda12: (@Composable RowScope.() -> Unit) = {
        Icon(imageVector = AppIcons.star, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = tr("Оформление", "Appearance", "Apariencia"))
    }
  internal val lambda13: (@Composable RowScope.() -> Unit) = {
        Icon(imageVector = AppIcons.lock, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = tr("Режим родителя", "Parent mode", "Modo padres"))
    }
  internal val lambda14: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Предложить", "Offer", "Proponer"))
    }
  internal val lambda15: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Отмена", "Cancel", "Cancelar"))
    }
  /**
   * Not a RowScope lambda, so it fits slots outside a button's content row. The Russian matches
   * lambda10, but the English and Spanish say "Your" rather than "My", so the two cannot be
   * merged.
   */
  internal val lambda16: (@Composable () -> Unit) = {
        Text(text = tr("Своя цена", "Your price", "Tu precio"))
    }
  internal val lambda17: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Купить", "Buy", "Comprar"))
    }
  internal val lambda18: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Отмена", "Cancel", "Cancelar"))
    }
  internal val lambda19: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Попросить", "Ask", "Pedir"))
    }
  internal val lambda20: (@Composable RowScope.() -> Unit) = {
        Text(text = tr("Отмена", "Cancel", "Cancelar"))
    }
  /**
   * This and the next two take no RowScope, unlike lambda6, which carries the same words as button
   * content.
   */
  internal val lambda21: (@Composable () -> Unit) = {
        Text(text = tr("Попросить ещё времени", "Ask for more time", "Pedir más tiempo"))
    }
  internal val lambda22: (@Composable () -> Unit) = {
        Text(text = tr("Зачем? (необязательно)", "Why? (optional)", "¿Para qué? (opcional)"))
    }
  internal val lambda23: (@Composable () -> Unit) = {
        Text(text = tr("Я почти закончил уровень", "I've almost finished the level", "Casi termino el nivel"))
    }
  internal val lambda24: (@Composable RowScope.() -> Unit) = {
        Icon(imageVector = AppIcons.lock, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(
                text = tr("Заблокировать сейчас", "Lock now", "Bloquear ahora"),
                fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold
            )
    }
}
