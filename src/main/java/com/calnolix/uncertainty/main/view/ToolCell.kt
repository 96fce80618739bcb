/*
 * Row holder for one tool. configure stores the tool, fills the title, description and action
 * views, and hides the ones whose text is empty. It then asks WebApi to presign the cover key and
 * loads the returned URL with Glide. The click listener is set once in init and reads the stored
 * tool, so it acts on whichever tool was bound last.
 */
package com.calnolix.uncertainty.main.view

import android.content.Intent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.calnolix.uncertainty.databinding.CellToolBinding
import com.calnolix.uncertainty.global.AGM
import com.calnolix.uncertainty.global.singleClick
import com.calnolix.uncertainty.main.model.Tool
import com.calnolix.uncertainty.retrofitApiService
import com.calnolix.uncertainty.web.api.WebApi
import com.calnolix.uncertainty.web.view.WebViewActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ToolCell(view: View): RecyclerView.ViewHolder(view) {
    /**
     * Bound lazily to the existing itemView rather than inflated, so the layout comes from
     * MainAdapter.
     */
    private val binding:CellToolBinding by lazy {
        CellToolBinding.bind(this.itemView)
    }
    private var tool:Tool? = null

    init {
        binding.root.singleClick {
            this.tool?.let { tool ->
                if (tool.free) {
                    val intent = Intent(itemView.context, WebViewActivity::class.java)
                    intent.putExtra("link", tool.link)
                    intent.putExtra("title", tool.title)
                    itemView.context.startActivity(intent)
                } else {
                    // The dialog appears only when the top activity is an AppCompatActivity;
                    // otherwise the tap does nothing.
                    val activity = AGM.topActivity as? AppCompatActivity
                    if (activity != null) {
                        val fragManager = activity.supportFragmentManager
                        BuyDialogFragment.newInstance(tool).show(fragManager, "buy_dialog")
                    }
                }
            }
        }
    }

    /**
     * Called on every bind, so views hidden for an earlier tool are made visible again when the
     * new one has text.
     */
    fun configure(tool: Tool) {
        this.tool = tool

        binding.titleTextView.text = tool.title
        if (tool.desc.isNotEmpty()) {
            binding.descTextView.visibility = View.VISIBLE
            binding.descTextView.text = tool.desc
        } else {
            binding.descTextView.visibility = View.GONE
        }

        if (tool.action.isNotEmpty()) {
            binding.actionCard.visibility = View.VISIBLE
            binding.actionTextView.text = tool.action
        } else {
            binding.actionCard.visibility = View.GONE
        }

        // A presign request is sent on every bind, with the tool's cover as the key.
        retrofitApiService(WebApi::class.java).presign(hashMapOf("key" to tool.cover)).enqueue(object : Callback<Map<String, Any>>{
            override fun onResponse(call: Call<Map<String, Any>>, response: Response<Map<String, Any>>) {
                // The response must hold a String under url; anything else, or an empty body,
                // leaves the cover view untouched.
                val url = response.body()?.get("url") as? String ?: return
                Glide.with(itemView).load(url).into(binding.coverImageView)
            }

            override fun onFailure(call: Call<Map<String, Any>>, t: Throwable) {
                // A failed request is ignored, and the cover view keeps whatever it showed before.
                return
            }
        })
    }
}
