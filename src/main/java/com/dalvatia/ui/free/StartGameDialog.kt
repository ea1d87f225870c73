/*
 * Draws a bottom-anchored confirmation sheet over a dimmed full-screen scrim for starting a drive
 * on one FreeFieldEquipment. The caller owns dismissal and confirmation: a tap on the scrim
 * invokes closeClick, the confirm button invokes submitClick, and the sheet keeps no state of its
 * own besides its scroll position. The sheet stacks a title with the equipment name, the price, a
 * display-only field list item, a notice heading with the equipment's buy notice, and the button.
 * A separate stateless checkbox picks one of two drawables from a flag, and a preview renders the
 * dialog with sample data and no-op callbacks.
 */
package com.dalvatia.ui.free

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvatia.R
import com.dalvatia.model.FreeFieldEquipment
import com.dalvatia.viewModel.free.FreeFieldViewModel

/**
 *   Description: 从底部向上弹出的对话框组件
 **/
@Composable
fun StartGameDialog(
    freeFieldEquipment: FreeFieldEquipment,
    submitClick: () -> Unit,
    closeClick: () -> Unit
) {

    // The scrim fills the screen at 30% black, and with indication = null it closes without a
    // ripple. BottomCenter alignment pins the wrap-content sheet to the bottom edge. The sheet's
    // own empty clickable consumes taps inside it, so only taps outside the sheet reach
    // closeClick.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.3f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = closeClick
                // 点击背景关闭对话框
            ),
        contentAlignment = Alignment.BottomCenter
    ) {


        // 对话框内容 - 从底部向上弹出
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .clickable(onClick = { }) // 阻止点击内容区域时关闭对话框
                .background(Color(0xFFFFFFFF), RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // 欢迎驾驶的标题
            Text(
                text = stringResource(R.string.welcome_drive) +
                        "${freeFieldEquipment.getNameOrDefault()}",
                modifier = Modifier
                    .padding(top = 20.dp),
                color = Color(0xFF333333),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            // A null skuPriceStr falls back to an empty string, so the price line renders empty
            // instead of failing.
            Text(
                text = freeFieldEquipment.skuPriceStr ?: "",
                color = Color(0xFF2278F0),
                fontSize = 14.sp,
            )
            // 设备信息信息列表
            Box(
                modifier = Modifier
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                //设备列表模型
                val model  = FreeFieldViewModel()
                // A new FreeFieldViewModel is built every time this block recomposes. The item
                // only displays: showNickname is false and its click handler is empty.
                FieldListItem(
                    showNickname = false,
                    freeFieldEquipment = freeFieldEquipment,
                    freeFieldViewModel = model,
                    modifier = Modifier
                        .shadow(
                            elevation = 1.5.dp,
                            shape = RoundedCornerShape(10.dp),
                            ambientColor = Color(0xFFAFAFAF),
                            spotColor = Color(0xFFAFAFAF)
                        )
                        .background(Color.White),
                    clickItem = {

                    }
                )
            }

            // Modifier order matters here. The 14dp top padding sits outside the row, and the
            // height is fixed at 20dp. The 20dp start padding is applied inside the full width, so
            // the icon and text begin 20dp in, matching the horizontal padding of the notice box
            // below.
            Row(
                modifier = Modifier
                    .padding(top = 14.dp)
                    .fillMaxWidth()
                    .height(20.dp)
                    .padding(start = 20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null contentDescription marks the 16dp notice icon as decorative for
                // accessibility services.
                Image(
                    painter = painterResource(R.drawable.icon_notice),
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                )

                Text(
                    text = stringResource(R.string.driving_instruction),
                    modifier = Modifier.padding(start = 7.dp),
                    color = Color(0xFF333333),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            //缴费须知
            Box(
                modifier = Modifier
                    .padding(top = 6.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = buildAnnotatedString {
                        // Every character of the notice lies inside this span, so the span's blue
                        // overrides the Text's grey colour for the whole notice. The grey would
                        // apply only to text appended outside withStyle.
                        withStyle(style = SpanStyle(color = Color(0xFF2278F0))) {
                            append(freeFieldEquipment.buyNotice)

                        }

                    },
                    color = Color(0xFF999999),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // Padding comes after fillMaxWidth, so the button spans the sheet width minus 16dp on
            // each side. Its label comes from the shared
            // FreeFieldComposables.StartGameDialog.acknowledgeAndDriveLabel content lambda.
            Button(
                onClick = submitClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF2278F0)
                ),
                content = FreeFieldComposables.StartGameDialog.acknowledgeAndDriveLabel
            )

        }
    }
}

/**
 * This is a display-only checkbox with no click handling, so the caller must change checked and
 * recompose to switch the picture.
 */
@Composable
fun CustomCheckbox(
    checked: Boolean,
    modifier: Modifier = Modifier
) {
    // 直接使用不同的checkbox图片
    val painter = if (checked) {
        painterResource(R.drawable.ic_checkbox_checked) // 选中状态的图片
    } else {
        painterResource(R.drawable.ic_checkbox_unchecked) // 未选中状态的图片
    }


    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // FillBounds stretches the drawable to exactly 24 by 24dp whatever its intrinsic aspect
        // ratio. The 1dp end padding adds a small gap after the image inside the row.
        Image(
            painter = painter,
            contentDescription = "Checkbox",
            modifier = Modifier
                .padding(top = 0.dp, end = 1.dp)
                .width(24.dp)
                .height(24.dp),
            contentScale = ContentScale.FillBounds
        )
    }
}


@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun StartGameDialogPreview() {
    // The preview builds the equipment with only name, msg, useStateStr and priceDescribe set.
    // Both callbacks are no-ops, so taps in the preview do nothing.
    StartGameDialog(
        freeFieldEquipment = FreeFieldEquipment(
            name = "设备名称",
            msg = "自由驾驶",
            useStateStr = "使用中",
            priceDescribe = "每1电量可驾驶1分钟"
        ),
        submitClick = {}, closeClick = {}
    )
}
