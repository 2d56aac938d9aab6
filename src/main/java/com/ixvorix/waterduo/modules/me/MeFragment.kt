/*
 * Renders the profile and settings screen inside MainActivity. It shows a user header that
 * switches between a logged-in view and a login prompt, two toggle rows that flip flags on
 * Constants, a fixed four-row menu list and an optional bottom express ad. onAttach captures the
 * host activity and onCreateView registers with the default EventBus. onViewCreated wires the
 * listeners, builds the list, calls refreshView and may start an ad load, while onDestroyView
 * unregisters and releases the held ad. Main-thread events redraw the header
 * (UserInfoChangedEvent) or start another ad load (AdEnableEvent).
 */
package com.ixvorix.waterduo.modules.me

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.ixvorix.waterduo.Constants
import com.ixvorix.waterduo.MainActivity
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.UserInfoManager
import com.ixvorix.waterduo.common.AdEnableEvent
import com.ixvorix.waterduo.common.OnItemClickListener
import com.ixvorix.waterduo.common.SingleTopIntent
import com.ixvorix.waterduo.common.UserInfoChangedEvent
import com.ixvorix.waterduo.modules.login.WeixinLoginAlert

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFragment : Fragment() {

    private companion object {
        val TAG = "MeFragment"
    }

    /**
     * Set in onAttach by casting the context, so attaching to any other host throws
     * ClassCastException there; every later use depends on onAttach having run first.
     */
    private lateinit var activity: MainActivity

    /**
     * Null until the first successful load; afterwards it holds the ad currently shown, which
     * onDestroyView and a newer successful load release.
     */
    private var expressAd: HBExpressAd? = null

    /**
     * The same list instance is handed to MeAdapter, and the click handler indexes it by position,
     * so the order of the adds below decides what each row does.
     */
    private val meDataList = mutableListOf<MeData>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Paired with unregister in onDestroyView, so each created view registers exactly once and
        // events only arrive while a view exists, which refreshView needs because it calls
        // requireView.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logged-in users go to PersonalInfoActivity; otherwise the login alert is shown through
        // the host activity's showDialog.
        requireView().findViewById<View?>(R.id.userClickRegion)?.setOnClickListener {
            if (UserInfoManager.isLogin()) {
                startActivity(SingleTopIntent(activity, PersonalInfoActivity::class.java))
            } else {
                val alert = WeixinLoginAlert(activity)
                activity.showDialog(alert)
            }
        }

        requireView().findViewById<ImageView?>(R.id.settingButton)?.setOnClickListener {
            startActivity(SingleTopIntent(activity, PersonalInfoActivity::class.java))
        }

        // The icon is first drawn from the flag, and the click handler flips the flag before
        // redrawing, so after each tap the icon matches Constants.punchInVoiceEnable.
        if (Constants.punchInVoiceEnable) {
            requireView().findViewById<ImageView>(R.id.hornSwitch).setImageResource(R.drawable.ic_switch_on)
        } else {
            requireView().findViewById<ImageView>(R.id.hornSwitch).setImageResource(R.drawable.ic_switch_off)
        }
        requireView().findViewById<RelativeLayout?>(R.id.hornLayout)?.setOnClickListener {
            // The state is read from Constants each time the view is built, so the fragment keeps
            // no copy of its own.
            Constants.punchInVoiceEnable = !Constants.punchInVoiceEnable
            if (Constants.punchInVoiceEnable) {
                requireView().findViewById<ImageView>(R.id.hornSwitch).setImageResource(R.drawable.ic_switch_on)
            } else {
                requireView().findViewById<ImageView>(R.id.hornSwitch).setImageResource(R.drawable.ic_switch_off)
            }
        }

        if (Constants.drinkRemindEnable) {
            requireView().findViewById<ImageView>(R.id.remindSwitch).setImageResource(R.drawable.ic_switch_on)
        } else {
            requireView().findViewById<ImageView>(R.id.remindSwitch).setImageResource(R.drawable.ic_switch_off)
        }
        requireView().findViewById<RelativeLayout?>(R.id.remindLayout)?.setOnClickListener {
            Constants.drinkRemindEnable = !Constants.drinkRemindEnable
            if (Constants.drinkRemindEnable) {
                requireView().findViewById<ImageView>(R.id.remindSwitch).setImageResource(R.drawable.ic_switch_on)
            } else {
                requireView().findViewById<ImageView>(R.id.remindSwitch).setImageResource(R.drawable.ic_switch_off)
            }
        }

        // onViewCreated runs again when the view is recreated while this fragment instance and its
        // list survive, so without clearing, the four rows would be added again.
        meDataList.clear()

        // The last argument is null for rows without extra text; only the customer-service row
        // carries a value.
        meDataList.add(MeData(MeDataType.FEED_BACK, R.drawable.ic_me_user_feedback, "用户意见", null))
        meDataList.add(MeData(MeDataType.CUSTOMER_SERVICE, R.drawable.ic_customer_service, "联系客服", "100000001"))
        meDataList.add(MeData(MeDataType.PRIVACY_POLICY, R.drawable.ic_me_privcy_policy, "隐私条款", null))
        meDataList.add(MeData(MeDataType.SERVICE_POLICY, R.drawable.ic_me_service_policy, "服务条款", null))

        val adapter = MeAdapter(meDataList)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(view: View, position: Int) {
                // The adapter position is used directly as the list index, so the adapter's rows
                // must map one-to-one onto meDataList.
                val meData = meDataList.get(position)
                when (meData.type) {
                    MeDataType.FEED_BACK -> {
                        startActivity(SingleTopIntent(activity, FeedbackActivity::class.java))
                    }
                    MeDataType.CUSTOMER_SERVICE -> {
                        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // The copied text is a literal here rather than meData's field, so the row
                        // text and the clipboard value are kept in step by hand.
                        clipboard.setPrimaryClip(ClipData.newPlainText("QQ", "100000001"))
                        Toast.makeText(activity, "QQ号复制成功", Toast.LENGTH_LONG).show()
                    }
                    MeDataType.PRIVACY_POLICY -> {
                        // Both policy rows open the same web view activity, passing the title and
                        // a bundled asset URL as extras under these keys.
                        val intent = SingleTopIntent(activity, GeneralWebViewActivity::class.java)
                        intent.putExtra("EXTRA_KEY_TITLE", activity.getString(R.string.privacy_policy))
                        intent.putExtra("EXTRA_KEY_URL", "file:///android_asset/protocol.html")
                        activity.startActivity(intent)
                    }
                    MeDataType.SERVICE_POLICY -> {
                        val intent = SingleTopIntent(activity, GeneralWebViewActivity::class.java)
                        intent.putExtra("EXTRA_KEY_TITLE", activity.getString(R.string.terms_of_service))
                        intent.putExtra("EXTRA_KEY_URL", "file:///android_asset/service.html")
                        activity.startActivity(intent)
                    }
                    else -> {
                    }
                }
            }
        })
        requireView().findViewById<RecyclerView?>(R.id.meRecyclerView)?.setLayoutManager(LinearLayoutManager(activity))
        requireView().findViewById<RecyclerView?>(R.id.meRecyclerView)?.setAdapter(adapter)

        // Called after the adapter is attached, so its notifyDataSetChanged reaches the list just
        // built.
        refreshView()

        // The placement check happens only here; loads triggered by AdEnableEvent skip it.
        if (HBExpressAdManager.isAdPlacementEnable("walk_me_bottom_express")) {
            loadExpressAd()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)

        // Releasing here frees the ad along with the view it was shown in.
        expressAd?.release()
    }

    private fun refreshView() {
        // last() throws NoSuchElementException on an empty list, hence the guard.
        if (meDataList.isNotEmpty()) {
            // The last entry's switch reflects the user's double coins mode
            meDataList.last().checked = UserInfoManager.userInfo?.doubleCoinsModeEnable?.equals(1) ?: false
            requireView().findViewById<RecyclerView?>(R.id.meRecyclerView)?.adapter?.notifyDataSetChanged()
        }
        // Logged in shows the avatar, invite code, name and settings button and hides the login
        // text; logged out shows the default logo and a fixed line and reverses those
        // visibilities.
        if (UserInfoManager.isLogin()) {
            // The corner radius is converted from dp to px, for example 27 dp at density 3.0 gives
            // 81 px.
            val dp27px = HBDisplayUtil.dp2Px(activity, 27f).toInt()
            val options = RequestOptions.bitmapTransform(RoundedCorners(dp27px))
            // The error drawable covers a null or failed avatar URL, and DiskCacheStrategy.ALL
            // caches both the source and the rounded result.
            Glide.with(activity)
                .load(UserInfoManager.userInfo?.avatar)
                .apply(options)
                .error(R.drawable.ic_user_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(requireView().findViewById<ImageView>(R.id.userLogo))
            requireView().findViewById<TextView?>(R.id.inviteCodeTextView)?.text =
                "邀请码：${UserInfoManager.userInfo?.invitationCode}"
            requireView().findViewById<TextView?>(R.id.userNameTextView)?.text = UserInfoManager.userInfo?.nickName
            requireView().findViewById<TextView?>(R.id.userNameTextView)?.visibility = View.VISIBLE
            requireView().findViewById<TextView?>(R.id.loginTextView)?.visibility = View.INVISIBLE
            requireView().findViewById<ImageView?>(R.id.settingButton)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView?>(R.id.userLogo)?.setImageResource(R.drawable.ic_user_logo)
            requireView().findViewById<TextView?>(R.id.inviteCodeTextView)?.text = "记录每一天的喝水时光"
            requireView().findViewById<TextView?>(R.id.userNameTextView)?.visibility = View.INVISIBLE
            requireView().findViewById<ImageView?>(R.id.settingButton)?.visibility = View.INVISIBLE
            requireView().findViewById<TextView?>(R.id.loginTextView)?.visibility = View.VISIBLE
        }
    }

    private fun loadExpressAd() {
        // The ad width in dp is the screen width minus 24 dp on each side, for example a 1080 px
        // screen at density 3.0 gives 1080 − 144 = 936 px, which is 312 dp.
        val adWidth = HBDisplayUtil.px2Dp(
            activity,
            HBDisplayUtil.screenWidth(activity) - 2 * HBDisplayUtil.dp2Px(activity, 24f)
        )
        // A "load" event is logged before every request, so counts can be compared with the later
        // viewed, clicked, failed and ad_failed events.
        HBAnalytics.logEvent(activity, "ad", "walk_me_bottom_express", "load")
        HBExpressAdManager.loadAd(
            activity, "walk_me_bottom_express",
            object : HBAdLoadListener<HBExpressAd> {
                override fun onSucceed(ad: HBExpressAd) {
                    // The ad is released without being shown if the view is gone (the user left)
                    // or the layout has no adContainer.
                    if (view?.findViewById<FrameLayout?>(R.id.adContainer) == null) {
                        ad.release()
                        return
                    }
                    // The outer container becomes visible only once an ad has arrived, and
                    // onAdFailed hides it again.
                    requireView().findViewById<FrameLayout?>(R.id.container)?.visibility = View.VISIBLE
                    // Any earlier ad view is cleared from the slot before the new one is shown.
                    requireView().findViewById<FrameLayout?>(R.id.adContainer)?.removeAllViews()
                    // The ad is kept so onDestroyView can release it. A later load releases the
                    // ad held here and replaces it.
                    expressAd?.release()
                    expressAd = ad
                    expressAd?.show(requireView().findViewById<FrameLayout>(R.id.adContainer),
                        object : HBExpressAdListener {
                            override fun onAdViewed() {
                                Log.d(TAG, "广告展示")
                                // Each callback logs twice: once under a category named after the
                                // ad's vendor and once under the generic "ad" category.
                                HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", "walk_me_bottom_express", "viewed")
                                HBAnalytics.logEvent(activity, "ad", "walk_me_bottom_express", "viewed")
                            }

                            override fun onAdClicked() {
                                Log.d(TAG, "广告被点击")
                                HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", "walk_me_bottom_express", "clicked")
                                HBAnalytics.logEvent(activity, "ad", "walk_me_bottom_express", "clicked")
                            }

                            override fun onAdFailed(message: String) {
                                // The container is collapsed with GONE so a failed render leaves
                                // no empty space at the bottom.
                                requireView().findViewById<FrameLayout?>(R.id.container)?.visibility =
                                    View.GONE
                                Log.d(TAG, "message: ${message}")
                                HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", "walk_me_bottom_express", "failed")
                                HBAnalytics.logEvent(activity, "ad", "walk_me_bottom_express", "failed")
                            }
                        }, activity)
                }

                // A load failure only logs, and the container's visibility is left as it was.
                override fun onFailed(message: String) {
                    Log.d(TAG, "message $message")
                    HBAnalytics.logEvent(activity, "ad", "walk_me_bottom_express", "ad_failed")
                }
            },
            HBAdParams(adWidth, 0f))
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, which refreshView needs because it touches
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        refreshView()
    }

    /**
     * Each event starts a fresh load without checking the placement, and a success replaces and
     * releases the previous ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AdEnableEvent) {
        loadExpressAd()
    }
}
