/*
 * Builds a family of Compose controls for full-screen modal sheets and the controls placed inside
 * them: sections, a toggle and switch row, notes, a segmented selector and a stepper.
 * IndustrialBottomPanel turns an ImageVector into a drawable with indSheetIcon and hands
 * everything to IndModal. IndModal opens a Dialog and calls IndDialogEdgeToEdge, which uses
 * indDialogWindow to find the dialog's Window from the composition's view and reconfigure its
 * dimming, layout and system bars. The controls hold no state of their own: the caller passes
 * checked, selected or value in and gets changes back through callbacks, then recomposes with the
 * new values.
 */
package com.telvenix.ui

import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.DrawableRes
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import com.telvenix.R
import com.telvenix.logic.tr

/**
 * Compares the vector by equality against each AppIcons entry in turn. Some entries share a
 * drawable: wifiOff and globe both give the globe, devices and phone both give the phone. Any
 * vector not listed falls through to the sliders drawable.
 */
fun indSheetIcon(icon: ImageVector): Int = when (icon) {
    AppIcons.moon -> R.drawable.ind_ic_moon
    AppIcons.hourglass -> R.drawable.ind_ic_hourglass
    AppIcons.clock -> R.drawable.ind_ic_alarm
    AppIcons.appsOff -> R.drawable.ind_ic_apps
    AppIcons.wifiOff -> R.drawable.ind_ic_globe
    AppIcons.school -> R.drawable.ind_ic_book
    AppIcons.pause -> R.drawable.ind_ic_pause
    AppIcons.shield -> R.drawable.ind_ic_shield_check
    AppIcons.crown -> R.drawable.ind_ic_crown
    AppIcons.chart -> R.drawable.ind_ic_stats
    AppIcons.gear -> R.drawable.ind_ic_gear
    AppIcons.bell -> R.drawable.ind_ic_bell
    AppIcons.devices -> R.drawable.ind_ic_phone
    AppIcons.plus -> R.drawable.ind_ic_plus
    AppIcons.user -> R.drawable.ind_ic_person
    AppIcons.star -> R.drawable.ind_ic_star
    AppIcons.globe -> R.drawable.ind_ic_globe
    AppIcons.lock -> R.drawable.ind_ic_lock
    AppIcons.phone -> R.drawable.ind_ic_phone
    AppIcons.camera -> R.drawable.ind_ic_camera
    AppIcons.image -> R.drawable.ind_ic_image
    AppIcons.bag -> R.drawable.ind_ic_bag
    AppIcons.list -> R.drawable.ind_ic_clipboard
    AppIcons.warning -> R.drawable.ind_ic_warning
    AppIcons.home -> R.drawable.ind_ic_home
    AppIcons.cross -> R.drawable.ind_ic_close
    else -> R.drawable.ind_ic_sliders
}

/**
 * Passes no subtitle. A check icon is shown only when action is null, next to IndModal's default
 * label. With action = "Save" there is no icon; with action = null there is the check plus the
 * default text.
 */
@Composable
fun IndustrialBottomPanel(
    title: String,
    icon: ImageVector,
    onDismiss: () -> Unit,
    action: String?,
    actionEnabled: Boolean,
    onAction: () -> Unit,
    content: @Composable () -> Unit,
) = IndModal(indSheetIcon(icon), title, null, action, if (action == null) R.drawable.ind_ic_check else null,
    actionEnabled, onDismiss, onAction, content)

