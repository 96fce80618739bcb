// Stand-in for Google Mobile Ads' rewarded ad (an ad service, not served by the registries).
// A rewarded ad is what unlocks a paid tool, so by default it serves none: every load fails.
// Only a test's own call to serveForTest makes it serve an ad, which grants its reward unless the
// test says the user closes it early.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

class RewardedAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /** The ad "plays", grants its reward at once unless the user closes it early, and closes. */
    fun show(activity: Activity, listener: () -> Unit) {
        // Both callbacks run before show returns, within the caller's call; the real ad calls them
        // later, as its full-screen content is earned and closed.
        if (rewarding) listener()
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        private var serving = false
        private var rewarding = true

        /** For tests only. */
        fun serveForTest(serve: Boolean, reward: Boolean = true) {
            serving = serve
            rewarding = reward
        }

        /** Answers on the main thread later, as the real load does. */
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            Handler(Looper.getMainLooper()).post {
                if (serving) {
                    callback.onAdLoaded(RewardedAd())
                } else {
                    callback.onAdFailedToLoad(LoadAdError("No ad to show."))
                }
            }
        }
    }
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}

    open fun onAdFailedToLoad(err: LoadAdError) {}
}
