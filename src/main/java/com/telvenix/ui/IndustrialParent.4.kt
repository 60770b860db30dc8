package com.telvenix.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.text.withStyle
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyRepository

@Composable
fun IndPortrait(repo: FamilyRepository, child: ChildState, modifier: Modifier) {
    // Decoded photo is reloaded whenever the child or its avatar revision changes
    val photo = remember(child.id, child.avatarVersion, child.avatarRev) {
        // Null when the repository has no bytes or decodeByteArray cannot decode them; either way
        // the bundled art is drawn instead.
        repo.avatar(child.id)?.let { b -> BitmapFactory.decodeByteArray(b, 0, b.size)?.asImageBitmap() }
    }
    Box(
        modifier.clip(IndCut(28.ip, false, true, false, false)).background(kidArtBg(child.avatar))
            .semantics { contentDescription = child.name },
        contentAlignment = Alignment.TopStart
    ) {
        if (photo != null)
            Image(photo, null, Modifier.fillMaxSize(), alignment = Alignment.TopCenter, contentScale = ContentScale.Crop)
        else
            Image(painterResource(kidArtRes(child.avatar)), null, Modifier.fillMaxSize(), alignment = Alignment.TopCenter, contentScale = ContentScale.Crop)
    }
}

/** Digits drawn larger than the non-digit parts ("2h 45m"). */
@Composable
fun IndBigTime(text: String, color: Color, modifier: Modifier = Modifier) {
    val annotated = buildAnnotatedString {
        // Runs alternate between digits and non-digits, and every match is non-empty, so first()
        // cannot fail; "2h 45m" splits into "2", "h ", "45", "m". Empty text yields no spans.
        Regex("\\d+|\\D+").findAll(text).forEach { m ->
            if (m.value.first().isDigit())
                withStyle(SpanStyle(fontSize = 82.isp)) { append(m.value) }
            else
                withStyle(SpanStyle(fontSize = 50.isp)) { append(m.value) }
        }
    }
    // The 86 line height leaves room for the 82 digit size on the single line; scaleX 0.9 narrows
    // glyphs horizontally.
    Text(
        annotated, modifier, color, fontWeight = FontWeight.Bold,
        fontFamily = Oswald, lineHeight = 86.isp, maxLines = 1,
        style = TextStyle(textGeometricTransform = TextGeometricTransform(scaleX = 0.9f))
    )
}
