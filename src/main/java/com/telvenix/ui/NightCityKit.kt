/*
 * Provides Compose controls that draw their look from bitmap drawables instead of Material
 * surfaces. Each control sets LocalContentColor and often a text style around the caller's content
 * lambda, so plain Text calls inside pick up the theme. Several controls build on one another: the
 * bottom sheet ends with an NcKitButton, the switch row wraps NcToggle, and the stepper and tabs
 * pass drawable ids and click handlers to NcPart. The only state kept here is the sheet state and
 * scroll state remembered inside the bottom sheet. Every checked flag, selection and value belongs
 * to the caller and changes only through the callbacks.
 */
package com.telvenix.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.unit.times
import com.telvenix.R
import com.telvenix.logic.tr
import java.util.Locale

/** Slanted bold Oswald style used for button labels and dialog titles. */
@Composable private fun ncButtonText(size: Int = 40) = TextStyle(
    fontSize = size.nsp, fontWeight = FontWeight.Bold,
    fontFamily = Oswald,
    textGeometricTransform = TextGeometricTransform(skewX = -0.19f)
)

/** Image button: `13_14` art for [NcKind.PRIMARY], `06_08` art otherwise. */
@Composable fun NcKitButton(
    kind: NcKind,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    interactionSource: MutableInteractionSource?,
    content: @Composable RowScope.() -> Unit
) {
    // Picks the three drawable ids by kind. PRIMARY gets the 13_14 set, and every other kind,
    // DANGER included, gets the 06_08 set; those kinds then differ only in text colour further
    // down.
    val (normal, pressed, disabled) = when (kind) {
        NcKind.PRIMARY -> Triple(
            R.drawable.nc_13_14_button,
            R.drawable.nc_13_14_button_pressed,
            R.drawable.nc_13_14_button_disabled
        )
        else -> Triple(
            R.drawable.nc_06_08_button,
            R.drawable.nc_06_08_button_pressed,
            R.drawable.nc_06_08_button_disabled
        )
    }
    // Hands NcPart the normal, pressed and disabled art together with enabled and onClick.
    // defaultMinSize adds a 110 minimum height only when nothing earlier in the chain fixes the
    // height, so the bottom panel's height(120.np) wins over it.
    NcPart(normal, pressed, disabled,
        modifier.defaultMinSize(minHeight = 110.np)
            .semantics { role = Role.Button },
        enabled, onClick) {
        // matchParentSize lays the label over the art without changing its size. Disabled content
        // is faded to 42% opacity on top of the separate disabled drawable.
        Row(
            Modifier.matchParentSize()
                .padding(horizontal = 36.np)
                .alpha(if (enabled) 1f else 0.42f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // DANGER only swaps the content colour to pink. The ncButtonText() style (size 40,
            // bold, skewed by -0.19) is provided around content, so the caller's Text inherits it.
            CompositionLocalProvider(
                LocalContentColor provides
                    if (kind == NcKind.DANGER) Color(0xFFFF6FC4) else Nc.text
            ) { ProvideTextStyle(ncButtonText()) { content() } }
        }
    }
}

/** Text link; muted when disabled, pink when [danger], cyan otherwise. */
@Composable fun NcLink(onClick: () -> Unit, modifier: Modifier, enabled: Boolean, danger: Boolean,
                       content: @Composable RowScope.() -> Unit) {
    // The minimum height is 2 * 48.np, computed with the imported times operator. clickable sits
    // before padding, so the whole padded area takes the tap, not just the text.
    Row(
        modifier.defaultMinSize(minHeight = 2 * 48.np)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.np, vertical = 10.np),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Colour precedence is disabled, then danger, then default, so a disabled danger link is
        // muted rather than pink.
        CompositionLocalProvider(
            LocalContentColor provides
                if (!enabled) Nc.muted else if (danger) Color(0xFFFF6FC4) else Nc.cyan
        ) {
            // copy keeps the surrounding text style and overrides only size, weight and font
            // family.
            ProvideTextStyle(LocalTextStyle.current.copy(
                fontSize = 32.nsp, fontWeight = FontWeight.Bold,
                fontFamily = Manrope
            )) { content() }
        }
    }
}

