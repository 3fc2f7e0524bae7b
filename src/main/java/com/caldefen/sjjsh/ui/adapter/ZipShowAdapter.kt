/*
 * Shows FileInfo rows as a name and a formatted size, keeping the list the caller passes rather
 * than a copy. Taps and long presses are forwarded with the bound position and the file, plus the
 * tapped view for taps. It holds no selection state; what a tap does is decided by the screen's
 * OnLayoutListener.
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

/**
 * File grid of the export and unzip screens: a tap and a long press hand the file to the screen.
 */
class ZipShowAdapter : RecyclerView.Adapter<ZipShowAdapter.ViewHolder>() {

    /**
     * Holds the caller's list itself; setList only swaps the reference.
     */
    private var list: List<FileInfo> = ArrayList()
    private var onLayoutListener: OnLayoutListener? = null
    private var longItemClickListener: LongItemClickListener? = null

    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View, item: FileInfo)
    }

    interface LongItemClickListener {
        fun onItemLongClick(pos: Int, item: FileInfo)
    }

    fun setOnLayoutListener(listener: OnLayoutListener) {
        onLayoutListener = listener
    }

    fun setLongItemClickListener(listener: LongItemClickListener) {
        longItemClickListener = listener
    }

    fun setList(list: List<FileInfo>) {
        // Redraws every row; the previous list is dropped.
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_zip_show, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.name.text = item.fileName
        holder.size.text = Formatter.formatFileSize(holder.itemView.context, item.fileSize)
        // it is the row view that was tapped; position is the one captured when this row was
        // bound, and a later rebind replaces the listener.
        holder.itemView.setOnClickListener { onLayoutListener?.onItemClick(position, it, item) }
        holder.itemView.setOnLongClickListener {
            longItemClickListener?.onItemLongClick(position, item)
            // Consumes the long press so the tap listener does not fire after it.
            true
        }
    }

    override fun getItemCount() = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.zip_name)
        val size: TextView = view.findViewById(R.id.zip_size)
    }
}
