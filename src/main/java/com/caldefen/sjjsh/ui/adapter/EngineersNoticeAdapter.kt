/*
 * Adapts PublicBean label cells. setList keeps the caller's list as is and redraws all rows, and
 * each bind puts the bean's content into the label view and its title, which carries the count as
 * text, into the number view.
 */
package com.caldefen.sjjsh.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.bean.PublicBean

/**
 * Evaluation label cells of EngineerInfoCommentActivity: label text (content) and its count (title).
 */
class EngineersNoticeAdapter : RecyclerView.Adapter<EngineersNoticeAdapter.ViewHolder>() {

    private var list: List<PublicBean> = ArrayList()

    fun setList(list: List<PublicBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_engineer_notice, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.content.text = item.content
        // The count is read from title, so PublicBean("12", "Patient") shows "Patient" beside
        // "12".
        holder.num.text = item.title
    }

    override fun getItemCount() = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val content: TextView = view.findViewById(R.id.notice_content)
        val num: TextView = view.findViewById(R.id.notice_num)
    }
}