/** The same sheet with a drawable icon, an optional subtitle and an optional action icon. */
@Composable
fun IndModal(
    @DrawableRes icon: Int,
    title: String,
    subtitle: String?,
    action: String?,
    @DrawableRes actionIcon: Int?,
    actionEnabled: Boolean,
    onDismiss: () -> Unit,
    onAction: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Turning off the platform default width lets the sheet span the screen. With
    // decorFitsSystemWindows off, the insets are left to the systemBarsPadding and imePadding
    // modifiers below.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        // Must run inside the Dialog content so that LocalView sits in the dialog's own view tree;
        // only there can indDialogWindow find the provider.
        IndDialogEdgeToEdge()
        // The background is applied before the inset padding, so the ivory fill extends behind the
        // transparent system bars while the frame stays clear of the bars and the keyboard.
        Box(Modifier.fillMaxSize().background(Ind.ivory).systemBarsPadding().imePadding().padding(horizontal = 14.ip, vertical = 14.ip), contentAlignment = Alignment.TopStart) {
            // Clip and border use the same cut shape so the 7-unit outline follows the clipped
            // edge.
            Column(Modifier.fillMaxSize().clip(IndCut(40.ip)).border(7.ip, Ind.ink, IndCut(40.ip)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // IntrinsicSize.Min gives the row the height of its tallest child, so the tab's
                // fillMaxHeight matches a title of up to three lines; heightIn sets the 170 floor.
                Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min), verticalAlignment = Alignment.CenterVertically) {
                    // The whole left tab is a second dismiss target that calls the same onDismiss
                    // as the dialog's own dismiss request. Its semantics give it a spoken label,
                    // since it holds only icons.
                    Column(
                        Modifier.width(120.ip).fillMaxHeight().heightIn(min = 170.ip).clip(IndCut(30.ip, false, false, true, false)).background(Ind.lime).clickable(onClick = onDismiss).semantics { contentDescription = tr("Назад", "Back", "Atrás") }.padding(top = 26.ip),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        IndIcon(icon, 62, Ind.ink)
                        IndBackArrow(Ind.ink, 40)
                    }
                    // weight(1f) hands the title all the width left after the 120-wide tab.
                    IndDisplay(title, 74, Ind.ink, Modifier.weight(1f).padding(start = 34.ip, top = 20.ip, end = 30.ip, bottom = 20.ip), maxLines = 3)
                }
                // Only this middle region scrolls, because weight(1f) bounds its height; the
                // header and the action bar stay fixed. Scroll comes before padding, so the
                // padding scrolls with the content.
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 40.ip).padding(bottom = 20.ip), verticalArrangement = Arrangement.spacedBy(24.ip), horizontalAlignment = Alignment.Start) {
                    // Together with spacedBy this gives a 28-unit gap above the first child.
                    Spacer(Modifier.height(4.ip))
                    subtitle?.let { IndustrialNote(it) }
                    content()
                }
                // A null action shows the default label.
                val actionText = action ?: tr("Готово", "Done", "Listo")
                // When disabled, the bar turns grey and the clickable is disabled so onAction
                // cannot fire, and the label below switches to the muted colour.
                Row(
                    Modifier.padding(start = 40.ip, top = 6.ip, end = 40.ip, bottom = 34.ip).fillMaxWidth().heightIn(min = 120.ip).clip(IndCut(18.ip)).background(if (actionEnabled) Ind.lime else Color(0xFFE2E1DB)).clickable(enabled = actionEnabled, onClick = onAction),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (actionIcon != null) {
                        IndIcon(actionIcon, 64, Ind.ink)
                        Spacer(Modifier.width(30.ip))
                    }
                    IndDisplay(actionText, 52, if (actionEnabled) Ind.ink else Ind.muted, align = TextAlign.Center, maxLines = 2)
                }
            }
        }
    }
}

/**
 * Applies window settings in two ways: a one-time effect retried over the first frames, and a
 * SideEffect repeated after every recomposition.
 */
@Composable
fun IndDialogEdgeToEdge() {
    val view = LocalView.current
    // Re-apply light system bar icons over the first frames while the dialog window settles.
    LaunchedEffect(Unit) {
        // Each of the three passes first waits for a frame, so the light-icon appearance is set
        // again on three successive frames.
        repeat(3) {
            withFrameNanos { }
            indDialogWindow(view)?.let { window ->
                WindowCompat.getInsetsController(window, window.decorView).apply {
                    isAppearanceLightStatusBars = true
                    isAppearanceLightNavigationBars = true
                }
            }
        }
    }
    // Runs after every successful recomposition, so these window settings are re-asserted whenever
    // the sheet recomposes.
    SideEffect {
        indDialogWindow(view)?.let { window ->
            window.setDimAmount(0f)
            // Draw system bar backgrounds.
            window.addFlags(Int.MIN_VALUE)
            // Lets the window lay out over the whole screen, including the areas behind the system
            // bars.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            // Together with the zero dim amount, this leaves the content behind the dialog
            // undimmed.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // -1 is MATCH_PARENT for both width and height, so the dialog window fills the screen.
            window.setLayout(-1, -1)
            // Transparent bars let the sheet's ivory background show through.
            window.statusBarColor = android.graphics.Color.TRANSPARENT
            window.navigationBarColor = android.graphics.Color.TRANSPARENT
            // Posting defers the insets change to the view's message queue, so it runs after the
            // current pass rather than inside it.
            window.decorView.post {
                WindowCompat.getInsetsController(window, window.decorView).apply {
                    isAppearanceLightStatusBars = true
                    isAppearanceLightNavigationBars = true
                }
            }
        }
    }
}

/**
 * The header band appears only when a title is given; the content column always does.
 */
@Composable
fun IndustrialSection(title: String?, content: @Composable () -> Unit) {
    // The border width is in dp while the other sizes use ip.
    Column(Modifier.fillMaxWidth().clip(IndCut(20.ip)).border(1.5.dp, Ind.ink.copy(alpha = 0.45f), IndCut(20.ip))) {
        if (title != null) {
            Box(Modifier.fillMaxWidth().background(Ind.panel).padding(horizontal = 30.ip, vertical = 20.ip)) {
                IndDisplay(title, 40, Ind.onPanel, maxLines = 3)
            }
        }
        Column(Modifier.fillMaxWidth().padding(horizontal = 26.ip, vertical = 24.ip), verticalArrangement = Arrangement.spacedBy(22.ip)) {
            content()
        }
    }
}

/**
 * Purely visual: it has no click handling or semantics of its own, so the parent must supply both.
 */
