package com.calnolix.uncertainty

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import backend.StubBackend
import com.calnolix.uncertainty.main.view.MainActivity
import com.microsoft.appcenter.AppCenter
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts (or stops) the stub backend, keeps AppCenter off the network and launches MainActivity. */
fun launchMain(backendUp: Boolean = true) = Robolectric.buildActivity(MainActivity::class.java).also {
    // Set before setup(), which creates the activity, so its first fetch meets the chosen backend
    // state.
    if (backendUp) StubBackend.start() else StubBackend.stop()
    AppCenter.setNetworkRequestsAllowed(false)
    it.setup()
}

/** Runs the main looper, then again until [done] holds, for at most 10 s. */
fun waitUntil(done: () -> Boolean = { true }) {
    val end = System.currentTimeMillis() + 10_000
    do {
        check(System.currentTimeMillis() < end) { "timed out" }
        // The sleep lets background threads post their results before the looper is idled.
        Thread.sleep(10)
        // The looper runs at least once before done() is asked, so the default just drains pending
        // work.
        shadowOf(Looper.getMainLooper()).idle()
    } while (!done())
}

val MainActivity.list: RecyclerView get() = findViewById(R.id.recycleView)

/**
 * An empty list never counts as loaded.
 */
fun RecyclerView.coversLoaded() = childCount > 0 &&
    (0 until childCount).all { getChildAt(it).findViewById<ImageView>(R.id.coverImageView).drawable is BitmapDrawable }
