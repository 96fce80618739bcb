/*
 * Drives MainActivity against StubBackend and RewardedAd's test switch. It covers the tool list
 * and its cache, which row parts are hidden, repeated taps, and the buy sheet of a paid tool when
 * the ad fails, closes early or rewards. Each test launches its own activity through launchMain
 * and pumps the main looper with waitUntil before asserting. Tests that turn ads on reset
 * RewardedAd in finally, because its switch is static and would otherwise carry into later tests.
 */
package com.calnolix.uncertainty

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import backend.StubBackend
import com.calnolix.uncertainty.main.model.Tool
import com.calnolix.uncertainty.main.view.MainActivity
import com.calnolix.uncertainty.main.view.MainAdapter
import com.calnolix.uncertainty.web.view.WebViewActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private fun MainActivity.row(i: Int) = list.getChildAt(i)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun toolListShowsTheCacheThenTheBackendsListAndCachesIt() {
        // A single tool is cached under cache_tool_list before launching with the backend stopped,
        // so the one row can only come from that cache.
        val cached = Tool("旧工具", "", "reader.png", true, "https://api.service-backend.example/pages/old", "")
        MMKV.defaultMMKV().putString("cache_tool_list", Gson().toJson(listOf(cached)))
        val offline = launchMain(backendUp = false).get()
        waitUntil { offline.list.childCount == 1 }
        assertEquals("旧工具", offline.row(0).text(R.id.titleTextView))

        // With the backend up, four rows and loaded covers show that the fresh list replaced the
        // cached one and that a cover was fetched from StubBackend. The new list is then written
        // back to the cache.
        val online = launchMain().get()
        waitUntil { online.list.childCount == 4 && online.list.coversLoaded() }
        assertTrue(StubBackend.received.any { it.first == "/covers/rewrite.png" })
        assertTrue(MMKV.defaultMMKV().getString("cache_tool_list", null)!!.contains("降重改写"))
        // empty description and action are hidden
        assertEquals(View.VISIBLE, online.row(0).findViewById<View>(R.id.descTextView).visibility)
        assertEquals(View.GONE, online.row(1).findViewById<View>(R.id.descTextView).visibility)
        assertEquals(View.GONE, online.row(1).findViewById<View>(R.id.actionCard).visibility)

        // a changed field rebinds its row
        val adapter = online.list.adapter as MainAdapter
        // Only row 0's desc changes, so areItemsTheSame still holds but areContentsTheSame fails,
        // and that row is rebound in place with the new text.
        adapter.submitList(adapter.currentList.mapIndexed { i, t -> if (i == 0) t.copy(desc = "新的描述") else t })
        waitUntil { online.row(0).text(R.id.descTextView) == "新的描述" }

        // A third launch with the backend down now shows four rows, read from the cache the online
        // launch saved.
        val later = launchMain(backendUp = false).get()
        waitUntil { later.list.childCount == 4 }
    }

    @Test
    fun tapOnAFreeToolOpensItOnceWithin800ms() {
        val activity = launchMain().get()
        waitUntil { activity.list.childCount == 4 }
        // The two taps come back to back, so only the first may start WebViewActivity; the null on
        // the second read of nextStartedActivity proves the repeat was dropped.
        activity.row(0).performClick()
        activity.row(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component!!.className)
        assertEquals("https://api.service-backend.example/pages/reader", started.getStringExtra("link"))
        assertEquals("文献速读", started.getStringExtra("title"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /**
     * The sheet is shown through the fragment manager after the click, so this waits until the
     * fragment tagged buy_dialog has a view before returning it.
     */
    private fun openBuySheet(activity: MainActivity, row: Int): DialogFragment {
        waitUntil { activity.list.childCount == 4 }
        activity.row(row).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("buy_dialog")?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("buy_dialog") as DialogFragment
    }

    @Test
    fun paidToolSheetGivesBackItsButtonWhenNoAdLoads() {
        val activity = launchMain().get()
        // Row 2 is a paid tool, and RewardedAd serves nothing unless a test turns it on, so the ad
        // load fails here.
        val sheet = openBuySheet(activity, 2)
        val view = sheet.requireView()
        assertEquals("降", view.text(R.id.initialTextView))
        assertEquals("降重改写", view.text(R.id.nameTextView))
        assertEquals("改写段落，降低重复率", view.text(R.id.metaTextView))
        assertEquals("看广告免费安装", view.text(R.id.buyTextView))
        view.findViewById<View>(R.id.buyTextView).performClick()
        // Right after the tap the button shows the loading text, because the ad load answers only
        // on a later looper pass.
        assertEquals(activity.getString(R.string.ad_loading), view.text(R.id.buyTextView))
        waitUntil { sheet.isRemoving || !sheet.isAdded }
        // After the failed load the sheet is dismissed, the button label is restored, a failure
        // toast shows and no tool opens.
        assertEquals("看广告免费安装", view.text(R.id.buyTextView))
        assertEquals(activity.getString(R.string.ad_load_failed), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun paidToolSheetGivesBackItsButtonWhenTheAdIsClosedBeforeItsReward() {
        val activity = launchMain().get()
        val sheet = openBuySheet(activity, 3)
        // The ad loads but is closed without granting its reward. The outcome must match a failed
        // load, and the sheet must stay cancelable.
        RewardedAd.serveForTest(true, reward = false)
        try {
            sheet.requireView().findViewById<View>(R.id.buyTextView).performClick()
            waitUntil { sheet.isRemoving || !sheet.isAdded }
            assertTrue(sheet.isCancelable)
            assertEquals(activity.getString(R.string.ad_load_failed), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).nextStartedActivity)
        } finally {
            RewardedAd.serveForTest(false)
        }
    }

    @Test
    fun rewardedAdOpensThePaidToolOnceTheSheetResumes() {
        val controller = launchMain()
        val activity = controller.get()
        val sheet = openBuySheet(activity, 3)
        // Row 3's meta line is hidden, and its button label differs from row 2's.
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.metaTextView).visibility)
        assertEquals("看广告免费解锁", sheet.requireView().text(R.id.buyTextView))
        RewardedAd.serveForTest(true)
        try {
            sheet.requireView().findViewById<View>(R.id.buyTextView).performClick()
            // waitUntil() lets the load and the ad run, yet the tool must not open until the
            // activity has gone through pause and resume.
            waitUntil()
            assertNull(shadowOf(activity).nextStartedActivity)
            controller.pause().resume()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals("https://api.service-backend.example/pages/cite", started.getStringExtra("link"))
            assertEquals("参考文献格式", started.getStringExtra("title"))
            // Once the sheet is gone, a second pause and resume opens nothing, so the reward opens
            // the tool only once.
            waitUntil { !sheet.isAdded }
            controller.pause().resume()
            assertNull(shadowOf(activity).nextStartedActivity)
        } finally {
            RewardedAd.serveForTest(false)
        }
    }
}
