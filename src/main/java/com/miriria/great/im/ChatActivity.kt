package com.miriria.great.im

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.miriria.base.support.AppContextManager
import com.miriria.great.R
import com.miriria.great.data.RequestNetViewModel
import com.miriria.great.model.FriendItem

class ChatActivity : AppCompatActivity() {
    private var requestNetViewModel: RequestNetViewModel? = null
    lateinit var friendItem: FriendItem
    lateinit var editText: EditText
    val datas: MutableList<ChatMessageItem> = mutableListOf()

    /**
     * create_time of the newest message the server has returned; a message sent from here is
     * shown with the local time, which is no cursor.
     */
    private var preMsgTime = 0L

    /** Contents sent from here and already shown, until a poll returns them. */
    private val sentContents = mutableListOf<String>()

    /**
     * Polling step: asks for messages newer than the newest one the server has returned, or from
     * 0 before any. Every poll uses message what 0, which onDestroy removes.
     */
    private val requestHandler = Handler(Looper.getMainLooper()) {
        // 请求数据
        requestNetViewModel?.messageList(friendItem.userId, preMsgTime)
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        // Missing extras become an empty Bundle so FriendItem.from always gets a non-null
        // argument.
        val friendInfo = intent.extras ?: Bundle()

        friendItem = FriendItem.from(friendInfo)

        findViewById<SimpleDraweeView>(R.id.friend_avatar).setImageURI(friendItem.avatarUrl)
        findViewById<TextView>(R.id.friend_nick_name).text = friendItem.nickName
        findViewById<RecyclerView>(R.id.msg_recycler_view).also { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = ChatMessageAdapter(datas)
        }

        editText = findViewById(R.id.input_text)

        // The ViewModel must exist before the click listener and observer below use it.
        requestNetViewModel = ViewModelProvider(this).get(RequestNetViewModel::class.java)
        findViewById<Button>(R.id.btn_send).setOnClickListener { _ ->
            // send message
            val textString = this.editText.text.toString()
            requestNetViewModel?.messageAction(textString, friendItem.userId) {
                // Code 0 means success; the sent message is then added locally, and not added
                // again when a poll returns it.
                if (it.code == 0) {
                    sentContents.add(textString)
                    // 刷新数据
                    datas.add(ChatMessageItem().also { item ->
                        item.toUserId = friendItem.userId
                        // Falls back to 0 when no user is logged in.
                        item.fromUserId = AppContextManager.loginUserInfo?.uid ?: 0
                        item.content = textString
                        item.createTime = System.currentTimeMillis()
                    })
                    // datas.size - 1 is the index of the item just appended.
                    findViewById<RecyclerView>(R.id.msg_recycler_view).adapter?.notifyItemInserted(datas.size - 1)

                    this.editText.text.clear()

                } else {

                    Toast.makeText(this, "发送消息失败", Toast.LENGTH_LONG).show()
                }
            }
        }

        // Each result schedules the next poll, so polling keeps going: 5 s after a failed request,
        // 1 s after code 0, 2 s after any other code.
        requestNetViewModel?.messageListResult?.observe(this, { result ->
            val messageList = result.getOrNull()
            if (messageList == null) {
                Toast.makeText(this, "请求消息失败", Toast.LENGTH_SHORT).show()
                requestHandler.sendEmptyMessageDelayed(0, 5000)
                return@observe
            }

            if (messageList.code == 0) {
                messageList.messageList?.let {
                    it.lastOrNull()?.let { last -> preMsgTime = last.createTime }
                    val news = it.filterNot { m -> m.fromUserId != friendItem.userId && sentContents.remove(m.content) }
                    // Size before adding marks where the new range starts, e.g. 10 held plus 3 new
                    // notifies positions 10 to 12.
                    val size = datas.size
                    datas.addAll(news)
                    findViewById<RecyclerView>(R.id.msg_recycler_view).adapter?.notifyItemRangeInserted(size, news.size)
                }

                // 继续请求
                requestHandler.sendEmptyMessageDelayed(0, 1000)
            } else {
                Toast.makeText(this, "服务器开小差了", Toast.LENGTH_LONG).show()

                // 继续请求
                requestHandler.sendEmptyMessageDelayed(0, 2000)
            }

        })

        // get message list
        requestNetViewModel?.messageList(friendItem.userId, preMsgTime)
    }

    /**
     * Removes pending polls so none fire after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        requestHandler.removeMessages(0)
    }

}
