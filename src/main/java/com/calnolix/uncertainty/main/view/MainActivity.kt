/*
 * Screen that shows the tool list. onCreate sets the content view, and setupUI attaches the
 * adapter, feeds every update of the view model's tools into submitList, then starts fetchTools.
 */
package com.calnolix.uncertainty.main.view

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.calnolix.uncertainty.databinding.ActivityMainBinding
import com.calnolix.uncertainty.global.AGM
import com.calnolix.uncertainty.main.viewModel.MainViewModel

class MainActivity : AppCompatActivity() {
    private val binding:ActivityMainBinding by lazy {
        ActivityMainBinding.inflate(layoutInflater)
    }
    private val adapter:MainAdapter by lazy {
        MainAdapter()
    }
    /**
     * Built with its constructor rather than through a ViewModelProvider, so each activity
     * instance, including one recreated after a configuration change, gets a new view model.
     */
    private val viewModel:MainViewModel by lazy {
        MainViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setupUI()
    }

    override fun onResume() {
        super.onResume()
        // Registered as the top activity whenever it is in front, so BuyDialogFragment, ToolCell
        // and the bridge's operations reach it through AGM.
        AGM.topActivity = this
    }

    private fun setupUI() {
        binding.recycleView.adapter = adapter

        // Observing with the activity as owner delivers lists only while it is at least started.
        viewModel.tools.observe(this) { tools ->
            adapter.submitList(tools)
        }

        // Called after the observer is attached so the fetched list reaches the adapter.
        viewModel.fetchTools()
    }
}
