/*
 * Renders the login form, where the user enters a phone number or an email plus a code, together
 * with a first-run terms prompt and an optional one-key login entry, all driven by LoginViewModel
 * and OneKeyViewModel. Each edit to a field is kept in local Compose state and pushed to the
 * model, while the model's countdown, button-enabled and can-login flows and its checkbox state
 * come back to style the controls. Startup runs in a fixed order: the stored first-run flag is
 * read first, and only once it is false does the screen run the app update check and then the
 * one-key availability check. A true result from that check both shows the one-key entry and
 * starts an automatic one-key attempt. The two terms texts build the same linked sentence with
 * different prefixes, and CustomCheckbox draws the agreement toggle.
 */
package com.dalvatia.ui.login

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalvatia.R
import com.dalvatia.common.AppData
import com.dalvatia.net.addUrlParams
import com.dalvatia.ui.debug.HostDebugActivity
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.web.WebActivity
import com.dalvatia.ui.widget.CustomOutlinedTextField
import com.dalvatia.util.SPUtil
import com.dalvatia.viewModel.login.LoginViewModel
import com.dalvatia.viewModel.login.OneKeyViewModel
import com.dalvatia.wxapi.WXPayEntryActivity

/**
 * Local text state is the source the fields display, and the model only receives copies through
 * its update calls, so a value held in the model does not flow back into a field.
 */
