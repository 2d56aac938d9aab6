/*
 * Runs the home screen of a water-drinking tracker: it loads today's drink records, shows their
 * total against the daily target with an animated ring and counter, and records a new cup each
 * time the main button is pressed and released. A tap runs a shrink and grow animation on the
 * button; the grow animation may play a sound and, when it ends, calls addDrink. addDrink inserts
 * the record and then refreshes the list, progress views and badge flags. The record list, the
 * displayed volume and the sound player are fields shared by the touch handler, the data callbacks
 * and the animators.
 */
package com.ixvorix.waterduo.modules.home

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.analytics.reportException
import com.prinotec.cnframework.mmkv.HBMMKV
import com.ixvorix.waterduo.Constants
import com.ixvorix.waterduo.MainActivity
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.data.DrinkDataManager
import com.ixvorix.waterduo.data.DrinkSettingData
import com.ixvorix.waterduo.data.bean.DrinkRecord
import kotlinx.android.synthetic.main.fragment_home.view.*
import java.io.File
import java.io.IOException

class HomeFragment : Fragment() {
    /**
     * Set in onAttach; getDrawable, the Toast and the permission check all depend on it.
     */
    private lateinit var activity: MainActivity
    /**
     * Today's records, kept in reverse of DrinkRecord's natural order; every total and empty-state
     * check is derived from this list.
     */
    private val drinkRecordList = ArrayList<DrinkRecord>()
    /**
     * The number last shown in the counter; the counting animation starts from it and keeps it
     * current.
     */
    private var currentDrinkVolume = 0
    private val handler = Handler()
    private var drinkVolumeAnim: ValueAnimator? = null
    private var drinkButtonAnimatorUpdater: ValueAnimator.AnimatorUpdateListener? = null
    /**
     * Guard that rejects a new cup until the delayed reset posted in addDrink runs.
     */
    private var isAddingDrink: Boolean = false
    private var drinkSoundMediaPlayer: MediaPlayer? = null

