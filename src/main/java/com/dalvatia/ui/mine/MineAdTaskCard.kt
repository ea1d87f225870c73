/*
 * Renders a daily video task card as a lazy list item: a white rounded card with a bold title and
 * a row holding an icon, a description and an action button. The card keeps no state of its own.
 * It asks the view model whether today's ad task is finished to decide if the button shows, and
 * hands each tap to the caller's adClickEvent.
 */
package com.dalvatia.ui.mine

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvatia.R
import com.dalvatia.bean.AdConfigBean
import com.dalvatia.viewModel.mine.MineViewModel

/**
 * The ad task card: a video task row whose "to_complete" button forwards every tap to
 * adClickEvent while today's task is not done.
 */
@Composable
fun LazyItemScope.MineAdTaskCard(
    context: Context,
    adConfigBean: State<AdConfigBean>,
    viewModel: MineViewModel,
    adClickEvent: () -> Unit,
) {
    // The first padding comes before the background, so it acts as an outer margin of 16dp on
    // start, top and end, with none at the bottom. The second padding insets the content 16dp
    // inside the white rounded card.
    Column(
        modifier = Modifier
            .padding(start = 16.dp, top = 16.dp, end = 16.dp)
            .background(Color.White, RoundedCornerShape(10.dp))
            .padding(16.dp)
    ) {
        Text(stringResource(R.string.mine_task_title), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Row(modifier = Modifier.padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(id = R.drawable.ic_mine_task_video),
                contentDescription = null,
                modifier = Modifier.size(36.dp)
            )
            // weight(1f) gives the description the width left over after the 36dp icon and the
            // button, so the button stays at the row's end and long text wraps instead of pushing
            // it out.
            Text(
                text = stringResource(R.string.mine_task_desc),
                modifier = Modifier.padding(horizontal = 8.dp).weight(1f),
                color = Color(0xFF333333),
                fontSize = 14.sp
            )
            // adConfigBean is read so that a config change recomposes the button.
            AnimatedVisibility(visible = adConfigBean.value.let { !viewModel.isFinishTodayAdTask() }) {
                // Once the task is finished, AnimatedVisibility removes the button after its exit
                // animation, and the weighted description then grows into the freed width.
                Button(
                    onClick = adClickEvent,
                    colors = ButtonDefaults.buttonColors(
                        Color(4294606910L)
                    ),
                    border = BorderStroke(3.dp, Color(4294246357L)),
                    content = MineScreenComposables.toCompleteLabel
                )
            }
        }
    }
}
