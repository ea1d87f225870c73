package com.dalvatia.ui.game

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvatia.R
import com.dalvatia.viewModel.game.GameViewModel

/**
 * 坦克独立操作界面
 */
@Composable
fun TankOperationScreen(viewModel: GameViewModel, enable: Boolean = false) {
    // speedNum is collected as Compose state, so the speed label recomposes whenever the view
    // model emits a new value.
    val speedNum by viewModel.speedNum.collectAsState()
    // When enable is false the background stays transparent so whatever is drawn underneath
    // remains visible.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(color = if (enable) Color.Black else Color.Transparent)) {
        // The 140dp box holds four 56dp arrows at its edges and the 64dp shoot button in the
        // middle, so the middle button leaves 38dp on each side for the arrows.
        Box(
            modifier = Modifier
                .padding(start = 48.dp, bottom = 56.dp)
                .size(width = 140.dp, height = 140.dp)
                .align(Alignment.CenterStart)
        ){
            // Each arrow reuses one drawable and only its rotation changes: 270 points it left, 90
            // right, none up, 180 down. The index passed to tankBatteryTurn must stay paired with
            // this rotation: 0 left, 1 right, 2 up, 3 down.
            PressOperationButton(
                R.drawable.ic_tank_arrows_on,
                R.drawable.ic_tank_arrows_off,
                modifier = Modifier.size(56.dp).rotate(270f).align(Alignment.CenterStart)
            ) {
                // The lambda argument is the press state from PressOperationButton, passed through
                // unchanged, so the view model sees both press and release.
                viewModel.tankBatteryTurn(it, 0)
            }
            PressOperationButton(
                R.drawable.ic_tank_arrows_on,
                R.drawable.ic_tank_arrows_off,
                modifier = Modifier.size(56.dp).rotate(90f).align(Alignment.CenterEnd)
            ) {
                viewModel.tankBatteryTurn(it, 1)
            }
            PressOperationButton(
                R.drawable.ic_game_shoot_on,
                R.drawable.ic_game_shoot_off,
                modifier = Modifier.size(64.dp).align(Alignment.Center)
            ) {
                viewModel.shootBullet(it)
            }
            PressOperationButton(
                R.drawable.ic_tank_arrows_on,
                R.drawable.ic_tank_arrows_off,
                modifier = Modifier.size(56.dp).align(Alignment.TopCenter)
            ) {
                viewModel.tankBatteryTurn(it, 2)
            }
            PressOperationButton(
                R.drawable.ic_tank_arrows_on,
                R.drawable.ic_tank_arrows_off,
                modifier = Modifier.size(56.dp).rotate(180f).align(Alignment.BottomCenter)
            ) {
                viewModel.tankBatteryTurn(it, 3)
            }
        }
        Row(
            modifier = Modifier
                .padding(start = 48.dp, bottom = 24.dp)
                .align(Alignment.BottomStart), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top
        ) {
            PressOperationButton(
                R.drawable.ic_tank_turn_on,
                R.drawable.ic_tank_turn_off,
                modifier = Modifier.size(72.dp)
            ) {
                viewModel.carLeftTurn(it)
            }
            Spacer(modifier = Modifier.size(4.dp))
            // scale(-1f, 1f) mirrors the left-turn image horizontally, so one pair of drawables
            // serves both turn directions.
            PressOperationButton(
                R.drawable.ic_tank_turn_on,
                R.drawable.ic_tank_turn_off,
                modifier = Modifier.scale(-1f, 1f).size(72.dp)
            ) {
                viewModel.carRightTurn(it)
            }
        }
        // rotate(90f) turns the whole row after layout, so the forward and back buttons stack
        // vertically on screen; its padding and alignment apply to the unrotated bounds, which is
        // why the offsets differ from the other rows.
        Row(
            modifier = Modifier
                .padding(end = 100.dp, bottom = 72.dp)
                .rotate(90f)
                .align(Alignment.BottomEnd),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            PressOperationButton(
                R.drawable.left_on,
                R.drawable.left_off,
                modifier = Modifier.size(72.dp)
            ) {
                // The left_on/left_off images trigger forward and the right images trigger
                // backOff, because the row is rotated and the arrows then point up and down.
                viewModel.forward(it)
            }
            Spacer(modifier = Modifier.size(16.dp))
            PressOperationButton(
                R.drawable.right_on,
                R.drawable.right_off,
                modifier = Modifier.size(72.dp)
            ) {
                viewModel.backOff(it)
            }
        }
        Row(
            modifier = Modifier
                .padding(bottom = 24.dp)
                .align(Alignment.BottomCenter),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box {
                Image(
                    painter = painterResource(id = R.drawable.ic_tank_subject),
                    contentDescription = null
                )
                Image(
                    painter = painterResource(id = R.drawable.ic_tank_battery),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.TopCenter)
                )
            }
            Spacer(modifier = Modifier.size(16.dp))
            Text(
                text = speedNum.toInt().toString(),
                modifier = Modifier.align(Alignment.Bottom),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Black
            )
        }
        Column(
            modifier = Modifier
                .padding(end = 40.dp, bottom = 69.dp)
                .align(Alignment.BottomEnd),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_game_refresh),
                contentDescription = null,
                modifier = Modifier
                    .size(28.dp)
                    .clickable {
                        viewModel.refreshDeviceState()
                    })
            Image(
                painter = painterResource(id = R.drawable.exit),
                contentDescription = null,
                modifier = Modifier
                    .size(28.dp)
                    .clickable {
                        // This writes the backing flow directly instead of going through a view
                        // model method.
                        viewModel._showExitDialog.value = true
                    })
        }
    }
}


@Preview
@Composable
private fun TankScreenOperationPreview() {
    // The preview builds a fresh GameViewModel, so its state starts from the view model defaults.
    TankOperationScreen(viewModel = GameViewModel(), enable = true)
}
