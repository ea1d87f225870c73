/*
 * Draws a tank control overlay and forwards every touch to GameViewModel. Four arrow buttons
 * around a central shoot button turn the turret. A mirrored pair of buttons turns the vehicle, and
 * two drag buttons drive forward and backward while also reporting speed changes. The screen keeps
 * no state of its own and only reads back the speed value and turret angle. It shows these as a
 * number and a rotated turret icon.
 */
package com.dalvatia.ui.game

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvatia.R
import com.dalvatia.viewModel.game.GameViewModel

/**
 * With blackBackground false the outer box is transparent, so whatever is drawn beneath this
 * composable shows through.
 */
@Composable
fun TankOperationScreen(viewModel: GameViewModel, blackBackground: Boolean = false) {
    // collectAsState with no initial value needs StateFlow sources; each new value recomposes this
    // screen, so the text and turret icon follow the view model.
    val speedNum by viewModel.speedNum.collectAsState()
    val tankBatteryAngle by viewModel.tankBatteryAngle.collectAsState()


    Box(
        Modifier
            .fillMaxSize()
            .background(if (blackBackground) Color.Black else Color.Transparent)
    ) {
        Box(
            Modifier
                .padding(start = 48.dp, bottom = 56.dp)
                .size(140.dp)
                .align(Alignment.CenterStart),
        ) {
            // One arrow drawable serves all four directions, and rotation turns it toward its
            // edge. The trailing index (0 left, 1 right, 2 top, 3 bottom by placement) tells
            // tankBatteryTurn which button fired, and the callback argument is passed through
            // unchanged.
            PressOperationButton(
                R.drawable.ic_tank_arrows_on, R.drawable.ic_tank_arrows_off,
                Modifier
                    .size(56.dp)
                    .rotate(270f)
                    .align(Alignment.CenterStart)
            ) {
                viewModel.tankBatteryTurn(it, 0)
            }
            PressOperationButton(
                R.drawable.ic_tank_arrows_on, R.drawable.ic_tank_arrows_off,
                Modifier
                    .size(56.dp)
                    .rotate(90f)
                    .align(Alignment.CenterEnd)
            ) {
                viewModel.tankBatteryTurn(it, 1)
            }
            PressOperationButton(
                R.drawable.ic_game_shoot_on,
                R.drawable.ic_game_shoot_off,
                Modifier
                    .size(64.dp)
                    .align(Alignment.Center)
            ) {
                // The shoot button hands shootBullet the same kind of callback argument that the
                // turn buttons pass on.
                viewModel.shootBullet(it)
            }
            PressOperationButton(
                R.drawable.ic_tank_arrows_on, R.drawable.ic_tank_arrows_off,
                Modifier
                    .size(56.dp)
                    .align(Alignment.TopCenter)
            ) {
                viewModel.tankBatteryTurn(it, 2)
            }
            PressOperationButton(
                R.drawable.ic_tank_arrows_on, R.drawable.ic_tank_arrows_off,
                Modifier
                    .size(56.dp)
                    .rotate(180f)
                    .align(Alignment.BottomCenter)
            ) {
                viewModel.tankBatteryTurn(it, 3)
            }
        }

        Row(
            modifier = Modifier
                .padding(start = 48.dp, bottom = 24.dp)
                .align(Alignment.BottomStart),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Both vehicle-turn buttons share one pair of drawables; only the second is mirrored.
            PressOperationButton(
                R.drawable.ic_tank_turn_on,
                R.drawable.ic_tank_turn_off,
                Modifier.size(72.dp)
            ) {
                viewModel.carLeftTurn(it)
            }
            // A 4dp gap separates the two turn buttons.
            Spacer(modifier = Modifier.size(4.dp))
            // scale(-1f, 1f) flips the art horizontally about the centre of the 72dp box, so the
            // same drawable reads as a right turn.
            PressOperationButton(
                R.drawable.ic_tank_turn_on,
                R.drawable.ic_tank_turn_off,
                Modifier
                    .scale(-1f, 1f)
                    .size(72.dp)
            ) {
                viewModel.carRightTurn(it)
            }
        }
        // The rotate modifier changes drawing only, not layout. Padding and BottomEnd alignment
        // are worked out on the unrotated horizontal row, which is then drawn turned so the two
        // drag buttons appear stacked vertically.
        Row(
            modifier = Modifier
                .padding(end = 100.dp, bottom = 72.dp)
                .rotate(90f)
                .align(Alignment.BottomEnd),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The first callback goes to forward, the second to forwardSpeedChange along with
            // 110.dp.value. That value is the plain number 110f in dp units, not a pixel count.
            DragOperationButton(
                R.drawable.left_on,
                R.drawable.left_off,
                Modifier.size(72.dp),
                { viewModel.forward(it) },
                { viewModel.forwardSpeedChange(it, 110.dp.value) })
            Spacer(modifier = Modifier.size(16.dp))
            // This mirrors the forward button but routes to backOff and backOffSpeedChange with
            // the same 110f value.
            DragOperationButton(
                R.drawable.right_on,
                R.drawable.right_off,
                Modifier.size(72.dp),
                { viewModel.backOff(it) },
                { viewModel.backOffSpeedChange(it, 110.dp.value) })
        }
        Row(
            modifier = Modifier
                .padding(bottom = 24.dp)
                .align(Alignment.BottomCenter),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The two images overlap in one box, and the turret is drawn second so it sits above
            // the base.
            Box(Modifier
                .size(56.dp)
                .aspectRatio(1f)) {
                Image(
                    painter = painterResource(id = R.drawable.ic_tank_subject),
                    contentDescription = null
                )
                // Rotating through graphicsLayer turns only the drawn layer, so a new angle does
                // not remeasure or move the box.
                Image(
                    painter = painterResource(R.drawable.ic_tank_battery),
                    contentDescription = null,
                    modifier = Modifier.graphicsLayer {
                        // Rotate the battery image to the current turret angle
                        rotationZ = tankBatteryAngle
                        // Rotate around the image's center
                        transformOrigin = TransformOrigin(0.5f, 0.5f)
                    }
                )
            }
            // Aligning to Bottom in the row lines the speed number up with the base of the tank
            // icon.
            Text(
                speedNum.toString(),
                Modifier.align(Alignment.Bottom),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Black
            )
        }
    }
}

/**
 * The preview builds a GameViewModel with its no-argument constructor and asks for a black
 * background so the white speed text can be seen.
 */
@Composable
@Preview
private fun TankScreenOperationPreview() {
    TankOperationScreen(GameViewModel(), true)
}
