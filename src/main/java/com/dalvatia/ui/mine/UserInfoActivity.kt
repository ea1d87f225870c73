/*
 * Lets the user change their avatar and nickname. UserInfoActivity only hosts UserInfoScreen,
 * which reads the user from AppData.userFlow and a loading flag from UserInfoViewModel. Three
 * local booleans drive the dialogs: the avatar sheet leads to the album flag, which runs a
 * permission step and then the system content picker. The picked image is copied to a cache file
 * and uploaded. The nickname dialog rejects blank input before the view model saves it.
 */
package com.dalvatia.ui.mine

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.base.BaseComposeActivity
import com.dalvatia.common.AppData
import com.dalvatia.ui.dialog.BottomOptionDialog
import com.dalvatia.ui.dialog.BottomOptionItem
import com.dalvatia.ui.dialog.Loading
import com.dalvatia.ui.dialog.PermissionsDialog
import com.dalvatia.ui.widget.TitleBarScaffold
import com.dalvatia.viewModel.mine.UserInfoViewModel
import java.io.File

class UserInfoActivity : BaseComposeActivity() {
    companion object {
        /**
         * A plain explicit intent with no extras; MineUserHeader calls it with the context it was
         * given.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, UserInfoActivity::class.java))
        }
    }

    @Composable
    override fun ProvideContent() {
        UserInfoScreen()
    }
}

@Composable
fun UserInfoScreen(model: UserInfoViewModel = viewModel()) {
    val context = LocalContext.current
    // The view model reloads the user after each change, so both rows follow AppData.userFlow.
    val user = AppData.userFlow.collectAsState()
    val showLoadDialog = model.showLoadDialog.collectAsState()
    // remember keeps these dialog flags across recompositions; the screen shows a dialog only
    // while its flag is true.
    val showAvatarOptions = remember { mutableStateOf(false) }
    val pickFromAlbum = remember { mutableStateOf(false) }
    val showNicknameDialog = remember { mutableStateOf(false) }

    // GetContent hands back null when the user leaves the picker without choosing, and then
    // nothing happens.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // The picked content is copied to a cache file, which is what the upload sends.
            val file = File(context.cacheDir, "avatar.jpg")
            // copied is null only when openInputStream returns null. use closes both streams even
            // if copyTo throws, but the exception still propagates. The fixed file name means each
            // pick overwrites the previous copy.
            val copied = context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            // The completion callback is empty, so this screen does nothing itself once the upload
            // finishes.
            if (copied == null) ToastUtils.showShort(R.string.file_upload_fail)
            else model.uploadAvatar(context, file) {}
        }
    }

    TitleBarScaffold(title = stringResource(R.string.user_info)) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .background(Color.White, RoundedCornerShape(10.dp))
        ) {
            // content is empty because contentWidget replaces the default text with a 40.dp
            // circular avatar.
            InfoItem(
                title = stringResource(R.string.avatar),
                content = "",
                contentWidget = {
                    AsyncImage(
                        model = user.value.headimg,
                        contentDescription = stringResource(R.string.avatar),
                        modifier = Modifier
                            .size(40.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                }
            ) {
                showAvatarOptions.value = true
            }
            InfoItem(title = stringResource(R.string.nickname), content = user.value.nickname) {
                showNicknameDialog.value = true
            }
        }
    }

    if (showAvatarOptions.value) {
        BottomOptionDialog(
            itemWidgets = {
                item {
                    BottomOptionItem(stringResource(R.string.select_from_album)) {
                        // Clearing the sheet flag before setting pickFromAlbum closes the sheet in
                        // the same recomposition that starts the permission step.
                        showAvatarOptions.value = false
                        pickFromAlbum.value = true
                    }
                }
            },
            onDismiss = { showAvatarOptions.value = false }
        )
    }

    if (pickFromAlbum.value) {
        // Reading picked images needs the storage permission only before Android 13.
        val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            arrayOf()
        }
        // onResult clears the flag on refusal, so the permission step is not repeated; on success
        // the content lambda below clears it after launching the picker.
        PermissionsDialog(
            requiredPermissions = permissions,
            tips = stringResource(R.string.request_avatar_storage_permission),
            onResult = { if (!it) pickFromAlbum.value = false }
        ) { hasPermissions ->
            LaunchedEffect(Unit) {
                // LaunchedEffect(Unit) runs once each time this block enters composition, so the
                // picker launches once even if the block recomposes. Resetting pickFromAlbum then
                // removes the block, and the next album choice starts a fresh effect.
                if (hasPermissions) pickImage.launch("image/*")
                pickFromAlbum.value = false
            }
        }
    }

    if (showNicknameDialog.value) {
        NicknameDialog(
            nickname = user.value.nickname,
            onDismiss = { showNicknameDialog.value = false }
        ) { newName ->
            if (newName.isBlank()) {
                // A name made only of whitespace also counts as blank; the toast shows and the
                // dialog stays open.
                ToastUtils.showShort(R.string.please_input_nickname)
            } else {
                // The dialog closes only when changeNickname calls this lambda back.
                model.changeNickname(context, newName) {
                    showNicknameDialog.value = false
                }
            }
        }
    }

    if (showLoadDialog.value) {
        Loading()
    }
}

@Composable
private fun NicknameDialog(nickname: String, onDismiss: () -> Unit, onSure: (String) -> Unit) {
    // remember without a key keeps the first nickname passed in, so later changes to nickname do
    // not overwrite the user's edits while the dialog stays open.
    val text = remember { mutableStateOf(nickname) }
    BasicAlertDialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .background(Color.White, RoundedCornerShape(10.dp))
                .padding(16.dp)
        ) {
            Text(
                text = stringResource(R.string.change_nickname),
                color = Color(0xFF333333),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                placeholder = { Text(stringResource(R.string.please_input_nickname)) },
                singleLine = true
            )
            // Passes the raw text unchanged; the blank check is left to the caller.
            Button(
                onClick = { onSure(text.value) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                content = UserInfoComposables.sureLabel
            )
        }
    }
}
