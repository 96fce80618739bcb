/*
 * Decodes and runs one UI action described by a type code and a string payload. run moves to the
 * main thread, then runImpl picks a branch by ActionType. The branches show a long toast, show an
 * alert dialog built from an AlertPayload whose buttons can run nested Operations, or open a URL
 * either in WebViewActivity or through an ACTION_VIEW intent. The dialog and URL branches need
 * AGM.topActivity and do nothing when it is null.
 */
package com.calnolix.uncertainty.web.viewModel

import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.gson.Gson
import com.calnolix.uncertainty.global.AGM
import com.calnolix.uncertainty.web.view.WebViewActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

data class Operation(val type: Int, val payload: String?) {
    companion object {
        /**
         * Malformed JSON yields null here rather than an exception reaching the caller.
         */
        fun fromJson(json: String): Operation? {
            return try {
                Gson().fromJson(json, Operation::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    fun run() {
        // Toasts, dialogs and activity starts must run on the UI thread, so run can be called from
        // any thread.
        GlobalScope.launch(Dispatchers.Main) {
            runImpl()
        }
    }

    private fun runImpl() {
        if (type == ActionType.Toast.raw) {
            payload?.let {
                Toast.makeText(AGM.appCtx, it, Toast.LENGTH_LONG).show()
            }
        } else if (type == ActionType.Alert.raw) {
            payload ?: return
            val gson = Gson()
            val activity = AGM.topActivity ?: return

            try {
                val alertPayload = gson.fromJson(payload, AlertPayload::class.java)

                val alert = AlertDialog.Builder(activity)
                alertPayload.title?.let {
                    alert.setTitle(it)
                }
                alertPayload.message?.let {
                    alert.setMessage(it)
                }
                // The confirm button needs both a title and an action; a title alone adds no
                // positive button.
                if (alertPayload.confirmTitle != null && alertPayload.confirmAction != null) {
                    alert.setPositiveButton(alertPayload.confirmTitle) { _, _ ->
                        alertPayload.confirmAction.run()
                    }
                }

                // Without a cancel title the dialog gets no negative button and cannot be
                // dismissed by the back key or a touch outside it.
                alertPayload.cancelTitle?.let {
                    alert.setNegativeButton(it) { _, _ ->
                        alertPayload.cancelAction?.run()
                    }
                } ?: let {
                    alert.setCancelable(false)
                }

                alert.show()
            } catch (e: Exception) {

            }
        } else if (type == ActionType.Web.raw) {
            this.payload ?: return
            val gson = Gson()
            try {
                val payload = gson.fromJson(this.payload, WebPayload::class.java)
                // Types 1 and 2 open the url inside WebViewActivity, and any other type hands it
                // to the system; for example, a payload with type 3 opens its url outside the app.
                if (payload.type == 1 || payload.type == 2) {
                    val activity = AGM.topActivity
                    activity?.let {
                        val intent = Intent(AGM.appCtx, WebViewActivity::class.java)
                        intent.putExtra("link", payload.url)
                        it.startActivity(intent)
                    }
                } else {
                    AGM.topActivity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(payload.url)))
                }
            } catch (e: Exception) {

            }
        }
    }
}
