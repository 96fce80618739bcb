// Stand-in for Google Mobile Ads' rewarded ad (an ad service, not served by the registries).
// A rewarded ad is what unlocks a paid tool, so by default it serves none: every load fails.
// Only a test's own call to serveForTest makes it serve an ad that grants its reward.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

class RewardedAd private constructor() {
    /** The ad "plays" and grants its reward at once. */
    fun show(activity: Activity, listener: () -> Unit) {
        listener()
    }

    companion object {
        private var serving = false

        /** For tests only. */
        fun serveForTest(serve: Boolean) {
            serving = serve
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
