/*
 * Each time this screen resumes, it asks the server for the current game status and, when a game
 * comes back, shows an overlay dialog that offers to continue the game, end it or cancel. The flag
 * isShowContinueGameDialog stops a second status check from starting while one is pending or the
 * dialog is up. onPause, every dialog button and a failed status request clear that flag, so the
 * next resume checks again. removeState is handed to addComposeView with the game id, and the
 * fragment sets it to true on pause and from every button.
 */
package com.dalvatia.ui.home

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.dalvatia.R
import com.dalvatia.base.BaseComposeFragment
import com.dalvatia.model.GameInfo
import com.dalvatia.model.User
import com.dalvatia.net.Http
import com.dalvatia.ui.game.GameActivity
import com.dalvatia.ui.main.MainActivity
import com.dalvatia.util.addComposeView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class HomeFragment : BaseComposeFragment() {
    private var isShowContinueGameDialog: Boolean = false
    private val removeState = MutableStateFlow(false)

    @Composable
    override fun ProvideContent() {
        HomeScreen()
    }

    override fun onResume() {
        super.onResume()
        (context as? MainActivity)?.setStatusBarColor(false)
        // The flag is set before the request starts, so a quick pause and resume while the reply
        // is pending does not launch a duplicate check.
        if (!isShowContinueGameDialog) {
            isShowContinueGameDialog = true
            GlobalScope.launch(){
                Http.launchRequest(
                    context = requireActivity(),
                    block = { Http.apiService.getGameStatus() },
                    onSuccess = { gameInfo: GameInfo? ->
                        // A reply that comes after onPause is left for the next resume's check.
                        if (gameInfo != null && isResumed) {
                            // An earlier pause or button press leaves removeState true, so it is
                            // set back to false before the next overlay is added with it.
                            removeState.value = false
                            requireActivity().addComposeView(removeState, gameInfo.id, content = {
                                ContinueDriveDialog(gameInfo)
                            })
                        }
                    },

                    onError = { code, msg ->
                        isShowContinueGameDialog = false
                    }
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Resetting the flag here means that returning to this screen always queries the game
        // status again.
        removeState.value = true
        isShowContinueGameDialog = false
    }

    @Composable
    fun ContinueDriveDialog(gameInfo: GameInfo) {
        // Cancel only flips the shared state. The other two buttons reuse it to close the dialog
        // right away, without waiting for their requests.
        val cancelOnClick = {
            removeState.value = true
            isShowContinueGameDialog = false
        }
        // The keepDriving reply for the device is passed straight to GameActivity, which opens
        // only if that request succeeds.
        val submitOnClick = {
            GlobalScope.launch {
                Http.launchRequest(context = requireActivity(),
                    block = { Http.apiService.keepDriving(gameInfo.deviceId) },
                    onSuccess = {
                        GameActivity.openGameActivity(requireActivity(), it)
                    })
            }
            cancelOnClick()
        }
        // The end-game body copies id, endTime and number from the reply that opened the dialog,
        // so it refers to that same game.
        val exitOnClick = {
            val map = HashMap<String, Any>()
            map["id"] = gameInfo.id
            map["endTime"] = gameInfo.endTime
            map["number"] = gameInfo.number
            map["actionStatus"] = 2


            // End the game, then refresh the user info
            GlobalScope.launch {
                Http.launchRequest(context = requireActivity(),
                    block = { Http.apiService.endGame(map) },
                    onSuccess = {
                        GlobalScope.launch {
                            User.updateUserInfo(context = requireActivity(), onComplete = {
                            })
                        }
                    })
            }
            cancelOnClick()

        }
        // Tapping outside the dialog calls cancelOnClick, so it acts the same as the Cancel
        // button.
        AlertDialog(
            onDismissRequest = cancelOnClick,
            confirmButton = {
                TextButton(onClick = exitOnClick) {
                    Text(stringResource(id = R.string.exit_game))
                }
                TextButton(onClick = submitOnClick) {
                    Text(stringResource(id = R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = cancelOnClick) {
                    Text(stringResource(id = R.string.cancel))
                }
            },
            title = {
                Text(stringResource(id = R.string.notification))
            },
            text = {
                Text(getString(R.string.continue_to_drive) + gameInfo.deviceName + "?")
            },
            containerColor = Color.White
        )
    }
}
