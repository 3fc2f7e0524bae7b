/*
 * Shows FileInfo rows as a name and a size text, and leaves what a tap or long press does to the
 * two listeners the screen registers. setList copies the given items into the adapter's own public
 * list, so the screen can later read that list for export, apart from the caller's original. A tap
 * checks the file's path on disk at the moment of the tap and passes the result as the third
 * argument, letting the screen tell a removed file from a present one.
 */
package com.caldefen.sjjsh.ui.adapter

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.bean.FileInfo
import java.io.File

/**
 * Document cards of DocumentActivity: `list` is what is shown (and what gets exported).
 * A tap reports whether the file is still on disk; a long press hands the card to the screen.
 */
class HomeAdapter : RecyclerView.Adapter<HomeAdapter.ViewHolder>() {

    /**
     * Public and mutable: changing it directly needs a notify call before the list on screen
     * follows.
     */
    val list: MutableList<FileInfo> = ArrayList()
    private var onItemClickListener: OnItemClickListener? = null
    private var longItemClickListener: LongItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: FileInfo, data: Boolean)
    }

    interface LongItemClickListener {
        fun onItemLongClick(pos: Int, item: FileInfo)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setLongItemClickListener(listener: LongItemClickListener) {
        longItemClickListener = listener
    }

    fun setList(list: List<FileInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_zip_show, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.name.text = item.fileName
        // formatFileSize turns the byte count into short text with a unit such as kB or MB, worded
        // for the device's locale.
        holder.size.text = Formatter.formatFileSize(holder.itemView.context, item.fileSize)
        // The listener captures this bind's position and item; a later rebind sets new listeners.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(position, item, File(item.filePath).exists())
        }
        holder.itemView.setOnLongClickListener {
            // Returning true consumes the long press, so no plain tap follows it.
            longItemClickListener?.onItemLongClick(position, item)
            true
        }
    }

    override fun getItemCount() = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.zip_name)
        val size: TextView = view.findViewById(R.id.zip_size)
    }
}
