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

/** Starts the stub backend, keeps AppCenter off the network and launches the app's MainActivity. */
fun launchMain() = Robolectric.buildActivity(MainActivity::class.java).also {
    StubBackend.start()
    AppCenter.setNetworkRequestsAllowed(false)
    it.setup()
}

/** Runs the main looper until [done] holds, for at most 10 s. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

val MainActivity.list: RecyclerView get() = findViewById(R.id.recycleView)

fun RecyclerView.coversLoaded() = childCount > 0 &&
    (0 until childCount).all { getChildAt(it).findViewById<ImageView>(R.id.coverImageView).drawable is BitmapDrawable }
