/*
 * Shows a list of account records in one of two modes chosen by an int extra: recharge records
 * when it is 1, balance records otherwise, with a year-month picker row only in mode 0. The
 * activity reads the mode lazily from its intent, and Screen collects the view model's records and
 * calendar flows. Screen asks the view model for records through AutoRefreshLoadingBox on refresh,
 * and again whenever the last row is composed, to load more. Picking a month in the dialog writes
 * the calendar back to the view model and relabels the picker row. Callers open the screen through
 * start, which stores the mode under the same key the activity reads.
 */
package com.dalvatia.ui.balance

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalvatia.R
import com.dalvatia.base.BaseComposeActivity
import com.dalvatia.bean.BalanceRecordBean
import com.dalvatia.ui.widget.AutoRefreshLoadingBox
import com.dalvatia.ui.widget.DividerLine
import com.dalvatia.ui.widget.TitleBarScaffold
import com.dalvatia.util.formatDate
import com.dalvatia.util.showPrice
import com.dalvatia.viewModel.balance.BalanceRecordViewModel

class BalanceRecordActivity : BaseComposeActivity() {
    /**
     * A null intent or a missing extra gives 0, so balance mode is the default; a value such as 2
     * gets the balance title and fields but no month row, since that row needs exactly 0.
     */
    private val recordType: Int by lazy { intent?.getIntExtra("recordType", 0) ?: 0 }//0:余额，1:充值

    @Composable
    override fun ProvideContent() {
        Screen()
    }

    @Preview
    @Composable
    private fun ScreenPreview() {
        Screen(preview = true)
    }

    /**
     * With preview set, ten sample rows and a fixed label replace the view model's data, so the
     * layout renders without loaded records or a real calendar.
     */
    @Composable
    private fun Screen(preview: Boolean = false, model: BalanceRecordViewModel = viewModel()) {
        val records by model.records.collectAsState()
        val calendarInfo by model.calendar.collectAsState()
        // The label is remembered once from the calendar's initial value. Later changes to the
        // calendar reach it only through the dialog callback below, which sets both together.
        var yearMonth by remember {
            mutableStateOf(if (preview) "2025年01月" else formatDate(calendarInfo.timeInMillis, getString(R.string.yyyy_mm)))
        }
        var showYearMonthPicker by remember {
            mutableStateOf(false)
        }
        // The title checks only for 1, so every other mode value falls back to the balance title.
        TitleBarScaffold(title = stringResource(if (recordType == 1) R.string.recharge_record else R.string.balance_record)) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                if (recordType == 0) {
                    Row(
                        Modifier
                            .padding(start = 16.dp, top = 16.dp, end = 16.dp)
                            .clickable {
                                showYearMonthPicker = true
                            },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text(yearMonth, color = Color(0xFF333333), fontSize = 16.sp)
                        Image(
                            painter = painterResource(R.drawable.arrow_right_back),
                            contentDescription = null,
                            Modifier
                                .padding(top = 4.dp)
                                .size(20.dp)
                                .rotate(90f),
                            colorFilter = ColorFilter.tint(Color(0xFF333333))
                        )
                    }
                }
                // The refresh callback reloads with the current mode, so both modes share this one
                // loading box and view model.
                AutoRefreshLoadingBox(
                    viewModel = model,
                    onRefresh = {
                        model.getRecords(
                            this,
                            recordType
                        )
                    },
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth()
                        .background(Color.White, shape = RoundedCornerShape(10.dp))
                ) {
                    LazyColumn {
                        if (preview) {
                            items(10) {
                                RecordItem(
                                    it,
                                    BalanceRecordBean(
                                        createTime = "2024-10-27 22:52:36",
                                        buyPrice = 1000.0,
                                        typeTag = "测试$it",
                                        useTime = "驾驶时长00:26:23"
                                    )
                                )
                            }
                        } else {
                            // For example, with 20 records, composing index 19 calls
                            // startLoadingRequestRefresh with a block that fetches more for the
                            // same mode. Each recomposition of that last row makes the call again.
                            items(records.size) { index ->
                                RecordItem(index, records[index])
                                //加载更多
                                if (index == records.size - 1) {
                                    model.startLoadingRequestRefresh {
                                        model.getRecords(it, recordType)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (showYearMonthPicker) {
                // The dialog opens on the view model's current calendar. On a pick it stores the
                // new calendar, reformats the label with the same yyyy_mm pattern used at start,
                // and hides the dialog.
                YearMonthDialog(calendarInfo) {
                    model.setCalendar(it)
                    yearMonth = formatDate(it.timeInMillis, getString(R.string.yyyy_mm))
                    showYearMonthPicker = false
                }
            }
        }
    }

    @Composable
    private fun RecordItem(index: Int, record: BalanceRecordBean) {
        Column {
            // A divider goes above every row except the first, so lines appear only between
            // records and never above the top one.
            if (index != 0) {
                DividerLine(PaddingValues(0.dp))
            }
            Row(
                modifier = Modifier
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Mode 1 shows the recharge name; any other mode shows the type tag.
                Text(
                    if (recordType == 1) record.rechargeName.toString() else record.typeTag.toString(),
                    color = Color(0xFF333333),
                    fontSize = 16.sp
                )
                Spacer(Modifier.weight(1f))
                // Mode 1 shows the purchase price, while other modes show the account amount. A
                // null amount counts as 0.0. For example, 12.5 gets a "+" before showPrice's text,
                // but 0.0 or a null amount gets no sign added.
                val price = if (recordType == 1) record.buyPrice else record.accountData
                Text(
                    if ((price ?: 0.0) > 0.0) "+${(price ?: 0.0).showPrice()}" else "${(price ?: 0.0).showPrice()}",
                    color = Color(0xFF333333),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    record.createTime.toString(),
                    color = Color(0xFF666666),
                    fontSize = 14.sp
                )
                Spacer(Modifier.weight(1f))
                // The second line pairs the creation time with the status in mode 1, or with the
                // usage time in other modes.
                Text(
                    if (recordType == 1) record.statusStr.toString() else record.useTime.toString(),
                    color = Color(0xFF666666),
                    fontSize = 14.sp
                )
            }
        }
    }

    companion object {
        /*
        * recordType 0:余额账单， 1:充值记录
        * */
        fun start(context: Context, recordType: Int) {
            // The extra key here must match the one read by recordType, or the activity falls back
            // to mode 0.
            val intent = Intent(context, BalanceRecordActivity::class.java)
            intent.putExtra("recordType", recordType)
            context.startActivity(intent)
        }
    }
}