@Composable
fun IndToggle(checked: Boolean, modifier: Modifier = Modifier, color: Color = Ind.panel) {
    // The knob is 62 wide in a 130 track: off leaves 6 at the left; on sits at 58, ending at 120
    // and leaving 10 at the right.
    val offset by animateDpAsState(if (checked) 58.ip else 6.ip, label = "toggle")
    Box(
        modifier.size(130.ip, 72.ip)
            .clip(RoundedCornerShape(50))
            .background(color)
    ) {
        Box(Modifier.offset(x = offset).align(Alignment.CenterStart).size(62.ip)
            .background(if (checked) Ind.lime else Ind.ivory, CircleShape))
    }
}

@Composable
fun IndustrialSwitchRow(text: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable { onChange(!checked) }.semantics {
            role = Role.Switch; toggleableState = ToggleableState(checked)
        },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IndDisplay(text, 36, Ind.ink, Modifier.weight(1f), maxLines = 3)
        Spacer(Modifier.width(20.ip))
        // No modifier is passed, so taps on the toggle reach the row's clickable.
        IndToggle(checked)
    }
}

@Composable
fun IndustrialNote(text: String, modifier: Modifier = Modifier, align: TextAlign? = null) {
    IndText(text, 28, Ind.muted, modifier, align = align)
}

/**
 * Each pair is a title and an optional subtitle. A selected index outside the list highlights
 * nothing.
 */
@Composable
fun IndustrialSegmented(titles: List<Pair<String, String?>>, selected: Int, onSelect: (Int) -> Unit) {
    // IntrinsicSize.Min with each segment's fillMaxHeight makes every segment as tall as the
    // tallest one.
    Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min).clip(IndCut(18.ip)).background(Ind.panel), verticalAlignment = Alignment.Top) {
        titles.forEachIndexed { index, (title, sub) ->
            val on = index == selected
            // weight(1f) splits the width equally: three titles give three equal thirds.
            Column(
                Modifier.weight(1f).fillMaxHeight().heightIn(min = 110.ip)
                    .clip(IndCut(18.ip)).background(if (on) Ind.lime else Color.Transparent)
                    .clickable { onSelect(index) }
                    .semantics { role = Role.Tab; this.selected = on }
                    .padding(horizontal = 10.ip, vertical = 14.ip),
                horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center,
            ) {
                IndDisplay(title, 38, if (on) Ind.ink else Ind.onPanel, align = TextAlign.Center, maxLines = 2)
                // Subtitle colour follows the selection like the title, with a separate muted tone
                // when unselected.
                if (sub != null) IndText(sub, 28, if (on) Ind.ink else Ind.panelMuted, align = TextAlign.Center, maxLines = 2)
            }
        }
    }
}

/**
 * The value arrives already formatted as text. The caller changes it through onMinus and onPlus
 * and recomposes with the new string.
 */
@Composable
fun IndustrialStepper(label: String?, value: String, onMinus: () -> Unit, onValueClick: (() -> Unit)? = null, onPlus: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Without a label, the minus button starts at the left edge.
        if (label != null) IndDisplay(label, 40, Ind.ink, Modifier.width(110.ip), maxLines = 1)
        IndStepButton("−", tr("Меньше", "Less", "Menos"), onMinus)
        // A non-null onValueClick both makes the middle box clickable and shows the clock icon;
        // with null, neither appears.
        Row(
            Modifier.weight(1f).padding(horizontal = 14.ip).heightIn(min = 112.ip)
                .clip(IndCut(14.ip)).border(2.dp, Ind.ink, IndCut(14.ip))
                .then(if (onValueClick != null) Modifier.clickable(onClick = onValueClick) else Modifier)
                .padding(horizontal = 24.ip),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IndDisplay(value, 70, Ind.ink, Modifier.weight(1f), maxLines = 1)
            if (onValueClick != null) IndIcon(R.drawable.ind_ic_clock_bold, 54, Ind.ink)
        }
        IndStepButton("+", tr("Больше", "More", "Más"), onPlus)
    }
}

/**
 * The sign is drawn as text and not announced; description supplies the spoken label instead.
 */
@Composable
private fun IndStepButton(sign: String, description: String, onClick: () -> Unit) {
    Box(
        Modifier.size(100.ip).clip(IndCut(12.ip)).background(Ind.panel).clickable(onClick = onClick).semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        IndDisplay(sign, 56, Ind.lime, Modifier.graphicsLayer(), maxLines = 1)
    }
}

// Walks up the view hierarchy to the window of the hosting dialog, if any.
private fun indDialogWindow(view: View): Window? {
    // Typed as Any? because View.parent returns a ViewParent, which need not be a View.
    var current: Any? = view
    while (current != null) {
        // Returns the window of the nearest enclosing DialogWindowProvider.
        if (current is DialogWindowProvider) return current.window
        // A parent that is not a View makes the cast yield null and ends the walk.
        current = (current as? View)?.parent
    }
    // Reached when no ancestor is a dialog window provider; callers then skip all window changes.
    return null
}
