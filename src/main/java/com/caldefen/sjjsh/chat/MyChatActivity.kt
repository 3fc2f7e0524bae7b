/*
 * Reads the service IM number once in initData and uses it both to load the conversation and to
 * address sent messages. refresh is the one path that reloads the list. It replaces the adapter's
 * messages with the chat manager's list for that number and scrolls to the last one. It runs when
 * the view is built and after each send, and the list changes only through refresh.
 */
package com.caldefen.sjjsh.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caldefen.sjjsh.R
import com.caldefen.sjjsh.base.BaseActivity
import com.caldefen.sjjsh.utils.click
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder

/**
 * Customer-service chat opened through IntentBuilder: lists the conversation with the service IM
 * number from the intent and sends the typed text to it.
 */
class MyChatActivity : BaseActivity() {

    /**
     * Stays empty when the intent has no IM number extra.
     */
    private var imNumber = ""

    private val mAdapter = ChatAdapter()

    override fun layoutId() = R.layout.activity_chat

    override fun initData() {
        // BaseActivity calls initData before initView, so the number is set before the first
        // refresh.
        imNumber = intent.getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER) ?: ""
    }

    override fun initView() {
        setTop(intent.getStringExtra(IntentBuilder.EXTRA_TITLE_NAME) ?: "")
        findViewById<RecyclerView>(R.id.chat_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.chat_list).adapter = mAdapter
        refresh()
        findViewById<Button>(R.id.chat_send).click {
            val input = findViewById<EditText>(R.id.chat_input)
            val text = input.text.toString().trim()
            // Input that is empty after trimming sends nothing and leaves the field as typed.
            if (text.isNotEmpty()) {
                ChatClient.getInstance().chatManager().sendMessage(Message.createTxtSendMessage(text, imNumber))
                // The field is cleared only after a send, and the refresh right after shows
                // whatever the chat manager now holds for imNumber.
                input.setText("")
                refresh()
            }
        }
    }

    private fun refresh() {
        // The whole list is replaced and redrawn each time rather than diffed, so the work grows
        // with the length of the conversation.
        mAdapter.list = ChatClient.getInstance().chatManager().getMessages(imNumber)
        mAdapter.notifyDataSetChanged()
        // The check avoids scrolling to -1 on an empty list; with 5 messages it scrolls to index
        // 4, the newest.
        if (mAdapter.itemCount > 0) {
            findViewById<RecyclerView>(R.id.chat_list).scrollToPosition(mAdapter.itemCount - 1)
        }
    }

    private class ChatAdapter : RecyclerView.Adapter<ChatAdapter.Holder>() {
        /**
         * Replaced wholesale by refresh; it starts empty, so the count is 0 before the first load.
         */
        var list: List<Message> = emptyList()

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val avatar: ImageView = view.findViewById(R.id.chat_avatar)
            val name: TextView = view.findViewById(R.id.chat_name)
            val text: TextView = view.findViewById(R.id.chat_text)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message, parent, false))
        }

        override fun getItemCount() = list.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // The row text is the message's text, and the sender name comes from from() unless the
            // provider overrides it.
            val message = list[position]
            // Defaults first, so a reused row never keeps another message's name or avatar; the
            // installed provider may then replace them.
            holder.name.text = message.from()
            holder.avatar.setImageResource(R.drawable.hd_default_avatar)
            holder.text.text = message.text
            // With no provider installed, the safe call skips this and the defaults stay.
            UIProvider.getInstance().userProfileProvider
                ?.setNickAndAvatar(holder.itemView.context, message, holder.avatar, holder.name)
        }
    }
}
