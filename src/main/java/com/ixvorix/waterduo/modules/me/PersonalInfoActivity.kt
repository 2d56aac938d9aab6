/*
 * Shows the user's profile rows and handles taps on them: copying the invitation code, starting
 * WeChat binding, opening the bundled policy pages and logging out. refreshView builds one mutable
 * list, and onCreate hands it to PersonalInfoAdapter once. Later rebuilds refill that same list
 * and notify the adapter. A UserInfoChangedEvent from EventBus triggers a rebuild on the main
 * thread, and the activity stays registered from onCreate until onDestroy.
 */
package com.ixvorix.waterduo.modules.me

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvorix.waterduo.BaseActivity
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.UserInfoManager
import com.ixvorix.waterduo.WalkerApplication
import com.ixvorix.waterduo.common.OnItemClickListener
import com.ixvorix.waterduo.common.SingleTopIntent
import com.ixvorix.waterduo.common.UserInfoChangedEvent
import com.ixvorix.waterduo.common.WXManager
import com.ixvorix.waterduo.common.view.SimpleAlert
import com.ixvorix.waterduo.request.BaseCallback
import com.ixvorix.waterduo.request.RequestManager
import com.ixvorix.waterduo.request.ResultData
import com.ixvorix.waterduo.request.UserRequest

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonalInfoActivity : BaseActivity() {
    val request = RequestManager.retrofit.create(UserRequest::class.java)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_personal_info)
        // Registered here and unregistered in onDestroy, so user info changes refresh the rows for
        // the whole life of the activity.
        EventBus.getDefault().register(this)
        findViewById<FrameLayout>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.white))
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<AppCompatTextView>(R.id.menu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val alert = SimpleAlert(this@PersonalInfoActivity, "账号注销后，您的账户信息将被全部删除！确认注销？", "取消", "注销")
                // The account deletion request is sent from the alert's cancelListener. Only
                // onResponseSucceed is overridden, so the toast and the app-wide logout follow a
                // successful response.
                alert.cancelListener = {
                    request.unregister().enqueue(object : BaseCallback() {
                        // Logout waits for the answer, so the request still carries the login.
                        override fun onResponseSucceed(resultData: ResultData) {
                            Toast.makeText(this@PersonalInfoActivity, "注销成功", Toast.LENGTH_LONG).show()
                            WalkerApplication.instance.logout()
                        }

                    })
                }
                alert.show()
            }
        })
        // This fills the list before any adapter is attached, so the adapter lookup in refreshView
        // yields null and the notify call is skipped.
        refreshView()
        val adapter = PersonalInfoAdapter(personalInfoDataList)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(view: View, position: Int) {
                // A click whose position equals the list size is treated as logout. The return
                // keeps that index out of the list lookup below, where it would be out of range.
                if (position == personalInfoDataList.size) {
                    WalkerApplication.instance.logout()
                    return
                }
                // Rows are matched by their title text, so these labels must equal the ones
                // written in refreshView. Titles without a branch, such as the avatar and user
                // name rows, do nothing on click.
                when (personalInfoDataList[position].title) {
                    "我的邀请码" -> {
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("InviteCode", UserInfoManager.userInfo?.invitationCode)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(this@PersonalInfoActivity, "邀请码复制成功", Toast.LENGTH_LONG).show()
                    }
                    "微信号" -> {
                        if (personalInfoDataList[position].desc.equals("去绑定")) {
                            WXManager.tryToBind(this@PersonalInfoActivity)
                        }
                    }
                    "隐私条款" -> {
                        val intent = SingleTopIntent(this@PersonalInfoActivity, GeneralWebViewActivity::class.java)
                        intent.putExtra("EXTRA_KEY_TITLE", getString(R.string.privacy_policy))
                        intent.putExtra("EXTRA_KEY_URL", "file:///android_asset/protocol.html")
                        startActivity(intent)
                    }
                    "服务协议" -> {
                        val intent = SingleTopIntent(this@PersonalInfoActivity, GeneralWebViewActivity::class.java)
                        intent.putExtra("EXTRA_KEY_TITLE", getString(R.string.terms_of_service))
                        intent.putExtra("EXTRA_KEY_URL", "file:///android_asset/service.html")
                        startActivity(intent)
                    }
                }
            }

        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@PersonalInfoActivity)
        findViewById<View>(R.id.adConfigTrigger).setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                // The first three long presses only raise the count and return false, and the
                // fourth opens ConfigActivity. triggerCount is never reset, so every later long
                // press opens it at once.
                if (triggerCount < 3) {
                    triggerCount ++
                    return false
                }
                startActivity(SingleTopIntent(this@PersonalInfoActivity, ConfigActivity::class.java))
                return true
            }
        })
    }

    private var triggerCount: Int = 0
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserDataChangedEvent(event: UserInfoChangedEvent) {
        refreshView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * This is initialized when the activity is constructed, before onCreate runs, even though it
     * is declared below it.
     */
    private val personalInfoDataList = arrayListOf<PersonalInfoData>()
    private fun refreshView() {
        // The list is cleared and refilled in place rather than replaced with a new one, because
        // that is the instance the adapter was given.
        personalInfoDataList.clear()
        personalInfoDataList.add(PersonalInfoData("头像", "", true, false, UserInfoManager.userInfo?.avatar))
        personalInfoDataList.add(PersonalInfoData("用户名", UserInfoManager.userInfo?.nickName ?: "我", true, true))
        personalInfoDataList.add(PersonalInfoData("我的邀请码", UserInfoManager.userInfo?.invitationCode, true, false))
        // A missing or empty WeChat id shows the bind prompt, and the click handler depends on
        // this exact text.
        val wxState = if (UserInfoManager.userInfo?.weixinId.isNullOrEmpty()) {
            "去绑定"
        } else {
            "已绑定"
        }
        personalInfoDataList.add(PersonalInfoData("微信号", wxState, true, true))
        personalInfoDataList.add(PersonalInfoData("隐私条款", "", true, false))
        personalInfoDataList.add(PersonalInfoData("服务协议", "", true, true))
        findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
    }
}
