/*
 * Publishes the tool list in two steps: any cached JSON copy in MMKV is decoded and posted at
 * once, then a network fetch runs in the view model's scope, posts the fresh list and rewrites the
 * cache. Observers of tools can therefore receive two updates from one fetchTools call.
 */
package com.calnolix.uncertainty.main.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.calnolix.uncertainty.retrofitApiService
import com.calnolix.uncertainty.main.api.MainApi
import com.calnolix.uncertainty.main.model.Tool

import kotlinx.coroutines.launch

class MainViewModel: ViewModel() {
    val tools = MutableLiveData<List<Tool>>()

    private val cacheToolsList = "cache_tool_list"

    fun fetchTools() {
        // Load cache first
        MMKV.defaultMMKV().getString(cacheToolsList, "")?.let {
            // A missing key returns the empty default, so nothing is decoded or posted until a
            // fetch has been cached.
            if (it.isNotEmpty()) {
                val type = object : TypeToken<List<Tool>>() {}.type
                val toolsList = Gson().fromJson<List<Tool>>(it.reader(), type)
                tools.postValue(toolsList)
            }
        }

        viewModelScope.launch {
            try {
                val mainApi = retrofitApiService(MainApi::class.java)
                val toolsList = mainApi.toolList()
                // The cache is rewritten only after a successful fetch, so a failed request leaves
                // the previous copy in place.
                tools.postValue(toolsList)

                val json = Gson().toJson(toolsList)
                MMKV.defaultMMKV().putString(cacheToolsList, json)
            } catch (e: Exception) {
                print(e.message)
            }
        }
    }
}
