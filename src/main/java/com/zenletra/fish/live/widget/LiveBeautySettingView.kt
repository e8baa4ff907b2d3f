/*
 * Provides a beauty-filter panel for a TXLivePusher stream. One radio group picks the method
 * (beauty, whitening or ruddy), a second picks the beauty style, and a single shared seek bar
 * edits the level of whichever is selected. Every change passes through setBeautyStyle,
 * setBeautyLevel, setWhiteningLevel or setRuddyLevel, which store the value, mirror it into the
 * seek bar and its text, and send all four parameters to setBeautyFilter together. setPusher must
 * be called first, because each setter does nothing while the pusher is null, so no level is
 * remembered until then.
 */
package com.zenletra.fish.live.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout

import com.tencent.rtmp.TXLivePusher
import com.zenletra.fish.R
import com.zenletra.fish.ViewColors
import kotlinx.android.synthetic.main.child_live_push_setting_beauty.view.*

class LiveBeautySettingView @JvmOverloads constructor(context: Context?, set: AttributeSet?) : ConstraintLayout(context, set), View.OnClickListener {


    // These values are passed unchanged as the style argument of setBeautyFilter; each style keeps
    // its own remembered level below, while the whitening and ruddy levels are shared across all
    // styles.
    private val STYLE_BEAUTY_NATURAL = 1//清新
    private val STYLE_BEAUTY_SMOOTH = 0//光滑
    private val STYLE_BEAUTY_OBSCURE = 3//朦胧

    private val DEFAULT_BEAUTY_LEVEL = 0


    private var pusher: TXLivePusher? = null

    //初始值为光滑
    private var beautyStyle = STYLE_BEAUTY_SMOOTH
    //红润
    private var beautyRuddyLevel = DEFAULT_BEAUTY_LEVEL
    //美白
    private var beautySetWhiteningLevel = DEFAULT_BEAUTY_LEVEL
    //美颜光滑
    private var beautySmoothLevel = DEFAULT_BEAUTY_LEVEL
    //美颜自然
    private var beautyNaturalLevel = DEFAULT_BEAUTY_LEVEL
    //美颜朦胧
    private var beautyObscureLevel = DEFAULT_BEAUTY_LEVEL


    // Id of the checked method button; the seek bar listener reads it to decide which setter
    // receives the progress.
    private var beautyMethodCheckId: Int = 0

    // Id of the style button to recheck when the beauty method is selected again; setBeautyStyle
    // updates it.
    private var beautyStyleCheckId: Int = 0


    private var onCloseBeautyListener: BeautyCloseListener? = null


    // The layout is inflated into this view itself, so the synthetic view references used by
    // initView resolve only after this line.
    init {
        LayoutInflater.from(context).inflate(R.layout.child_live_push_setting_beauty, this)
        initView()
    }

    interface BeautyCloseListener {
        fun onClose()
    }


    private fun initView() {
        child_live_push_rl_beauty_close.setOnClickListener(this)
        setBeautyListener()
    }

    // Until this receives a non-null pusher, every setter below returns without storing a level or
    // moving the seek bar.
    fun setPusher(pusher: TXLivePusher?) {
        this.pusher = pusher
    }


    fun setOnCloseBeautyListener(onCloseBeautyListener: BeautyCloseListener) {
        this.onCloseBeautyListener = onCloseBeautyListener

    }

