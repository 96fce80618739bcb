/*
 * Initializes app-wide services at process start: App Center analytics and crashes, the shared
 * context in AGM, MMKV storage, and Mobile Ads, whose callback logs adapter statuses.
 */
package com.calnolix.uncertainty

import android.app.Application
import android.util.Log
import com.google.android.gms.ads.MobileAds
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.tencent.mmkv.MMKV
import com.calnolix.uncertainty.global.AGM

class UncertaintyApplication : Application() {
	override fun onCreate() {
		super.onCreate()

		AppCenter.start(
				this, "APPCENTER_APP_SECRET_PLACEHOLDER",
				Analytics::class.java, Crashes::class.java)

		// This must run before any network request or ad load, since both read AGM.appCtx.
		AGM.appCtx = applicationContext

		MMKV.initialize(applicationContext)

		MobileAds.initialize(this) {
			Log.i("MobileAds", "status: ${it.adapterStatusMap.values}")
		}
	}
}
