package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.telvenix.R
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyEvent
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.ServerFamily

@Composable
fun IndustrialFamilyBody(
    repo: FamilyRepository,
    children: List<ChildState>,
    loaded: Boolean,
    problem: String?,
    alarms: List<FamilyEvent>,
    premium: Boolean,
    onOpen: (String) -> Unit,
    onAdd: () -> Unit,
    onEvents: () -> Unit,
    onSettings: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(Ind.ivory)) {
        // Weight 1f gives the scrolling part only the height left after the dock row and footer,
        // so those two stay pinned at the bottom and the list scrolls between them.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(
                horizontal = 26.ip
            )
        ) {
            IndFamilyHeader(repo.isDemo)
            if (repo.isDemo) IndText(
                tr(
                    "Демо-данные: вымышленные дети, изменения никуда не уходят. Выключить — в «Настройках».",
                    "Demo data: made-up children, changes go nowhere. Turn it off in Settings.",
                    "Datos de demostración: niños ficticios, los cambios no se envían. Desactívalo en Ajustes."
                ), size = 24, color = Ind.muted, modifier = Modifier.padding(bottom = 14.ip)
            )
            // A load problem does not hide the list: the children below are whatever the
            // repository last had, and this line says so.
            if (problem != null) IndText(
                tr(
                    "$problem — показываю последнее, что знаю",
                    "$problem — showing the latest data I have",
                    "$problem — muestro los últimos datos que tengo"
                ),
                26,
                Ind.danger,
                Modifier.padding(bottom = 14.ip),
                weight = FontWeight.Bold
            )
            // Alarms of children not in the list get their own stripe; the rest go on the child cards.
            alarms.filter { a -> children.none { it.id == a.childId } }.forEach { a ->
                IndAlarmStripe(
                    a.text,
                    Modifier.padding(bottom = 14.ip)
                ) { onOpen(a.childId) }
            }
            // Cards are numbered from 1. Each card gets only the alarms whose childId matches it,
            // so every alarm appears exactly once, either here or in a stripe above.
            children.forEachIndexed { i, c ->
                val pending = alarms.filter { it.childId == c.id }
                IndChildCard(repo, c, i + 1, pending, onOpen)
                Spacer(Modifier.height(14.ip))
            }
            // The loading text appears only while nothing has loaded and there is no problem. Once
            // a problem is reported, the problem line stands in for it.
            if (!loaded && problem == null) IndText(
                tr("Загрузка…", "Loading…", "Cargando…"), 28, Ind.muted
            )
            // The empty-state hint waits for loaded, so "add a child" is never shown during the
            // first fetch.
            if (loaded && children.isEmpty()) {
                IndText(
                    tr(
                        "Добавьте ребёнка — появится код, который нужно ввести на его телефоне.",
                        "Add a child — you'll get a code to enter on their phone.",
                        "Añade un hijo: aparecerá un código para introducir en su teléfono."
                    ), size = 30, color = Ind.ink, modifier = Modifier.padding(vertical = 14.ip)
                )
                // The safe cast yields null for any repository that is not a ServerFamily, and ==
                // true turns that null into false. The sign-in offer therefore appears only for a
                // ServerFamily whose accounts list is currently empty.
                if ((repo as? ServerFamily)?.accounts?.collectAsState()?.value?.isEmpty() == true) {
                    IndText(
                        tr(
                            "Уже пользовались приложением на другом телефоне? Войдите — семья вернётся.",
                            "Used the app on another phone? Sign in and your family comes back.",
                            "¿Ya usaste la app en otro teléfono? Inicia sesión y tu familia volverá."
                        ), size = 26, color = Ind.muted
                    )
                    // This cast cannot fail, because the condition above is true only when repo is
                    // a ServerFamily.
                    AccountSection(repo as ServerFamily)
                }
            }
            // The first child never needs premium. From the second child onward, needsPremium is
            // true unless premium is set. onAdd runs either way; the flag only changes what the
            // button shows.
            IndAddChildButton(needsPremium = children.isNotEmpty() && !premium, onClick = onAdd)
            Spacer(Modifier.height(20.ip))
        }

        Row(
            Modifier.fillMaxWidth().padding(
                start = 26.ip,
                end = 26.ip,
                top = 12.ip
            ),
            horizontalArrangement = Arrangement.spacedBy(15.ip),
            verticalAlignment = Alignment.Top
        ) {
            // Notifications is the dark button, and it carries the red dot whenever at least one
            // alarm is pending.
            IndDockButton(
                tr("Уведомления", "Notifications", "Notificaciones"), R.drawable.ind_ic_bell,
                true, alarms.isNotEmpty(), Modifier.weight(1f), onEvents
            )
            IndDockButton(
                tr("Настройки", "Settings", "Ajustes"), R.drawable.ind_ic_gear,
                false, false, Modifier.weight(1f), onSettings
            )
        }
        // The footer sits outside the scroll area, so it stays visible below the dock.
        IndFooter()
    }
}

