/*
 * Adapts a list of PublicBean rows into evaluation cards. setList keeps the caller's list itself
 * rather than a copy and redraws every row, and each bind copies the bean's three strings into the
 * cell's three text views.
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
 * User evaluation rows of EngineerInfoCommentActivity: "name mobile" (title), date and content.
 */
class EngineersEvaluationAdapter : RecyclerView.Adapter<EngineersEvaluationAdapter.ViewHolder>() {

    /**
     * Starts empty, so getItemCount is zero until setList is called.
     */
    private var list: List<PublicBean> = ArrayList()

    /**
     * Changing a list after passing it here reaches the screen only after another setList or
     * notify call.
     */
    fun setList(list: List<PublicBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_engineer_evaluation, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.name.text = item.title
        holder.date.text = item.date
        holder.content.text = item.content
    }

    override fun getItemCount() = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.evaluation_name)
        val date: TextView = view.findViewById(R.id.evaluation_date)
        val content: TextView = view.findViewById(R.id.evaluation_content)
    }
}