    @SuppressLint("SetTextI18n")
    private fun setBeautyListener() {
        // These ids are seeded before any button is checked, so seek bar moves go to the smooth
        // style's beauty level until the user picks a method.
        beautyStyleCheckId = R.id.child_live_push_rb_beauty_smooth
        beautyMethodCheckId = R.id.child_live_push_rb_beauty
        //美颜风格

        child_live_push_rg_beauty_style.setOnCheckedChangeListener { _, i ->
            //默认风格改变时背景颜色
            child_live_push_rb_beauty_smooth.setBackgroundColor(ViewColors.resolve(this, R.color.wg_color_black))
            child_live_push_rb_beauty_natural.setBackgroundColor(ViewColors.resolve(this, R.color.wg_color_black))
            child_live_push_rb_beauty_obscure.setBackgroundColor(ViewColors.resolve(this, R.color.wg_color_black))
            // A cleared group reports -1, which matches no branch, so all three style buttons stay
            // black in that case.
            when (i) {
                //光滑
                R.id.child_live_push_rb_beauty_smooth -> {
                    //设置背景为选中
                    child_live_push_rb_beauty_smooth.setBackgroundColor(ViewColors.resolve(this, R.color.wg_color_red))

                    setBeautyStyle(STYLE_BEAUTY_SMOOTH)

                }
                //自然
                R.id.child_live_push_rb_beauty_natural -> {
                    //设置背景为选中
                    child_live_push_rb_beauty_natural.setBackgroundColor(ViewColors.resolve(this, R.color.wg_color_red))

                    setBeautyStyle(STYLE_BEAUTY_NATURAL)


                }
                //朦胧
                R.id.child_live_push_rb_beauty_obscure -> {
                    //设置背景为选中
                    child_live_push_rb_beauty_obscure.setBackgroundColor(ViewColors.resolve(this, R.color.wg_color_red))

                    setBeautyStyle(STYLE_BEAUTY_OBSCURE)
                }
            }
        }

        //美颜选择
        child_live_push_rg_beauty_level_style.setOnCheckedChangeListener { _, i ->
            beautyMethodCheckId = i
            //默认风格改变时颜色
            child_live_push_rb_whitening_level.setTextColor(ViewColors.resolve(this,R.color.wg_color_gray))
            child_live_push_rb_ruddy_level.setTextColor(ViewColors.resolve(this,R.color.wg_color_gray))
            child_live_push_rb_beauty.setTextColor(ViewColors.resolve(this,R.color.wg_color_gray))
            when (i) {
                //美颜
                R.id.child_live_push_rb_beauty -> {

                    // Clearing first makes the following check fire the style listener even when
                    // the remembered id was already checked, which reapplies that style and loads
                    // its stored level into the seek bar.
                    child_live_push_rg_beauty_style.clearCheck()
                    child_live_push_rb_beauty.setTextColor(ViewColors.resolve(this,R.color.wg_color_red))
                    child_live_push_rl_beauty_style.visibility = View.VISIBLE

                    child_live_push_rg_beauty_style.check(beautyStyleCheckId)

                }
                //美白
                R.id.child_live_push_rb_whitening_level -> {

                    child_live_push_rb_whitening_level.setTextColor(ViewColors.resolve(this,R.color.wg_color_red))
                    // Style choices apply only to the beauty method, so the style row is hidden
                    // for whitening and ruddy.
                    child_live_push_rl_beauty_style.visibility = View.GONE

                    // Re-sending the stored value moves the shared seek bar and its label to the
                    // whitening level without changing it.
                    setWhiteningLevel(beautySetWhiteningLevel)

                }
                //红润
                R.id.child_live_push_rb_ruddy_level -> {

                    child_live_push_rb_ruddy_level.setTextColor(ViewColors.resolve(this,R.color.wg_color_red))
                    child_live_push_rl_beauty_style.visibility = View.GONE

                    setRuddyLevel(beautyRuddyLevel)

                }
            }
        }
        child_live_push_seek_bar_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is not checked, so progress set by the setters also arrives here and is
                // routed back to the selected method's setter with the same value.
                if (beautyMethodCheckId == R.id.child_live_push_rb_beauty) {
                    setBeautyLevel(progress)
                    //红润
                } else if (beautyMethodCheckId == R.id.child_live_push_rb_ruddy_level) {
                    setRuddyLevel(progress)
                    //美白
                } else if (beautyMethodCheckId == R.id.child_live_push_rb_whitening_level) {
                    setWhiteningLevel(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

    }

    //设置美颜风格
    @SuppressLint("SetTextI18n")
    private fun setBeautyStyle(beautyStyle: Int) {
        if (pusher != null) {
            if (beautyStyle == this.STYLE_BEAUTY_OBSCURE) {
                // Example: style 3 records the obscure button id, so selecting the beauty method
                // again later rechecks obscure.
                beautyStyleCheckId = R.id.child_live_push_rb_beauty_obscure
            } else if (beautyStyle == this.STYLE_BEAUTY_NATURAL) {
                beautyStyleCheckId = R.id.child_live_push_rb_beauty_natural
            } else if (beautyStyle == this.STYLE_BEAUTY_SMOOTH) {
                beautyStyleCheckId = R.id.child_live_push_rb_beauty_smooth
            }
            this.beautyStyle = beautyStyle
            // Switching style loads that style's own remembered level instead of keeping the
            // current seek bar progress.
            setBeautyLevel(getBeautyLevel(beautyStyle))
        }
    }

    //设置美颜
    @SuppressLint("SetTextI18n")
    private fun setBeautyLevel(beautyLevel: Int) {
        if (pusher != null) {
            //光滑
            if (beautyStyle == this.STYLE_BEAUTY_SMOOTH) {
                beautySmoothLevel = beautyLevel

            }
            //自然
            else if (beautyStyle == this.STYLE_BEAUTY_NATURAL) {
                beautyNaturalLevel = beautyLevel

            }

            //朦胧
            else if (beautyStyle == this.STYLE_BEAUTY_OBSCURE) {
                beautyObscureLevel = beautyLevel
            }
            // The label, the seek bar and the filter all get the same value, while whitening and
            // ruddy come from their stored fields.
            child_live_push_tv_progress_level.text = beautyLevel.toString() + ""
            //设置进度
            child_live_push_seek_bar_progress.progress = beautyLevel

            // Example: natural style at level 40 with whitening 10 and ruddy 0 sends
            // setBeautyFilter(1, 40, 10, 0).
            pusher!!.setBeautyFilter(beautyStyle, beautyLevel, beautySetWhiteningLevel, beautyRuddyLevel)

        }
    }

    //获取美颜风格对应的等级
    private fun getBeautyLevel(style: Int): Int {
        // Any style other than natural or obscure, smooth included, reads the smooth level.
        return if (style == STYLE_BEAUTY_NATURAL) {   //自然
            this.beautyNaturalLevel

        } else if (style == STYLE_BEAUTY_OBSCURE) {   //朦胧
            this.beautyObscureLevel
        } else {
            this.beautySmoothLevel
        }//光滑
    }

    //设置美白
    @SuppressLint("SetTextI18n")
    private fun setWhiteningLevel(beautyAlbaLevel: Int) {
        if (pusher != null) {
            this.beautySetWhiteningLevel = beautyAlbaLevel
            child_live_push_tv_progress_level.text = beautyAlbaLevel.toString() + ""
            //设置美白进度
            child_live_push_seek_bar_progress.progress = beautyAlbaLevel
            // The beauty level sent is the current style's stored one, so changing whitening
            // leaves the beauty setting as it was.
            pusher!!.setBeautyFilter(beautyStyle, getBeautyLevel(beautyStyle), beautyAlbaLevel, beautyRuddyLevel)

        }
    }
    //设置红润
    @SuppressLint("SetTextI18n")
    private fun setRuddyLevel(beautyRuddyLevel: Int) {
        if (pusher != null) {
            this.beautyRuddyLevel = beautyRuddyLevel
            //设置红润进度
            child_live_push_seek_bar_progress.progress = beautyRuddyLevel
            child_live_push_tv_progress_level.text = this.beautyRuddyLevel.toString() + ""
            // The new ruddy value is sent together with the current style, that style's stored
            // beauty level and the stored whitening level.
            pusher!!.setBeautyFilter(beautyStyle, getBeautyLevel(beautyStyle), beautySetWhiteningLevel, beautyRuddyLevel)
        }
    }

    // Only the close button is handled; if no close listener has been registered, the tap does
    // nothing.
    override fun onClick(v: View?) {
        when (v) {
            child_live_push_rl_beauty_close -> {
                if (onCloseBeautyListener!=null)
                    onCloseBeautyListener!!.onClose()
            }
        }

    }

}
