/*
 * Binds engineer beans to item_engineer rows. setList swaps in the whole list and redraws it. A
 * row tap reports the row's current position and its bean to the one listener set through
 * setOnItemClickListener.
 */
package com.caldefen.sjjsh.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.bean.EngineersBean

/**
 * Engineer rows of EngineerListActivity: avatar, name, position, speciality and score.
 */
class EngineerAdapter : RecyclerView.Adapter<EngineerAdapter.ViewHolder>() {

    /**
     * Starts empty, so the count is 0 until setList is called.
     */
    private var list: List<EngineersBean.DataBean.SwitchBean.EngineerBean> = ArrayList()

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: EngineersBean.DataBean.SwitchBean.EngineerBean)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setList(list: List<EngineersBean.DataBean.SwitchBean.EngineerBean>) {
        // The caller's list is held by reference, so later edits to it show only after another
        // notify.
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_engineer, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // Glide.with(view) ties the load to that view. The placeholder shows during loading and on
        // a recycled row until the new avatar arrives.
        Glide.with(holder.avatar)
            .load(item.avatar)
            .placeholder(R.drawable.hd_default_avatar)
            .into(holder.avatar)
        holder.name.text = item.name
        holder.position.text = item.position
        // The labels are added here, and values are shown as received; a score of "4.9" becomes
        // 满意度：4.9.
        holder.major.text = "擅长：${item.major}"
        holder.score.text = "满意度：${item.score}"
        // A new listener is set on every bind. adapterPosition is read at tap time, so it matches
        // the row's current place, or -1 if the row is being removed.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(holder.adapterPosition, item)
        }
    }

    override fun getItemCount() = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.engineer_avatar)
        val name: TextView = view.findViewById(R.id.engineer_name)
        val position: TextView = view.findViewById(R.id.engineer_position)
        val major: TextView = view.findViewById(R.id.engineer_major)
        val score: TextView = view.findViewById(R.id.engineer_score)
    }
}
