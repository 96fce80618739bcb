/*
 * Binds Tool items to ToolCell holders. ListAdapter diffs each submitted list with
 * ToolDiffItemCallback, each holder is inflated from cell_tool, and it is configured with the item
 * at its position.
 */
package com.calnolix.uncertainty.main.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.calnolix.uncertainty.R
import com.calnolix.uncertainty.main.model.Tool
import com.calnolix.uncertainty.main.model.ToolDiffItemCallback

class MainAdapter: ListAdapter<Tool, ToolCell>(ToolDiffItemCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolCell {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_tool, parent, false)
        return ToolCell(view)
    }

    override fun onBindViewHolder(holder: ToolCell, position: Int) {
        // Reads the item from the list currently shown, the one ListAdapter last finished diffing.
        val tool = currentList[position]
        holder.configure(tool)
    }
}
