// Stand-in for Google Mobile Ads (an ad service, not served by the registries): only the members
// that the app calls. See the README.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /** No ad network is reached: initialisation completes at once, with no adapters. */
    fun initialize(context: Context, listener: (InitializationStatus) -> Unit) {
        listener(InitializationStatus(emptyMap()))
    }
}

class InitializationStatus(val adapterStatusMap: Map<String, Any>)

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}
