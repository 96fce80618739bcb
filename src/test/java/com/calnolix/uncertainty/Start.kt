/*
 * Launches MainActivity against StubBackend and waits until every row shown has a bitmap cover. It
 * then prints one line per row: title, description and action text (a dash for any view that is
 * not shown), plus free or paid from the row's Tool. Finally it draws the window into
 * target/screenshot.png.
 */
package com.calnolix.uncertainty

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.calnolix.uncertainty.main.view.MainAdapter
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (see the README): boots the app from its manifest with the stub backend, lets the
 * tool list load, prints each row shown and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val activity = launchMain().get()
        val list = activity.list
        waitUntil { list.coversLoaded() }
        val tools = (list.adapter as MainAdapter).currentList
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            fun text(id: Int) = row.findViewById<TextView>(id).let { if (it.isShown) it.text else "-" }
            // A child's index and its adapter position can differ once the list is scrolled, so
            // the Tool is looked up by the row's adapter position.
            val tool = tools[list.getChildAdapterPosition(row)]
            println("row ${i + 1}: ${text(R.id.titleTextView)} | ${text(R.id.descTextView)} | " +
                "${text(R.id.actionTextView)} | ${if (tool.free) "free" else "paid"}")
        }
        val root: View = activity.window.decorView
        // The decor view is drawn into an ARGB bitmap of its laid-out size. The NATIVE graphics
        // mode is what makes this drawing produce real pixels. The target directory must already
        // exist for the file to be written.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screenshot.png")
    }
}
