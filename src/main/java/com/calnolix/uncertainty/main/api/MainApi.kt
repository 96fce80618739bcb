/*
 * A Retrofit endpoint that fetches the tool list, relative to the keyboard base URL.
 */
package com.calnolix.uncertainty.main.api

import com.calnolix.uncertainty.main.model.Tool
import retrofit2.http.GET

interface MainApi {
    @GET("academic/tool/list")
    suspend fun toolList(): List<Tool>
}
