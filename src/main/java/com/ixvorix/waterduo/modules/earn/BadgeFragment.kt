/*
 * Shows a three-column grid of badges inside MainActivity and rebuilds the badge list in onResume
 * from fixed entries plus statuses read from HBMMKV. The adapter shares that list, so clearing and
 * refilling it, then calling notifyDataSetChanged, is enough to redraw. Tapping a tile with status
 * 0 shows a toast. Any other status opens BadgeAlert, whose dismissal refreshes the grid so a
 * claim made there appears at once.
 */
package com.ixvorix.waterduo.modules.earn

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prinotec.cnframework.mmkv.HBMMKV
import com.ixvorix.waterduo.MainActivity
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.common.OnItemClickListener

class BadgeFragment : Fragment() {
    /**
     * Set in onAttach; the cast throws if the fragment is attached to any host other than
     * MainActivity.
     */
    private lateinit var activity: MainActivity
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as MainActivity
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_badge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.badgeRecyclerView)?.apply {
            layoutManager = GridLayoutManager(activity, 3)
        }

        requireView().findViewById<RecyclerView>(R.id.badgeRecyclerView)?.apply {
            // Uses the adapter instance built with the fragment, so later reloads in onResume
            // reach the same grid.
            adapter = badgeAdapter
        }

        badgeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(view: View, position: Int) {
                // Reads from the same list the adapter displays, so the position indexes the
                // tapped tile's data.
                val data = badgeDataList[position]
                if (data.status == 0) {
                    Toast.makeText(activity, "继续努力哦", Toast.LENGTH_SHORT).show()
                    return
                } else {
                    // The dialog gets the list's own BadgeData object, so a status change made
                    // there is seen here without a reload.
                    BadgeAlert(activity, data).apply {
                        setAntiLeakOnDismissListener {
                            badgeAdapter.notifyDataSetChanged()
                        }
                    }.show()
                }
            }
        })
    }

    /**
     * Initialized when the fragment is constructed, although declared after onViewCreated, so the
     * adapter exists before any lifecycle callback runs.
     */
    private val badgeDataList: MutableList<BadgeData> = mutableListOf()
    private val badgeAdapter = BadgeAdapter(badgeDataList)

    override fun onResume() {
        super.onResume()
        // Cleared first so repeated resumes do not append duplicates; afterwards the list holds 12
        // entries, shown as four rows of three.
        badgeDataList.clear()
        // Stored statuses default to 0 when nothing is saved, so a fresh install shows both
        // tracked badges as not obtained.
        badgeDataList.add(
            BadgeData(
                BadgeDataType.FIRST_CUP,
                R.drawable.ic_badge1,
                R.drawable.ic_fish1,
                "第一杯水",
                HBMMKV.getInt(MMKV_FIRST_CUP_BADGE_STATUS, 0)
            )
        )
        badgeDataList.add(
            BadgeData(
                BadgeDataType.FIRST_TIME_RECEIVED_TARGET,
                R.drawable.ic_badge2,
                R.drawable.ic_fish2,
                "首次完成目标",
                HBMMKV.getInt(MMKV_FIRST_TIME_RECEIVED_TARGET_BADGE_STATUS, 0)
            )
        )
        // These ten entries are built with status 0 on every resume, so tapping them only shows
        // the toast.
        badgeDataList.add(BadgeData(BadgeDataType.FIRST_CUP, R.drawable.ic_badge1, R.drawable.ic_fish1, "打卡7天", 0))
        badgeDataList.add(BadgeData(BadgeDataType.FIRST_CUP, R.drawable.ic_badge1, R.drawable.ic_fish1, "完成目标7次", 0))
        badgeDataList.add(BadgeData(BadgeDataType.FIRST_CUP, R.drawable.ic_badge1, R.drawable.ic_fish1, "打卡14天", 0))
        badgeDataList.add(BadgeData(BadgeDataType.FIRST_CUP, R.drawable.ic_badge1, R.drawable.ic_fish1, "完成目标14次", 0))
        badgeDataList.add(BadgeData(BadgeDataType.FIRST_CUP, R.drawable.ic_badge1, R.drawable.ic_fish1, "打卡30天", 0))
        badgeDataList.add(BadgeData(BadgeDataType.FIRST_CUP, R.drawable.ic_badge1, R.drawable.ic_fish1, "完成目标30次", 0))
        badgeDataList.add(BadgeData(BadgeDataType.FIRST_CUP, R.drawable.ic_badge1, R.drawable.ic_fish1, "连续打卡7天", 0))
        badgeDataList.add(BadgeData(BadgeDataType.FIRST_CUP, R.drawable.ic_badge1, R.drawable.ic_fish1, "连续完成目标7次", 0))
        badgeDataList.add(BadgeData(BadgeDataType.FIRST_CUP, R.drawable.ic_badge1, R.drawable.ic_fish1, "连续打卡14天", 0))
        badgeDataList.add(BadgeData(BadgeDataType.FIRST_CUP, R.drawable.ic_badge1, R.drawable.ic_fish1, "连续完成目标14次", 0))
        badgeAdapter.notifyDataSetChanged()
    }

    companion object {
        private const val TAG = "EarnFragment"

        /**
         * BadgeAlert writes these same keys as literal strings, so both places must stay equal.
         */
        const val MMKV_FIRST_CUP_BADGE_STATUS = "MMKV_FIRST_CUP_BADGE_STATUS"
        const val MMKV_FIRST_TIME_RECEIVED_TARGET_BADGE_STATUS = "MMKV_FIRST_TIME_RECEIVED_TARGET_BADGE_STATUS"
    }

}
