/*
 * Draws a landscape driving control panel in Compose that reads game state from a GameViewModel
 * and sends every touch back to it. Five StateFlows are collected as Compose state, so the
 * progress track, the speed dial and the two throttle gauges redraw whenever the view model emits.
 * The steering, shooting and tankBatteryTurn controls are PressOperationButton instances whose
 * callbacks pass their value on to view model methods. Brake and gas are DragOperationButton
 * instances that report both press state and vertical drag offset. The refresh and exit icons call
 * the view model directly on click.
 */
package com.dalvatia.ui.game

import android.annotation.SuppressLint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalvatia.R
import com.dalvatia.viewModel.game.GameViewModel

/**
 * The caller chooses the extras: showTankBattery adds four tankBatteryTurn buttons around the
 * shoot button, and darkBackground swaps the transparent backdrop for black.
 */
@Composable
fun CarOperationScreen(viewModel: GameViewModel, showTankBattery: Boolean = false, darkBackground: Boolean = false) {
    // Each collectAsState subscribes for as long as this composable stays in the composition, and
    // every emission recomposes the parts that read the matching .value.
    val gameInfo = viewModel.gameInfo.collectAsState()
    val speedNum = viewModel.speedNum.collectAsState()
    val currentTime = viewModel.currentTime.collectAsState()
    val forwardSpeed = viewModel.forwardSpeed.collectAsState()
    // The local name backOffSpeed reads the view model's retreatSpeed flow, and it drives the red
    // gauge beside the brake.
    val backOffSpeed = viewModel.retreatSpeed.collectAsState()
    // With darkBackground false the full-screen box stays transparent, so anything drawn behind
    // this panel stays visible.
    Box (
        Modifier
            .fillMaxSize()
            .background(if (darkBackground) Color.Black else Color.Transparent),
    ) {
        // The 240dp row holds exactly two 120dp buttons, so SpaceBetween leaves no gap between
        // them. The 16dp padding, applied after size, shrinks each image to 88dp.
        Row(
            Modifier
                .padding(start = 22.dp, bottom = 22.dp)
                .size(240.dp, 120.dp)
                .align(Alignment.BottomStart),
            Arrangement.SpaceBetween,
            Alignment.Top,
        ) {
            PressOperationButton(
                R.drawable.left_on,
                R.drawable.left_off,
                Modifier
                    .size(120.dp, 120.dp)
                    .padding(16.dp)
            ) {
                // The callback value is handed to carLeftTurn unchanged, and the right button
                // mirrors this with carRightTurn.
                viewModel.carLeftTurn(it)
            }
            PressOperationButton(
                R.drawable.right_on,
                R.drawable.right_off,
                Modifier
                    .size(120.dp, 120.dp)
                    .padding(16.dp)
            ) {
                viewModel.carRightTurn(it)
            }
        }

        // The car icon's start padding is 185 * currentTime / useSecond dp. For example, 30 of 60
        // seconds gives 92.5dp, and a finished game gives 185dp. That end position plus the 35dp
        // icon reaches 220dp of this 231dp box.
        Box(
            modifier = Modifier
                .size(231.dp, 40.dp)
                .align(Alignment.TopCenter),
            contentAlignment = Alignment.CenterStart
        ) {
            // The Canvas has no height, so size.height / 2f is 0 and the box's CenterStart
            // alignment places the line at the track's vertical centre. The 5f inset and the 10f
            // dash and gap are in pixels, while the stroke width is converted from 2dp.
            Canvas(
                modifier = Modifier.fillMaxWidth(),
                onDraw = {
                    val dashEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 10f), 0f)
                    drawLine(
                        color = Color(0xFF24C9EE),
                        start = Offset(5f, size.height / 2f),
                        end = Offset(size.width - 5, size.height / 2f),
                        strokeWidth = 2.dp.toPx(),
                        pathEffect = dashEffect
                    )
                }
            )
            // SpaceBetween pins the two 15dp flag images to the left and right edges of the 231dp
            // track, behind the moving car icon.
            Row (
                modifier = Modifier
                    .fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.drawable.progress_start),
                    contentDescription = null,
                    modifier = Modifier
                        .size(15.dp)
                )
                Image(
                    painter = painterResource(R.drawable.progress_end),
                    contentDescription = null,
                    modifier = Modifier
                        .size(15.dp)
                )
            }
            // The car icon moves along the track in proportion to the elapsed game time
            Image(
                painter = painterResource(R.drawable.car_progress),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = (185 * (currentTime.value.toFloat() / gameInfo.value.useSecond)).dp)
                    .size(35.dp, 23.dp)
            )
        }

        // The 231 by 47dp dial image is painted as the box background, with the speed number and
        // bar drawn on top of it.
        Box (
            modifier = Modifier
                .size(231.dp, 47.dp)
                .paint(painterResource(R.drawable.dial))
                .align(Alignment.BottomCenter)
        ) {
            // Shows the raw speedNum value, centred 3dp below the top of the dial.
            Text(
                text = "${speedNum.value}",
                modifier = Modifier
                    .padding(top = 3.dp)
                    .align(Alignment.TopCenter),
                color = Color.White,
                fontSize = 24.sp,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.Black,
            )
            Box(
                modifier = Modifier
                    .padding(bottom = 8.dp)
                    .size(211.dp, 10.dp)
                    .align(Alignment.BottomCenter)
            ) {
                // Passes the current speed and 200 to RacingSpeedBar, which fills a 211 by 10dp
                // strip sitting 8dp above the dial's bottom edge.
                RacingSpeedBar(speedNum.value, 200)
            }
        }

        // Alignment lays the controls out as a cross in this 160dp square: shoot in the centre,
        // two side buttons on the left and right, and two rotated buttons at the top and bottom.
        // With showTankBattery false, only the shoot button appears.
        Box(
            modifier = Modifier
                .padding(end = 103.dp, bottom = 80.dp)
                .size(160.dp, 160.dp)
                .align(Alignment.CenterEnd)
        ) {
            // The two showTankBattery blocks sit on either side of the shoot button because later
            // Box children draw on top. The 72dp shoot button spans 44 to 116dp, so it overlaps
            // the 56dp side buttons by 12dp and covers them, while the top and bottom buttons are
            // drawn over it.
            if (showTankBattery) {
                PressOperationButton(
                    R.drawable.left_on,
                    R.drawable.left_off,
                    Modifier
                        .size(56.dp)
                        .align(Alignment.CenterStart)
                ) {
                    // The second argument tells the four buttons apart: 0 is left, 1 is right, 2
                    // is top and 3 is bottom.
                    viewModel.tankBatteryTurn(it, 0)
                }
                PressOperationButton(
                    R.drawable.right_on,
                    R.drawable.right_off,
                    Modifier
                        .size(56.dp)
                        .align(Alignment.CenterEnd)
                ) {
                    viewModel.tankBatteryTurn(it, 1)
                }
            }

            PressOperationButton(
                R.drawable.ic_game_shoot_on,
                R.drawable.ic_game_shoot_off,
                Modifier
                    .size(72.dp)
                    .align(Alignment.Center)
            ) {
                viewModel.shootBullet(it)
            }

            if (showTankBattery) {
                // Rotating the left and right images by 90 degrees clockwise reuses them for the
                // vertical pair.
                PressOperationButton(
                    R.drawable.left_on,
                    R.drawable.left_off,
                    Modifier
                        .size(56.dp)
                        .rotate(90f)
                        .align(Alignment.TopCenter)
                ) {
                    viewModel.tankBatteryTurn(it, 2)
                }
                PressOperationButton(
                    R.drawable.right_on,
                    R.drawable.right_off,
                    Modifier
                        .size(56.dp)
                        .rotate(90f)
                        .align(Alignment.BottomCenter)
                ) {
                    viewModel.tankBatteryTurn(it, 3)
                }
            }
        }

        // Two 85dp-wide rows sit side by side, the brake on the left and the gas on the right. The
        // 100dp end padding keeps them clear of the refresh and exit column.
        Row(
            Modifier
                .padding(end = 100.dp, bottom = 20.dp)
                .size(170.dp, 110.dp)
                .align(Alignment.BottomEnd),
            Arrangement.Start,
            Alignment.Top,
        ) {
            Row(
                Modifier
                    .width(85.dp)
                    .height(110.dp),
                Arrangement.SpaceEvenly,
                Alignment.CenterVertically
            ) {
                // Twenty 1.5dp bars use 30dp of the 91dp column, so SpaceBetween spreads the
                // remaining 61dp over 19 gaps of about 3.2dp each.
                Column(
                    modifier = Modifier.size(4.dp, 91.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 20 segments, each standing for 5 speed units, lit from the bottom up
                    repeat(20) { index ->
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(1.5.dp)
                                .background(
                                    if (backOffSpeed.value >= (20 - index) * 5) Color(0xFFFF4C4C)
                                    else Color.White.copy(alpha = 0.4f)
                                )
                        )
                    }
                }

                // The press state goes to backOff, and each vertical drag offset goes to
                // backOffSpeedChange. The second argument, 110.dp.value, is the plain float 110,
                // the button's height as a dp number, not converted to pixels.
                DragOperationButton(
                    R.drawable.brake_on,
                    R.drawable.brake_off,
                    Modifier.size(85.dp, 110.dp),
                    pressCallback = { isPressed ->
                        viewModel.backOff(isPressed)
                    },
                    dragCallback = { offsetY ->
                        viewModel.backOffSpeedChange(offsetY, 110.dp.value)
                    }
                )
            }
            Row(
                Modifier
                    .width(85.dp)
                    .height(110.dp),
                Arrangement.SpaceEvenly,
                Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.size(4.dp, 91.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Same rule as the brake gauge, drawn in cyan. For example, a forwardSpeed of
                    // 42 lights the bars with (20 - index) * 5 ≤ 42, which are indices 12 through
                    // 19, eight bars counted from the bottom. At 100 or more, all twenty are lit.
                    repeat(20) { index ->
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(1.5.dp)
                                .background(
                                    if (forwardSpeed.value >= (20 - index) * 5) Color(0xFF21BBD2)
                                    else Color.White.copy(alpha = 0.4f)
                                )
                        )
                    }
                }

                // The gas image is 80dp wide instead of 85dp, but it still passes 110 as its
                // height, the same as the brake.
                DragOperationButton(
                    R.drawable.gas_on,
                    R.drawable.gas_off,
                    Modifier.size(80.dp, 110.dp),
                    pressCallback = { isPressed ->
                        viewModel.forward(isPressed)
                    },
                    dragCallback = { offsetY ->
                        viewModel.forwardSpeedChange(offsetY, 110.dp.value)
                    }
                )
            }
        }

        // Stacks the two 28dp icons 8dp apart near the bottom-right corner, 40dp in from the right
        // edge.
        Column(
            Modifier
                .padding(end = 40.dp, bottom = 69.dp)
                .align(Alignment.BottomEnd),
            Arrangement.spacedBy(8.dp),
            Alignment.Start,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_game_refresh),
                contentDescription = null,
                modifier = Modifier
                    .size(28.dp)
                    .clickable {
                        // Clicking the icon calls refreshDeviceState directly, with no
                        // confirmation.
                        viewModel.refreshDeviceState()
                    }
            )
            Image(
                painter = painterResource(R.drawable.exit),
                contentDescription = null,
                modifier = Modifier
                    .size(28.dp)
                    .clickable {
                        // Writes true straight into the view model's _showExitDialog state.
                        // Nothing on this screen sets it back to false.
                        viewModel._showExitDialog.value = true
                    }
            )
        }
    }
}

/**
 * The preview builds a GameViewModel with its no-argument constructor and turns on both
 * showTankBattery and darkBackground, at a 712 by 360dp landscape size. The lint suppression
 * covers the UnrememberedMutableState check for this function.
 */
@SuppressLint("UnrememberedMutableState")
@Preview(widthDp = 712, heightDp = 360)
@Composable
private fun CarScreenOperationPreview() {
    CarOperationScreen(GameViewModel(), true, true)
}
