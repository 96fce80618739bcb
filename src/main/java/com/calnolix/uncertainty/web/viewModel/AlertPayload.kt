/*
 * Gson shape of an Alert operation's payload. Button titles accept camel-case or snake-case keys,
 * and each button's action is a nested Operation.
 */
package com.calnolix.uncertainty.web.viewModel

import com.google.gson.annotations.SerializedName

internal data class AlertPayload(
    val title: String?,
    val message: String?,
    @SerializedName("confirmTitle",
        alternate = ["confirm_title"]) val confirmTitle: String?,
    @SerializedName(value = "confirm_action") val confirmAction: Operation?,
    @SerializedName("cancelTitle",
        alternate = ["cancel_title"]) val cancelTitle: String?,
    @SerializedName(value = "cancel_action") val cancelAction: Operation?
)
