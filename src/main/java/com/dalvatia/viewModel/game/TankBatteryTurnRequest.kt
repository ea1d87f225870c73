/*
 * Turns a direction flag into a pin-control message with value 0 on the model's operation topic;
 * any flag other than 0 to 3 sends nothing.
 */
package com.dalvatia.viewModel.game

fun tankBatteryTurnRequest(flag: Int, model: GameViewModel) {
    // Flags 0 and 1 map to pins 26 and 24, and flags 2 and 3 to pins 7 and 5.
    when (flag) {
        2 -> {
            model.shootMqttMessage.postPinCtrl(model.operationTopic, 7, 0)
        }

        3 -> {
            model.shootMqttMessage.postPinCtrl(model.operationTopic, 5, 0)
        }

        0 -> {
            model.shootMqttMessage.postPinCtrl(model.operationTopic, 26, 0)
        }

        1 -> {
            model.shootMqttMessage.postPinCtrl(model.operationTopic, 24, 0)
        }
    }
}
