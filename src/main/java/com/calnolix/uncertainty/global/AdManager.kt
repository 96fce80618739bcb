/*
 * Loads a rewarded ad on demand and shows it as soon as it loads. The outcome goes back through
 * finish: null when the reward is earned, otherwise an error message. Load success and failure are
 * also sent to App Center Analytics.
 */
package com.calnolix.uncertainty.global

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.microsoft.appcenter.analytics.Analytics
import android.util.Log

object AdManager {
    private val ad_unit_id = "AD_UNIT_ID_PLACEHOLDER"

    private var rewardedAd: RewardedAd? = null
    private var isLoading = false

    fun showAd(activity: Activity, finish: (err: String?) -> Unit) {
        // Calls made while a load is pending return without ever invoking finish.
        if (isLoading) {
            return
        }
        isLoading = true

        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(AGM.appCtx, ad_unit_id, adRequest, object : RewardedAdLoadCallback()
        {
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                isLoading = false
                // Both callbacks share this flag, so a dismissal after the reward does not report
                // a second result.
                var earned = false
                ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        if (!earned) finish("closed before the reward")
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        finish(adError.message)
                    }
                }
                ad.show(activity) {
                    earned = true
                    finish(null)
                }

                Analytics.trackEvent("request_ad_success")
            }

            override fun onAdFailedToLoad(err: LoadAdError) {
                Log.e("AdManager", err.message)

                // This is cleared before finish, so the callback can start a new load right away.
                isLoading = false
                finish(err.message)

                Analytics.trackEvent("request_ad_error", mapOf("message" to err.message))
            }
        })
    }
}
