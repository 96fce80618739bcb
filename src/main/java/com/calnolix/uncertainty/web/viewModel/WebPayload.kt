/*
 * Pairs a URL with an integer type, read from same-named JSON keys.
 */
package com.calnolix.uncertainty.web.viewModel

import com.google.gson.annotations.SerializedName

data class WebPayload(
    @SerializedName("url") val url: String,
    @SerializedName("type") val type: Int
)