/** Bottom sheet on the opaque `13_01` panel: handle, title, content and a primary action button. */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable fun NightCityBottomPanel(
    title: String,
    onDismiss: () -> Unit,
    action: String?,
    actionEnabled: Boolean,
    onAction: () -> Unit,
    content: @Composable () -> Unit
) {
    // skipPartiallyExpanded = true opens the sheet fully instead of stopping at the half-height
    // state.
    val ss = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The transparent container, zero corner radius and null drag handle leave all visuals to the
    // panel image below. onDismiss runs when the scrim is tapped or the sheet is swiped away.
    androidx.compose.material3.ModalBottomSheet(
        onDismissRequest = onDismiss, sheetState = ss,
        shape = RoundedCornerShape(0.np),
        containerColor = Color.Transparent,
        scrimColor = Color(0xFF02040C).copy(alpha = 0.7f),
        dragHandle = null
    ) {
        // The 16 side padding insets the panel art from the screen edges.
        Box(
            Modifier.fillMaxWidth().padding(horizontal = 16.np),
            contentAlignment = Alignment.TopStart
        ) {
            // The image uses matchParentSize, so the Column decides the box height and FillBounds
            // stretches the art to cover it, whatever the content length.
            Image(painterResource(R.drawable.nc_13_01_opaque_settings_sheet), null,
                Modifier.matchParentSize(), contentScale = ContentScale.FillBounds)
            // verticalScroll comes before padding and navigationBarsPadding, so the insets scroll
            // with the content and the last button clears the navigation bar.
            Column(
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
                    .padding(start = 30.np, end = 30.np, bottom = 40.np)
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // sheet handle `13_sheet_handle`
                Image(painterResource(R.drawable.nc_13_sheet_handle), null,
                    Modifier.align(Alignment.CenterHorizontally)
                        .padding(top = 22.np).size(width = 170.np, height = 10.np))
                NcTitleText(title, 92, Modifier.padding(top = 40.np, bottom = 30.np), 2)
                // Caller content is stacked with 26 spacing between its children.
                Column(verticalArrangement = Arrangement.spacedBy(26.np)) { content() }
                Spacer(Modifier.height(40.np))
                // The action button is always PRIMARY, full width and 120 tall, and its enabled
                // state follows actionEnabled.
                NcKitButton(NcKind.PRIMARY, onAction, Modifier.fillMaxWidth().height(120.np),
                    actionEnabled, null) {
                    // When action is null, the label falls back to tr, which is given the Russian,
                    // English and Spanish words for Done.
                    Text(action ?: tr("Готово", "Done", "Listo"))
                }
            }
        }
    }
}

/** Section on a cut panel with an optional display title. */
@Composable fun NightCitySection(
    title: String?,
    content: @Composable () -> Unit
) {
    // The section passes 0.06 to ncCutPanel, while the dialog passes 0.08.
    Column(
        Modifier.fillMaxWidth().ncCutPanel(0.06f)
            .padding(horizontal = 30.np, vertical = 30.np),
        verticalArrangement = Arrangement.spacedBy(24.np)
    ) {
        // A null title skips the header, so content starts right at the top padding.
        if (title != null) NcDisplay(title, 50, maxLines = 2)
        CompositionLocalProvider(LocalContentColor provides Nc.text) { content() }
    }
}

/** Image toggle `13_scheduleenabled_on/off` (140x72). */
@Composable fun NcToggle(checked: Boolean, onChange: (Boolean) -> Unit,
                         modifier: Modifier = Modifier) {
    // The image is fixed at 140 by 72. A tap only reports the inverted value, so the drawable
    // changes only when the caller recomposes with a new checked.
    Image(
        painterResource(if (checked) R.drawable.nc_13_scheduleenabled_on else R.drawable.nc_13_scheduleenabled_off), null,
        modifier.size(width = 140.np, height = 72.np)
            .clickable { onChange(!checked) }
            .semantics {
                // The Image has a null content description, so Role.Switch and stateDescription
                // are what give accessibility services the on/off state.
                role = Role.Switch
                stateDescription = tr(
                    if (checked) "включено" else "выключено",
                    if (checked) "on" else "off",
                    if (checked) "activado" else "desactivado")
            }
    )
}

