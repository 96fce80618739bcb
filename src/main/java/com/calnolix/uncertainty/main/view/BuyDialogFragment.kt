/*
 * Bottom sheet that offers a locked tool in exchange for watching an ad. newInstance passes the
 * tool as Gson JSON in the arguments, onCreate restores it, and onCreateView fills the views
 * through setupUI. Tapping the buy label calls showAd, which stops the sheet from being cancelled
 * and asks AdManager to show an ad. A successful ad only sets a flag, and onResume turns that flag
 * into opening WebViewActivity with the tool's link and title, then dismisses the sheet; a failed
 * ad shows a toast and closes the sheet.
 */
package com.calnolix.uncertainty.main.view

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.calnolix.uncertainty.R
import com.calnolix.uncertainty.databinding.DialogBuyBinding
import com.calnolix.uncertainty.global.AGM
import com.calnolix.uncertainty.global.AdManager
import com.calnolix.uncertainty.global.singleClick
import com.calnolix.uncertainty.main.model.Tool
import com.calnolix.uncertainty.web.view.WebViewActivity

class BuyDialogFragment : BottomSheetDialogFragment() {
    /**
     * Null until onCreateView inflates it, so every access goes through a safe call.
     */
    private var binding:DialogBuyBinding? = null
    private var tool:Tool? = null
    /**
     * Set by the ad callback on success and used up once in onResume.
     */
    private var rewarded = false

    companion object {
        const val toolKey = "tool"
        fun newInstance(tool: Tool): BuyDialogFragment {
            val fragment = BuyDialogFragment()
            val args = Bundle()
            // The tool travels as a JSON string in the arguments Bundle and is parsed back into a
            // Tool in onCreate.
            args.putString(toolKey, Gson().toJson(tool))
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * An IllegalStateException from showing, such as after the host's state was saved, is dropped,
     * so the sheet simply does not appear.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) { }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.arguments?.let { bundle ->
            bundle.getString(toolKey)?.let { toolStr ->
                tool = Gson().fromJson(toolStr, Tool::class.java)
            }
        }

        // Applied in onCreate so the style is set before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.BuyDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Partly transparent black window background dims the screen behind the sheet.
        val background =  ColorDrawable(Color.BLACK)
        background.alpha = 99
        dialog.window?.setBackgroundDrawable(background)
        dialog.setCanceledOnTouchOutside(true)

        // adjust bottom sheet: always fully expanded, not draggable
        (dialog as? BottomSheetDialog)?.let { bottomSheetDialog ->
            bottomSheetDialog.behavior.skipCollapsed = true
            bottomSheetDialog.behavior.isDraggable = false
            bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.binding = DialogBuyBinding.inflate(inflater, container, false)

        this.setupUI()
        return this.binding?.root ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        if (rewarded) {
            // Cleared before acting so a later resume does not open the page a second time.
            rewarded = false
            tool?.let { tool ->
                val context = AGM.appCtx
                val webViewIntent = Intent(context, WebViewActivity::class.java)
                webViewIntent.putExtra("link", tool.link)
                webViewIntent.putExtra("title", tool.title)
                // Started from the registered top activity; the !! throws if none has been set.
                AGM.topActivity!!.startActivity(webViewIntent)
            }

            this.dismissAllowingStateLoss()
        }
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: IllegalStateException) { }
    }

    private fun setupUI() {
        binding?.let { binding ->
            tool?.let { tool ->
                binding.initialTextView.text = tool.title.first().toString()
                binding.nameTextView.text = tool.title
                binding.metaTextView.text = tool.desc
                binding.metaTextView.visibility = if (tool.desc.isNotEmpty()) {View.VISIBLE } else {View.GONE}
                // The unlock_prefix string is formatted with the tool's action text.
                binding.buyTextView.text = resources.getString(R.string.unlock_prefix, tool.action)
            }

            binding.buyTextView.singleClick {
                showAd()
            }
        }
    }

    private fun showAd() {
        // With no top activity the tap is ignored, and the label and cancelability stay as they
        // are.
        val topAc = AGM.topActivity ?: return
        binding?.buyTextView?.text = resources.getString(R.string.ad_loading)
        // Kept non-cancelable while the ad is pending, so the sheet cannot be closed before the
        // result arrives.
        this.isCancelable = false
        AdManager.showAd(topAc) { error ->
            if (error == null) {
                // Success only sets the flag; the web page opens when the fragment next passes
                // through onResume.
                this.rewarded = true
            } else {
                // On failure the label is reset to a fixed text, cancelling is allowed again, a
                // toast is shown and the sheet closes.
                binding?.buyTextView?.text = "看广告免费安装"
                this.isCancelable = true
                Toast.makeText(AGM.appCtx, R.string.ad_load_failed, Toast.LENGTH_LONG).show()
                this.dismissAllowingStateLoss()
            }
        }
    }
}