    /**
     * Sums each record's actual volume as a float and truncates the result, so records of 250 and
     * 200 give 450.
     */
    private fun getTodayTotalDrink() = drinkRecordList.map { it.getActualVolume().toFloat() }.sum().toInt()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails with a ClassCastException if the fragment is attached to any activity other than
        // MainActivity.
        activity = context as MainActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 修改目标文字显示
        requireView().targetDrinkVolumeTextView?.text = "今日目标：${DrinkSettingData.userDrinkTarget.toInt()}ml"
        // 更新今日喝水记录
        updateDrinkRecordList()
        // One listener shared by every button animator, copying the animated float to both scale
        // axes.
        drinkButtonAnimatorUpdater = ValueAnimator.AnimatorUpdateListener {
            view.mainButton?.scaleX = it.animatedValue as Float
            view.mainButton?.scaleY = it.animatedValue as Float
        }
        // 添加按钮点击监听
        requireView().mainButton?.setOnTouchListener { _, event ->
            val buttonZoomAnimator = ValueAnimator.ofFloat(0.9f, 1f)
            val buttonShrinkAnimator = ValueAnimator.ofFloat(1f, 0.9f)
            // Each event builds fresh animators; ACTION_MOVE and other actions do nothing.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    buttonShrinkAnimator.addUpdateListener(drinkButtonAnimatorUpdater)
                    buttonShrinkAnimator.duration = 100L
                    buttonShrinkAnimator.start()
                }
                MotionEvent.ACTION_CANCEL -> {
                    buttonZoomAnimator.addUpdateListener(drinkButtonAnimatorUpdater)
                    buttonZoomAnimator.duration = 100L
                    buttonZoomAnimator.start()
                }
                MotionEvent.ACTION_UP -> {
                    // The sound starts with the release animation, while the cup is recorded only
                    // once the 100 ms grow has finished.
                    buttonZoomAnimator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            if (Constants.punchInVoiceEnable) {
                                tryToPlayDrinkSound()
                            }
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            addDrink()
                        }
                    })
                    buttonZoomAnimator.addUpdateListener(drinkButtonAnimatorUpdater)
                    buttonZoomAnimator.duration = 100L
                    buttonZoomAnimator.start()
                }
            }
            // Returning true consumes every touch event, so no click listener on the button will
            // fire.
            true
        }
        // 添加展开监听
        requireView().foldTextView?.setOnClickListener {
            // With no records there is nothing to show, so the fold toggle is ignored.
            if (drinkRecordList.size == 0) return@setOnClickListener
            if (requireView().drinkRecordRecyclerView.visibility == View.VISIBLE) {
                requireView().foldTextView?.text = "展开"
                requireView().foldTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.ic_white_arrow_down), null)
                requireView().drinkRecordRecyclerView?.visibility = View.GONE
            } else {
                requireView().foldTextView?.text = "收起"
                requireView().foldTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.ic_white_arrow_up), null)
                requireView().drinkRecordRecyclerView?.visibility = View.VISIBLE
            }
        }
        // 设置RecyclerView
        requireView().drinkRecordRecyclerView?.layoutManager = LinearLayoutManager(activity)
        // Starts with an empty list; records reach it through update once the today query or an
        // insert delivers them.
        requireView().drinkRecordRecyclerView?.adapter = DrinkRecordAdapter(activity, ArrayList())
    }

    private fun updateDrinkRecordList() {
        DrinkDataManager.queryTodayDrinkRecords(object : DrinkDataManager.DrinkRecordsListener {
            // Replaces the whole list, so calling this again does not duplicate records.
            override fun onDrinkRecordsPrepared(drinkRecords: List<DrinkRecord>) {
                drinkRecordList.clear()
                drinkRecordList.addAll(drinkRecords)
                drinkRecordList.sortDescending()
                (view?.drinkRecordRecyclerView?.adapter as? DrinkRecordAdapter)?.update(drinkRecordList)
                view?.drinkVolumeTextView?.text = "${getTodayTotalDrink()}"
                // Animates the ring to the ratio of today's total to the target, using the same
                // duration as the counter animation.
                view?.circleProgress?.setProgressWithAnim(getTodayTotalDrink() / DrinkSettingData.userDrinkTarget, DURATION_ADD_DRINK_ANIM)
                updateDrinkRecordEmptyView()
            }
        })
    }


    /**
     * Records one cup of the user's configured volume and drink type, then refreshes the views
     * when the insert reports success.
     */
    internal fun addDrink() {
        if (isAddingDrink) {
            Toast.makeText(activity, "喝水太快了，一次喝太多水对身体也不太好哦", Toast.LENGTH_SHORT).show()
            return
        }
        isAddingDrink = true
        // The first cup makes its badge claimable (1); a claimed one (2) stays claimed.
        if (HBMMKV.getInt("MMKV_FIRST_CUP_BADGE_STATUS", 0) == 0) {
            HBMMKV.putInt("MMKV_FIRST_CUP_BADGE_STATUS", 1)
        }

        // Releases the guard after 480 × 5 + 80 = 2480 ms, so taps within that time only show the
        // toast.
        handler.postDelayed({
            isAddingDrink = false
        }, DURATION_ADD_DRINK_ANIM * 5 + 80L)
        // Snapshot of the total before the insert, so the counter animates from the old value to
        // the new one.
        currentDrinkVolume = getTodayTotalDrink()
        val insertDrinkRecord = DrinkRecord(0, System.currentTimeMillis(), DrinkSettingData.userCupVolume, DrinkSettingData.getUserDrinkType().id)
        DrinkDataManager.insertDrinkRecord(insertDrinkRecord, object : DrinkDataManager.DrinkInsertSucceedListener {
            override fun onDrinkInsertSucceedListener(drinkRecord: DrinkRecord) {
                // The inserted record is appended locally and re-sorted instead of querying all of
                // today's records again.
                drinkRecordList.add(drinkRecord)
                drinkRecordList.sortDescending()
                (view?.drinkRecordRecyclerView?.adapter as? DrinkRecordAdapter)?.update(drinkRecordList)
                updateDrinkProgressView()
                updateDrinkRecordEmptyView()
                handler.postDelayed({
                }, 680L)
                val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Dismisses any notification posted under this id once a cup has been recorded.
                manager.cancel(10000)

                // The target badge becomes claimable the first time today's total reaches the
                // target after an insert.
                if(HBMMKV.getInt("MMKV_FIRST_TIME_RECEIVED_TARGET_BADGE_STATUS", 0) == 0 && getTodayTotalDrink() >= DrinkSettingData.userDrinkTarget){
                    HBMMKV.putInt("MMKV_FIRST_TIME_RECEIVED_TARGET_BADGE_STATUS", 1)
                }
            }
        })
    }

    /**
     * Moves the ring and counts the displayed number up from currentDrinkVolume to the new total
     * over DURATION_ADD_DRINK_ANIM.
     */
    private fun updateDrinkProgressView() {
        view?.circleProgress?.setProgressWithAnim(getTodayTotalDrink() / DrinkSettingData.userDrinkTarget, DURATION_ADD_DRINK_ANIM)
        val todayTotalDrink = getTodayTotalDrink()
        // Cancels a counter animation still running from an earlier cup so two animators do not
        // write to the same text.
        drinkVolumeAnim?.cancel()
        drinkVolumeAnim = ValueAnimator.ofInt(currentDrinkVolume, todayTotalDrink).setDuration(DURATION_ADD_DRINK_ANIM)?.apply {
            addUpdateListener {
                currentDrinkVolume = it.animatedValue as Int
                view?.drinkVolumeTextView?.text = "$currentDrinkVolume"
            }
        }
        drinkVolumeAnim?.start()
    }

    /**
     * Swaps the empty-record message and the fold toggle; INVISIBLE keeps their layout space
     * reserved.
     */
    private fun updateDrinkRecordEmptyView() {
        if (drinkRecordList.size == 0) {
            view?.noRecordTextView?.visibility = View.VISIBLE
            view?.foldTextView?.visibility = View.INVISIBLE
        } else {
            view?.noRecordTextView?.visibility = View.INVISIBLE
            view?.foldTextView?.visibility = View.VISIBLE
        }
    }

    /**
     * Picks a sound URI, falls back to the bundled sound when the custom one cannot be used, and
     * plays it once at a level scaled to the music volume.
     */
    internal fun tryToPlayDrinkSound() {
        // Stops a sound from a previous tap before starting a new one.
        stopDrinkSoundMediaPlayer()
        if (!DrinkSettingData.drinkSoundEnable) return
        // 如果提示音频权限被赋予，那么允许播放自定义音频，否则播放默认音频
        val defaultSoundUriString = "android.resource://${HBApplication.context.packageName}/${R.raw.valuable_degree_up}"
        var soundMediaUri: Uri? = Uri.parse(DrinkSettingData.drinkSoundUriString)
        if(DrinkSettingData.drinkSoundUseCustomAudio){
            // 校验文件是否存在或者有权限，如果没有则使用默认地址兜底
            if(File(DrinkSettingData.drinkSoundUriString).exists()){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        soundMediaUri = Uri.parse(defaultSoundUriString)
                        DrinkSettingData.drinkSoundUriString = defaultSoundUriString
                        DrinkSettingData.drinkSoundUseCustomAudio = false
                    }
                }
            }else{
                soundMediaUri = Uri.parse(defaultSoundUriString)
                DrinkSettingData.drinkSoundUriString = defaultSoundUriString
                DrinkSettingData.drinkSoundUseCustomAudio = false
            }
        }
        // 播放提示音及音乐，尝试获取系统的提示音，异常则使用默认提示音
        if (soundMediaUri == null) {
            try {
                soundMediaUri = RingtoneManager.getActualDefaultRingtoneUri(HBApplication.context, RingtoneManager.TYPE_NOTIFICATION)
            }catch (e: SecurityException){
                e.reportException()
            }
            if (soundMediaUri == null) {
                soundMediaUri = Uri.parse(defaultSoundUriString)
            }
        }

        drinkSoundMediaPlayer = MediaPlayer()
        drinkSoundMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        try {
            drinkSoundMediaPlayer?.setDataSource(HBApplication.context, soundMediaUri!!)

            // Prepares synchronously, so a bad source fails here before start is called.
            drinkSoundMediaPlayer?.prepare()
        } catch (e: IOException) {
            if(e is SecurityException){
                DrinkSettingData.drinkSoundUriString = defaultSoundUriString
                DrinkSettingData.drinkSoundUseCustomAudio = false
            }
            e.reportException()
            drinkSoundMediaPlayer?.release()
            drinkSoundMediaPlayer = null
            return
        }catch (e: SecurityException){
            DrinkSettingData.drinkSoundUriString = defaultSoundUriString
            DrinkSettingData.drinkSoundUseCustomAudio = false
            e.reportException()
            drinkSoundMediaPlayer?.release()
            drinkSoundMediaPlayer = null
            return
        }
        // The player frees itself when playback ends, which is why stopDrinkSoundMediaPlayer only
        // has to handle one that is still playing.
        drinkSoundMediaPlayer?.setOnCompletionListener {
            drinkSoundMediaPlayer?.release()
            drinkSoundMediaPlayer = null
        }

        val audioManager =
            HBApplication.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val audioMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) //获取最大音乐音量
        // Current music volume as a fraction of the maximum: a stream at 5 of 15 gives 0.33 for
        // both channels.
        val volumePercent =
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / audioMaxVolume
        drinkSoundMediaPlayer?.setVolume(volumePercent, volumePercent)
        drinkSoundMediaPlayer?.start()
    }

    private fun stopDrinkSoundMediaPlayer() {
        // Only a player that is still playing is stopped and released here; one that has finished
        // was already released and cleared by its completion listener.
        if (drinkSoundMediaPlayer != null && drinkSoundMediaPlayer!!.isPlaying) {
            drinkSoundMediaPlayer!!.stop()
            drinkSoundMediaPlayer!!.release()
            drinkSoundMediaPlayer = null
        }
    }

    companion object {
        private const val TAG = "HomeFragment"
        /**
         * Duration in ms shared by the ring and counter animations; addDrink also multiplies it to
         * get the delay before the next cup is accepted.
         */
        private const val DURATION_ADD_DRINK_ANIM = 480L
    }

}
