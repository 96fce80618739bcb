/*
 * Relays JSON messages from a web page to the hosting activity. JsToNative parses each message
 * into a Payload and switches on its method name to do one of several things: UI actions, HTTP
 * calls, key-value storage or running an operation. Replies reuse the request's identifier and
 * method, and callback turns them into a script call on the WebView. webView must be assigned
 * before any vibrate request or reply.
 */
package com.calnolix.uncertainty.web.viewModel

import android.util.Log
import android.view.HapticFeedbackConstants
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.calnolix.uncertainty.retrofitApiService
import com.calnolix.uncertainty.web.api.WebApi
import com.calnolix.uncertainty.web.view.WebViewActivity
import java.net.URLEncoder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WebJsInterface(private val context: WebViewActivity) {
    lateinit var webView: WebView

    /**
     * The WebView calls this on a background thread, so UI work below is posted with
     * runOnUiThread.
     */
    @JavascriptInterface
    fun JsToNative(json: String) {
        val g = Gson()
        val result = g.fromJson(json, Payload::class.java)
        Log.e("JS__", "JsToNative: $result")

        when (result.method) {
            "full_screen" -> {
                // A missing or non-boolean "full" value counts as false.
                val full = result.body?.get("full") as? Boolean ?: false
                context.runOnUiThread { context.fullScreen(full) }
            }
            "version" -> {
                val body: MutableMap<String, Any?> = HashMap()
                body["platform"] = "android"
                body["version"] = "2"
                callback(Payload(result.identifier, result.method, body))
            }
            "vibrate" -> {
                webView.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
            }
            "toast" -> {
                val text = result.body?.get("text") as? String
                if (text != null) {
                    context.runOnUiThread { Toast.makeText(context, text, Toast.LENGTH_LONG).show() }
                }
            }
            "back" -> {
                context.finish()
            }
            "loading" -> {
                val show = result.body?.get("show") as? Boolean ?: false
                context.runOnUiThread { context.loading(show) }
            }
            "fetch" -> {
                // fetch webapi
                val method = result.body?.get("method") as? String ?: ""
                val path = result.body?.get("path") as? String ?: ""

                // Returning here sends no reply at all.
                if (method.isEmpty() || path.isEmpty()) {
                    return
                }

                val api = retrofitApiService(WebApi::class.java)

                @Suppress("UNCHECKED_CAST")
                val body = result.body?.get("body") as? Map<String, Any> ?: HashMap<String, Any>()

                // Any method other than "GET" becomes a POST. For GET every value is turned into a
                // string. Gson reads untyped JSON numbers as Double, so {"page": 1} is sent as
                // "1.0".
                val http = when (method) {
                     "GET" -> api.get(path, body.mapValues { "${it.value}" })
                     else -> api.post(path, body)
                }
                http.enqueue(object : Callback<Map<String, Any>> {
                    override fun onResponse(
                        call: Call<Map<String, Any>>,
                        response: Response<Map<String, Any>>
                    ) {
                        Log.e("JS__", "JsToNative: ${response.body()}")
                        val body: MutableMap<String, Any?> = HashMap()
                        // On a 2xx status the response map is re-serialized to a JSON string under
                        // "result". A successful response with no body gives an empty reply body.
                        // Other statuses all map to "unknown error".
                        if (response.isSuccessful) {
                            response.body()?.let {
                                body["result"] = g.toJson(it)
                            }
                        } else {
                            body["error"] = "unknown error"
                        }
                        callback(Payload(result.identifier, result.method, body))
                    }

                    override fun onFailure(call: Call<Map<String, Any>>, t: Throwable) {
                        val body: MutableMap<String, Any?> = HashMap()
                        // Failures report the throwable's message, or an empty string when there
                        // is none.
                        body["error"] = t.message ?: ""
                        callback(Payload(result.identifier, result.method, body))
                    }
                })
            }
            "user_defaults" -> {
                // A missing action or key ends handling without a reply.
                val action = result.body?.get("action") as? String ?: return
                val key = result.body?.get("key") as? String ?: return
                val value = result.body?.get("value") as? String
                // A separate MMKV instance with ID "web" keeps page-stored keys apart.
                val webMMKV = MMKV.mmkvWithID("web")
                if (action == "GET") {
                    // A GET for an absent key sends no reply rather than a null value.
                    webMMKV.getString(key, null)?.let {
                        callback(Payload(result.identifier, result.method, mapOf("value" to it)))
                    }
                } else if (value != null) {
                    // Any action other than "GET" writes the value, and writes send no reply.
                    webMMKV.putString(key, value)
                } else {
                    return
                }
            }
            "operation" -> {
                @Suppress("UNCHECKED_CAST")
                val operation = result.body?.get("operation") as? Map<String, Any?> ?: return
                // The map goes back to JSON so Operation.fromJson can parse it. Nothing runs if
                // that returns null, and no reply is sent.
                val operationJson = g.toJson(operation)

                val operationToRun = Operation.fromJson(operationJson)

                operationToRun?.run()
            }
            "presign" -> {
                val api = retrofitApiService(WebApi::class.java)
                val body = result.body ?: return
                // Body values are turned into strings, so numbers arrive in Double form, as in
                // fetch.
                api.presign(body.mapValues { "${it.value}" }).enqueue(object: Callback<Map<String, Any>> {
                        override fun onResponse(
                            call: Call<Map<String, Any>>,
                            response: Response<Map<String, Any>>
                        ) {
                            val url = response.body()?.get("url") as? String
                            // Only a string "url" counts as success, and every other outcome
                            // becomes "unknown error".
                            callback(Payload(result.identifier, result.method, if (url != null) mapOf("url" to url) else mapOf("error" to "unknown error")))
                        }

                        override fun onFailure(call: Call<Map<String, Any>>, t: Throwable) {
                            callback(Payload(result.identifier, result.method, mapOf("error" to (t.message ?: ""))))
                        }
                    })

            }
        }
    }

    internal fun callback(result: Payload) {
        val gson = Gson()

        // URL-encoding percent-escapes quotes and apostrophes so the JSON fits inside the
        // single-quoted literal: it's becomes it%27s, and spaces become + rather than %20.
        val encodedResult = URLEncoder.encode(gson.toJson(result), "utf-8")
        val script = "NativeToJs('$encodedResult')"
        // Posting moves evaluateJavascript onto the WebView's UI thread, because callback is also
        // reached from the bridge thread.
        webView.post {
            try {
                webView.evaluateJavascript(script) { Log.e("JS__", "callback: $it") }
            } catch (e: Exception) {
                Log.e("JS__", "exception: $e")
            }
        }
    }
}
