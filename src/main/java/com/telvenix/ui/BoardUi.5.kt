package com.telvenix.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.unit.dp
import com.telvenix.R
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun FbStatusCircle(status: LwRunStatus, onClick: (() -> Unit)?, sizePx: Int = 46) {
    // The clip comes before clickable so the touch feedback stays round.
    val mo = Modifier.size(sizePx.px).clip(CircleShape).let { m -> if (onClick != null) m.clickable(onClick = onClick) else m }
    when (status) {
        LwRunStatus.OPEN -> Box(mo.border(3.px, Fb.blue, CircleShape))
        LwRunStatus.WAITING -> Box(mo, contentAlignment = Alignment.Center) { FbIcon(R.drawable.fb_ui_hourglass, sizePx, Fb.blue) }
        LwRunStatus.DONE -> Box(mo.border(3.px, Fb.blue, CircleShape), contentAlignment = Alignment.Center) { FbIcon(R.drawable.fb_ui_check, sizePx - 10, Fb.red) }
        LwRunStatus.FAILED -> Box(mo, contentAlignment = Alignment.Center) { FbIcon(R.drawable.fb_ui_close, sizePx, Fb.red) }
    }
}

@Composable
fun FbTriangleShape(rotation: Float = 270f, color: Color, sizePx: Int = 20, onClick: (() -> Unit)? = null) {
    var mo = Modifier.size(sizePx.px)
    if (onClick != null) {
        mo = mo.clip(CircleShape).clickable(onClick = onClick)
    }
    mo = mo.rotate(rotation)
    Box(mo, contentAlignment = Alignment.Center) {
        Canvas(Modifier.size((sizePx*0.48f).dp)) {
            val diameter = size.minDimension
            val cornerRadius = diameter*0.07f
            val circleRadius = diameter*0.5f
            // Starting at -90° puts the first vertex straight up, since y grows downward in
            // Compose. The next two follow every 120°.
            val angleOffset = (-90.0 * Math.PI/180).toFloat()
            val angleRadians = (2.0*Math.PI/3).toFloat()
            // The entries alternate: even indices are the vertices on the circle and odd ones sit
            // cornerRadius further in. For example, with diameter 10, the vertices lie 5 from the
            // centre and the inset points 4.3.
            val trianglePoints = buildList {
                for (i in 0 until 3) {
                    val rawAngle = angleOffset + i*angleRadians
                    val x = circleRadius*cos(rawAngle)
                    val y = circleRadius*sin(rawAngle)
                    val corrX = (circleRadius - cornerRadius)*cos(rawAngle)
                    val corrY = (circleRadius - cornerRadius)*sin(rawAngle)
                    add(Offset(x, y))
                    add(Offset(corrX, corrY))
                }
            }
            val shapePath = Path().apply {
                moveTo(trianglePoints[0].x, trianglePoints[0].y)
                for (i in 1 until 3) {
                    // Even indices only: i=1 goes to vertex 1 then 2, and i=2 goes to vertex 2
                    // then 0, so the outline closes.
                    val (curveX, curveY) = trianglePoints[i*2]
                    lineTo(curveX, curveY)
                    val (corrX, corrY) = trianglePoints[(i*2 + 2)%6]
                    quadraticTo(curveX, curveY, corrX, corrY)
                }
            }
            // The points are built around the origin, so they are shifted to the canvas centre.
            translate(size.width/2f, size.height/2f) {
                drawPath(shapePath, color)
            }
        }
    }
}
