package com.caldefen.sjjsh.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.bean.DownloadListBean.DataBean

/**
 * Download rows of the downloads tab. Each row is wider than the screen: the content part takes
 * the screen width and the delete button after it shows when SlideRecyclerView slides the row.
 */
class Home2Adapter : RecyclerView.Adapter<Home2Adapter.ViewHolder>() {

    private val list = ArrayList<DataBean>()
    private var onDeleteClickListener: OnDeleteClickLister? = null
    private var onLayoutListener: OnLayoutListener? = null
    private var onItemClickListener: OnItemClickListener? = null

    interface OnDeleteClickLister {
        fun onDeleteClick(view: View?, position: Int, item: DataBean)
    }

    /** Row tap. */
    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View, item: DataBean)
    }

    /** Share button. */
    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View, item: DataBean)
    }

    fun setOnDeleteClickListener(listener: OnDeleteClickLister) {
        onDeleteClickListener = listener
    }

    fun setOnLayoutListener(listener: OnLayoutListener) {
        onLayoutListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    /** The server's data may be missing (null after Gson); that shows an empty list. */
    fun setList(data: List<DataBean>?) {
        list.clear()
        data?.let { list.addAll(it) }
        notifyDataSetChanged()
    }

    fun remove(pos: Int) {
        list.removeAt(pos)
        notifyItemRemoved(pos)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_download, parent, false))
        holder.content.layoutParams.width = parent.resources.displayMetrics.widthPixels
        holder.content.setOnClickListener { v -> holder.at { pos, item -> onLayoutListener?.onItemClick(pos, v, item) } }
        holder.share.setOnClickListener { v -> holder.at { pos, item -> onItemClickListener?.onItemClick(pos, v, item) } }
        holder.delete.setOnClickListener { v -> holder.at { pos, item -> onDeleteClickListener?.onDeleteClick(v, pos, item) } }
        return holder
    }

    /** Runs action with the row's current position and item, unless the row is on its way out. */
    private fun ViewHolder.at(action: (Int, DataBean) -> Unit) {
        val pos = bindingAdapterPosition
        if (pos != RecyclerView.NO_POSITION) action(pos, list[pos])
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.scrollTo(0, 0)
        holder.title.text = list[position].title
    }

    override fun getItemCount() = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val content: View = view.findViewById(R.id.download_content)
        val title: TextView = view.findViewById(R.id.download_title)
        val share: TextView = view.findViewById(R.id.download_share)
        val delete: TextView = view.findViewById(R.id.download_delete)
    }
}
