/*
 * Lays out the Mine screen inside a Box: a full-width background image, a LazyColumn of cards, and
 * a loading overlay drawn last. Its states and callbacks are constructor properties, and Content
 * reads them through mineItems and two small helpers. The header, VIP card and common-function
 * section are always present. The ad-task card is inserted between them only when its conditions
 * hold.
 */
package com.dalvatia.ui.mine

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dalvatia.R
import com.dalvatia.bean.AdConfigBean
import com.dalvatia.common.AppData
import com.dalvatia.model.User
import com.dalvatia.ui.dialog.Loading
import com.dalvatia.viewModel.mine.MineViewModel

/**
 * Every state is passed in rather than created here, so the caller owns and updates it. This class
 * only reads those states during composition.
 */
class MineScreenContent(
    private val context: Context,
    private val preview: Boolean,
    private val user : State<User>,
    private val viewModel: MineViewModel,
    private val adConfigBean: State<AdConfigBean>,
    private val adClickEvent: () -> Unit,
    private val isChinaReg: MutableState<Boolean>,
    private val showLoadDialog: State<Boolean>,
) {
    /**
     * Box children stack in declaration order, so the list draws over the background image and
     * Loading draws over both. The -20.dp offset shifts the image up past the top of the Box.
     */
    @Composable
    fun BoxScope.Content() {
        // 我的页顶部背景
        Image(
            painter = painterResource(id = R.drawable.bg_mine_top),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .offset(y = -20.dp),
            contentScale = ContentScale.FillWidth
        )
        LazyColumn(content = {
            mineItems(viewModel, context, preview, user, isChinaReg, adConfigBean, adClickEvent)
        })
        if (isLoadDialogShown(showLoadDialog)) {
            // 加载弹窗
            Loading()
        }
    }

    private fun LazyListScope.mineItems(
        viewModel: MineViewModel,
        context: Context,
        preview: Boolean,
        user: State<User>,
        isChinaReg: MutableState<Boolean>,
        adConfigBean: State<AdConfigBean>,
        adClickEvent: () -> Unit,
    ) {
        item {
            MineUserHeader(context, preview, user, viewModel)
        }
        item {
            MineVipCard(preview, context, user)
        }
        // 广告任务卡片：非审核状态、已选中国区且今日任务未完成时显示
        // adConfigBean is read here so that a config change rebuilds the list.
        if (!AppData.isAuditStatus.value && isChinaRegShown(isChinaReg) && adConfigBean.value.let { !viewModel.isFinishTodayAdTask() }) {
            // This item is emitted only when audit status is off, the China region flag is set,
            // and the view model reports today's ad task as unfinished. If any of these checks
            // fails, the list goes straight from the VIP card to the common section.
            item {
                MineAdTaskCard(context, adConfigBean, viewModel, adClickEvent)
            }
        }
        item {
            MineCommonSection(context)
        }
    }

    /**
     * Both helpers read .value, so calling them during composition subscribes the caller to those
     * states and refreshes it when they change.
     */
    private fun isChinaRegShown(isChinaReg: MutableState<Boolean>) = isChinaReg.value

    private fun isLoadDialogShown(showLoadDialog: State<Boolean>) = showLoadDialog.value
}