/** Settings row: text + [NcToggle]; the whole row toggles. */
@Composable fun NightCitySwitchRow(text: String, checked: Boolean,
                                   onChange: (Boolean) -> Unit) {
    // The row and the inner toggle both call onChange(!checked). A tap on the toggle is consumed
    // by its own clickable, so each tap reports once.
    Row(Modifier.fillMaxWidth().clickable { onChange(!checked) },
        verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text all the width left after the toggle, wrapping to at most 3
        // lines.
        NcText(text, 34, Nc.text, Modifier.weight(1f).padding(end = 20.np), maxLines = 3)
        NcToggle(checked, onChange)
    }
}

/** Segmented tabs: `13_02_tab` art for up to two titles, `15_03_tab` art for more.
 *  Each entry is (title, optional subtitle). */
@Composable fun NightCitySegmented(
    titles: List<Pair<String, String?>>,
    selected: Int, onSelect: (Int) -> Unit
) {
    val ctx = LocalContext.current
    // Two or fewer titles select the 13 art family and three or more the 15 family. An empty list
    // also yields 13 and draws no tabs.
    val page = if (titles.size <= 2) "13" else "15"
    // Looks up `nc_<page>_<n>` by name, falling back to [fb] when the drawable is missing.
    fun res(n: String, fb: Int): Int =
        ctx.resources.getIdentifier("nc_${page}_$n", "drawable", ctx.packageName).takeIf { it != 0 } ?: fb
    // Tabs are equal-weight children with 8 between them, top-aligned because their heights can
    // differ.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.np),
        verticalAlignment = Alignment.Top) {
        titles.forEachIndexed { i, (title, sub) ->
            val on = i == selected
            // Every tab starts with its page's base art, which inactive tabs keep.
            var tab = if (page == "13") R.drawable.nc_13_02_tab else R.drawable.nc_15_03_tab
            // The active art is looked up by index, capped at 1 on page 13 and 2 on page 15. For
            // example, with four titles and selected = 3 the page is 15 and the name is
            // nc_15_tab_active_2; if that drawable is absent, res returns the base tab id.
            if (on) tab = res("tab_active_" + i.coerceAtMost(if (page == "13") 1 else 2), tab)
            val pressed = if (page == "13") R.drawable.nc_13_02_tab_pressed else R.drawable.nc_15_03_tab_pressed
            // No disabled art is passed. A tab is 120 tall with a subtitle and 100 without. When
            // selected is negative no tab is dimmed; otherwise every tab except the selected one
            // drops to 40% opacity.
            NcPart(
                tab, pressed, null,
                Modifier.weight(1f).height(if (sub != null) 120.np else 100.np)
                    .alpha(if (!on && selected >= 0) 0.4f else 1f),
                onClick = { onSelect(i) }
            ) {
                // Title and subtitle are centred as a block over the tab art.
                Column(Modifier.matchParentSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    NcDisplay(title, 36,
                        if (on) Nc.text else Nc.muted,
                        textAlign = TextAlign.Center)
                    // The subtitle is cyan only on the selected tab and muted on the others.
                    if (sub != null) NcText(
                        sub, 22, if (on) Nc.cyan else Nc.muted,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/** Stepper row: optional label + minus button + value field `13_04` + plus button. */
@Composable fun NightCityStepper(label: String?, value: String,
                                 onMinus: () -> Unit, onValueClick: (() -> Unit)?,
                                 onPlus: () -> Unit) {
    // The minus and plus parts are fixed 110 squares, and the value field takes the width between
    // them through weight(1f).
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // An optional label takes a fixed 150 width before the minus button.
        if (label != null) NcText(label, 30, Nc.muted, Modifier.width(150.np), maxLines = 1)
        // The content lambda is empty, so only the decrease art passed in is shown.
        NcPart(R.drawable.nc_14_decrease_limit, R.drawable.nc_14_decrease_limit_pressed, null,
            Modifier.size(110.np), onClick = onMinus) {
        }
        // When onValueClick is null, clickable is disabled and the field only displays the value.
        Box(
            Modifier.weight(1f).height(130.np).padding(horizontal = 14.np)
                .clickable(enabled = onValueClick != null) { onValueClick?.invoke() },
            contentAlignment = Alignment.Center
        ) {
            Image(painterResource(R.drawable.nc_13_04_time_input), null, Modifier.matchParentSize(), contentScale = ContentScale.FillBounds)
            // value is shown exactly as given at size 72, so any formatting is done by the caller.
            NcDisplay(value, 72, textAlign = TextAlign.Center)
        }
        NcPart(R.drawable.nc_14_increase_limit, R.drawable.nc_14_increase_limit_pressed, null,
            Modifier.size(110.np), onClick = onPlus) {
        }
    }
}

/** Dialog on a cut panel: optional icon, title and text, then dismiss/confirm buttons in a row. */
@Composable fun NightCityDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    modifier: Modifier,
    dismissButton: (@Composable () -> Unit)?,
    icon: (@Composable () -> Unit)?,
    title: (@Composable () -> Unit)?,
    text: (@Composable () -> Unit)?
) {
    Dialog(onDismissRequest) {
        // The caller's modifier comes first in the chain, so it applies before the cut panel and
        // the padding.
        Column(
            modifier.fillMaxWidth().ncCutPanel(0.08f)
                .padding(start = 40.np, top = 50.np, end = 40.np, bottom = 40.np),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            CompositionLocalProvider(LocalContentColor provides Nc.text) {
                // Each optional slot is added together with its trailing spacer, so a null slot
                // leaves no gap.
                if (icon != null) {
                    Box(Modifier.align(Alignment.CenterHorizontally)) { icon() }
                    Spacer(Modifier.height(20.np))
                }
                if (title != null) {
                    // The title reuses the skewed button style at size 54.
                    ProvideTextStyle(ncButtonText(54)) { title() }
                    Spacer(Modifier.height(24.np))
                }
                if (text != null) {
                    // Body text gets an explicit colour, semibold Manrope and a 42 line height for
                    // wrapped lines.
                    ProvideTextStyle(TextStyle(
                        color = Nc.text, fontSize = 32.nsp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = Manrope,
                        lineHeight = 42.nsp
                    )) { text() }
                }
                Spacer(Modifier.height(36.np))
                // The button boxes share the width by weight, so without a dismiss button the
                // confirm box takes the whole row.
                Row(horizontalArrangement = Arrangement.spacedBy(18.np),
                    verticalAlignment = Alignment.Top) {
                    if (dismissButton != null) Box(Modifier.weight(1f)) {
                        // While each slot composes, LocalDialogRole reads DISMISS for the dismiss
                        // slot and CONFIRM for the confirm slot.
                        CompositionLocalProvider(LocalDialogRole provides DialogRole.DISMISS) {
                            dismissButton()
                        }
                    }
                    Box(Modifier.weight(1f)) {
                        CompositionLocalProvider(LocalDialogRole provides DialogRole.CONFIRM) {
                            confirmButton()
                        }
                    }
                }
            }
        }
    }
}

/** Day tile `13_06_day` (on) / `13_11_day` (off) with the label's first letter capitalized. */
@Composable fun NcDayTile(label: String, on: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The height is fixed at 100, and the width comes from the caller's modifier.
    Box(
        modifier.height(100.np).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Image(painterResource(if (on) R.drawable.nc_13_06_day else R.drawable.nc_13_11_day), null,
            Modifier.matchParentSize(), contentScale = ContentScale.FillBounds)
        // Only the first character is uppercased, using Locale.ROOT so the result does not depend
        // on the device locale; an empty label stays empty.
        NcDisplay(label.replaceFirstChar { it.uppercase(Locale.ROOT) }, 32,
            if (on) Nc.text else Nc.muted)
    }
}
