package com.calnolix.uncertainty.main.model

import androidx.recyclerview.widget.DiffUtil

/**
 * Tool.equals compares link and title only: that names the row. Its contents are every field.
 */
class ToolDiffItemCallback : DiffUtil.ItemCallback<Tool>() {
    override fun areItemsTheSame(oldItem: Tool, newItem: Tool): Boolean = oldItem == newItem

    /**
     * A change in desc, cover, free or action marks the row changed, so the adapter rebinds it in
     * place.
     */
    override fun areContentsTheSame(oldItem: Tool, newItem: Tool): Boolean =
        oldItem == newItem && oldItem.desc == newItem.desc && oldItem.cover == newItem.cover &&
            oldItem.free == newItem.free && oldItem.action == newItem.action
}
