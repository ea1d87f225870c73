/*
 * Shows a bottom sheet over a dimmed screen that lists live rooms from HomePageViewModel and lets
 * the user pick one, then confirm it. The rooms are requested once when the sheet enters
 * composition, and the tapped row's index is held in local state. Confirm reads that index back
 * out of the same list, saves the room's id on AppData.user and asks the view model to refresh
 * home data for that id. Preview mode fills the list with ten placeholder names instead of view
 * model data.
 */
package com.dalvatia.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalvatia.R
import com.dalvatia.common.AppData
import com.dalvatia.viewModel.home.HomePageViewModel
import kotlinx.coroutines.launch

@Composable
fun SelectLiveRoomDialog(
    model: HomePageViewModel = viewModel(),
    isPreview: Boolean = false
) {
    // Each element is read by the string keys "name" and "id", and the row index doubles as the
    // lookup into this list on confirm.
    val liveRooms by model.liveRooms.collectAsState()
    val context = LocalContext.current
    // Starts at 0, so the first row is highlighted and used on confirm until the user taps another
    // row.
    var selectItemIndex by remember {
        mutableIntStateOf(0)
    }
    // Keyed on Unit, so the fetch runs only when the dialog enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        model.getLiveRooms(context)
    }
    // The empty click handler with no indication swallows taps, so touches on the dimmed area
    // neither reach the screen beneath nor close the sheet.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.2f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {}
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // align(BottomCenter) overrides the Box's TopStart, pinning the sheet to the bottom with
        // only its top corners rounded.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 200.dp, max = 600.dp)
                .align(Alignment.BottomCenter)
                .background(
                    Color.White, RoundedCornerShape(
                        topStart = 16.dp,
                        topEnd = 16.dp,
                        bottomStart = 0.dp,
                        bottomEnd = 0.dp
                    )
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                stringResource(id = R.string.select_into_live_room),
                modifier = Modifier.padding(16.dp),
                color = Color(0xFF333333),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // weight(1f) gives the list only the space left between the title and the button, so a
            // long list scrolls while the button stays visible within the 600 dp cap.
            LazyColumn(
                modifier = Modifier.weight(1f)
            ) {
                if (isPreview) {
                    items(10) { index ->
                        val name = "直播间$index"
                        val isCurrent = index == selectItemIndex
                        SelectItemText(name, isCurrent){
                            selectItemIndex = index
                        }
                    }
                } else {
                    items(liveRooms.size) { index ->
                        val name = liveRooms[index]["name"].toString()
                        val isCurrent = index == selectItemIndex
                        SelectItemText(name, isCurrent){
                            selectItemIndex = index
                        }
                    }
                }
            }
            Button(
                onClick = {
                    // Before the rooms have loaded there is nothing to pick.
                    var goodsId = (liveRooms.getOrNull(selectItemIndex) ?: return@Button)["id"].toString()
                    if (goodsId.contains(".")) {
                        val goodsArr = goodsId.split(".")
                        goodsId = goodsArr[0]
                    }
                    AppData.user = AppData.user.copy(likeGoodsId = goodsId)
                    model.viewModelScope.launch {
                        // Launched in viewModelScope rather than a composition scope, so the
                        // request keeps running if the dialog leaves composition.
                        model.requestRefreshData { api ->
                            api.getHomePlace(hashMapOf("goodsId" to goodsId))
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF1885F4)
                )
            ) {
                Text(stringResource(R.string.confirm))
            }
        }
    }
}

/**
 * padding comes before clickable, so the tap target is the text area inside the padding, not the
 * full padded row.
 */
@Composable
private fun SelectItemText(title: String, isCurrent: Boolean, onClickItem: ()-> Unit) {
    Text(
        title,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clickable(onClick = { onClickItem() }),
        color = if (isCurrent) Color(0xFF1283F4) else Color(0xFF333333),
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * The model still defaults to viewModel() here, so the LaunchedEffect fetch runs in preview too;
 * only the listed rows come from placeholders.
 */
@Preview
@Composable
fun SelectLiveRoomDialogPreview() {
    SelectLiveRoomDialog(isPreview = true)
}
