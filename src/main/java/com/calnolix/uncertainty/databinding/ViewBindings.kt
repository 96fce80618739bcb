/*
 * Wraps each layout's root view and looks up its child views once, at construction, so callers
 * reach them as typed fields. The inflate factories build the view themselves.
 * CellToolBinding.bind only wraps a view that already exists, such as a list row. Each lookup is
 * assigned to a non-null field, so a layout that lacks one of these ids fails when the binding is
 * built, not when the field is first used.
 */
package com.calnolix.uncertainty.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calnolix.uncertainty.R

// View bindings of the app's layouts, written by hand in the form that Android's generator gives.

class ActivityMainBinding(val root: RecyclerView) {
    val recycleView: RecyclerView = root

    companion object {
        /**
         * The root is inflated with no parent and cast to RecyclerView, so activity_main's top
         * element must itself be the RecyclerView. recycleView is that same object.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as RecyclerView)
    }
}

class CellToolBinding(val root: View) {
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val descTextView: TextView = root.findViewById(R.id.descTextView)
    val actionCard: View = root.findViewById(R.id.actionCard)
    val actionTextView: TextView = root.findViewById(R.id.actionTextView)
    val coverImageView: ImageView = root.findViewById(R.id.coverImageView)

    companion object {
        fun bind(view: View) = CellToolBinding(view)
    }
}

class DialogBuyBinding(val root: View) {
    val initialTextView: TextView = root.findViewById(R.id.initialTextView)
    val nameTextView: TextView = root.findViewById(R.id.nameTextView)
    val metaTextView: TextView = root.findViewById(R.id.metaTextView)
    val buyTextView: TextView = root.findViewById(R.id.buyTextView)

    companion object {
        // When attachToParent is true, LayoutInflater returns the parent instead of the dialog_buy
        // root. The child lookups then search the whole parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogBuyBinding(inflater.inflate(R.layout.dialog_buy, parent, attachToParent))
    }
}

class ActivityWebViewBinding(val root: View) {
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val webView: WebView = root.findViewById(R.id.webView)
    val loadingView: View = root.findViewById(R.id.loadingView)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityWebViewBinding(inflater.inflate(R.layout.activity_web_view, null, false))
    }
}