@Composable
private fun IndFamilyHeader(demo: Boolean) {
    Row(Modifier.fillMaxWidth().padding(top = 16.ip, bottom = 18.ip)) {
        Box(
            Modifier.size(76.ip).clip(IndBlob).background(Ind.inkSoft),
            contentAlignment = Alignment.Center
        ) {
            // Minimal inline person glyph.
            Box(
                Modifier.size(32.ip).clip(CircleShape).background(Ind.sunSoft)
                    .align(Alignment.TopCenter).offset(y = 13.ip)
            )
            Box(
                Modifier.size(46.ip, 24.ip).clip(BlobShape).background(Ind.sunSoft)
                    .align(Alignment.BottomCenter)
            )
        }
        Column(Modifier.padding(start = 12.ip).weight(1f)) {
            Text(
                tr(
                    "Мои дети",
                    "My children",
                    "Mis hijos"
                ), style = indH1, color = Ind.ink, maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            // The DEMO pill repeats the demo notice in the header, so the mode stays visible after
            // the notice scrolls away.
            if (demo) Box(
                Modifier.padding(top = 4.ip).clip(CircleShape).background(Ind.sunSoft)
            ) {
                IndText(
                    "DEMO", 22, Ind.ink, Modifier.padding(horizontal = 9.ip, vertical = 9.ip),
                    weight = FontWeight.Bold
                )
            }
        }
        Box(
            Modifier.size(56.ip).clip(CircleShape).background(Ind.freeSurface)
                .clickable { }, contentAlignment = Alignment.Center
        ) {
            Image(
                painterResource(R.drawable.ind_ic_perm),
                null,
                Modifier.size(26.ip),
                colorFilter = ColorFilter.tint(Ind.ink)
            )
        }
    }
}

/** One alarm banner. */
@Composable
fun IndAlarmStripe(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Clip comes before background, so the red fill follows IndShape. Clickable comes before
    // padding, so the whole padded stripe is the touch target.
    Row(
        modifier.fillMaxWidth().clip(IndShape).background(Ind.danger).clickable { onClick() }
            .padding(20.ip), verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painterResource(R.drawable.ind_ic_warn), null, Modifier.size(30.ip),
            colorFilter = ColorFilter.tint(Color.White)
        )
        Spacer(Modifier.width(16.ip))
        // At most three lines are shown; a longer alarm text is cut off there.
        IndText(
            text,
            30,
            Color.White,
            Modifier.weight(1f),
            34.ip,
            weight = FontWeight.Bold,
            maxLines = 3
        )
    }
}

@Composable
private fun IndAddChildButton(needsPremium: Boolean, onClick: () -> Unit) {
    val warn = Ind.danger
    Column(Modifier.fillMaxWidth().padding(top = 18.ip)) {
        Row(
            Modifier.fillMaxWidth().height(112.ip).clip(IndShape).background(Ind.inkSoft)
                .clickable { if (needsPremium) onClick() else onClick() }
                .padding(horizontal = 26.ip), verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painterResource(R.drawable.ind_ic_plus), null, Modifier.size(30.ip),
                colorFilter = ColorFilter.tint(Ind.ink)
            )
            Spacer(Modifier.width(18.ip))
            IndText(
                tr(
                    "Добавить ещё одного ребёнка",
                    "Add another child",
                    "Añadir otro hijo"
                ), 32, Ind.ink, Modifier.weight(1f), 36.ip, weight = FontWeight.Bold
            )
            // The chevron gives way to the notice below whenever premium is needed.
            if (!needsPremium) Image(
                painterResource(R.drawable.ind_ic_chev), null, Modifier.size(28.ip),
                colorFilter = ColorFilter.tint(Ind.muted)
            )
        }
        if (needsPremium) Box(
            Modifier.padding(top = 8.ip).clip(CircleShape)
                .background(Ind.dangerSoft).border(3.dp, Ind.danger, CircleShape)
        ) {
            IndText(
                "⚠ Управление ещё 2-мя и более детьми работает только на платной/бесплатной версиях",
                26,
                warn,
                Modifier.padding(horizontal = 14.ip, vertical = 9.ip),
                weight = FontWeight.Bold
            )
        }
    }
}


// ══════════════ КНОПКИ ВНИЗУ ══════════════

@Composable
fun IndDockButton(
    label: String,
    icon: Int,
    dark: Boolean,
    badge: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // Dark swaps the two colours, so the icon always contrasts with its tile.
    val bg = if (dark) Ind.inkSoft else Ind.freeSurface
    val fg = if (dark) Ind.freeSurface else Ind.ink
    // Buttons without a badge are drawn at 90% opacity, so the one with pending alarms stands out
    // slightly.
    Column(
        modifier.alpha(if (badge) 1f else 0.9f),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            Modifier.fillMaxWidth().height(126.ip).clip(IndShape)
                .background(bg).clickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
            Image(
                painterResource(icon), null, Modifier.size(54.ip),
                colorFilter = ColorFilter.tint(fg)
            )
            // The dot is pushed past the tile's top-end corner. Its ivory border matches the page
            // background, so it looks cut out of the tile's edge.
            if (badge) Box(
                Modifier.align(Alignment.TopEnd).offset(x = 14.ip, y = (-8).dp)
                    .size(32.ip).clip(CircleShape).background(Ind.danger).border(
                        3.dp, Ind.ivory, CircleShape
                    )
            )
        }
        IndText(
            label,
            26,
            Ind.ink,
            Modifier.padding(top = 10.ip),
            weight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

// ══════════════ ПОДВАЛ «СОЗДАВАЙ, НЕ ОТВЛЕКАЙСЯ» ══════════════

@Composable
private fun IndFooter() {
    Row(
        Modifier.fillMaxWidth().background(Ind.ivory)
            .padding(top = 10.ip, bottom = 14.ip, start = 26.ip, end = 20.ip),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painterResource(R.drawable.ind_ic_eye),
            null,
            Modifier.size(44.ip),
            colorFilter = ColorFilter.tint(Ind.ink)
        )
        Spacer(Modifier.width(10.ip))
        IndText(
            tr(
                "Создавай. Не отвлекайся.",
                "Create. Don't get distracted.",
                "Crea. Sin distraerte."
            ), 26, Ind.ink, Modifier.weight(1f), 30.ip, weight = FontWeight.Bold
        )
    }
}
