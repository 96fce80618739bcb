/*
 * Checks three things: Robolectric builds the application class named in the manifest, AGM.appCtx
 * holds that same instance, and MainActivity lists the four tool titles served by StubBackend, in
 * order.
 */
package com.calnolix.uncertainty

import android.widget.TextView
import com.calnolix.uncertainty.global.AGM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun bootsFromTheManifestAndShowsTheBackendsTools() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(UncertaintyApplication::class.java, app.javaClass)
        assertSame(app, AGM.appCtx)
        val list = launchMain().get().list
        // The rows appear only after the main looper has run, so the test pumps it until all four
        // exist.
        waitUntil { list.childCount == 4 }
        val titles = (0 until 4).map { list.getChildAt(it).findViewById<TextView>(R.id.titleTextView).text.toString() }
        assertEquals(listOf("文献速读", "公式识别", "降重改写", "参考文献格式"), titles)
    }
}
