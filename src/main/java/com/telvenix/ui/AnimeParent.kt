package com.telvenix.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyRepository

private const val OVERLAP = 0.22f
private const val SIDE = 55

@Composable
private fun PSection(title: String, action: String? = null, onAction: (() -> Unit)? = null) {
    AnSectionHead(title, action, onAction, Modifier.padding(55.np, 56.np, 55.np, 26.np))
}

@Composable
fun KidFace(repo: FamilyRepository, child: ChildState, size: Int) {
    // Reload the uploaded photo whenever the child or its avatar revision changes.
    val photo = remember(child.id, child.avatarVersion, child.avatarRev) {
        // A missing upload or bytes BitmapFactory cannot decode both leave photo null, so the
        // drawn portrait below is shown instead.
        repo.avatar(child.id)?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
    }
    Box(Modifier.size(size.np), contentAlignment = Alignment.Center) {
        if (photo != null) {
            // Padding takes a tenth of size from every side: with size 100 the cropped photo fills
            // an 80 by 80 rounded square.
            Image(
                bitmap = photo,
                contentDescription = child.name,
                modifier = Modifier
                    .fillMaxSize()
                    .padding((size * 0.1f).np)
                    .clip(RoundedCornerShape(10.np)),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Without a usable photo, the portrait comes from the child's avatar, gender,
            // character and its id's slot.
            val ch = anCharacter(child.avatar, child.gender, child.character, ncSlot(child.id))
            AnPortrait(anPortraitRes(ch), size)
        }
    }
}

private const val ZONE = 440f
