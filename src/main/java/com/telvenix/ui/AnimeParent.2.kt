package com.telvenix.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.telvenix.logic.tr
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyRepository

@Composable
private fun BoxScope.AnFamilyPeople(repo: FamilyRepository, children: List<ChildState>, height: Int) {
    val kids = children.take(3)
    if (kids.isEmpty()) return

    val step = 0.78f
    // Cards overlap by 0.78 of their width, so the row fits 440 wide; three children give 440 /
    // 2.56 ≈ 172. The height cap keeps the 3:2 frame within 0.8 of the height.
    val card = minOf(440f / (1 + (kids.size - 1) * step), height * 0.8f * 2f / 3f)
    val frameH = 3f * card / 2f

    kids.forEachIndexed { index, c ->
        val inset = (40 + card * step * (kids.size - 1 - index)).toInt().np
        // Keyed on both avatar counters so a replaced photo is decoded again.
        val avatar = remember(c.id, c.avatarVersion, c.avatarRev) {
            // A missing or undecodable image yields null and falls back to the drawn portrait.
            repo.avatar(c.id)?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
        }
        if (avatar != null) {
            Box(
                Modifier.align(Alignment.BottomEnd)
                    .padding(end = inset, bottom = (0.3f * frameH).toInt().np)
                    .size((card * 0.8f).toInt().np, (0.96f * card).toInt().np)
                    .rotate(if (index % 2 == 0) -4f else 3f)
                    .background(An.paper, RoundedCornerShape(16.np))
                    .padding(14.np),
            ) {
                Image(avatar, c.name, Modifier.fillMaxSize().clip(RoundedCornerShape(10.np)), contentScale = ContentScale.Crop)
            }
        } else {
            val slot = ncSlot(c.id)
            val person = anCharacter(c.avatar, c.gender, c.character, slot)
            Image(
                painterResource(anPortraitRes(person)), c.name,
                Modifier.align(Alignment.BottomEnd).padding(end = inset).size(card.toInt().np, frameH.toInt().np),
                contentScale = ContentScale.Fit, alignment = Alignment.BottomCenter,
            )
        }
    }
    // The chip counts the children beyond the three drawn.
    if (children.size > kids.size)
        AnChip("+${children.size - kids.size}", AnTone.PAPER, modifier = Modifier.align(Alignment.BottomEnd).padding(end = 480.np - 120.np, bottom = (0.9f * frameH).toInt().np))
}

fun deviceText(child: ChildState): Pair<String, Boolean> {
    val dev = child.devices.maxByOrNull { it.lastSeen } ?: return
        tr("Телефон не подключён", "Phone not connected", "Teléfono no conectado") to false
    // A device counts as online if seen in the last five minutes.
    val online = System.currentTimeMillis() - dev.lastSeen < 5 * 60_000L
    // Battery shows only when in 0..100 and reported within the last two hours.
    val battery = child.battery.takeIf {
        it in 0..100 && System.currentTimeMillis() - child.reportAt < 2 * 60 * 60_000L
    }
    val status = when {
        online && battery != null -> tr("в сети · $battery%", "online · $battery%", "en línea · $battery%")
        online -> tr("в сети", "online", "en línea")
        else -> ago(dev.lastSeen)
    }
    return "${dev.model} · $status" to online
}