@Composable
fun LoginScreen(model: LoginViewModel = viewModel()) {
    val context = LocalContext.current
    var phoneText by remember { mutableStateOf("") }
    var emailText by remember { mutableStateOf("") }
    var codeText by remember { mutableStateOf("") }
    // Chooses between the phone row and the email row. It starts true and is set from the app
    // language once, when the screen is first composed.
    var phoneLogin by remember { mutableStateOf(true) }
    // Becomes true only when the availability check reports success. It shows the one-key text and
    // moves the title up.
    var oneKeyLoginSuccess by remember { mutableStateOf(false) }
    // Acts as a trigger: flipping it to true starts an automatic one-key attempt in the effect
    // below, and flipping it back to false ends that mode.
    var executeOneKeyLogin by remember { mutableStateOf(false) }
    // isChecked is a State read by delegation, so toggling it in the model recomposes the
    // checkbox.
    val isChecked by model.isChecked
    // The countdown, button-enabled and can-login values are model flows collected as Compose
    // state, so each emission recomposes the get-code button and the login button.
    val countDownTime by model.countDownTime.collectAsState()
    val isButtonEnabled by model.isButtonEnabled.collectAsState()
    val isCanLogin by model.isCanLogin.collectAsState()
    // Starts false so the terms prompt is hidden until the stored flag has been read in the first
    // effect.
    var isFirst by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once per entry into the composition. A recomposition does not
    // reset the language choice or reread the flag.
    LaunchedEffect(Unit) {
        // Only the exact language value "zh_CN" selects phone login. Any other value, including an
        // empty one, shows the email field.
        phoneLogin = AppData.language == "zh_CN"
        // Reads the stored first-run flag, with true as the fallback argument, so a fresh install
        // shows the terms prompt.
        isFirst = SPUtil.getBoolean("isFirst", true)
    }

    // Restarts each time isFirst changes. When the user taps agree, isFirst goes from true to
    // false, and this block runs the update check at that point instead of at launch.
    LaunchedEffect(isFirst){
        if (!isFirst) {
            // Casts the composition's context to Activity, so the screen must be hosted directly
            // by an Activity. The one-key check is started from inside the update check's
            // callback, so it waits for that step.
            AppUpdateDialog.checkAppUpdate(context as Activity) {
                // The single Boolean result sets both flags together. True shows the one-key text
                // and starts the automatic attempt. False keeps both hidden and idle.
                OneKeyViewModel.checkOneKeyLogin(context) { data ->
                    oneKeyLoginSuccess = data
                    executeOneKeyLogin = data
                }
            }
        }
    }
    // Trace: the check reports true, executeOneKeyLogin becomes true, and oneKeyLogin starts. Its
    // callback sets the flag back to false, which restarts this effect, and the else branch then
    // calls exitOneKeyLogin(false).
    LaunchedEffect(executeOneKeyLogin) {
        if (executeOneKeyLogin) {
            OneKeyViewModel.oneKeyLogin(context) { result ->
                executeOneKeyLogin = false
                // A null or empty result ends the attempt without calling the model. Only a
                // non-empty result is handed to model.oneKeyLogin.
                if (!result.isNullOrEmpty()) {
                    model.oneKeyLogin(context, result)
                }
            }
        }else{
            // This branch also runs when the screen is first composed, because the key starts
            // false, so exitOneKeyLogin(false) is called once before any check has finished.
            OneKeyViewModel.exitOneKeyLogin(false)
        }
    }

    // 页面主容器
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ){
        // 顶部背景
        Image(
             painter = painterResource(id = R.drawable.bg_login_top),
             contentDescription = null,
             modifier = Modifier
                 .fillMaxWidth()
                 .offset(0.dp, y = (-20).dp)
         )

        // The form scrolls vertically inside 16dp side padding. The top image above is drawn
        // underneath it because it comes first in the Box.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 一键登录
            if (oneKeyLoginSuccess){
                // The tap calls oneKeyLogin directly instead of setting executeOneKeyLogin. If the
                // flag is already false, setting it to false again causes no state change, so the
                // effect does not restart and exitOneKeyLogin is not called on this path.
                Text(
                    text = stringResource(id = R.string.onekey_login),
                    modifier = Modifier
                        .padding(top = 60.dp)
                        .align(Alignment.End)
                        .clickable {
                            // The result is handled the same way as in the automatic path: only a
                            // non-empty result reaches model.oneKeyLogin.
                            OneKeyViewModel.oneKeyLogin(context) { result ->
                                executeOneKeyLogin = false
                                if (!result.isNullOrEmpty()) {
                                    model.oneKeyLogin(context, result)
                                }
                            }
                        },
                    color = Color(0xFF333333),
                    fontSize = 14.sp,
                )
            }
            // 标题
            Text(
                text = stringResource(id = R.string.login),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = if(oneKeyLoginSuccess) 36.dp else 96.dp),
                color = Color(0xFF333333),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            // 手机号码输入框
            if (phoneLogin) {
               // Phone row: an icon followed by a field that takes the remaining width through
               // weight(1f). The 46dp height matches the code row below.
               Row(
                   modifier = Modifier
                       .padding(top = 40.dp)
                       .fillMaxWidth()
                       .height(46.dp)
                       .padding(start = 10.dp, end = 10.dp),
                   horizontalArrangement = Arrangement.Start,
                   verticalAlignment = Alignment.CenterVertically
               ) {
                   Image(
                       painter = painterResource(id = R.drawable.ic_login_phone),
                       contentDescription = null
                   )
                   // Input is cut to 11 characters before it is stored and sent to the model. For
                   // example, pasting 13 digits keeps the first 11, so the field and the model
                   // always hold the same trimmed text.
                   CustomOutlinedTextField(
                       value = phoneText,
                       onValueChange = { newText ->
                           phoneText = if (newText.length > 11) {
                               newText.take(11)
                           } else {
                               newText
                           }
                           model.updatePhoneText(phoneText)
                       },
                       modifier = Modifier
                           .weight(1f)
                           .padding(start = 8.dp)
                           .background(Color.Transparent),
                       textStyle = TextStyle(fontSize = 16.sp),
                       placeholder = { PlaceholderWithIndicatorText(stringResource(R.string.please_enter_your_phone_number)) },
                       keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                       maxLines = 1,
                       colors = TextFieldDefaults.colors(
                           unfocusedContainerColor = Color.Transparent,
                           focusedContainerColor = Color.Transparent,
                           disabledContainerColor = Color.Transparent,
                           focusedIndicatorColor = Color.Transparent,
                           unfocusedIndicatorColor = Color.Transparent,
                           disabledIndicatorColor = Color.Transparent,
                           errorIndicatorColor = Color.Transparent
                       )
                   )
               }
            }else{
               // Email row, used when phoneLogin is false. It has the same layout as the phone row
               // but an email keyboard.
               Row(
                   modifier = Modifier
                       .padding(top = 40.dp)
                       .fillMaxWidth()
                       .height(46.dp)
                       .padding(start = 10.dp, end = 10.dp),
                   horizontalArrangement = Arrangement.Start,
                   verticalAlignment = Alignment.CenterVertically
               ) {
                   Image(
                       painter = painterResource(id = R.drawable.ic_login_email),
                       contentDescription = null
                   )
                   // Unlike the phone and code fields, the email text is not limited in length
                   // before it is passed to updateEmailText.
                   CustomOutlinedTextField(
                       value = emailText,
                       onValueChange = { newText ->
                           emailText = newText
                           model.updateEmailText(emailText)
                       },
                       modifier = Modifier
                           .weight(1f)
                           .padding(start = 8.dp)
                           .background(Color.Transparent),
                       textStyle = TextStyle(fontSize = 16.sp),
                       placeholder = { PlaceholderWithIndicatorText(stringResource(R.string.please_enter_your_email)) },
                       keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                       maxLines = 1,
                       colors = TextFieldDefaults.colors(
                           unfocusedContainerColor = Color.Transparent,
                           focusedContainerColor = Color.Transparent,
                           disabledContainerColor = Color.Transparent,
                           focusedIndicatorColor = Color.Transparent,
                           unfocusedIndicatorColor = Color.Transparent,
                           disabledIndicatorColor = Color.Transparent,
                           errorIndicatorColor = Color.Transparent
                       )
                   )
               }
            }
            // A 1dp light grey line serves as the divider under the account field, because the
            // fields' own indicator colours are all set to transparent.
            Spacer(
               modifier = Modifier
                   .fillMaxWidth()
                   .height(1.dp)
                   .background(Color(0xFFF5F5F5))
            )
            // 验证码输入框
            Row(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .height(46.dp)
                    .padding(start = 10.dp, end = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
               Image(
                   painter = painterResource(id = R.drawable.ic_login_code),
                   contentDescription = null
               )

               // Wraps the code field in a weighted Box so the get-code button that follows keeps
               // its minimum 96dp width.
               Box(
                   modifier = Modifier
                       .weight(1f)
                       .height(46.dp)
                       .padding(start = 8.dp),
                   contentAlignment = Alignment.Center
               ) {
                   CustomOutlinedTextField(
                       value = codeText,
                       onValueChange = { newText ->
                           codeText = if (newText.length > 6) {
                               // The code is cut to 6 characters. For example, typing "1234567"
                               // stores and sends "123456".
                               newText.take(6)
                           } else {
                               newText
                           }
                           model.updateCodeText(codeText)
                       },
                       modifier = Modifier
                           .fillMaxWidth()
                           .background(Color.Transparent),
                       textStyle = TextStyle(fontSize = 16.sp),
                       placeholder = { PlaceholderWithIndicatorText(stringResource(R.string.verification_code)) },
                       keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                       maxLines = 1,
                       colors = TextFieldDefaults.colors(
                           focusedContainerColor = Color.Transparent,
                           unfocusedContainerColor = Color.Transparent,
                           disabledContainerColor = Color.Transparent,
                           focusedIndicatorColor = Color.Transparent,
                           unfocusedIndicatorColor = Color.Transparent,
                           disabledIndicatorColor = Color.Transparent,
                           errorIndicatorColor = Color.Transparent
                       )
                   )
               }
                // 获取验证码按钮
                Box(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .widthIn(min = 96.dp)
                        .height(36.dp)
                        .background(
                            if (isButtonEnabled) {
                                // The blue gradient is shown while isButtonEnabled is true. The
                                // flat grey brush below is used otherwise.
                                Brush.horizontalGradient(
                                    colors = listOf(
                                        Color(0xFF50A5FA),
                                        Color(0xFF1283F4),
                                    )
                                )
                            } else {
                                Brush.horizontalGradient(
                                    colors = listOf(
                                        Color(0xFFF5F5F5),
                                        Color(0xFFF5F5F5)
                                    )
                                )
                            },
                            RoundedCornerShape(5.dp)
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            // The tap always reaches getValidCode. This composable does not check
                            // isButtonEnabled before the call, and the flag only changes colours
                            // here.
                            model.getValidCode(context)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // Any non-zero countDownTime is shown as seconds, so 60 renders as "60s". At 0
                    // the label goes back to the get-code string.
                    Text(
                        text = if (countDownTime != 0) "${countDownTime}s" else stringResource(R.string.get_verification_code),
                        style = TextStyle(
                            color = if (isButtonEnabled) Color.White else Color(0xFF666666),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            }

            // Divider under the code row, matching the one under the account row.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0xFFF5F5F5))
            )

            // Rebuilt on every recomposition from isCanLogin. The disabled state uses a flat grey
            // gradient so that the same background call serves both states.
            val brush = Brush.horizontalGradient(
                colors = if (isCanLogin) listOf(
                    Color(0xFF50A5FA),
                    Color(0xFF1283F4),
                ) else
                    listOf(
                        Color(0xFFF2F2F2),
                        Color(0xFFF2F2F2)
                    )
            )
            // Remembered so the same interaction source survives recompositions. Together with
            // indication = null, this leaves the login button without a ripple.
            val interactionSource = remember { MutableInteractionSource() }
            // 登录按钮
            Box(
                modifier = Modifier
                    .padding(top = 56.dp)
                    .fillMaxWidth()
                    .height(46.dp)
                    .shadow(
                        elevation = if (isCanLogin) 8.dp else 0.dp,
                        shape = RoundedCornerShape(10.dp),
                        spotColor = Color(0xFF1283F4),
                        ambientColor = Color(0xFF50A5FA)
                    )
                    .background(brush, RoundedCornerShape(5.dp))
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {
                        // The tap always calls accountLogin. isCanLogin only decides the gradient
                        // and the shadow elevation (8dp when true, 0dp when false).
                        model.accountLogin(context)
                    },
                contentAlignment = Alignment.Center
            ) {
                // The label stays white in both states, even on the grey disabled background.
                Text(
                    text = stringResource(R.string.login),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                )
            }

            // Agreement row: the toggle image, followed by the linked terms sentence.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 用户协议复选框
                CustomCheckbox(
                    checked = isChecked,
                    onCheckedChange = { model.toggleCheckbox() }
                )
                // The checked state lives in the model, so toggling calls model.toggleCheckbox
                // rather than changing local state.
                AgreeTermsText()
            }
            // Takes the leftover height of the column, which places the service icon after it
            // lower down.
            Spacer(modifier = Modifier.weight(1f))

            // 右下角客服
            Image(
                painter = painterResource(id = R.drawable.ic_float_service),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.End)
                    .offset(16.dp, (-56).dp)
                    .clickable {
                        // The icon's offset of 16dp cancels the column's 16dp horizontal padding,
                        // which moves the icon to the screen's right edge and 56dp up.
                        WXPayEntryActivity.pullService(context)
                    }
            )
        }

        // The overlay is declared after the Column in the same Box, so it is drawn on top. Its
        // empty clickable absorbs taps and keeps the form underneath unreachable while the prompt
        // is visible.
        if (isFirst) {
            // 提示框
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { },
                contentAlignment = Alignment.TopStart
            ) {
                // The card is centred on the dimmed overlay and sized to its content, with 16dp
                // padding inside the card.
                Card(
                    modifier = Modifier
                        .wrapContentSize()
                        .align(Alignment.Center)
                        .padding(16.dp),
                    shape = MaterialTheme.shapes.medium,
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(stringResource(R.string.tips))
                        Spacer(modifier = Modifier.height(16.dp))
                        FirstRunAgreeTermsText()
                        Spacer(modifier = Modifier.height(16.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Cancel closes the host, which must be a LoginActivity for this cast
                            // to succeed. The stored flag stays true, so the prompt appears again
                            // on the next launch.
                            TextButton(onClick = { (context as LoginActivity).finish() }) {
                                Text(stringResource(R.string.cancel))
                            }
                            Spacer(modifier = Modifier.width(8.dp))
                            // Agree stores false first and then hides the prompt. The change to
                            // isFirst restarts the keyed effect above, which then runs the update
                            // check and the one-key check.
                            TextButton(onClick = {
                                SPUtil.putBoolean("isFirst", false)
                                isFirst = false
                            }) {
                                Text(stringResource(R.string.agree_and_submit))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds the terms sentence for the first-run prompt. The text is: prefix, left bracket, agreement
 * link, right bracket, the "and" text, left bracket, policy link, right bracket.
 */
@Composable
internal fun FirstRunAgreeTermsText() {
    val context = LocalContext.current
    val pleaseLookText = stringResource(R.string.please_look_2)
    val agreementText = stringResource(R.string.agreement)
    val privacyPolicyText = stringResource(R.string.privacy_policy)
    val andText = stringResource(R.string.and)
    val leftAngleBracket = stringResource(R.string.left_angle_bracket)
    val rightAngleBracket = stringResource(R.string.right_angle_bracket)
    // Create LinkInteractionListener for user agreement
    val agreementListener = remember(context) {
        // Kept with remember keyed on context, so the listener is only rebuilt when the context
        // changes. A tap opens the agreement page in WebActivity with addUrlParams applied to the
        // address.
        LinkInteractionListener {
            WebActivity.start(context, "http://h5-test.example/demo/#/pages/text/agreement".addUrlParams())
        }
    }

    // Create LinkInteractionListener for privacy policy
    val privacyPolicyListener = remember(context) {
        // Works like the agreement listener but opens the privacy policy page.
        LinkInteractionListener {
            WebActivity.start(context, "http://h5-test.example/demo/#/pages/text/policy".addUrlParams())
        }
    }
    // Link spans are blue, underlined and medium weight. These styles are passed to each
    // LinkAnnotation.
    val linkStyles = TextLinkStyles(
        style = SpanStyle(
            color = Color(0xFF2278F0),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textDecoration = TextDecoration.Underline
        )
    )
    // Used for the brackets and the "and" text so they stay black next to the blue links.
    val spanStyle = SpanStyle(
        color = Color.Black,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
    Text(
        text = buildAnnotatedString {
            // The prefix is appended outside withStyle, so it takes only the Text's own TextStyle,
            // without the black span colour.
            append(pleaseLookText)
            withStyle(spanStyle) {
                append(leftAngleBracket)
            }
            // 使用LinkAnnotation.Clickable作为第一个参数
            withLink(
                LinkAnnotation.Clickable(
                    tag = "agreement",
                    styles = linkStyles,
                    linkInteractionListener = agreementListener
                )
            ) {
                append(agreementText)
            }
            // Closes the first link, adds the joining word and opens the bracket for the second
            // link, all in the plain black span style.
            withStyle(spanStyle) {
                append(rightAngleBracket)
                append(andText)
                append(leftAngleBracket)
            }
            // 使用LinkAnnotation.Clickable作为第一个参数
            withLink(
                LinkAnnotation.Clickable(
                    tag = "privacy_policy",
                    styles = linkStyles,
                    linkInteractionListener = privacyPolicyListener
                )
            ) {
                append(privacyPolicyText)
            }
            withStyle(spanStyle) {
                append(rightAngleBracket)
            }
        },
        style = TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    )
}

/**
 * Builds the terms sentence shown beside the checkbox. The link listeners, styles and the order of
 * the parts are the same as in the first-run version.
 */
@Composable
internal fun AgreeTermsText() {
    val context = LocalContext.current
    // Prefix shown beside the checkbox on the form; the rest of the text matches
    // FirstRunAgreeTermsText.
    val agreeTermsText = stringResource(R.string.agree_terms_text)
    val agreementText = stringResource(R.string.agreement)
    val privacyPolicyText = stringResource(R.string.privacy_policy)
    val andText = stringResource(R.string.and)
    val leftAngleBracket = stringResource(R.string.left_angle_bracket)
    val rightAngleBracket = stringResource(R.string.right_angle_bracket)
    // Create LinkInteractionListener for user agreement
    val agreementListener = remember(context) {
        LinkInteractionListener {
            WebActivity.start(context, "http://h5-test.example/demo/#/pages/text/agreement".addUrlParams())
        }
    }

    // Create LinkInteractionListener for privacy policy
    val privacyPolicyListener = remember(context) {
        LinkInteractionListener {
            WebActivity.start(context, "http://h5-test.example/demo/#/pages/text/policy".addUrlParams())
        }
    }
    val linkStyles = TextLinkStyles(
        style = SpanStyle(
            color = Color(0xFF2278F0),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textDecoration = TextDecoration.Underline
        )
    )
    val spanStyle = SpanStyle(
        color = Color.Black,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
    Text(
        text = buildAnnotatedString {
            // As in the first-run text, the prefix carries no span style, and each link title sits
            // between the bracket resources.
            append(agreeTermsText)
            withStyle(spanStyle) {
                append(leftAngleBracket)
            }
            // 使用LinkAnnotation.Clickable作为第一个参数
            withLink(
                LinkAnnotation.Clickable(
                    tag = "agreement",
                    styles = linkStyles,
                    linkInteractionListener = agreementListener
                )
            ) {
                append(agreementText)
            }
            withStyle(spanStyle) {
                append(rightAngleBracket)
                append(andText)
                append(leftAngleBracket)
            }
            // 使用LinkAnnotation.Clickable作为第一个参数
            withLink(
                LinkAnnotation.Clickable(
                    tag = "privacy_policy",
                    styles = linkStyles,
                    linkInteractionListener = privacyPolicyListener
                )
            ) {
                append(privacyPolicyText)
            }
            withStyle(spanStyle) {
                append(rightAngleBracket)
            }
        },
        style = TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    )
}

/**
 * Stateless toggle: the caller owns the checked value. onCheckedChange takes no argument, so the
 * caller decides the new state, as LoginScreen does through toggleCheckbox.
 */
@Composable
fun CustomCheckbox(
    checked: Boolean,
    onCheckedChange: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The checked value only selects which of two drawables to show. No other styling depends on
    // it.
    val imageResource = if (checked) {
        R.drawable.ic_checkbox_checked
    } else {
        R.drawable.ic_checkbox_unchecked
    }

    val painter = painterResource(id = imageResource)

    // The whole row is clickable without a ripple. The remembered interaction source keeps that
    // click handling stable across recompositions.
    Row(
        modifier = modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = { onCheckedChange() }
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // FillBounds stretches the drawable to exactly 16 by 16dp. The 1.5dp top padding moves it
        // down and the 6dp end padding separates it from the text.
        Image(
            painter = painter,
            contentDescription = "Checkbox",
            modifier = Modifier
                .padding(top = 1.5.dp, end = 6.dp)
                .width(16.dp)
                .height(16.dp),
            contentScale = ContentScale.FillBounds
        )
    }
}

/**
 * Preview of the full screen using the default viewModel() instance.
 */
@Preview(showBackground = true)
@Composable
fun LoginScreenPreView() {
    LoginScreen()
}

/**
 * Forwards the given context to HostDebugActivity.start.
 */
private fun openHostDebug(context: android.content.Context) {
    HostDebugActivity.start(context)
}
