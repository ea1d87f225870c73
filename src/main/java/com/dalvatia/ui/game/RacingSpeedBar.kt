/*
 * Draws an acceleration gauge as a slanted dark-grey track with up to four slanted gradient
 * slices, filled in proportion to racingAcceleration over maxRacingAcceleration. The composable
 * works out the slice geometry and how many whole slices plus one partial slice to fill. It then
 * paints the track first and the slices on top, using the two DrawScope helpers.
 */
package com.dalvatia.ui.game

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.unit.dp

@Composable
fun RacingSpeedBar(
    racingAcceleration: Int,
    maxRacingAcceleration: Int,
) {
    Canvas(
        modifier = Modifier
            .width(211.dp)
            .height(10.dp),
    ) {
        val barWidth = size.width
        val barHeight = size.height

        val sliceCount = 4
        val sliceGap = 2f
        val slashWidth = 12f
        val totalGap = slashWidth * 2
        // Four slices share the width left after three gaps and a slashWidth margin at each end;
        // at density 1, a 211 px bar gives (211 - 6 - 24) / 4 = 45.25 px per slice.
        val sliceWidth = (barWidth - sliceGap * (sliceCount - 1) - totalGap) / sliceCount

        // The bar is split into four slices; the last partly filled slice is drawn proportionally
        val slicePerAcceleration = maxRacingAcceleration.toFloat() / sliceCount
        // With max 100, each slice covers 25; an acceleration of 60 gives 2 full slices and a
        // remainder of 10. That is 0.4 of a slice, so 18.1 px at the width above; at exactly 100
        // the remainder is 0 and no partial slice is drawn.
        val fullSlices = (racingAcceleration / slicePerAcceleration).toInt()
        val remainder = racingAcceleration % slicePerAcceleration
        val remainderFraction = remainder / slicePerAcceleration
        val remainderSliceWidth = remainderFraction * sliceWidth

        drawBarBackground(barWidth, barHeight)

        val progressGradient = Brush.horizontalGradient(
            listOf(Color(0xFF4294FB), Color(0xFF18E0E9))
        )

        for (i in 0 until fullSlices) {
            // Slices start after the left slashWidth margin and step by one slice plus one gap.
            val startX = i * (sliceWidth + sliceGap) + slashWidth
            drawProgressSegment(startX, sliceWidth, progressGradient)
        }

        if (remainderSliceWidth > 0) {
            val startX = fullSlices * (sliceWidth + sliceGap) + slashWidth
            drawProgressSegment(
                startX = startX,
                width = remainderSliceWidth,
                brush = progressGradient,
            )
        }
    }
}

fun DrawScope.drawBarBackground(width: Float, height: Float) {
    // A parallelogram whose bottom-left corner sits at x = 0, leaning 20 px right at the top, with
    // the right edge slanting back by the same amount.
    val path = Path().apply {
        moveTo(0f, height)
        lineTo(20f, 0f)
        lineTo(width, 0f)
        lineTo(width - 20f, height)
        close()
    }
    drawPath(path, color = Color.DarkGray, style = Fill)
}

fun DrawScope.drawProgressSegment(startX: Float, width: Float, brush: Brush) {
    val path = Path().apply {
        // Each segment spans 2dp to 8dp vertically inside the 10dp bar and leans 12 px, so it
        // matches the slant of the track.
        moveTo(startX, 8.dp.toPx())
        lineTo(startX + 12f, 2.dp.toPx())
        lineTo(startX + width, 2.dp.toPx())
        lineTo(startX + width - 12f, 8.dp.toPx())
        close()
    }
    drawPath(path, brush = brush, style = Fill)
}
