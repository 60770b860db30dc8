package com.telvenix.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.telvenix.R

/**
 * Maps the lwTaskArt result to its fb counterpart. The title check below runs only when lwTaskArt
 * returns a drawable not listed here.
 */
@DrawableRes
fun fbTaskArt(title: String): Int = when (lwTaskArt(title)) {
    R.drawable.lw_task_book -> R.drawable.fb_task_book
    R.drawable.lw_task_pet -> R.drawable.fb_task_pet
    R.drawable.lw_task_dishes -> R.drawable.fb_task_dishes
    R.drawable.lw_task_trash -> R.drawable.fb_task_trash
    R.drawable.lw_task_vacuum -> R.drawable.fb_task_vacuum
    R.drawable.lw_task_broom -> R.drawable.fb_task_broom
    R.drawable.lw_task_bed -> R.drawable.fb_task_bed
    R.drawable.lw_task_plant -> R.drawable.fb_task_plant
    R.drawable.lw_task_toothbrush -> R.drawable.fb_task_toothbrush
    R.drawable.lw_task_sport -> R.drawable.fb_task_sport
    R.drawable.lw_task_dog -> R.drawable.fb_task_dog
    R.drawable.lw_task_homework -> R.drawable.fb_task_homework
    R.drawable.lw_task_music -> R.drawable.fb_task_music
    R.drawable.lw_task_phone -> R.drawable.fb_task_phone
    R.drawable.lw_task_gamepad -> R.drawable.fb_task_gamepad
    // Titles mentioning water get the glass picture
    else -> if (title.lowercase().contains("вод")) R.drawable.fb_task_glass else R.drawable.fb_task_default
}

@DrawableRes
fun fbRewardArt(kind: String, title: String): Int {
    val t = title.lowercase()
    // These keyword checks run before lwRewardArt, so a title that matches them gets this picture
    // whatever kind is passed. Matching is on the lowercased title.
    if (listOf("настольн", "board game", "juego de mesa").any { t.contains(it) }) {
        return R.drawable.fb_reward_board_game
    }
    if (listOf("профил", "сердеч").any { t.contains(it) }) {
        return R.drawable.fb_reward_hearts
    }
    return when (lwRewardArt(kind, title)) {
        R.drawable.lw_reward_icecream -> R.drawable.fb_reward_icecream
        R.drawable.lw_reward_movie -> R.drawable.fb_reward_movie
        R.drawable.lw_reward_game -> R.drawable.fb_reward_game
        R.drawable.lw_reward_bedtime -> R.drawable.fb_reward_bedtime
        R.drawable.lw_reward_headphones -> R.drawable.fb_reward_headphones
        R.drawable.lw_reward_toy -> R.drawable.fb_reward_toy
        R.drawable.lw_reward_pizza -> R.drawable.fb_reward_pizza
        R.drawable.lw_reward_park -> R.drawable.fb_reward_park
        R.drawable.lw_reward_app_unlock -> R.drawable.fb_reward_app_unlock
        R.drawable.lw_reward_extra_time -> R.drawable.fb_reward_extra_time
        R.drawable.lw_reward_gift -> R.drawable.fb_reward_gift
        else -> R.drawable.fb_reward_default
    }
}

/**
 * Icons are matched by ImageVector equality. Any icon not listed falls back to the same drawable
 * as AppIcons.check.
 */
@DrawableRes
fun fbSheetIcon(icon: ImageVector): Int = when (icon) {
    AppIcons.moon -> R.drawable.fb_ui_moon
    AppIcons.hourglass -> R.drawable.fb_ui_hourglass
    AppIcons.clock -> R.drawable.fb_ui_clock
    AppIcons.appsOff -> R.drawable.fb_ui_apps
    AppIcons.wifiOff -> R.drawable.fb_ui_internet
    AppIcons.school -> R.drawable.fb_ui_school
    AppIcons.pause -> R.drawable.fb_ui_pause
    AppIcons.shield -> R.drawable.fb_ui_shield
    AppIcons.crown -> R.drawable.fb_ui_crown
    AppIcons.chart -> R.drawable.fb_ui_chart
    AppIcons.gear -> R.drawable.fb_ui_settings
    AppIcons.bell -> R.drawable.fb_ui_bell
    AppIcons.devices -> R.drawable.fb_ui_devices
    AppIcons.plus -> R.drawable.fb_ui_plus
    AppIcons.user -> R.drawable.fb_ui_profile
    AppIcons.star -> R.drawable.fb_ui_star
    AppIcons.globe -> R.drawable.fb_ui_globe
    AppIcons.lock -> R.drawable.fb_ui_lock
    AppIcons.phone -> R.drawable.fb_ui_phone
    AppIcons.tag -> R.drawable.fb_ui_tag
    AppIcons.camera -> R.drawable.fb_ui_camera
    AppIcons.bag -> R.drawable.fb_ui_shop
    AppIcons.list -> R.drawable.fb_ui_tasks
    AppIcons.image -> R.drawable.fb_ui_image
    AppIcons.hand -> R.drawable.fb_ui_hand
    AppIcons.warning -> R.drawable.fb_ui_warning
    AppIcons.home -> R.drawable.fb_ui_home
    AppIcons.flame -> R.drawable.fb_ui_flame
    AppIcons.cross -> R.drawable.fb_ui_close
    AppIcons.back -> R.drawable.fb_ui_back
    AppIcons.chevron -> R.drawable.fb_ui_chevron
    AppIcons.check -> R.drawable.fb_ui_check
    AppIcons.alarm -> R.drawable.fb_ui_alarm
    else -> R.drawable.fb_ui_check
}

@Composable
fun BoardBottomPanel(
    title: String,
    icon: ImageVector,
    onDismiss: () -> Unit,
    action: String?,
    actionEnabled: Boolean,
    onAction: () -> Unit,
    content: @Composable () -> Unit,
) {
    // With skipPartiallyExpanded set, the sheet has no half-open state. It opens fully and a swipe
    // down dismisses it.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The container is transparent and has no drag handle, so GlassCard draws the only visible
    // surface and HandleBar in the header stands in for the handle.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Color.Transparent,
        scrimColor = Color(0xFF12181F).copy(alpha = 0.53f),
        shape = RoundedCornerShape(0.px),
        dragHandle = null,
    ) {
        Column(
            modifier = Modifier
                .background(Color.Transparent)
                .padding(horizontal = 16.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            GlassCard(
                modifier = Modifier.fillMaxWidth(),
                style = CardStyle.Strong,
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    PixelHeader(
                        title = title,
                        drawableRes = fbSheetIcon(icon),
                        trailing = { HandleBar(width = 40, height = 5) },
                    )
                    DitherDivider()
                    content()
                    // The action button appears only when action is non-null. Passing null leaves
                    // just the cancel button.
                    if (action != null) {
                        FinancialButton(
                            label = action,
                            fullWidth = true,
                            variant = if (action.contains("Отправ") || action.contains("запрос")) FinancialButtonVariant.Accent else FinancialButtonVariant.Primary,
                            enabled = actionEnabled,
                            onClick = onAction,
                        )
                    }
                    // The cancel button is always shown and calls the same onDismiss as tapping
                    // the scrim.
                    FinancialButton(
                        label = "Отмена",
                        fullWidth = true,
                        variant = FinancialButtonVariant.Secondary,
                        onClick = onDismiss,
                    )
                }
            }
        }
    }
}
