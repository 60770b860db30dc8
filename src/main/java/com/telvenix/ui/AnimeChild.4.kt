package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.telvenix.R

/** 任务卡。 */
@Composable
fun AnTaskCard(
    title: String,
    sub: String,
    art: Int,                           // 卡片左侧插图（drawable）
    tone: AnTone,
    points: String?,                    // 积分徽记文字；null = 不显示
    done: Boolean,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    actions: @Composable (() -> Unit)? = null,
    check: Boolean = false,
    photo: Boolean = false,             // 复选框下方再叠一枚相机图标
) {
    Box(
        modifier
            .padding(horizontal = 55.np, vertical = 18.np)
            .fillMaxWidth()
            .heightIn(min = 266.np)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
    ) {
        if (tone == AnTone.SLATE) {
            // 中性色卡片只画边框
            Box(Modifier.matchParentSize().anFrame("panel-slate-frame", intArrayOf(30, 30, 30, 30)))
        } else {
            // 其余色调：色面板底 + 内嵌面板
            AnSkin(cardSkin(tone), Modifier.matchParentSize())
            // Box draws children in order, so this inner panel must come after the tone skin to
            // sit on top of it.
            AnSkin(R.drawable.an_pe_2ed90ecc, Modifier.matchParentSize())  // 内嵌面板
        }
        Column(Modifier.padding(
            start = 30.np, top = 30.np, end = 30.np, bottom = 26.np,
        )) {
            Row(Modifier, verticalAlignment = Alignment.CenterVertically) {
                Image(painterResource(art), null, Modifier.size(200.np))
                // Weight 1 gives the text all leftover width, keeping the badge or check pinned to
                // the right edge.
                Column(Modifier.weight(1f).padding(start = 26.np, end = 12.np)) {
                    // 标题；下方为副标题提示语
                    AnHand(title, 56, tone.onTone, maxLines = 2, shadow = false)
                    Spacer(Modifier.height(12.np))
                    Box(
                        Modifier.background(An.ink.copy(alpha = 0.10f), RoundedCornerShape(30.np))
                            .padding(horizontal = 22.np, vertical = 8.np),
                    ) { AnText(sub, 28, tone.onTone.copy(alpha = 0.8f), maxLines = 2) }
                }
                when {
                    // Done wins over everything else: a finished card shows only the check icon,
                    // even when points or check are also set.
                    done -> AnIcon("check", 80, tint = tone.onTone)
                    // This column is emitted only when there is a badge or a checkbox, so the row
                    // has no empty trailing slot otherwise.
                    points != null || check -> Column(horizontalAlignment = Alignment.End) {
                        if (points != null) {
                            AnPill(R.drawable.an_pe_dd190cc2, points, "star", Modifier.height(106.np))
                        }
                        if (check) {
                            // 复选框底图；需要拍照时再叠一枚相机图标，颜色跟当前面板前景色
                            Column(Modifier.padding(top = 20.np, end = 42.np), horizontalAlignment = Alignment.CenterHorizontally) {
                                AnSkin(R.drawable.an_pe_1dd1a93f, Modifier.size(58.np))
                                // The camera icon only appears when check is also true, because it
                                // is nested inside the checkbox branch.
                                if (photo) {
                                    AnIcon("camera", 50, tint = tone.onTone, modifier = Modifier.padding(top = 20.np))
                                }
                            }
                        }
                    }
                }
            }
            // The gap is added only with actions, so cards without them end right after the row.
            if (actions != null) { Spacer(Modifier.height(24.np)); actions() }
        }
    }
}
