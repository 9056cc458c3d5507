/*
 * Lists the IM kit's conversations and keeps the list, its empty hint and the app's unread count
 * in step. The list is rebuilt from RongIM.conversations in initViews, on each tab selection while
 * the view exists, and after a row is tapped. Each rebuild also calls the application's
 * refreshUnRead.
 */
package com.selnotro.zhankebao.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.fragment.BaseFm
import com.base.library.setMultipleClick
import com.base.library.view.TabButton
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import io.rong.imkit.RongIM

/** The IM kit's conversation list: whom with, the last message and the unread count; a tap opens the chat. */
class ConversationListFm : BaseFm() {
    override val layout = R.layout.fm_conversation_list
    private val adapter = ConversationAdapter()

    override fun initViews() {
        getView<RecyclerView>(R.id.rvConversation).run {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ConversationListFm.adapter
        }
        refresh()
    }

    override fun onSelect(index: Int, button: TabButton?) {
        setNightStatus()
        // Selection can come before the view is created; in that case initViews does the first
        // refresh.
        if (view != null) refresh()
    }

    private fun refresh() {
        adapter.resetNotify(RongIM.conversations)
        // The empty hint shows only when the conversation list has no entries.
        getView<TextView>(R.id.tvEmpty).visibility = if (RongIM.conversations.isEmpty()) View.VISIBLE else View.GONE
        YouMiApplication.instance.refreshUnRead()
    }

    inner class ConversationAdapter : BaseRecyclerAdapter<RongIM.Conversation>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_conversation, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: RongIM.Conversation) {
            holder.setText(R.id.tvName, bean.targetId)
            holder.setText(R.id.tvMessage, bean.lastMessage)
            // A zero unread count gives an empty badge text rather than "0".
            holder.setText(R.id.tvUnread, if (bean.unread > 0) bean.unread.toString() else "")
            holder.itemView.setMultipleClick {
                // Opens a private chat with the row's target id and an empty title, then rebuilds
                // the list.
                RongIM.getInstance().startPrivateChat(it.context, bean.targetId, "")
                refresh()
            }
        }
    }
}
