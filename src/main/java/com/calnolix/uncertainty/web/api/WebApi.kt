/*
 * Declares Retrofit calls that return loosely typed JSON maps: a GET to a relative path with query
 * parameters, a POST to a full URL, and a fixed presign POST.
 */
package com.calnolix.uncertainty.web.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

@JvmSuppressWildcards
interface WebApi {
    /**
     * With encoded set to true, the path is inserted as given, so slashes in it are not escaped.
     */
    @GET("{path}")
    fun get(@Path(value = "path", encoded = true) path: String, @QueryMap params: Map<String, String>): Call<Map<String, Any>>

    @POST
    fun post(@Url path: String, @Body params: Map<String, Any>): Call<Map<String, Any>>

    @POST("other/presign")
    fun presign(@Body params: Map<String, String>): Call<Map<String, Any>>
}
