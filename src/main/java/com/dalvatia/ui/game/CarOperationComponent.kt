/*
 * Draws the in-game car control overlay: turn-signal buttons, a dashed trip-progress track with a
 * moving car icon, a speed dial, a shoot button, and brake and gas drag controls, each with a tick
 * gauge. Five StateFlows from GameViewModel are collected as Compose state, so any emission
 * recomposes the parts that read them. User input goes back the other way, as press booleans and
 * drag offsets passed to view-model methods. The screen keeps no state of its own. Every group is
 * placed by aligning it inside one full-screen Box.
 */
package com.dalvatia.ui.game

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalvatia.R
import com.dalvatia.viewModel.game.GameViewModel

/**
 * Entry point for the overlay, meant to be laid over the game view; dimmed only changes the
 * backdrop.
 */
@Composable
fun CarOperationScreen(viewModel: GameViewModel,dimmed: Boolean = false) {
    // Reading these .value properties during composition subscribes this function, so a new flow
    // value redraws the gauges, the dial and the car icon without any manual refresh.
    val gameInfoState = viewModel.gameInfo.collectAsState()
    val speedNumState = viewModel.speedNum.collectAsState()
    val currentTimeState = viewModel.currentTime.collectAsState()
    val forwardSpeedState = viewModel.forwardSpeed.collectAsState()
    val retreatSpeedState = viewModel.retreatSpeed.collectAsState()

    // With dimmed false the backdrop is transparent, so only the controls cover whatever is drawn
    // beneath this screen.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(if (dimmed) Color.Black else Color.Transparent)) {

        //左右转向灯
        Row(
             modifier = Modifier
                 .padding(start = 22.dp, bottom = 22.dp)
                 .size(240.dp, 120.dp)
                 .align(Alignment.BottomStart),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ){
            // Press state goes straight to the view model on every change. The left and right
            // buttons call separate methods.
            PressOperationButton(pressedRes = R.drawable.left_on, releasedRes = R.drawable.left_off,
                modifier = Modifier
                    .size(120.dp)
                    .padding(16.dp)) {
                viewModel.carLeftTurn(it)  // it 是一个布尔值，表示按钮是否按下
            }
            PressOperationButton(pressedRes = R.drawable.right_on, releasedRes = R.drawable.right_off,
                modifier = Modifier
                    .size(120.dp)
                    .padding(16.dp)) {
                viewModel.carRightTurn(it)
            }
        }

        // 进度条
        Box(
            modifier = Modifier
                .size(231.dp, 40.dp)
                .align(Alignment.TopCenter),
            contentAlignment = Alignment.CenterStart
        ) {

            // 画虚线
            Canvas(modifier = Modifier.fillMaxWidth(),) {

                // The line is inset 5 px from each end, measured in pixels rather than dp, and
                // drawn at half the canvas height.
                val width = size.width
                val height = size.height
                // Dashes are 10 px long with 10 px gaps, starting at phase 0.
                val pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 10f), 0f)
                val dashColor = 0xFF24C9EE
                drawLine(
                    color = Color(dashColor),
                    start = Offset(5f, height / 2),
                    end = Offset(width - 5, height / 2),
                    strokeWidth = 2.dp.toPx(),
                    pathEffect = pathEffect
                )
            }

            // SpaceBetween pins the start marker to the left edge and the end marker to the right
            // edge. They come after the Canvas in the Box, so they draw over the dashed line.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.drawable.progress_start),
                    contentDescription = null,
                    modifier = Modifier.size(15.dp)
                )

                Image(
                    painter = painterResource(R.drawable.progress_end),
                    contentDescription = null,
                    modifier = Modifier.size(15.dp)
                )
            }

            // The left padding is 185 dp times the fraction of useSecond that has elapsed. For
            // example, 30 of 60 seconds gives 0.5 × 185 = 92.5 dp. At the end the 35 dp icon spans
            // 185–220 dp, inside the 231 dp track.
            Image(
                painter = painterResource(R.drawable.car_progress),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = (185 * (currentTimeState.value / gameInfoState.value.useSecond.toFloat())).dp)
                    .size(35.dp, 23.dp)
            )
        }

        // 仪表盘
        Box(
            modifier = Modifier
                .size(231.dp, 47.dp)
                .paint(painterResource(R.drawable.dial))
                .align(Alignment.BottomCenter)
        ){

            // Shows the raw speed value as text, centred at the top of the dial image.
            Text(
                text = "${speedNumState.value}",
                color = Color.White,
                fontWeight = FontWeight.Black,
                fontSize = 24.sp,
                fontStyle = FontStyle.Italic,
                modifier = Modifier
                    .padding(top = 3.dp)
                    .align(Alignment.TopCenter)

            )

            // 仪表盘速度
            Box(
                modifier = Modifier
                    .padding(bottom = 8.dp)
                    .size(211.dp, 10.dp)
                    .align(Alignment.BottomCenter)
            ) {
                // The bar gets the current speed and the fixed value 200, and fills the 211 × 10
                // dp strip that sits 8 dp above the dial's bottom edge.
                RacingSpeedBar(speedNumState.value, 200)
            }

        }


        // 射击
        Box(
            modifier = Modifier
                .padding(end = 102.dp)
                .size(160.dp, 160.dp)
                .align(Alignment.CenterEnd)
        ) {
            // Centred in a 160 dp square that is inset 102 dp from the right edge. The press
            // boolean is forwarded to shootBullet.
            PressOperationButton(pressedRes = R.drawable.ic_game_shoot_on,
                releasedRes = R.drawable.ic_game_shoot_off,
                modifier = Modifier
                    .size(72.dp)
                    .align(Alignment.Center)
            ) {
                viewModel.shootBullet(it)
            }
        }

        //加减速
        Row(
            modifier = Modifier
                .padding(end = 100.dp, bottom = 20.dp)
                .size(170.dp, 110.dp)
                .align(Alignment.BottomEnd),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ){
            // Brake half: an 85 dp column holding a tick gauge beside the drag button.
            Row(
                modifier = Modifier
                    .width(85.dp)
                    .height(110.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                //刻度
                Column(
                    modifier = Modifier
                        .size(4.dp, 91.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Ticks are laid out top to bottom with index 0 at the top. A tick turns red
                    // once retreat speed reaches (20 − index) × 5, so the bottom tick needs 5 and
                    // the top tick needs 100. For example, a speed of 37 lights indexes 13–19, the
                    // seven lowest ticks.
                    repeat(20) { index ->
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(1.5.dp) // 每条刻度线的高度
                                .background(
                                    if (retreatSpeedState.value >= (20-index) * 5) Color(0xFFFF4C4C) else Color.White.copy(
                                        alpha = 0.4f
                                    )
                                )
                        )
                    }
                }

                // The press state goes to backOff and each drag offset goes to backOffSpeedChange.
                // The second argument, 110.dp.value, is the plain float 110, which matches the
                // button's height in dp rather than pixels.
                DragOperationButton(pressedResId = R.drawable.brake_on, normalResId = R.drawable.brake_off,
                    modifier = Modifier
                        .size(85.dp,110.dp),
                    pressCallback = {
                        viewModel.backOff(it)
                    },
                    dragCallback = {
                        viewModel.backOffSpeedChange(offset = it,110.dp.value)
                    }
                )
            }

            Row(
                modifier = Modifier
                    .width(85.dp)
                    .height(110.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Gas gauge, built the same way as the brake gauge but reading forwardSpeed.
                Column(
                    modifier = Modifier
                        .size(4.dp, 91.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Same thresholds as the brake gauge: a tick turns blue when forward speed is
                    // at least (20 − index) × 5, so the gauge fills upward in steps of 5 and is
                    // full at 100.
                    repeat(20) { index ->
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(1.5.dp) // 每条刻度线的高度
                                .background(
                                    if (forwardSpeedState.value >= (20 - index) * 5) Color(0xFF21BBD2) else Color.White.copy(
                                        alpha = 0.4f
                                    )
                                )
                        )
                    }
                }

                // Gas press and drag go to forward and forwardSpeedChange. This button is 80 dp
                // wide against the brake's 85 dp, but it passes the same 110 height value.
                DragOperationButton(
                    pressedResId = R.drawable.gas_on,
                    normalResId = R.drawable.gas_off,
                    modifier = Modifier
                        .size(80.dp, 110.dp),
                    pressCallback = {
                        viewModel.forward(it)
                    },
                    dragCallback = {
                        viewModel.forwardSpeedChange(offset = it, 110.dp.value)
                    }
                )
            }
        }
    }
}

/**
 * widthDp and heightDp set a landscape 871 × 442 dp canvas for the preview.
 */
@Preview(device = Devices.NEXUS_5,showBackground = true,widthDp = 871, heightDp = 442)
@Composable
private fun CarScreenOperationPreview() {
    // Builds a fresh GameViewModel directly and turns dimmed on, so the controls render over a
    // black backdrop.
    CarOperationScreen(GameViewModel(),true)
}
