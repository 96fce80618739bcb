/*
 * Builds one shared Retrofit instance that retrofitApiService uses to create API proxies. Its
 * OkHttp client intercepts every call and adds three headers: an Xs signature derived from the
 * request path and the current time, a Platform header, and a lang header from the app's first
 * locale. The base URL comes from system properties, falling back to the defaults.
 */
package com.calnolix.uncertainty

import com.calnolix.uncertainty.global.AGM
import java.time.Duration
import java.util.Base64
import java.util.Date
import kotlin.experimental.xor
import kotlin.text.Charsets
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

fun <T> retrofitApiService(service: Class<T>): T = retrofit.create(service)

private val apiPath = "keyboard"

// Settings: the system properties backend.scheme and backend.host point the app at another backend.
private val scheme = System.getProperty("backend.scheme") ?: "https"
private val host = System.getProperty("backend.host") ?: "api.service-backend.example"

private val okHttpClient = OkHttpClient.Builder()
        .callTimeout(Duration.ofSeconds(60))
        .addInterceptor {
            val req = it.request()

            // Path without the api prefix, used to build the "Xs" signature header
            var signedPath = ""
            // Every segment equal to apiPath is skipped, so for /keyboard/academic/tool/list at
            // time 1000 the signed text is academic/tool/list_%_1000.
            for (name in req.url.pathSegments) {
                if (name == apiPath) {
                    continue;
                }

                signedPath = if (signedPath.isEmpty()) name else "$signedPath/$name"
            }
            val time = (Date().time / 1000L).toInt()
            signedPath = "${signedPath}_%_${time}"

            val xsBytes = signedPath.toByteArray()
            val keyBytes = "XS_KEY_PLACEHOLDER".toByteArray()

            val enBytes = ByteArray(xsBytes.size)
            for ((i, b) in xsBytes.withIndex()) {
                // The key repeats cyclically over the input bytes.
                enBytes[i] = b xor keyBytes[i % keyBytes.size]
            }

            val base64 = Base64.getEncoder().encode(enBytes)
            val b64String = String(base64, Charsets.UTF_8)

            val reqBuilder = req.newBuilder()
                    .addHeader("Xs", b64String)
                    .addHeader("Platform", "android")

            // This reads AGM.appCtx, so UncertaintyApplication.onCreate must have set it before
            // the first request.
            val locales = AGM.appCtx.resources.configuration.locales
            if (!locales.isEmpty) {
                reqBuilder.addHeader("lang", locales[0].toLanguageTag())
            }

            it.proceed(reqBuilder.build())
        }
        .build()

/**
 * The trailing slash lets relative endpoint paths resolve under apiPath.
 */
private val retrofit = Retrofit.Builder()
        .baseUrl("$scheme://$host/$apiPath/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
