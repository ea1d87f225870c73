/*
 * Lays out the enrollment success page as one vertical column: a right-aligned help link at the
 * top, a success image, a title, a centered tip and a rounded blue return button. All strings and
 * the image come from app resources, so the text shown follows the device locale. The column sits
 * inside a Scaffold and applies the Scaffold's inner padding. The only remembered state is an
 * interaction source for the help link. Tapping the return button finishes the hosting activity,
 * which the composable reaches through the local context.
 */
package com.dalvatia.ui.enroll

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvatia.R
import com.dalvatia.base.BaseComposeActivity

@Composable
fun EnrollSuccessScreen() {
    // The context is read once during composition so that the return button's click handler can
    // reach the activity.
    val context = LocalContext.current
    Scaffold (
        modifier = Modifier.fillMaxSize(),
        contentColor = Color.White
    ){paddingValues->
        Column(
            modifier = Modifier
                .background(Color.White)
                .fillMaxSize()
                .padding(paddingValues)
                .padding(start = 16.dp, end = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Because the row fills the width and uses End arrangement, the help text sits against
            // the right edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // 遇到问题
                val interactionSource = remember { MutableInteractionSource() }
                // With indication set to null, no ripple is drawn when the text is pressed.
                // Remembering the interaction source keeps the same instance across
                // recompositions.
                Text(
                    modifier = Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ){

                    },
                    text = stringResource(R.string.encounter_problems),
                    color = Color(0xFF666666),
                    fontSize = 12.sp,
                )
            }

            // Padding is applied before size, so the image is drawn at 100dp but takes up 300dp in
            // each direction (100 + 100 + 100).
            Image(
                modifier = Modifier
                    .padding(100.dp)
                    .size(100.dp),
                painter = painterResource(R.drawable.enroll_success),
                contentDescription = null
            )

            Text(
                modifier = Modifier.padding(top = 10.dp),
                text = stringResource(R.string.enroll_success),
                color = Color(0xFF333333),
                fontSize = 20.sp
            )

            // Filling the width lets TextAlign.Center center every wrapped line across the whole
            // column.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                text = stringResource(R.string.enroll_tips),
                color = Color(0xFF999999),
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )

            // Clip comes before background and clickable, so both the blue fill and the touch
            // feedback follow the pill outline. On a 132x44dp box, CircleShape rounds each end
            // with a 22dp radius.
            Box(
                modifier = Modifier
                    .padding(top = 20.dp)
                    .size(132.dp, 44.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF2278F0))
                    .clickable{
                        (context as BaseComposeActivity).finish()
                    },
                contentAlignment = Alignment.Center
            ) {
                // Setting the line height equal to the font size, plus the 2dp bottom padding,
                // nudges the label slightly up inside the centered box.
                Text(
                    modifier = Modifier.padding(bottom = 2.dp),
                    text = stringResource(R.string.return_text),
                    color = Color(0xFFFFFFFF),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 16.sp
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun EnrollSuccessScreenPreview(){
    EnrollSuccessScreen()
}
