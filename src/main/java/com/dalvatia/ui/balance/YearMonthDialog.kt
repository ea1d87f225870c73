/*
 * Shows a bottom-sheet picker for a year and month, with one pager page per year from 2024 through
 * the current year and a three-column grid of twelve month buttons on each page. The caller passes
 * a Calendar holding the current selection and a result callback. Picking an allowed month writes
 * the year, the month and day 1 into that same Calendar and passes it back. Dismissing the sheet
 * passes it back unchanged. Swiping is disabled, so only the arrow images change the year.
 */
package com.dalvatia.ui.balance

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvatia.R
import java.util.Calendar
import kotlinx.coroutines.launch

@Composable
fun YearMonthDialog(calendar: Calendar = Calendar.getInstance(), result: (Calendar) -> Unit) {

    val scope = rememberCoroutineScope()

    val today = Calendar.getInstance()

    // Page index maps to year 2024 + page, so the count covers 2024 through the current year
    // inclusive; in 2025 this gives 2 pages, 0 for 2024 and 1 for 2025.
    val pageCount = today[Calendar.YEAR] - 2023
    // Opens on the page of the incoming selection's year, e.g. a calendar set in 2025 starts on
    // page 1.
    val startPage = calendar[Calendar.YEAR] - 2024
    val pagerState = rememberPagerState(initialPage = startPage, pageCount = { pageCount })

    // Dismissing by drag or outside tap still calls result, with the calendar as it was given.
    ModalBottomSheet(
        onDismissRequest = {
            result(calendar)
        },
        shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp),
        containerColor = Color.White,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {

        Text(
            text = stringResource(R.string.select_year_month),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        HorizontalPager(
            state = pagerState,
            userScrollEnabled = false
        ) { page ->

            Column(
                modifier = Modifier.padding(bottom = 16.dp)
            ) {

                Row(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painterResource(R.drawable.black_back), null,
                        modifier = Modifier.clickable {
                            // Page 0 has no earlier year; there the arrow is tinted nearly white
                            // and ignores taps.
                            if(page > 0) {
                                // scrollToPage is a suspend function, so it is launched in the
                                // remembered coroutine scope from the click handler.
                                scope.launch {
                                    pagerState.scrollToPage(pagerState.currentPage - 1)
                                }
                            }
                        },
                        colorFilter = ColorFilter.tint(if(page > 0) Color(0xFF333333) else Color(0xFFF5F5F5))
                    )
                    Text(
                        text = "${2024 + page}年",
                        color = Color(0xFF333333),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The same back drawable turned 180 degrees points forward; it is disabled on
                    // the last page, which is the current year.
                    Image(
                        painterResource(R.drawable.black_back), null,
                        modifier = Modifier
                            .rotate(180f)
                            .clickable {
                                if(page < pageCount - 1) {
                                    scope.launch {
                                        pagerState.scrollToPage(pagerState.currentPage + 1)
                                    }
                                }
                            },
                        colorFilter = ColorFilter.tint(if(page < pageCount - 1) Color(0xFF333333) else Color(0xFFF5F5F5))
                    )
                }

                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // it is the zero-based month index, matching Calendar.MONTH, so the label adds
                    // 1.
                    items(12) {
                        // A tap is accepted for any month of an earlier year, or, in the current
                        // year, up to and including today's month; e.g. in March (MONTH 2), April
                        // through December are ignored.
                        Button(
                            onClick = {
                                if(page in 0 until pageCount - 1 || it <= today[Calendar.MONTH]) {
                                    // This resolves to Calendar.set(year, month, date), so the
                                    // caller's Calendar is changed in place with day of month 1
                                    // before it is passed back.
                                    calendar[2024 + page, it] = 1
                                    result(calendar)
                                }
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor =
                                if (page + 2024 == calendar[Calendar.YEAR] && it == calendar[Calendar.MONTH]) {
                                    // Highlight for the year and month the calendar currently
                                    // holds.
                                    Color(0xFF1885F4)
                                } else {
                                    if (page + 2024 == today[Calendar.YEAR] && it > today[Calendar.MONTH]) {
                                        // Future months of the current year, the same months the
                                        // click check rejects.
                                        Color(0xFFF5F5F5)
                                    } else {
                                        Color(0x6650A5FA)
                                    }
                                }
                            )
                        ) {
                            Text("${it + 1}月")
                        }
                    }
                }

            }

        }

    }

}

/**
 * Preview with the default current-date calendar and a callback that does nothing.
 */
@Preview
@Composable
fun YearMonthDialogPreview() {

    YearMonthDialog(
        result = {

        }
    )

}
