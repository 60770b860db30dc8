package com.telvenix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix

import com.telvenix.R
import com.telvenix.remote.Reward

private const val SIDE = 55

/**
 * Saturation 0 drops all colour, leaving a grayscale filter.
 */
private val Gray = ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0f) })

/** Артворк задания (an_task_*) по названию; общие категории — через lwTaskArt. */
fun anTaskArt(title: String): Int {
    // Lowercased once so every keyword matches regardless of the title's case. Keywords must
    // therefore be lowercase too.
    val t = title.lowercase()
    // Checks run in order and the first hit wins, so "магазин в комнате" gets shopping, not room.
    // Keywords are stems, so "покупк" also covers "покупки".
    if (listOf("магазин","продукт","покупк","shop","grocer","tienda","compra","supermerc").any { t.contains(it) })
        return R.drawable.an_task_shopping
    if (listOf("выгул","погулять с собак","walk the dog","pasear al perro").any { t.contains(it) })
        return R.drawable.an_task_dog_walk
    // The trailing space lets "пол " match a title ending in "пол" (e.g. "помыть пол" becomes
    // "помыть пол ") while still not matching words like "полка".
    if (listOf("пол ","полы","швабр","mop","floor","fregar","suelo").any { (t+" ").contains(it) })
        return R.drawable.an_task_floors
    if (listOf("комнат","room","habitaci").any { t.contains(it) })
        return R.drawable.an_task_room
    // Общие категории — тот же выбор, что и в lwTaskArt.
    return when (lwTaskArt(title)) {
        // Only the listed lw results have an an_ counterpart. Any other result, including
        // lwTaskArt's own default, falls to an_task_default.
        R.drawable.lw_task_homework   -> R.drawable.an_task_homework
        R.drawable.lw_task_book       -> R.drawable.an_task_book
        R.drawable.lw_task_dog        -> R.drawable.an_task_dog
        R.drawable.lw_task_pet        -> R.drawable.an_task_pet
        R.drawable.lw_task_dishes     -> R.drawable.an_task_dishes
        R.drawable.lw_task_trash      -> R.drawable.an_task_trash
        R.drawable.lw_task_vacuum     -> R.drawable.an_task_vacuum
        R.drawable.lw_task_broom      -> R.drawable.an_task_broom
        R.drawable.lw_task_bed        -> R.drawable.an_task_bed
        R.drawable.lw_task_plant      -> R.drawable.an_task_plant
        R.drawable.lw_task_toothbrush -> R.drawable.an_task_toothbrush
        R.drawable.lw_task_sport      -> R.drawable.an_task_sport
        R.drawable.lw_task_music      -> R.drawable.an_task_music
        R.drawable.lw_task_phone      -> R.drawable.an_task_phone
        R.drawable.lw_task_gamepad    -> R.drawable.an_task_gamepad
        else                          -> R.drawable.an_task_default
    }
}

/** Артворк награды (an_reward_*) — тот же выбор, что и в lwRewardArt. */
fun anRewardArt(r: Reward): Int {
    // Any lw reward art not listed here, including its default, maps to an_reward_default.
    return when (lwRewardArt(r.kind, r.title)) {
        R.drawable.lw_reward_extra_time -> R.drawable.an_sg_3f1f2942   // дополнительное время
        R.drawable.lw_reward_bedtime    -> R.drawable.an_sg_88948e1b   // время отхода ко сну
        R.drawable.lw_reward_app_unlock -> R.drawable.an_reward_app_unlock // снять блокировку с приложений
        R.drawable.lw_reward_board_game -> R.drawable.an_sg_bfeaf4c8   // настольная игра
        R.drawable.lw_reward_movie      -> R.drawable.an_sg_f225901a   // кино
        R.drawable.lw_reward_icecream   -> R.drawable.an_reward_icecream
        R.drawable.lw_reward_pizza      -> R.drawable.an_reward_pizza
        R.drawable.lw_reward_headphones -> R.drawable.an_reward_headphones
        R.drawable.lw_reward_game       -> R.drawable.an_reward_game
        R.drawable.lw_reward_gift       -> R.drawable.an_reward_gift
        R.drawable.lw_reward_park       -> R.drawable.an_reward_park
        R.drawable.lw_reward_toy        -> R.drawable.an_reward_toy
        else                            -> R.drawable.an_reward_default
    }
}

@Composable
fun anKidScene(kid: Kid, scene: AnScene) =
    anSceneRes(kid.avatar, kid.gender, scene, kid.character, kid.slot)

/** Счётчик очков со звездой. */
@Composable
fun AnPoints(points: Int, modifier: Modifier = Modifier) {
    // Points are shown as a plain decimal, so a negative value keeps its minus sign.
    AnPill(R.drawable.an_pe_19a89b9f, "$points", "star", modifier.height(105.np))
}

/** Надпись на фоне скина [skin] (свой шрифт). [icon] — иконка слева. */
@Composable
fun AnPill(
    skin: Int,
    text: String,
    icon: String? = null,
    modifier: Modifier = Modifier,
) {
    Box(modifier, contentAlignment = Alignment.Center) {
        AnSkin(skin, Modifier.matchParentSize())
        Row(
            Modifier.padding(horizontal = 30.np),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                AnIcon(icon, 46, tint = An.ink)
                Spacer(Modifier.width(14.np))
            }
            // Kept to one line, so long text is cut rather than growing the pill's height.
            AnHand(text, 44, An.ink, maxLines = 1, outline = false)
        }
    }
}
