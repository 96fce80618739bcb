/*
 * Opens the first free tool from MainActivity, builds WebViewActivity from the intent that tap
 * started, and calls the JavaScript interface registered as Pill the way a page would. The call
 * helper sends a JSON request carrying a fresh identifier. It reads the reply from the WebView's
 * last evaluated script, a NativeToJs call holding URL-encoded JSON. The tests cover the page
 * setup, the simple bridge methods, fetch, the page's key-value storage, operations (toast, alert,
 * opening pages), presign and the headers sent on every backend request.
 */
package com.calnolix.uncertainty

import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.view.HapticFeedbackConstants
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.StubBackend
import com.calnolix.uncertainty.web.view.WebViewActivity
import com.calnolix.uncertainty.web.viewModel.WebJsInterface
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import java.net.URLDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private lateinit var web: WebViewActivity
    private lateinit var webView: WebView
    /**
     * Taken from the WebView's shadow, so the tests call the very object the page would reach.
     */
    private lateinit var pill: WebJsInterface
    /**
     * Numbers each call's identifier, so that a reply can be matched to the request that caused
     * it.
     */
    private var calls = 0

    @Before
    fun openAFreeToolFromTheApp() {
        val main = launchMain().get()
        waitUntil { main.list.childCount == 4 }
        main.list.getChildAt(0).performClick()
        web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        webView = web.findViewById(R.id.webView)
        pill = shadowOf(webView).getJavascriptInterface("Pill") as WebJsInterface
    }

    /** Calls the bridge as a page does, off the main thread; returns the reply's body, or null when none comes. */
    private fun call(method: String, body: String = "{}", replies: Boolean = true): Map<*, *>? {
        val id = "call-${++calls}"
        var error: Throwable? = null
        // The bridge is invoked on its own thread and joined, since a page's calls arrive off the
        // main thread. An exception thrown there is kept and rethrown below, so that it fails the
        // test.
        Thread {
            try {
                pill.JsToNative("""{"identifier":"$id","method":"$method","body":$body}""")
            } catch (e: Throwable) {
                error = e
            }
        }.apply { start() }.join()
        error?.let { throw it }
        // A call made with replies=false stops waiting after 200 ms without a matching reply and
        // returns null. A call expecting a reply waits up to waitUntil's 10 s limit.
        val giveUp = System.currentTimeMillis() + 200
        var reply: Map<*, *>? = null
        waitUntil {
            val script = shadowOf(webView).lastEvaluatedJavascript ?: ""
            // Strips the NativeToJs(' and ') wrapper and URL-decodes the rest. The reply counts
            // only if its identifier matches this call, so a leftover reply from an earlier call
            // is ignored. An empty script parses to null.
            val json = URLDecoder.decode(script.removePrefix("NativeToJs('").removeSuffix("')"), "utf-8")
            reply = Gson().fromJson(json, Map::class.java)?.takeIf { it["identifier"] == id }
            reply != null || (!replies && System.currentTimeMillis() > giveUp)
        }
        return reply?.get("body") as Map<*, *>?
    }

    @Test
    fun pageLoadsTheToolWithJavaScriptAndThePill() {
        assertEquals("https://api.service-backend.example/pages/reader", shadowOf(webView).lastLoadedUrl)
        assertEquals("文献速读", web.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
    }

    @Test
    fun bridgeBasics() {
        // version is the only basic method that replies. toast, vibrate, full_screen, loading and
        // back send nothing back, so they pass replies=false.
        assertEquals(mapOf("platform" to "android", "version" to "2"), call("version"))
        call("toast", """{"text":"你好"}""", replies = false)
        assertEquals("你好", ShadowToast.getTextOfLatestToast())
        call("vibrate", replies = false)
        assertEquals(HapticFeedbackConstants.CONFIRM, shadowOf(webView).lastHapticFeedbackPerformed())
        val title = web.findViewById<View>(R.id.titleTextView)
        val loading = web.findViewById<View>(R.id.loadingView)
        call("full_screen", """{"full":true}""", replies = false)
        call("loading", """{"show":true}""", replies = false)
        // full_screen true hides the title and loading true shows the loading view; passing false
        // to each reverses both.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(title.visibility, loading.visibility))
        call("full_screen", """{"full":false}""", replies = false)
        call("loading", """{"show":false}""", replies = false)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(title.visibility, loading.visibility))
        call("back", replies = false)
        assertTrue(web.isFinishing)
    }

    @Test
    fun fetchRepliesWithTheResultOrAnError() {
        // fetch accepts either GET or POST to a backend path, and the presign result names the
        // requested cover's path both ways.
        val get = call("fetch", """{"method":"GET","path":"other/presign","body":{"key":"reader.png"}}""")!!
        assertTrue(get["result"].toString().contains("/covers/reader.png"))
        val post = call("fetch", """{"method":"POST","path":"other/presign","body":{"key":"cite.png"}}""")!!
        assertTrue(post["result"].toString().contains("/covers/cite.png"))
        // An unknown path replies with an error body, while an empty path gets no reply at all.
        assertEquals("unknown error", call("fetch", """{"method":"GET","path":"no/such/path"}""")!!["error"])
        assertNull(call("fetch", """{"method":"GET","path":""}""", replies = false))
    }

    @Test
    fun userDefaultsStoreAndReadBack() {
        // SET sends no reply, and a GET for a key never stored also sends none rather than an
        // empty value.
        assertNull(call("user_defaults", """{"action":"SET","key":"theme","value":"dark"}""", replies = false))
        assertEquals(mapOf("value" to "dark"), call("user_defaults", """{"action":"GET","key":"theme"}"""))
        assertNull(call("user_defaults", """{"action":"GET","key":"unknown"}""", replies = false))
        // the page's keys are its own: the app's cached tool list can't be read or overwritten
        assertNull(call("user_defaults", """{"action":"GET","key":"cache_tool_list"}""", replies = false))
        // The page's write to cache_tool_list must leave the app's cached list in place, and that
        // list still holds the first tool's title.
        call("user_defaults", """{"action":"SET","key":"cache_tool_list","value":"[]"}""", replies = false)
        assertTrue(MMKV.defaultMMKV().getString("cache_tool_list", null)!!.contains("文献速读"))
    }

    /**
     * The payload is encoded as a JSON string, so the alert's JSON reaches the bridge as a string
     * inside the operation.
     */
    private fun operation(type: Int, payload: String) =
        call("operation", """{"operation":{"type":$type,"payload":${Gson().toJson(payload)}}}""", replies = false)

    @Test
    fun operationsToastAlertAndOpenPages() {
        operation(1, "提示")
        assertEquals("提示", ShadowToast.getTextOfLatestToast())

        // The alert object is left unclosed so that cancel fields can be appended. Its type 1
        // confirm action toasts its payload when pressed.
        val alert = """{"title":"标题","message":"内容","confirm_title":"好","confirm_action":{"type":1,"payload":"确认了"}"""
        for ((button, toast) in listOf(DialogInterface.BUTTON_POSITIVE to "确认了", DialogInterface.BUTTON_NEGATIVE to "取消了")) {
            operation(2, """$alert,"cancel_title":"不","cancel_action":{"type":1,"payload":"取消了"}}""")
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // Walking the dialog's context chain must reach this WebViewActivity itself, so the
            // alert is shown in that activity's window.
            assertTrue(generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === web })
            assertTrue(shadowOf(dialog).isCancelable)
            dialog.getButton(button).performClick()
            waitUntil()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // The same alert without any cancel fields must not be cancelable.
        operation(2, "$alert}")
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)

        // Type 2 opens the url in a new WebViewActivity, and type 3 sends an ACTION_VIEW intent
        // for it.
        operation(3, """{"url":"https://example.org/a","type":2}""")
        val inApp = shadowOf(web).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, inApp.component!!.className)
        assertEquals("https://example.org/a", inApp.getStringExtra("link"))
        operation(3, """{"url":"https://example.org/b","type":3}""")
        val browser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/b", browser.action to browser.dataString)
    }

    @Test
    fun presignRepliesWithTheBackendsUrl() {
        assertEquals(mapOf("url" to "http://127.0.0.1:8765/covers/cite.png"), call("presign", """{"key":"cite.png"}"""))
    }

    @Test
    fun everyBackendRequestIsSigned() {
        call("fetch", """{"method":"POST","path":"other/presign","body":{"key":"cite.png"}}""")
        // Only paths under /keyboard/ are checked, which leaves cover downloads out. Each such
        // request must carry non-empty Xs and lang headers, and Platform must be android.
        val backendCalls = StubBackend.received.filter { it.first.startsWith("/keyboard/") }
        assertTrue(backendCalls.map { it.first }.containsAll(listOf("/keyboard/academic/tool/list", "/keyboard/other/presign")))
        for ((_, headers) in backendCalls) {
            assertTrue(headers.getFirst("Xs").isNotEmpty() && headers.getFirst("lang").isNotEmpty())
            assertEquals("android", headers.getFirst("Platform"))
        }
    }
}
